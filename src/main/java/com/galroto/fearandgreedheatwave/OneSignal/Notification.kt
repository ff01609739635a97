package com.galroto.fearandgreedheatwave.OneSignal

import org.json.JSONObject
import java.text.DateFormat
import java.util.Date

/**
 * One notification of the push service's REST API: headings and contents hold the text per
 * language, queued_at the epoch seconds it was sent.
 */
class Notification(json: JSONObject) {
    val headings = Text(json.optJSONObject("headings"))
    val contents = Text(json.optJSONObject("contents"))
    val formatedTime: String = DateFormat.getDateTimeInstance().format(Date(json.optLong("queued_at") * 1000))

    class Text(json: JSONObject?) {
        val en: String = json?.optString("en") ?: ""
    }
}
