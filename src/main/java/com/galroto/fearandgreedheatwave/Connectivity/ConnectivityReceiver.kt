package com.galroto.fearandgreedheatwave.Connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import java.util.Objects

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, arg1: Intent) {
        if (ConnectivityReceiver.Companion.connectivityReceiverListener != null) {
            ConnectivityReceiver.Companion.connectivityReceiverListener!!.onNetworkConnectionChanged(
                isConnectedOrConnecting(context)
            )
        }
    }

    private fun isConnectedOrConnecting(context: Context): Boolean {
        val connectivityManager = Objects.requireNonNull(
            context.getSystemService(Context.CONNECTIVITY_SERVICE),
            "null cannot be cast to non-null type android.net.ConnectivityManager"
        ) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
