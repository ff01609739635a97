/*
 * Runs MainActivity against a local HTTP server to check the meter tab, the instruments tab,
 * refreshing, the copy cached in preferences, and that nothing is requested while offline or in
 * the background. Each test builds a server body with fng or a plain number list, then lets time
 * pass so that both the worker threads and the main looper advance. It then reads text, dial
 * speeds, drawable resource ids and span colours from the view tree.
 */
package com.galroto.fearandgreedheatwave

import android.app.ProgressDialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.fragment.FirstFragment
import com.github.anastr.speedviewlib.SpeedView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MarketDataTest : AppTestBase() {
    /**
     * Builds a body of the shape CallDataSet reads: eleven fixed models named C0 to C10 with the
     * values below, two baskets whose Set1Total strings are one and two, and the four totals that
     * default to 1.0.
     */
    private fun fng(one: Double, two: Double, d: Double = 1.0, w: Double = 1.0, m: Double = 1.0, y: Double = 1.0): String {
        val values = listOf(2.5, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 4.5, 5.0, 7.0)
        val models = values.mapIndexed { i, v -> """{"Cur_Name":"C$i","KeyName":"c$i","Cur_Value":$v}""" }
        return """{"update":"Updated 17 Dec","models":[${models.joinToString(",")}],""" +
            """"baskets":[{"Set1Total":"$one"},{"Set1Total":"$two"}],"totalD":$d,"totalW":$w,"totalM":$m,"totalY":$y}"""
    }

    /**
     * Reports the network as up through the activity's own context, so the screen considers itself
     * online and fetches.
     */
    private fun main(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        network(true, controller.get())
        return controller
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The image and border helpers return the resource id the drawable was created from, or null
     * when the view has none.
     */
    private fun View.image(id: Int) = findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId }
    private fun View.border(id: Int) = findViewById<ImageView>(id).background?.let { shadowOf(it).createdFromResId }
    /**
     * Needs the text to be a Spanned with at least one ForegroundColorSpan and reads the first
     * one; plain text would fail the cast.
     */
    private fun View.colour(id: Int) = (findViewById<TextView>(id).text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java)[0].foregroundColor }

    @Test
    fun meterTabShowsTheServersDataAndKeepsItForTheNextStart() {
        val body = fng(12.5, -3.1, d = -21.0, w = -20.99, m = 20.9, y = 20.91)
        val routes = mutableMapOf("/fng" to body)
        val (url, requests) = serve(routes)
        AppClass.BASE_URL = url
        val main = main().get()
        val root = main.window.decorView
        // Nothing cached yet: a loading dialog shows until the data arrives.
        val loading = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(loading.isShowing)
        // 6000 ms of pass means 60 rounds of 15 ms real sleep plus 100 ms of looper time, enough
        // for the worker thread to answer and its result to be posted and applied.
        pass(6000)
        assertFalse(loading.isShowing)
        assertTrue(requests.any { it.startsWith("/fng ") })
        // The exact body received is what gets stored under DB_DATA, not a re-encoding of it.
        assertEquals(body, AppClass.sharedPref.getString("DB_DATA", ""))
        assertEquals("Updated 17 Dec", root.text(R.id.txt_update))
        // 12.5 lies in the middle zone: 32 + 36 * 33.5 / 42.
        assertEquals("12.50", root.text(R.id.txt_meterValue))
        assertEquals(60.71f, root.findViewById<SpeedView>(R.id.speedView).speed, 0.01f)
        assertEquals(R.drawable.undecided, root.image(R.id.img_Mainmeter))
        val dollar = root.findViewById<View>(R.id.dollar)
        assertEquals("2.50", dollar.text(R.id.txt_smallmeterValue))
        assertEquals(25f, dollar.findViewById<SpeedView>(R.id.speedView_x).speed, 0.01f)
        assertEquals(R.drawable.fear, dollar.image(R.id.img_smallmeter))
        assertEquals(R.drawable.undecided, root.findViewById<View>(R.id.gold).image(R.id.img_smallmeter))
        assertEquals(R.drawable.greed, root.findViewById<View>(R.id.oil).image(R.id.img_smallmeter))
        // totalD is shown with two decimals after "PREVIOUS DAY: ", followed by a trailing space.
        assertEquals("PREVIOUS DAY: -21.00 ", root.text(R.id.txt_prevday))
        // The labels' thresholds: <= -21 fear, > 20.9 greed.
        assertEquals(listOf("FEAR", "UNDECIDED", "UNDECIDED", "GREED"),
            listOf(R.id.txt_prevday_lbl, R.id.txt_lbl_week, R.id.txt_lbl_month, R.id.txt_lbl_year).map { root.text(it) })
        // The FEAR label is coloured red and the GREED label (year, 20.91) green.
        assertEquals(0xFFEE0000.toInt(), root.colour(R.id.txt_prevday_lbl))
        assertEquals(0xFF55DA0F.toInt(), root.colour(R.id.txt_lbl_year))
        // Tapping help opens the tooltip on the single FirstFragment.
        root.findViewById<View>(R.id.img_help).performClick()
        pass(200)
        val first = main.supportFragmentManager.fragments.filterIsInstance<FirstFragment>().single()
        assertTrue(first.ToolTip && first.ToolTipViews.isShowing)

        // The next refresh shows what the server holds then.
        routes["/fng"] = fng(30.0, 0.0)
        // Advancing the looper by a full REFRESH_INTERVAL fires the refresh posted after the first
        // success; pass(1500) then gives the new fetch's thread time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppClass.REFRESH_INTERVAL))
        pass(1500)
        assertEquals("30.00", root.text(R.id.txt_meterValue))

        // The next start applies the saved data before any answer from the server.
        AppClass.BASE_URL = "http://127.0.0.1:1/"
        // Port 1 has no listener, so a value of 30.00 here can only come from the DB_DATA saved by
        // the previous refresh.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        pass(200)
        assertEquals("30.00", next.text(R.id.txt_meterValue))
    }

    @Test
    fun nothingIsFetchedOfflineOrInTheBackgroundAndFetchingResumes() {
        val (url, requests) = serve(mapOf("/fng" to fng(1.0, 2.0), "/fng2" to "[]"))
        AppClass.BASE_URL = url
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With the network reported down, six seconds pass without a single request reaching the
        // server.
        network(false, controller.get())
        pass(6000)
        assertEquals(emptyList<String>(), requests.toList())
        // The flag is set directly, with no broadcast. Stopping the only started screen brings the
        // count to 0, so APP_BACKGROUND is true and still nothing is requested.
        AppClass.INTERNET_CONNECTED = true
        controller.pause().stop()
        pass(6000)
        assertEquals(emptyList<String>(), requests.toList())
        // Starting the screen again brings both paths back; each recorded request is "uri auth",
        // so substringBefore keeps only the path.
        controller.start()
        pass(6000)
        assertEquals(setOf("/fng", "/fng2"), requests.map { it.substringBefore(" ") }.toSet())
    }

    @Test
    fun mainDialHasThreeZonesAndClampsTo40() {
        // No server is served here, so fetches fail; the cases below feed CallDataSet directly on
        // the main thread.
        val root = main().get().window.decorView
        pass(200)
        // The expected speeds follow three linear zones: -40..-21 maps to 0..32, -21..21 to
        // 32..68, and 21..40 to 68..100. For example, 5.00 gives 32 + 36 * 26 / 42 = 54.29, and
        // 30.00 gives 68 + 32 * 9 / 19 = 83.16; values past ±40 show and sit at the end.
        val cases = listOf(
            Triple(-3.0, 55.0, "-40.00") to (0f to R.drawable.fear),
            Triple(0.0, 21.0, "-21.00") to (32f to R.drawable.fear),
            Triple(5.0, 5.0, "5.00") to (54.29f to R.drawable.undecided),
            Triple(30.0, 0.0, "30.00") to (83.16f to R.drawable.greed),
            Triple(70.0, 0.0, "40.00") to (100f to R.drawable.greed)
        )
        for ((baskets, dial) in cases) {
            AppClass.CallDataSet(fng(baskets.first, baskets.second))
            // Lets pending main-looper work run before the dial and text are read.
            pass(1500)
            assertEquals(baskets.third, root.text(R.id.txt_meterValue))
            assertEquals(dial.first, root.findViewById<SpeedView>(R.id.speedView).speed, 0.01f)
            assertEquals(dial.second, root.image(R.id.img_Mainmeter))
        }
    }

    @Test
    fun instrumentsTabShowsEachBandWordImageAndBorder() {
        // Each row below reads the value at its index; indices 9 and 10 are read by no row.
        val values = listOf(1.0, 2.5, 3.0, 3.5, 4.0, 4.7, 5.0, 5.8, 6.2, 0.0, 0.0, 6.8, 7.5, 8.5, 9.5,
            2.0, 2.01, 2.8, 4.5, 6.0, 7.9, 9.0, 10.0, 12.0, 2.005, 0.0)
        // Kotlin's list toString gives "[1.0, 2.5, …]", which is also a valid JSON array for
        // CallDataSet2.
        val (url, _) = serve(mapOf("/fng2" to values.toString()))
        AppClass.BASE_URL = url
        val root = main().get().window.decorView
        pass(6000)
        assertEquals(values.toString(), AppClass.sharedPref.getString("DB_DATA4", ""))
        val oil = R.drawable.border_currency_oil
        val gold = R.drawable.border_currency_gold
        val dollar = R.drawable.border_currency_dollar
        // Maps each value to the expected status word, status image and border; 12.0 and 2.005
        // fall in no band, so they show as plain text with neither image nor border.
        val band = mapOf(
            1.0 to Triple("Fear", R.drawable.img_fear, oil), 2.5 to Triple("Panic", R.drawable.img_cur1, oil),
            3.0 to Triple("Anxiety", R.drawable.img_cur2, oil), 3.5 to Triple("Denial", R.drawable.img_cur3, oil),
            4.0 to Triple("Concern", R.drawable.img_cur4, gold), 4.7 to Triple("Pessimism", R.drawable.img_cur5, gold),
            5.0 to Triple("Optimism", R.drawable.img_cur6, gold), 5.8 to Triple("Hope", R.drawable.img_cur7, gold),
            6.2 to Triple("Excitement", R.drawable.img_cur8, dollar), 6.8 to Triple("Thrill", R.drawable.img_cur9, dollar),
            7.5 to Triple("Euphoria", R.drawable.img_cur10, dollar), 8.5 to Triple("Greed", R.drawable.img_greed, dollar),
            9.5 to Triple("Extreme", R.drawable.img_cur11, dollar),
            // Both ends of a band belong to it; a value between bands or out of range shows itself.
            2.0 to Triple("Fear", R.drawable.img_fear, oil), 2.01 to Triple("Panic", R.drawable.img_cur1, oil),
            2.8 to Triple("Panic", R.drawable.img_cur1, oil), 4.5 to Triple("Concern", R.drawable.img_cur4, gold),
            6.0 to Triple("Hope", R.drawable.img_cur7, gold), 7.9 to Triple("Euphoria", R.drawable.img_cur10, dollar),
            9.0 to Triple("Greed", R.drawable.img_greed, dollar), 10.0 to Triple("Extreme", R.drawable.img_cur11, dollar),
            0.0 to Triple("Fear", R.drawable.img_fear, oil), 12.0 to Triple("12.0", null, null), 2.005 to Triple("2.005", null, null)
        )
        // Each key builds the view ids tv_<key>_status and img_<key>_status through getIdentifier,
        // paired with its index into values.
        val rows = listOf("usd" to 0, "eur" to 1, "gbp" to 2, "jpy" to 3, "chf" to 4, "cad" to 5, "nzd" to 6, "aud" to 7,
            "gold" to 8, "brent_oil" to 14, "silver" to 13, "palladium" to 15, "platinum" to 16, "copper" to 17,
            "soybean" to 18, "wheat" to 19, "us_tech100" to 11, "dj30" to 20, "sp500" to 12, "russell2000" to 21,
            "ftse100" to 22, "nikkei225" to 23, "dax30" to 24, "china_a50" to 25)
        for ((key, index) in rows) {
            val id = { prefix: String -> app.resources.getIdentifier("${prefix}_${key}_status", "id", app.packageName) }
            val expected = band.getValue(values[index])
            // The key is passed as the assertion message, so a failure names the row.
            assertEquals(key, expected, Triple(root.text(id("tv")), root.image(id("img")), root.border(id("img"))))
        }
    }

    @Test
    fun instrumentsSpinnerShowsOneListAndTogglesSwapTheBar() {
        val root = main().get().window.decorView
        pass(200)
        root.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_second
        pass(1000)
        val lists = listOf(R.id.ln_currencies, R.id.ln_commodities, R.id.ln_indices)
        // Spinner positions 1, 2 and 0 each leave exactly the matching list VISIBLE and the other
        // two GONE.
        for (selected in listOf(1, 2, 0)) {
            root.findViewById<Spinner>(R.id.spinner).setSelection(selected)
            pass(100)
            assertEquals(lists.map { if (it == lists[selected]) View.VISIBLE else View.GONE }, lists.map { root.findViewById<View>(it).visibility })
        }
        // Each toggle swaps the bar and both end images and switches which of the two scroll views
        // is visible.
        root.findViewById<View>(R.id.tv_optimism).performClick()
        assertEquals(listOf(R.drawable.img_bar2, R.drawable.img_cur5, R.drawable.img_fear),
            listOf(R.id.img_bar, R.id.img_cur_left, R.id.img_cur_right).map { root.image(it) })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.scr_pessimism).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.scr_optimism).visibility)
        root.findViewById<View>(R.id.tv_pessimism).performClick()
        assertEquals(listOf(R.drawable.img_bar, R.drawable.img_cur6, R.drawable.img_greed),
            listOf(R.id.img_bar, R.id.img_cur_left, R.id.img_cur_right).map { root.image(it) })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.scr_optimism).visibility)
        // takeIf lets the hidden view be either GONE or INVISIBLE.
        assertNull(root.findViewById<View>(R.id.scr_pessimism).takeIf { it.visibility == View.VISIBLE })
    }
}
