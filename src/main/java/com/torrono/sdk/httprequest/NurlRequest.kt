/*
 * Sends the GET asynchronously on the shared client; the callback gets the response or failure on
 * OkHttp's thread.
 */
package com.torrono.sdk.httprequest

import com.torrono.sdk.core.data.koin.DataModule
import okhttp3.Callback
import okhttp3.Request

/**
 * A GET of a notice url (such as a bid's win url), answered to the callback.
 */
class NurlRequest<T>(private val url: String) {
    fun execute(callback: Callback) = DataModule.okHttpClient.newCall(Request.Builder().url(url).build()).enqueue(callback)
}
