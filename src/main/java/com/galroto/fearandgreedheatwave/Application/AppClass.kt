/*
 * Holds the app's process-wide state: the preferences, the server addresses, the latest market
 * totals and labels, and a Handler on the main looper. On start it opens the preferences, counts
 * started activities to keep APP_BACKGROUND up to date, and posts FngRunnable. FNG and FNG2 go
 * through Fetch, which downloads from BASE_URL on a worker thread. Back on the main thread, Fetch
 * parses and stores the body, then posts FirstFragment.Runnable or FngRunnable again after
 * REFRESH_INTERVAL. On any failure it posts them after RETRY_DELAY instead. CallDataSet fills the
 * static totals, labels and baskets before handing the models to FirstFragment, and CallDataSet2
 * hands a plain list of numbers to SecondFragment.
 */
package com.galroto.fearandgreedheatwave.Application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.galroto.fearandgreedheatwave.BasketModel
import com.galroto.fearandgreedheatwave.Model
import com.galroto.fearandgreedheatwave.fragment.FirstFragment
import com.galroto.fearandgreedheatwave.fragment.FngRunnable
import com.galroto.fearandgreedheatwave.fragment.SecondFragment
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AppClass : Application() {

    override fun onCreate() {
        super.onCreate()
        // sharedPref and prefeditor are lateinit, so any access before this line (for example from
        // Fetch) throws; everything that saves data depends on this running first.
        sharedPref = getSharedPreferences("FearAndGreed", Context.MODE_PRIVATE)
        prefeditor = sharedPref.edit()
        // APP_BACKGROUND stays true while no activity of the app is started.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // The counter goes up on each start and down on each stop. Android starts the next
            // screen before stopping the previous one, so moving between screens goes 1 → 2 → 1,
            // and APP_BACKGROUND only turns true once the last started screen stops.
            var mStarted = 0
            override fun onActivityStarted(activity: Activity) {
                mStarted++
                APP_BACKGROUND = false
            }

            override fun onActivityStopped(activity: Activity) {
                mStarted--
                APP_BACKGROUND = mStarted == 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Posting, not calling, makes the first FngRunnable run on the main looper after onCreate
        // has returned.
        mHandler.post(FngRunnable)
    }

    companion object {
        lateinit var sharedPref: SharedPreferences
        lateinit var prefeditor: SharedPreferences.Editor

        const val PREMIUMUSER = "PREMIUMUSER"
        val LICENSE_KEY: String? = null
        val MERCHANT_ID: String? = null
        const val PRODUCT_ID = "fear_and_greed_full_access"
        const val SPLASH_DURATION: Long = 2000
        const val mMultipleTime = 1000L
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_TEXT = "EXTRA_TEXT"
        const val tutorialLink = "https://play.google.com/store/apps/details?id=com.galroto.fearandgreedheatwave"

        // The servers: the data server and the push service's REST API (by default the stand-in
        // stubs/StubServer.java on this machine).
        var BASE_URL = "http://localhost:8080/"
        var ONESIGNAL_URL = "http://localhost:8080/api/v1/notifications"
        var ONESIGNAL_APP_ID = ""
        var ONESIGNAL_REST_KEY = ""
        /**
         * Successful fetches are repeated every 60000 ms, and failed ones are retried after 5000
         * ms (RETRY_DELAY below).
         */
        const val REFRESH_INTERVAL: Long = 60000
        const val RETRY_DELAY: Long = 5000

        var INTERNET_CONNECTED = false
        var APP_BACKGROUND = true
        var mUpdateDate = ""
        const val FEAR = "FEAR"
        const val UNDECIDED = "UNDECIDED"
        const val GREED = "GREED"
        var lbl_D = ""
        var lbl_W = ""
        var lbl_M = ""
        var lbl_Y = ""
        var totalDValues: Double = 0.0
        var totalWValues: Double = 0.0
        var totalMValues: Double = 0.0
        var totalYValues: Double = 0.0
        var mFearandGreedBasketModelArrayList: ArrayList<BasketModel>? = null
        var meterSpeedDuration: Long = 1000

        /**
         * Fetch posts every result here, so parsing, saving and rescheduling all run on the main
         * thread, in order with other UI work.
         */
        val mHandler = Handler(Looper.getMainLooper())

        /**
         * Changes the view's existing layout params in place, so the view must already carry
         * params (for example from inflation); requestLayout makes the new size take effect on the
         * next layout pass.
         */
        fun SetLayoutWidth(view: View, width: Int) {
            view.layoutParams.width = width
            view.requestLayout()
        }

        fun SetLayoutHeight(view: View, height: Int) {
            view.layoutParams.height = height
            view.requestLayout()
        }

        fun SetLayoutWidthHeight(view: View, width: Int, height: Int) {
            view.layoutParams.width = width
            view.layoutParams.height = height
            view.requestLayout()
        }

        /**
         * Blocks the calling thread for up to 10 s to connect and 10 s to read. It sends an
         * Authorization header only when one is given. Any status other than 200 becomes an
         * IOException such as "HTTP 404"; otherwise the whole body is returned as text. The
         * connection is disconnected in finally on both paths.
         */
        fun GetUrl(url: String, authorization: String? = null): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (authorization != null) connection.setRequestProperty("Authorization", authorization)
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP " + connection.responseCode)
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        // Fetches path off the main thread, then applies and saves it under key on the main thread.
        private fun Fetch(path: String, key: String, apply: (String) -> Unit, next: () -> Unit, retry: () -> Unit) {
            Thread {
                try {
                    // Each call starts a fresh thread; a failure here (timeout, refused
                    // connection, non-200 status) is caught below and the retry is posted to the
                    // main thread.
                    val body = GetUrl(BASE_URL + path)
                    mHandler.post {
                        try {
                            apply(body)
                            // The body is saved only after apply has parsed it without throwing,
                            // so a reply that fails to parse never replaces the stored copy;
                            // commit writes synchronously.
                            prefeditor.putString(key, body)
                            prefeditor.commit()
                            next()
                        } catch (e: Exception) {
                            print(e)
                            // This branch already runs on the main thread, so retry is called
                            // directly; the network branch below must post it because it runs on
                            // the worker thread.
                            retry()
                        }
                    }
                } catch (e: Exception) {
                    print(e)
                    mHandler.post { retry() }
                }
            }.start()
        }

        fun FNG() {
            // A successful "fng" fetch posts FirstFragment.Runnable again after 60 s; a failed one
            // posts it after 5 s through ReCallFNG.
            Fetch("fng", "DB_DATA", ::CallDataSet, { FirstFragment.Handler.postDelayed(FirstFragment.Runnable, REFRESH_INTERVAL) }, ::ReCallFNG)
        }

        fun ReCallFNG() {
            FirstFragment.Handler.postDelayed(FirstFragment.Runnable, RETRY_DELAY)
        }

        fun FNG2() {
            // FNG2 reschedules FngRunnable on AppClass's own handler, the same runnable that
            // onCreate posts first.
            Fetch("fng2", "DB_DATA4", ::CallDataSet2, { mHandler.postDelayed(FngRunnable, REFRESH_INTERVAL) }, ::ReCallFNG2)
        }

        fun ReCallFNG2() {
            mHandler.postDelayed(FngRunnable, RETRY_DELAY)
        }

        // The labels follow the main dial's zones.
        fun Label(total: Double): String = if (total <= -21) FEAR else if (total > 20.9) GREED else UNDECIDED

        /**
         * Expects an object with "models", "baskets", "update" and the four totals. A missing key
         * throws JSONException, which Fetch turns into a retry. FirstFragment.SetValue runs last,
         * after every static field is set. Labels follow Label: a totalD of -21.0 gives FEAR, 20.9
         * gives UNDECIDED and 20.91 gives GREED.
         */
        fun CallDataSet(json: String) {
            val data = JSONObject(json)
            val models = ArrayList<Model>()
            val modelArray = data.getJSONArray("models")
            for (i in 0 until modelArray.length()) {
                val item = modelArray.getJSONObject(i)
                val model = Model()
                model.Cur_Name = item.getString("Cur_Name")
                model.KeyName = item.getString("KeyName")
                model.cur_Value = item.getDouble("Cur_Value")
                models.add(model)
            }
            val baskets = ArrayList<BasketModel>()
            val basketArray = data.getJSONArray("baskets")
            for (i in 0 until basketArray.length()) {
                val basket = BasketModel()
                // Set1Total is kept as the string the server sent, e.g. "12.5".
                basket.set1Total = basketArray.getJSONObject(i).getString("Set1Total")
                baskets.add(basket)
            }
            mFearandGreedBasketModelArrayList = baskets
            mUpdateDate = data.getString("update")
            totalDValues = data.getDouble("totalD")
            totalWValues = data.getDouble("totalW")
            totalMValues = data.getDouble("totalM")
            totalYValues = data.getDouble("totalY")
            lbl_D = Label(totalDValues)
            lbl_W = Label(totalWValues)
            lbl_M = Label(totalMValues)
            lbl_Y = Label(totalYValues)
            FirstFragment.SetValue(models)
        }

        /**
         * Expects a bare JSON array of numbers, e.g. "[1.0, 2.5]" becomes [1.0, 2.5]; a
         * non-numeric entry throws and Fetch retries.
         */
        fun CallDataSet2(json: String) {
            val array = JSONArray(json)
            val values = ArrayList<Double>()
            for (i in 0 until array.length()) values.add(array.getDouble(i))
            SecondFragment.SetValue(values)
        }
    }
}
