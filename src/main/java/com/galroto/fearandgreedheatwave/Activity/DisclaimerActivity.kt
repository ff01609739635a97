/*
 * Gates entry to MainActivity behind a checkbox. Tapping the continue button with the box checked
 * writes AGREE_DISCLAIMER as true through AppClass.prefeditor, then opens MainActivity; with the
 * box unchecked it only shows a toast.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.Connectivity.BaseConnectionActivity
import com.galroto.fearandgreedheatwave.R

class DisclaimerActivity : BaseConnectionActivity(), View.OnClickListener {
    private lateinit var ckbAgree: CheckBox
    private lateinit var btnContinue: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)

        ckbAgree = findViewById(R.id.ckb_agree)
        btnContinue = findViewById(R.id.btn_continue)

        btnContinue.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the continue button registers this listener, and the check keeps any other view
        // from recording agreement.
        if (view == btnContinue) {
            if (ckbAgree.isChecked) {
                AppClass.prefeditor.putBoolean("AGREE_DISCLAIMER", true)
                AppClass.prefeditor.commit()

                val intent = Intent(this@DisclaimerActivity, MainActivity::class.java)
                startActivity(intent)
                // Finishing removes the disclaimer from the back stack, so pressing back in
                // MainActivity does not return here.
                finish()
                // Called after startActivity and finish so these animations replace the default
                // transition for this switch.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            } else {
                Toast.makeText(this, "Please agree disclaimer first!", Toast.LENGTH_LONG).show()
            }
        }
    }
}
