/*
 * Pools pre-loaded ad web views by template; every method is synchronized on the object.
 */
package com.torrono.sdk.webview

import com.torrono.sdk.core.domain.ui.common.AdWebView

/**
 * Web views loaded ahead with a template's js, handed out by template; the view given to a request
 * stays its own until [release].
 */
internal object WebViewCache {
    val cacheList = mutableListOf<Pair<String, AdWebView>>()
    private val taken = HashMap<String, AdWebView>()

    @Synchronized
    fun cache(tmpl: String, webView: AdWebView) {
        cacheList.add(tmpl to webView)
    }

    /**
     * A view already pinned to the request comes first. Otherwise the first cached view of the
     * template is moved out of the list, and it is pinned only when reqId is not null.
     */
    @Synchronized
    fun getWebView(reqId: String?, tmpl: String?): AdWebView? =
        taken[reqId] ?: cacheList.firstOrNull { it.first == tmpl }?.also { cacheList.remove(it) }?.second
            ?.also { if (reqId != null) taken[reqId] = it }

    @Synchronized
    fun release(reqId: String?) {
        taken.remove(reqId)
    }
}
