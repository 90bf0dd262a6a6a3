/*
 * Builds the ad request url from ApiUrls and the caller's params, then runs the blocking call in a
 * coroutine. It parses the ads array into AdContent objects, each tagged with the requested type.
 * The result is posted to the main thread, where the listener held by that load's AdRequest is
 * read at delivery time.
 */
package com.torrono.sdk.loader

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torrono.sdk.callback.AdLoadListener
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.response.AdResponse
import com.torrono.sdk.util.CoroutineLauncher
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Loads the ads of a unit for one ad type from the ad server; the answer reaches the request's
 * listener on the main thread, unless the listener was cleared first.
 */
class AdResponseLoader(private val unitId: String, private val type: String) {
    /**
     * Points at the newest load's request; clearing its adLoadListener drops that load's answer,
     * while earlier loads keep their own request objects.
     */
    @JvmField
    var request: AdRequest? = null

    fun load(params: Map<String, String>, listener: AdLoadListener?) {
        val request = AdRequest(listener)
        this.request = request
        val url = (ApiUrls.adUrl + "api/sdk/ads").toHttpUrl().newBuilder().apply {
            addQueryParameter("appid", ApiUrls.appId)
            addQueryParameter("unitid", unitId)
            addQueryParameter("ad_type", type)
            // unitid from params is skipped, so the constructor's unitId is the only one sent;
            // params {unitid=x, lang=en} add only lang=en.
            params.forEach { (key, value) -> if (key != "unitid") addQueryParameter(key, value) }
        }.build()
        CoroutineLauncher.scope().launch {
            val result = runCatching {
                // runCatching turns HTTP errors, network exceptions and parse failures alike into
                // a failure result.
                DataModule.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    AdResponse().apply {
                        // A body without an ads key yields an empty AdResponse and still counts as
                        // success.
                        JsonParser.parseString(response.body!!.string()).asJsonObject["ads"]?.asJsonArray?.forEach {
                            ads.add(FlatAdModel.toAdContent(Gson().fromJson(it, FlatAdModel::class.java)).also { ad -> ad.runAdType = type })
                        }
                    }
                }
            }
            mainHandler.post {
                // The listener is read here on the main thread, not at launch, so a listener
                // cleared while the call ran gets nothing.
                val adLoadListener = request.adLoadListener ?: return@post
                result.onSuccess { adLoadListener.onLoadSuc(it, false) }.onFailure {
                    FLog.error(it)
                    // Every failure reaches the listener as code -1 with the exception's message,
                    // e.g. "HTTP 500" for a server error.
                    adLoadListener.onLoadFail(-1, it.message)
                }
            }
        }
    }

    class AdRequest(@JvmField var adLoadListener: AdLoadListener?)

    companion object {
        /**
         * One main-thread Handler, shared by all loaders.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
