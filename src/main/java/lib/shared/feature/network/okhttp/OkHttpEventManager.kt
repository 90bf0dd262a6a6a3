/*
 * Supplies one CallTimer per OkHttp call through its factory, so each call keeps its own start
 * time; the single instance is shared by every client that uses it.
 */
package lib.shared.feature.network.okhttp

import android.util.Log
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException

/**
 * Logs how long each call took and why it failed.
 */
class OkHttpEventManager private constructor() {

    val eventListenerFactory = EventListener.Factory { CallTimer() }

    private class CallTimer : EventListener() {
        private var start = 0L

        override fun callStart(call: Call) {
            start = System.currentTimeMillis()
        }

        override fun callEnd(call: Call) {
            // Measures from callStart to callEnd, the whole call including any retries and
            // redirects.
            Log.d(TAG, "${call.request().url} took ${System.currentTimeMillis() - start} ms")
        }

        override fun callFailed(call: Call, ioe: IOException) {
            Log.w(TAG, "${call.request().url} failed after ${System.currentTimeMillis() - start} ms: $ioe")
        }
    }

    companion object {
        private const val TAG = "OkHttpEvent"
        private val instance = OkHttpEventManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
