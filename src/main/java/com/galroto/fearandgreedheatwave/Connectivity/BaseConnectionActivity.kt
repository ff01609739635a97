/*
 * Mirrors network connectivity into the shared flag AppClass.INTERNET_CONNECTED while the activity
 * is in the foreground. onResume makes this activity the receiver's static listener and registers
 * the receiver for CONNECTIVITY_ACTION. onPause clears the listener and unregisters, so broadcasts
 * reach onNetworkConnectionChanged only between those two calls. Subclasses that override
 * onNetworkConnectionChanged call super to keep the flag current.
 */
package com.galroto.fearandgreedheatwave.Connectivity

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.google.android.material.snackbar.Snackbar

open class BaseConnectionActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The same instance passed to registerReceiver must be passed to unregisterReceiver, so it is
     * held for the activity's lifetime.
     */
    var mConnectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()
    private var mSnackBar: Snackbar? = null

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregistering a receiver that onPause already removed throws
            // IllegalArgumentException, which this catch absorbs; the same holds in onStop.
            unregisterReceiver(mConnectivityReceiver)
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            unregisterReceiver(mConnectivityReceiver)
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    private fun showMessage(isConnected: Boolean) {
        try {
            if (!isConnected) {
                AppClass.INTERNET_CONNECTED = false

            } else {
                AppClass.INTERNET_CONNECTED = true
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before registering so the first broadcast delivered after registration already has a
        // listener to receive it.
        ConnectivityReceiver.connectivityReceiverListener = this
        try {
            registerReceiver(mConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {
            print(e)
        }
    }


    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        showMessage(isConnected)
    }

    override fun onPause() {
        super.onPause()
        ConnectivityReceiver.connectivityReceiverListener = null
        try {
            unregisterReceiver(mConnectivityReceiver)
        } catch (e: Exception) {
            print(e)
        }
    }



}
