/*
 * Holds the shared OkHttp client and the context for download work in one instance.
 */
package com.torrono.sdk.download.call

import android.content.Context
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Builds the requests of the download layer and runs them; its context opens the download database.
 */
class DownloadCallFactory {
    var context: Context? = null
    val callFactory: Call.Factory = OkHttpClient()

    companion object {
        @JvmField
        val instance = DownloadCallFactory()

        // A null url becomes "", which Request.Builder rejects with IllegalArgumentException.
        @JvmStatic
        fun get(url: String?): Request = Request.Builder().url(url ?: "").build()
    }
}
