package com.galroto.fearandgreedheatwave

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start, not a test: Robolectric plays the device. It launches the launcher activity, does what
 * the device and its user would (storage permission allowed, Android/data/ on external storage, the
 * connectivity broadcast, time passing), follows each activity the app starts, and prints every
 * screen reached with its texts and a PNG under target/screens/. -Dtaps=id,id,.. taps those views
 * in turn, as a user would, e.g. -Dtaps=ckb_agree,btn_continue,img_notification,cnt_frameNotification
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    private var screen = 0

    @Test
    fun start() {
        // Frames come with the display's vsync as time passes, not back to back.
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs()
        var controller = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val taps = System.getProperty("taps", "").split(",").filter { it.isNotBlank() }.toMutableList()
        while (true) {
            val activity = controller.get()
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                // As on a device, the screen left behind pauses and stops, and is destroyed once finished.
                controller.pause().stop()
                if (activity.isFinishing) controller.destroy()
                controller = launch(next)
            } else {
                if (next != null) println("App sent intent: $next")
                val tap = taps.removeFirstOrNull() ?: break
                val view = activity.window.decorView.findViewById<View>(app.resources.getIdentifier(tap, "id", app.packageName))
                println("Tap: $tap")
                view.performClick()
                pass(1500)
                if (shadowOf(activity).peekNextStartedActivity() == null) show(activity)
            }
        }
    }

    private fun launch(intent: Intent): ActivityController<Activity> {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        pass(4000)
        show(controller.get())
        return controller
    }

    // Lets time pass on the main looper while the app's own threads (network) get real time.
    private fun pass(millis: Long) {
        for (i in 0 until millis / 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("\n== Screen ${++screen}: ${activity.javaClass.simpleName}")
        texts(root)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: $file)")
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE || !view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("   " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
