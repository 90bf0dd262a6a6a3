/*
 * Tells whether the device has no connected active network; having no active network at all also
 * counts as none.
 */
package com.torrono.sdk.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNoNetwork(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected != true
}
