/*
 * Drives the splash screen under Robolectric through three start-up paths and checks which
 * activity each one opens. Each test builds a Splash activity, lets simulated time run with pass,
 * and then reads the intent the splash started. The trial's end is stored as epoch milliseconds in
 * a text file on external storage, and storage() makes that file writable. Preferences written
 * through AppClass carry over between the two Splash instances built in the first test.
 */
package com.galroto.fearandgreedheatwave

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import com.galroto.fearandgreedheatwave.Activity.DisclaimerActivity
import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Activity.PurchaseApp
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.Splash.Splash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SplashTest : AppTestBase() {
    /**
     * This is a getter, so the path is resolved from Environment on every read.
     */
    private val trialFile get() = File(Environment.getExternalStorageDirectory(), "Android/data/fxFGHlog.txt")

    private fun storage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The app can only create the file once Android/data exists under the storage root.
        trialFile.parentFile!!.mkdirs()
    }

    @Test
    fun trialRunningOpensDisclaimerThenMain() {
        storage()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Runs simulated time a second before and 200 ms after AppClass.SPLASH_DURATION, so the
        // splash has moved on before the checks.
        pass(1000 + AppClass.SPLASH_DURATION + 200)
        val end = trialFile.readText().toLong()
        // A first run sets the end 259200000 ms (72 hours) ahead. The one-minute tolerance covers
        // the time between that write and this read.
        assertTrue(Math.abs(end - (System.currentTimeMillis() + 259200000)) < 60000)
        assertEquals(DisclaimerActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)

        // Within the trial, once the disclaimer is agreed, the next start goes straight to the main screen.
        AppClass.prefeditor.putBoolean("AGREE_DISCLAIMER", true).commit()
        val again = Robolectric.buildActivity(Splash::class.java).setup().get()
        pass(1000 + AppClass.SPLASH_DURATION + 200)
        // The second start keeps the stored end instead of starting a new trial.
        assertEquals(end, trialFile.readText().toLong())
        assertEquals(MainActivity::class.java.name, started(again)!!.component!!.className)
    }

    @Test
    fun trialOverAndNothingOwnedOpensPurchase() {
        storage()
        // An end one second in the past makes the trial already over at launch.
        trialFile.writeText((System.currentTimeMillis() - 1000).toString())
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        network(true)
        // The extra 2000 ms and the 500 ms margin give the step that runs after network(true) time
        // to finish before the splash hands on.
        pass(1000 + 2000 + AppClass.SPLASH_DURATION + 500)
        assertEquals(PurchaseApp::class.java.name, started(splash)!!.component!!.className)
        // With nothing owned, the premium flag stays at its false default.
        assertFalse(AppClass.sharedPref.getBoolean(AppClass.PREMIUMUSER, false))
    }

    @Test
    fun withoutStoragePermissionAsksAndCancelLeaves() {
        // No permission has been granted yet, so the splash shows an AlertDialog, and its negative
        // button must close the activity.
        val cancelled = Robolectric.buildActivity(Splash::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        pass(100)
        assertTrue(cancelled.isFinishing)

        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass(100)
        // The positive button must request WRITE_EXTERNAL_STORAGE and nothing else.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The user taps Allow: the trial starts as on a first run.
        storage()
        // Feeds request code 1 back with a granted result, as the system would after Allow.
        // storage() runs first so that the shadow also holds the grant.
        splash.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        pass(1200)
        // The file's presence alone shows the trial started; the first test checks its contents.
        assertTrue(trialFile.exists())
    }
}
