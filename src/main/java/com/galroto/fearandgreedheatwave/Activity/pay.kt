/*
 * Activity that lets the user buy one in-app product through the anjlab BillingProcessor. onCreate
 * wires the click listener and builds the processor with a handler whose callbacks drive the rest.
 * onBillingInitialized sets readyToPurchase, which onClick checks before starting a purchase.
 * onActivityResult passes purchase results to the processor first, and onDestroy releases it.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.R

class pay : AppCompatActivity(), View.OnClickListener {
    private lateinit var mTextView3: TextView
    private var bp: BillingProcessor? = null
    /**
     * Set only in onBillingInitialized; until then onClick refuses to purchase.
     */
    private var readyToPurchase = false
    private val LOG_TAG = "iabv3"
    //Product ID
    private val PRODUCT_ID = "android.test.purchased"
    private val SUBSCRIPTION_ID = "com.anjlab.test.iab.subs1"
    private var LICENSE_KEY:String? = null
    private var MERCHANT_ID:
            String? = null
    /**
     * Holds the elapsedRealtime of the last accepted click and starts at 0.
     */
    var mLastClickTime:Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        mTextView3 = findViewById(R.id.textView3)
        mTextView3.setOnClickListener(this)

        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
        }
        // The handler callbacks use bp!!, so they rely on this assignment having completed.
        bp = BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                PRODUCT_ID.equals(productId)
                showToast("onProductPurchased: $productId")
                updateAppFlow()
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                showToast("onBillingError: " + Integer.toString(errorCode))
            }

            override fun onBillingInitialized() {
                showToast("onBillingInitialized")
                readyToPurchase = true
                updateAppFlow()
            }

            override fun onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored")
                // Logs every owned product and subscription SKU after a restore.
                for (sku in bp!!.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: $sku")
                for (sku in bp!!.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: $sku")
                updateAppFlow()
            }
        })
    }
    override fun onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null) bp!!.release()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        updateAppFlow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The processor gets the first chance at the result, and only results it does not handle
        // reach super. bp!! assumes onCreate has already run.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    private fun updateAppFlow() {
        Log.e("ChecKDatA", ": ")
    }
    override fun onClick(v: View) {
        // A click within AppClass.mMultipleTime milliseconds of the last accepted one returns
        // early and leaves mLastClickTime unchanged.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < AppClass.mMultipleTime) {
            return
        }
        // The time is recorded before the readiness check, so a click rejected as "not
        // initialized" still starts a new debounce window.
        mLastClickTime = SystemClock.elapsedRealtime()
        if (!readyToPurchase) {
            showToast("Billing not initialized.")
            return
        }
        // A purchase starts only when the clicked view is mTextView3.
        if (mTextView3 == v) bp!!.purchase(this, PRODUCT_ID)
    }

    private fun showToast(message: String){
    }

}
