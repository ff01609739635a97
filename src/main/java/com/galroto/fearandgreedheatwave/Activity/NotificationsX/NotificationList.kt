/*
 * Fetches up to 50 notifications from the push service's REST endpoint on a background thread,
 * turns each entry of the reply's "notifications" array into a Notification, and hands the
 * finished list to a NotifyAdapter on the UI thread. If the request or parsing fails, the error is
 * printed and no adapter is set, so the screen stays empty.
 */
package com.galroto.fearandgreedheatwave.Activity.NotificationsX

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galroto.fearandgreedheatwave.Adapter.NotifyAdapter
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.OneSignal.Notification
import com.galroto.fearandgreedheatwave.R
import org.json.JSONObject

/**
 * Lists the push notifications the app has sent, newest first, as the push service's REST API
 * returns them.
 */
class NotificationList : AppCompatActivity() {
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)
        mRecyclerView = findViewById(R.id.recycler_notification)
        // The blocking request runs on its own thread, and only the adapter assignment goes back
        // through runOnUiThread, because views may only be touched on the UI thread.
        Thread {
            try {
                val body = AppClass.GetUrl(
                    AppClass.ONESIGNAL_URL + "?app_id=" + AppClass.ONESIGNAL_APP_ID + "&limit=50",
                    "Basic " + AppClass.ONESIGNAL_REST_KEY
                )
                val array = JSONObject(body).getJSONArray("notifications")
                val list = ArrayList<Notification>()
                for (i in 0 until array.length()) list.add(Notification(array.getJSONObject(i)))
                // The adapter is set once, after the whole list is built, so a parse error midway
                // leaves no partial list on screen.
                runOnUiThread { mRecyclerView.adapter = NotifyAdapter(this, list) }
            } catch (e: Exception) {
                print(e)
            }
        }.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
