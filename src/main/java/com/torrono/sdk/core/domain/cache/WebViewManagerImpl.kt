/*
 * Pre-creates and pre-loads ad WebViews into the shared WebViewCache so later ads can take them
 * from there. initWebCaches sets the cap on the cache size, and addWebCache reads it, failing at
 * once while the cap is zero or less. addWebCache holds the WebViewCache lock while it checks
 * WebView support, the input, the thread and storage. It then builds a CacheItem for each
 * non-empty URL, starts its load and appends it until the cap is reached.
 */
package com.torrono.sdk.core.domain.cache

import android.os.Looper
import android.webkit.WebView
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.domain.ui.common.AdWebView
import com.torrono.sdk.api.IWebViewManager
import com.torrono.sdk.webcache.WebViewCache
import com.torrono.sdk.webcache.WebViewClientImpl
import com.torrono.sdk.webcache.WebViewRenderer

internal class WebViewManagerImpl : IWebViewManager {

    /**
     * This cap is WebViewCache.maxSize, which addWebCache compares against cacheList.size. The
     * maxSize passed to addWebCache only counts passes over the map.
     */
    override fun initWebCaches(maxSize: Int) {
        WebViewCache.maxSize = maxSize
    }

    override fun addWebCache(map: Map<String, String>?, maxSize: Int) {
        // Locking on WebViewCache makes calls that use the same lock take turns, so two calls
        // cannot both pass the size check and push cacheList past the cap.
        val result: Result<Boolean> = synchronized(WebViewCache) {
            try {
                // Each return@cache leaves this block with a Result, which becomes the value of
                // the try and so of result.
                run cache@{
                    if (WebViewCache.maxSize <= 0) {
                        return@cache Result.failure("config maxSize <= 0")
                    }
                    // A static WebView call throws when no WebView provider is available
                    val isSupported = try {
                        WebView.setWebContentsDebuggingEnabled(false)
                        true
                    } catch (t: Throwable) {
                        false
                    }
                    if (!isSupported) {
                        return@cache Result.failure("WebViews are not supported")
                    }
                    if (map.isNullOrEmpty()) {
                        return@cache Result.failure("input is null or empty")
                    }
                    // Calls from any thread but the main one fail here, before any WebView is
                    // created.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        return@cache Result.failure("only call on Main Thread")
                    }
                    if (!WebViewCache.hasEnoughStorage()) {
                        return@cache Result.failure("Not enough storage,create WebView fail")
                    }
                    FLog.webView("start cache WebView List")
                    // Example: cap 4, empty cache, three templates with non-empty URLs and maxSize
                    // 2. Pass one adds three items. Pass two adds one more, then returns true at
                    // the next check with size 4.
                    for (index in 0 until maxSize) {
                        if (WebViewCache.cacheList.size >= WebViewCache.maxSize) {
                            FLog.webView("cacheList.size is Max,Finish -  size : " + WebViewCache.cacheList.size)
                            return@cache Result.invoke(true)
                        }
                        for (tmpl in map.keys) {
                            // A missing value becomes an empty string, and the check below skips
                            // that template.
                            val url = map[tmpl] ?: ""
                            if (url.isNotEmpty()) {
                                // The size is checked again before each item, so a pass can stop
                                // partway through the map once the cap is hit.
                                if (WebViewCache.cacheList.size >= WebViewCache.maxSize) {
                                    FLog.webView("cacheList.size is Max,,Finish - size : " + WebViewCache.cacheList.size)
                                    return@cache Result.invoke(true)

                                }
                                // Each item gets its own AdWebView on the application context and
                                // starts loading its URL before it is appended.
                                val item = CoreModule.context.applicationContext.run {
                                    val webView = AdWebView(this)
                                    FLog.webView("FlatJSWebViewManager createWebView tmpl - $tmpl")
                                    WebViewCache.CacheItem(
                                        webView,
                                        tmpl,
                                        url,
                                        true,
                                        WebViewClientImpl,
                                        WebViewRenderer
                                    )
                                }.also { item ->
                                    item.load()
                                }
                                WebViewCache.cacheList.add(item)
                            }
                        }
                    }
                    FLog.webView("current cache size : " + WebViewCache.cacheList.size)
                    // Reached when every pass finishes while the cache is still below the cap.
                    Result.invoke(true)
                }
            } catch (t: Throwable) {
                // Any throw inside, including one from load, is logged and turned into a failure
                // Result.
                FLog.errorLog(t)
                Result.failure(t)
            }
        }
        // The result is only logged here and is not returned, so callers get no success or failure
        // value.
        if (result.isFailure()) {
            FLog.webView("WebView addWebCache error : ${result.exception()?.message}")
        }
    }
}
