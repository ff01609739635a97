/*
 * Shows a gauge splash screen and chooses the next screen from a trial end time kept in a file on
 * external storage. Storage permission is confirmed either directly or through
 * onRequestPermissionsResult. A delayed runnable then calls writeFile, which reads the stored end
 * time or writes one, and SetTime compares it with the current time. Before that time
 * StartApplication opens the disclaimer or main screen. After it a BillingProcessor is created,
 * and its callbacks reach updateTextViews, which saves the premium flag and starts the app when
 * the product is owned, or otherwise opens the purchase screen once connectivity allows.
 */
package com.galroto.fearandgreedheatwave.Splash

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.galroto.fearandgreedheatwave.Activity.DisclaimerActivity
import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Activity.PurchaseApp
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.LICENSE_KEY
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.MERCHANT_ID
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.PREMIUMUSER
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.PRODUCT_ID
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.SPLASH_DURATION
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.SetLayoutHeight
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.SetLayoutWidth
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.SetLayoutWidthHeight
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.prefeditor
import com.galroto.fearandgreedheatwave.Application.AppClass.Companion.sharedPref
import com.galroto.fearandgreedheatwave.Connectivity.BaseConnectionActivity
import com.galroto.fearandgreedheatwave.R
import com.github.anastr.speedviewlib.SpeedView
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class Splash : BaseConnectionActivity() {
    private var bp: BillingProcessor? = null
    var PrimeMember = false
    val SKU_TEST = "android.test.purchased"
    val SKU_TEST_CANCEL = "android.test.canceled"
    private var readyToPurchase = false
    private val LOG_TAG = "iabv3"
    private lateinit var mImageViewBack: ImageView
    internal var mIsInternetConnection = false
    internal var mIsPremiumFullAccess = false
    internal var mIsTESTPremiumFullAccess = false
    private lateinit var mSpeedView: SpeedView
    private lateinit var mInnerImageViewX: ImageView
    private lateinit var mConstraintLayoutX: ConstraintLayout
    private lateinit var mImgWheel: ImageView
    var UsageTime = ""

    /**
     * Calling super keeps AppClass.INTERNET_CONNECTED updated; the local copy is what
     * PurchaseApplication checks when its delay ends.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        mIsInternetConnection = isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        PrimeMember = sharedPref.getBoolean(PREMIUMUSER, false)

        mSpeedView = findViewById<SpeedView>(R.id.speedView_x)
        mImageViewBack = findViewById<ImageView>(R.id.img_smallmeter)
        mConstraintLayoutX = findViewById<ConstraintLayout>(R.id.constraintLayoutX)
        mInnerImageViewX = findViewById<ImageView>(R.id.imageViewX)
        // Example: a width of 1080 px gives IconWidth 900, SpeedviewWidth 514 (1080 / 2.1 =
        // 514.28, truncated), SpeedviewInnerWidth 169 (900 / 5.3 = 169.8) and a top margin of 202
        // (169 × 1.2 = 202.8). Every size follows the screen width only.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        mImgWheel = findViewById<ImageView>(R.id.img_wheel)
        val IconWidth: Int = (width / 1.2).toInt()
        val SpeedviewWidth: Int = (width / 2.1).toInt()
        val SpeedviewInnerWidth: Int = (IconWidth / 5.3).toInt()
        Log.e("Height", ":" + width)
        SetLayoutWidth(mImageViewBack, IconWidth)
        SetLayoutHeight(mInnerImageViewX, SpeedviewInnerWidth)
        SetLayoutWidthHeight(mSpeedView, SpeedviewWidth, SpeedviewWidth)

        val marginTop = (SpeedviewInnerWidth * 1.2F).toInt()
        (mInnerImageViewX.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, marginTop, 0, 0)
        // The margins were changed on the existing LayoutParams object, so requestLayout is what
        // makes them take effect.
        mInnerImageViewX.requestLayout()

        // Indexing 0 to 2 needs the gauge to have at least three sections, otherwise get throws
        // IndexOutOfBoundsException.
        mSpeedView.getSections().get(0)
            .setColor(Color.TRANSPARENT)
        mSpeedView.getSections().get(1)
            .setColor(Color.TRANSPARENT)
        mSpeedView.getSections().get(2)
            .setColor(Color.TRANSPARENT)

        mSpeedView.setSpeedAt(50F)

        STORAGECHECK()

    }

    /**
     * Returns true on API levels below 23, where storage permission is granted at install, or when
     * the permission is already held. Otherwise it shows a non-cancelable dialog and returns false
     * at once. The flow then goes on only from the dialog: Enable requests the permission with
     * request code 1, handled in onRequestPermissionsResult, and Cancel leaves the screen through
     * onBackPressed.
     */
    fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                val alertDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                alertDialog.setMessage("Storage permission access is required to enable the app free trial in line with Google consumer policies")
                        .setCancelable(false)
                        .setPositiveButton(
                            "Enable"
                        ) { dialog, id ->
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                1
                            )
                        }
                        .setNegativeButton(
                            "Cancel"
                        ) { dialog, id ->
                            dialog.cancel()
                            onBackPressed()
                        }
                val alert = alertDialog.create()
                alert.show()

                false
            }
        } else {
            true
        }
    }


    /**
     * Runs the trial check one second after onCreate, but only if permission is already held. When
     * it is not, the same runnable is built in onRequestPermissionsResult instead.
     */
    private fun STORAGECHECK() {
        val isStoragePermissionGranted = isStoragePermissionGranted()
        if (isStoragePermissionGranted) {
            // Handler and runnable live in the companion object, so they are shared by every
            // Splash instance and a later instance overwrites them.
            handler =  Handler()
            runnable = Runnable {
                // Trial end time: three days from now
                val fxTime = (System.currentTimeMillis() + 259200000).toString()
                writeFile(fxTime)
            }
            handler!!.postDelayed(runnable, 1000)
        }
    }


    // Reads the stored trial end time, or stores the given one if no file exists yet
    fun writeFile(text: String) {
        // The path is built from the external storage root, not from a per-app directory.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val dir =  File("${externalStorageDirectory.getAbsolutePath()}/Android/data/")
        val file = File(dir,"fxFGHlog.txt")
        // An existing file wins over text, so the stored end time is kept and the window counts
        // from the first successful write rather than from each launch.
        if (file.exists()) try {
            var str: String?
            val stringBuilder = StringBuilder()
            val bufferedReader = BufferedReader(FileReader(file))
            // Lines are joined with no separator, so the file must hold the digits of a single
            // Long. Any other content makes parseLong in SetTime throw NumberFormatException,
            // which is caught below as a RuntimeException, and the method returns without leaving
            // the splash.
            while (bufferedReader.readLine().also { str = it } != null) stringBuilder.append(str)
            bufferedReader.close()
            UsageTime = stringBuilder.toString()
            SetTime()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
            return
        } catch (ex: IndexOutOfBoundsException) {
            ex.printStackTrace()
            return
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            return
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
            return
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }
        // When the file existed this is false, so one call either reads or writes, never both.
        if (!file.exists())
            try {
                file.createNewFile()
                // Append mode on a file that was just created empty leaves it holding exactly
                // text.
                val bufferedWriter = BufferedWriter(FileWriter(file, true))
                bufferedWriter.append((text as CharSequence))
                bufferedWriter.close()
                UsageTime = text
                SetTime()
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
                return
            } catch (ex: IndexOutOfBoundsException) {
                ex.printStackTrace()
                return
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
                return
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
                return
            } catch (ex: Exception) {
                ex.printStackTrace()
                return
            }
    }


    private fun SetTime() {

        // Example: a file written at time T holds T + 259200000. Launches before that instant take
        // StartApplication; launches at or after it go to billing.
        var mUsgeTimeX: Long = java.lang.Long.parseLong(UsageTime)

        Log.e("TAG", "UsgeTime : " + mUsgeTimeX.toString())
        Log.e("TAG", "UsgeTime : " + System.currentTimeMillis())

        if (mUsgeTimeX > System.currentTimeMillis()) {
            StartApplication()
        } else {
            InAPP_PRODUCT()
        }

    }

    private fun InAPP_PRODUCT() {

        // The check only passes a message to showToast; the BillingProcessor is still created when
        // the service is unavailable.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
        }
        bp = BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                showToast("onProductPurchased: $productId")
                updateTextViews()
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                showToast("onBillingError: " + errorCode.toString())
            }

            override fun onBillingInitialized() {
                showToast("onBillingInitialized")
                readyToPurchase = true
                updateTextViews()
            }

            override fun onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored")
                for (sku in bp!!.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: $sku")
                for (sku in bp!!.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: $sku")
                updateTextViews()
            }
        })
    }

    private fun showToast(message: String) {
    }

    private fun updateTextViews() {
        // Ownership of PRODUCT_ID is the only test. When the product is owned, PREMIUMUSER is
        // committed synchronously before starting, and onCreate reads it back into PrimeMember on
        // later launches.
        if (bp!!.isPurchased(PRODUCT_ID)) {
            prefeditor.putBoolean(PREMIUMUSER, true)
            prefeditor.commit()
            StartApplication()

        } else {
            PurchaseApplication()
        }
    }

    private fun PurchaseApplication() {
        try {
            Handler().postDelayed({
                // The connection is checked once, when the SPLASH_DURATION delay ends. If
                // mIsInternetConnection is false then, no navigation is started from here.
                if (mIsInternetConnection) {

                    val intent =
                        Intent(this, PurchaseApp()::class.java)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(
                        R.anim.activity_in,
                        R.anim.activity_out
                    )

                }

            }, SPLASH_DURATION)
        } catch (e: Exception) {
            print(e)
        }
    }



    companion object {
        /**
         * Shared by the two places that schedule writeFile, STORAGECHECK and
         * onRequestPermissionsResult.
         */
        var handler: Handler? = null
        var runnable: Runnable? = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
       try {
           // An empty grantResults, as when the request is interrupted, throws
           // IndexOutOfBoundsException on grantResults[0], and the catch below absorbs it. Request
           // code 1 matches the one used in isStoragePermissionGranted.
           if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
               handler = Handler()
               runnable = Runnable {
                   val fxTime = (System.currentTimeMillis() + 259200000).toString()
                   writeFile(fxTime)
               }
               handler!!.postDelayed(runnable, 1000)
           } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && requestCode == 1) {
               // A denial leaves the splash through onBackPressed, the same as Cancel in the
               // dialog.
               onBackPressed()
           }
       }  catch (ex: NullPointerException) {
           ex.printStackTrace()
           return
       } catch (ex: IndexOutOfBoundsException) {
           ex.printStackTrace()
           return
       } catch (ex: ActivityNotFoundException) {
           ex.printStackTrace()
           return
       } catch (ex: RuntimeException) {
           ex.printStackTrace()
           return
       } catch (ex: Exception) {
           ex.printStackTrace()
           return
       }
    }


    private fun FreeVersionApp() {
        StartApplication()

    }


    /**
     * After SPLASH_DURATION, the AGREE_DISCLAIMER preference picks MainActivity when true, or
     * DisclaimerActivity when false or unset. finish removes the splash so Back doesn't return to
     * it.
     */
    private fun StartApplication() {

        try {
            Handler().postDelayed({
                val mIsDisclaimer = sharedPref.getBoolean("AGREE_DISCLAIMER", false)

                if (mIsDisclaimer) {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent =
                        Intent(this, DisclaimerActivity::class.java)
                    startActivity(intent)
                }
                finish()
                overridePendingTransition(
                    R.anim.activity_in,
                    R.anim.activity_out
                )
            }, SPLASH_DURATION)
        } catch (e: Exception) {
            print(e)
        }
    }

}
