/*
 * Connectivity callback that puts true on the core network status queue for each network gained,
 * and false for each network lost.
 */
package com.torrono.sdk.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.torrono.sdk.core.base.koin.CoreModule

/**
 * Registered by FlatAdSDK.initialize; hands each change to the network status runner.
 */
object NetworkMonitor : ConnectivityManager.NetworkCallback() {
    /**
     * Volatile, so a registration set on one thread is seen on the others.
     */
    @Volatile
    var registered = false

    /**
     * Built on first use; it matches only networks with internet capability.
     */
    val networkRequest: NetworkRequest by lazy {
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
    }

    override fun onAvailable(network: Network) {
        CoreModule.networkStatusQueue.offer(true)
    }

    override fun onLost(network: Network) {
        CoreModule.networkStatusQueue.offer(false)
    }
}
