package com.garvavan.text.translate.floatball

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.garvavan.text.translate.MyApp

/** Tells its listener when the network comes or goes (CONNECTIVITY_ACTION, registered by create()). */
class NetworkChangeReceiver : BroadcastReceiver() {
    interface Listener {
        fun onNetworkChanged(available: Boolean)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener?.onNetworkChanged(isNetworkAvailable())
    }

    companion object {
        @Suppress("DEPRECATION")
        fun create(): NetworkChangeReceiver? = NetworkChangeReceiver().also {
            MyApp.context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        @Suppress("DEPRECATION")
        fun isNetworkAvailable(): Boolean =
            (MyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
    }
}
