/*
 * A singleton Runnable that sends each run to one of two AppClass calls.
 */
package com.galroto.fearandgreedheatwave.fragment

import com.galroto.fearandgreedheatwave.Application.AppClass

 internal object FngRunnable : Runnable {
    override fun run() {
        // FNG2 needs both flags to hold; otherwise ReCallFNG2 runs.
        if (!AppClass.APP_BACKGROUND && AppClass.INTERNET_CONNECTED) AppClass.FNG2()
        else AppClass.ReCallFNG2()
    }
}
