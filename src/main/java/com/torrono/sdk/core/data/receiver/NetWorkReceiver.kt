/*
 * Reacts to connectivity broadcasts by telling CoreModule's network status listener, if one is
 * set, whether a usable network is present.
 */
package com.torrono.sdk.core.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.torrono.sdk.core.base.koin.CoreModule

class NetWorkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) { //进行网络状态判断
            val info = intent?.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // A connected and available network reports true only for Wi-Fi or mobile data, and
            // other connected types send no call at all. Any other state, including missing
            // network info, reports false.
            if (NetworkInfo.State.CONNECTED == info?.state && info.isAvailable) {
                if (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE) //wifi或者数据流量
                    CoreModule.networkStatusRunner.listener?.invoke(true)
            } else {
                CoreModule.networkStatusRunner.listener?.invoke(false)
            }
        }
    }
}
