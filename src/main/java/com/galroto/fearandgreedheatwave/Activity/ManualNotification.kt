/*
 * Shows a title and body passed as intent extras under AppClass.EXTRA_TITLE and
 * AppClass.EXTRA_TEXT. If the intent has no extras, the !! throws, the exception is printed, and
 * the views keep their inflated text.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.R

class ManualNotification : AppCompatActivity() {
    private lateinit var mTxtData: TextView
    private lateinit var mTxtTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_notification)
        try {
            mTxtTitle = findViewById(R.id.txt_title)
            mTxtData = findViewById(R.id.txt_data)

            mTxtTitle.text = intent.extras!!.getString(AppClass.EXTRA_TITLE)
            mTxtData.text = intent.extras!!.getString(AppClass.EXTRA_TEXT)
        } catch (e: Exception) {
            System.out.print(e)
        }
    }

    /**
     * super finishes the activity first; the back animations then replace the default exit
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
