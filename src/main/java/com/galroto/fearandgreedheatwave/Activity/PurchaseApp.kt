/*
 * Sells a single in-app product through the anjlab BillingProcessor and lays out a decorative
 * gauge. onCreate finds the views, creates the processor and its callback handler, sizes the
 * images and gauge from the screen width, and wires the click listener. A purchase click starts
 * the billing flow. Its result must come back through onActivityResult to the processor, which
 * then calls onProductPurchased. A completed purchase restarts the app at its launcher entry.
 * onDestroy releases the processor, and any exception in onCreate is only printed, so setup can
 * stop partway through.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.R
import com.github.anastr.speedviewlib.SpeedView

class PurchaseApp : AppCompatActivity(), View.OnClickListener {
    private var bp: BillingProcessor? = null
    /**
     * Holds the elapsedRealtime of the last accepted click and starts at 0; onClick uses it to
     * drop repeated taps.
     */
    var mLastClickTime: Long = 0
    companion object{
        private val TAG = "PurchaseScreenActivity"
        internal val RC_REQUEST = 10001
    }

    private lateinit var mSpeedView: SpeedView
    private lateinit var mImageViewBack: ImageView
    private lateinit var mInnerImageViewX : ImageView
    private lateinit var mConstraintLayoutX : ConstraintLayout
    private lateinit var mTxtDesc : TextView
    lateinit var mTxtPurchase : TextView
    lateinit var txt_tutorial: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_app)
        try{

            mSpeedView = findViewById(R.id.speedView_x)
            mImageViewBack = findViewById(R.id.img_smallmeter)
            mConstraintLayoutX = findViewById(R.id.constraintLayoutX)
            mTxtDesc = findViewById(R.id.txt_desc)

            if (!BillingProcessor.isIabServiceAvailable(this)) {
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
            }

            // The handler's callbacks run after this constructor returns, so the processor is
            // stored in bp first and the callbacks can read it with bp!!.
            bp = BillingProcessor(this, AppClass.LICENSE_KEY, AppClass.MERCHANT_ID, object :
                BillingProcessor.IBillingHandler {
                override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                    // Only the configured product id triggers the restart, so a purchase of any
                    // other id leaves this screen open.
                    if (AppClass.PRODUCT_ID == productId) {

                        // This is the package's own launcher intent. CLEAR_TOP with NEW_TASK
                        // starts the main entry afresh, and finish() then removes this purchase
                        // screen from the back stack.
                        val intent: Intent =
                            baseContext.packageManager.getLaunchIntentForPackage(
                                baseContext.packageName
                            )!!
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onBillingError(errorCode: Int, error: Throwable?) {
                    showToast("onBillingError: " + errorCode.toString())
                }

                override fun onBillingInitialized() {
                    showToast("onBillingInitialized")
                    // This flag is set only here, once the billing connection is up.
                    readyToPurchase = true
                    updateTextViews()
                }

                override fun onPurchaseHistoryRestored() {
                    showToast("onPurchaseHistoryRestored")
                    // Logs every owned product and subscription under LOG_TAG after the history
                    // restore.
                    for (sku in bp!!.listOwnedProducts()) Log.d(
                        LOG_TAG,
                        "Owned Managed Product: $sku"
                    )
                    for (sku in bp!!.listOwnedSubscriptions()) Log.d(
                        LOG_TAG,
                        "Owned Subscription: $sku"
                    )
                    updateTextViews()
                }
            })

                // Builds the styled description from HTML. Font tags colour and embolden the three
                // emotion words, and br tags add the paragraph break.
                mTxtDesc.text =  Html.fromHtml(
                    "The app measures two of the primary emotions <font color='#EE0000'><b>\"FEAR\"</b></font> and <font color='#4caf50'><b>\"GREED\"</b>" +
                            "</font> along with <font color='#FFFF00'><b>\"UNDECIDED\"</b></font> emotion. The main meter is determined using the combined sentiments from Currencies, commodities, stocks and bonds.<br><br> One time purchase only."
                )

            mInnerImageViewX = findViewById(R.id.imageViewX)
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // All sizes below are in physical pixels taken from the default display.
            val WIDTH   = metrics.widthPixels

            // For example, a width of 1080 gives a price image width of 900, a gauge of 514 (from
            // 514.28), a price height of 169 (from 169.81) and a top margin of 202.
            val l_i_cnt_price_width = (WIDTH / 1.2).toInt()
            val speedometer_width_height = (WIDTH / 2.1).toInt()

            val l_i_price_height = (l_i_cnt_price_width / 5.3).toInt()

            Log.e("Height", ":" + WIDTH)

            AppClass.SetLayoutWidth(mImageViewBack, l_i_cnt_price_width)
            AppClass.SetLayoutHeight(mInnerImageViewX,l_i_price_height)


            AppClass.SetLayoutWidthHeight(mSpeedView,speedometer_width_height,speedometer_width_height)

            // The margin is 1.2 times the price image height, truncated.
            val marginTop =
                (l_i_price_height * 1.2F).toInt()


            // The cast works only while the image's parent is a ConstraintLayout. Otherwise a
            // ClassCastException falls to the RuntimeException catch, and the rest of the setup is
            // skipped.
            val param =
                mInnerImageViewX.layoutParams as (ConstraintLayout.LayoutParams)
            param.setMargins(0, marginTop, 0, 0)
            mInnerImageViewX.requestLayout()


            // Indexes 0 to 2 require at least three sections. Each section is made fully
            // transparent.
            mSpeedView.sections[0].color = Color.TRANSPARENT
            mSpeedView.sections[1].color = Color.TRANSPARENT
            mSpeedView.sections[2].color = Color.TRANSPARENT


            // Places the needle at 50 directly rather than tracking any live value.
            mSpeedView.setSpeedAt(50f)

            mTxtPurchase = findViewById(R.id.txt_purchase)
            txt_tutorial = findViewById(R.id.txt_tutorial)
            txt_tutorial.setOnClickListener(this)

            mTxtPurchase.setOnClickListener(this)
        }catch (e: NullPointerException){
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException){
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: RuntimeException){
            e.printStackTrace()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    private val LOG_TAG = "iabv3"
    private var readyToPurchase = false
    private fun showToast(message: String) {
    }

    override fun onDestroy() {
        // Releases the billing connection before the activity is torn down; the check skips this
        // if onCreate failed before bp was assigned.
        if (bp != null) bp!!.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateTextViews()
    }

    private fun updateTextViews() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns true when the processor recognises the request as its own purchase result; any
        // other result goes to the superclass.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {

        // Clicks within AppClass.mMultipleTime of the last accepted click are dropped. Only
        // accepted clicks move the timestamp, and elapsedRealtime ignores wall-clock changes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < AppClass.mMultipleTime) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        // Compares references to the exact view objects set in onCreate.
        if(v == txt_tutorial){
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(AppClass.tutorialLink)
                    )
                )
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }catch (e: NullPointerException){
                e.printStackTrace()
            } catch (e: IndexOutOfBoundsException){
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: RuntimeException){
                e.printStackTrace()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }else
        if(v == mTxtPurchase){
            // Launches the purchase flow for the configured product id. Success reaches
            // onProductPurchased through onActivityResult.
            bp!!.purchase(this, AppClass.PRODUCT_ID)
        }
    }
}
