/*
 * Turns each connectivity broadcast into one true/false "connected or connecting" value and hands
 * it to a single static listener held in the companion object. When no listener is set, the
 * broadcast is dropped.
 */
package com.galroto.fearandgreedheatwave.Connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener!!.onNetworkConnectionChanged(
                isConnectedOrConnecting(context)
            )
        }
    }

    private fun isConnectedOrConnecting(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // With no active network activeNetworkInfo is null, which counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Shared by every receiver instance, so only the activity that set it last gets callbacks.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
