/*
 * Exercises the app's other screens through Robolectric with no server listening, so any fetch
 * they start fails. It covers the disclaimer's required tick, MainActivity's bottom navigation and
 * pager moving together, the one-tap-per-second gate on its icons, and the offline banner. It also
 * checks the Setting screen's share, rate and tutorial intents, ManualNotification's extras, and
 * the purchase screens when no billing answers.
 */
package com.galroto.fearandgreedheatwave

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galroto.fearandgreedheatwave.Activity.DisclaimerActivity
import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Activity.ManualNotification
import com.galroto.fearandgreedheatwave.Activity.NotificationsX.NotificationList
import com.galroto.fearandgreedheatwave.Activity.PurchaseApp
import com.galroto.fearandgreedheatwave.Activity.Setting
import com.galroto.fearandgreedheatwave.Activity.pay
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTestBase() {
    /**
     * Holds the same store address as AppClass.tutorialLink; share sends it as text and rate opens
     * it as data.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.galroto.fearandgreedheatwave"

    @Test
    fun disclaimerNeedsTheTickBeforeMain() {
        val disclaimer = Robolectric.buildActivity(DisclaimerActivity::class.java).setup().get()
        val button = disclaimer.findViewById<View>(R.id.btn_continue)
        // Without the tick, a tap only shows a toast; nothing starts and the screen stays open.
        button.performClick()
        assertEquals("Please agree disclaimer first!", ShadowToast.getTextOfLatestToast())
        assertNull(started(disclaimer))
        assertFalse(disclaimer.isFinishing)

        disclaimer.findViewById<CheckBox>(R.id.ckb_agree).isChecked = true
        button.performClick()
        // Once ticked, the agreement is saved under AGREE_DISCLAIMER, MainActivity starts and the
        // disclaimer finishes.
        assertTrue(AppClass.sharedPref.getBoolean("AGREE_DISCLAIMER", false))
        assertEquals(MainActivity::class.java.name, started(disclaimer)!!.component!!.className)
        assertTrue(disclaimer.isFinishing)
    }

    @Test
    fun mainKeepsNavigationAndPagerInStep() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(200)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Choosing the second nav item moves the pager to page 1, and moving the pager back to
        // page 0 selects nav_first.
        navigation.selectedItemId = R.id.nav_second
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(R.id.nav_first, navigation.selectedItemId)
    }

    @Test
    fun mainIconsOpenSettingAndNotificationsOncePerSecond() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting 1100 ms first lets the first tap through. A second tap right after is ignored,
        // and after another 1000 ms the notification icon opens the list.
        pass(1100)
        main.findViewById<View>(R.id.img_setting).performClick()
        assertEquals(Setting::class.java.name, started(main)!!.component!!.className)
        main.findViewById<View>(R.id.img_notification).performClick()
        assertNull(started(main))
        pass(1000)
        main.findViewById<View>(R.id.img_notification).performClick()
        assertEquals(NotificationList::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun mainBannerFollowsConnectivityAlsoAfterAnotherScreen() {
        // A full pause, stop, restart cycle comes first, so the banner must still follow
        // connectivity after the screen has come back to the front.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().restart().start().resume().get()
        val banner = main.findViewById<View>(R.id.ConnectionSatus)
        // The network change is set on the activity's own ConnectivityManager and then broadcast;
        // the banner shows and INTERNET_CONNECTED drops to false.
        network(false, main)
        assertEquals(View.VISIBLE, banner.visibility)
        assertFalse(AppClass.INTERNET_CONNECTED)
        network(true, main)
        assertEquals(View.GONE, banner.visibility)
        assertTrue(AppClass.INTERNET_CONNECTED)
    }

    @Test
    fun settingSharesRatesAndOpensTutorial() {
        val setting = Robolectric.buildActivity(Setting::class.java).setup().get()
        // pass(1100) comes before each tap so that the one-per-second gate lets every tap through.
        pass(1100)
        setting.findViewById<View>(R.id.cnt_share).performClick()
        val share = started(setting)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT))
        pass(1100)
        setting.findViewById<View>(R.id.cnt_rate).performClick()
        assertEquals(Uri.parse(store), started(setting)!!.data)
        pass(1100)
        setting.findViewById<View>(R.id.cnt_tutorial).performClick()
        val tutorial = started(setting)!!
        assertEquals(Intent.ACTION_VIEW, tutorial.action)
        assertEquals(Uri.parse(AppClass.tutorialLink), tutorial.data)
    }

    @Test
    fun manualNotificationShowsItsTitleAndText() {
        val intent = Intent(app, ManualNotification::class.java)
            .putExtra(AppClass.EXTRA_TITLE, "Gold turns greedy").putExtra(AppClass.EXTRA_TEXT, "Euphoria")
        // The title and text come straight from the EXTRA_TITLE and EXTRA_TEXT extras of the
        // starting intent.
        val screen = Robolectric.buildActivity(ManualNotification::class.java, intent).setup().get()
        assertEquals("Gold turns greedy", screen.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("Euphoria", screen.findViewById<TextView>(R.id.txt_data).text.toString())
    }

    @Test
    fun purchaseScreenLinksTutorialAndPurchaseGoesToBilling() {
        val purchase = Robolectric.buildActivity(PurchaseApp::class.java).setup().get()
        // Two seconds pass before the description is read and the tutorial link is tapped.
        pass(2000)
        assertTrue(purchase.findViewById<TextView>(R.id.txt_desc).text.toString().startsWith("The app measures"))
        purchase.findViewById<View>(R.id.txt_tutorial).performClick()
        assertEquals(Uri.parse(AppClass.tutorialLink), started(purchase)!!.data)
        pass(1100)
        // Nothing is owned and no store answers: the purchase flow starts nothing and the screen stays.
        purchase.findViewById<View>(R.id.txt_purchase).performClick()
        assertNull(started(purchase))
        assertFalse(purchase.isFinishing)
    }

    @Test
    fun payBuysNothingBeforeBillingIsInitialized() {
        // With billing never initialized, tapping textView3 starts nothing and the screen stays
        // open.
        val screen = Robolectric.buildActivity(pay::class.java).setup().get()
        pass(1100)
        screen.findViewById<View>(R.id.textView3).performClick()
        assertNull(started(screen))
        assertFalse(screen.isFinishing)
    }
}
