/*
 * Checks NotificationList against a local server. It verifies the exact request with app id, limit
 * and Basic authorization, then the rows built from each notification's English heading, English
 * content and queued_at time. It also checks the intent a row opens and that the adapter replaces
 * its list, and finally that an unreachable server leaves no adapter.
 */
package com.galroto.fearandgreedheatwave

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galroto.fearandgreedheatwave.Activity.ManualNotification
import com.galroto.fearandgreedheatwave.Activity.NotificationsX.NotificationList
import com.galroto.fearandgreedheatwave.Adapter.NotifyAdapter
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.OneSignal.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import java.text.DateFormat
import java.util.Date

class NotificationsTest : AppTestBase() {
    @Test
    fun listShowsTheSentNotificationsAndARowOpensOne() {
        // queued_at is in epoch seconds; Notification multiplies it by 1000, which is why row 1's
        // time below is built from 1796832000000 ms.
        val (url, requests) = serve(mapOf("/api/v1/notifications" to """{"total_count":2,"offset":0,"limit":50,"notifications":[""" +
            """{"headings":{"en":"Gold turns greedy"},"contents":{"en":"Euphoria on gold"},"queued_at":1797436800},""" +
            """{"headings":{"en":"Oil in fear"},"contents":{"en":"Panic on oil"},"queued_at":1796832000}]}"""))
        AppClass.ONESIGNAL_URL = url + "api/v1/notifications"
        AppClass.ONESIGNAL_APP_ID = "app-1"
        AppClass.ONESIGNAL_REST_KEY = "key-1"
        val list = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        pass(1000)
        // Each recorded request is the URI and the Authorization header, joined by a space.
        assertEquals(listOf("/api/v1/notifications?app_id=app-1&limit=50 Basic key-1"), requests.toList())
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_notification)
        assertEquals(2, recycler.childCount)
        val row = recycler.getChildAt(1)
        assertEquals(listOf("Oil in fear", "Panic on oil", DateFormat.getDateTimeInstance().format(Date(1796832000000L))),
            listOf(R.id.txt_notification, R.id.txt_notifydetail, R.id.txt_time).map { row.findViewById<TextView>(it).text.toString() })

        // Tapping a row opens ManualNotification with that row's heading and content as the title
        // and text extras.
        row.findViewById<View>(R.id.cnt_frameNotification).performClick()
        val opened = started(list)!!
        assertEquals(ManualNotification::class.java.name, opened.component!!.className)
        assertEquals("Oil in fear", opened.getStringExtra(AppClass.EXTRA_TITLE))
        assertEquals("Panic on oil", opened.getStringExtra(AppClass.EXTRA_TEXT))

        (recycler.adapter as NotifyAdapter).replaceAndRefresh(listOf(Notification(JSONObject("""{"headings":{"en":"Dollar calm"}}"""))), false)
        pass(100)
        assertEquals(listOf("Dollar calm"), (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.txt_notification).text.toString() })
    }

    @Test
    fun unreachableServerLeavesTheListEmpty() {
        val list = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        pass(1000)
        // No server listens on the address set in AppTestBase, so GetUrl throws, the error is
        // caught, no adapter is ever set, and the screen stays open.
        assertNull(list.findViewById<RecyclerView>(R.id.recycler_notification).adapter)
        assertFalse(list.isFinishing)
    }
}
