package com.galroto.fearandgreedheatwave

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections

/** What every test starts from: a fresh process, frames on vsync, and servers nobody listens on. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private val servers = ArrayList<HttpServer>()

    @Before
    fun freshProcess() {
        ShadowChoreographer.setPaused(true)
        AppClass.INTERNET_CONNECTED = false
        AppClass.APP_BACKGROUND = true
        val closed = ServerSocket(0).use { it.localPort }
        AppClass.BASE_URL = "http://127.0.0.1:$closed/"
        AppClass.ONESIGNAL_URL = "http://127.0.0.1:$closed/api/v1/notifications"
    }

    @After
    fun stopServers() = servers.forEach { it.stop(0) }

    /** Serves path -> body (as routes holds it at request time) on 127.0.0.1 and records each request. */
    fun serve(routes: Map<String, String>): Pair<String, MutableList<String>> {
        val requests = Collections.synchronizedList(ArrayList<String>())
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            requests.add("${exchange.requestURI} ${exchange.requestHeaders.getFirst("Authorization")}")
            val body = routes[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        servers.add(server)
        return "http://127.0.0.1:${server.address.port}/" to requests
    }

    /** Time passes: the main looper runs what falls due while the app's own threads get real time. */
    fun pass(millis: Long) {
        for (i in 0 until millis / 100) {
            Thread.sleep(15)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The device's network goes up or down and the system says so (as seen from the screen's context). */
    fun network(up: Boolean, context: Context = app) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                if (up) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up
            )
        )
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        pass(100)
    }

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
