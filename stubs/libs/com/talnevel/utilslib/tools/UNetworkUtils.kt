// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published: network state.
package com.talnevel.utilslib.tools

import android.content.Context
import android.net.ConnectivityManager

object UNetworkUtils {

    /** True when the active network is connected. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }
}
