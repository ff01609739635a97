/*
 * Provides a settings screen with three rows: share, rate and tutorial. onCreate binds the rows to
 * one click listener. It drops taps that come within AppClass.mMultipleTime of the last accepted
 * one, then sends each row to an intent: a plain-text share, a view of this package's store page,
 * or the tutorial link. Entry and back transitions use custom animation pairs.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.R

class Setting : AppCompatActivity(), View.OnClickListener {

    private lateinit var mCntShare : ConstraintLayout
    private lateinit var mCntRate : ConstraintLayout
    private lateinit var mCntTutorial : ConstraintLayout

    var mLastClickTime: Long = 0

    /**
     * The back animation pair is set after super.onBackPressed, so it applies to the finishing
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)


        mCntShare = findViewById(R.id.cnt_share)
        mCntRate = findViewById(R.id.cnt_rate)
        mCntTutorial = findViewById(R.id.cnt_tutorial)


        mCntShare.setOnClickListener(this)
        mCntRate.setOnClickListener(this)
        mCntTutorial.setOnClickListener(this)
    }

    private fun LaunchApplicationSharingURI() {
        try {

            // Sends an implicit ACTION_SEND with the store link for this package as plain text. No
            // chooser is built, and any exception is only printed to standard output.
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + packageName
            )
            i.type = "text/plain"
            startActivity(i)
        } catch (e: Exception) {
            System.out.print(e)
        }
    }

    private fun LaunchGooglePlayStore() {
        // Builds the store page address from the running package name and opens it with
        // ACTION_VIEW; failures are printed, not shown.
        var uri = Uri.parse(
            "https://play.google.com/store/apps/details?id="
                    + packageName
        )
        var goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
            overridePendingTransition(R.anim.activity_in,R.anim.activity_out)
        } catch (e: Exception) {
            System.out.print(e)
        }
    }

    /**
     * A null view matches no branch, but it still updates the click timestamp.
     */
    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < AppClass.mMultipleTime) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        if(v == mCntShare){
            LaunchApplicationSharingURI()
        }else
        if(v == mCntRate){
            LaunchGooglePlayStore()
        }else
        if(v == mCntTutorial){
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(AppClass.tutorialLink)
                    )
                )
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            } catch (activityNotFoundException: ActivityNotFoundException) {
            }
        }
    }

}
