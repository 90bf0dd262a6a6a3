/*
 * Declares WebView callback hooks whose signatures match android.webkit.WebViewClient methods,
 * marked @Keep so code shrinking does not strip or rename them. Several hooks return a nullable
 * Boolean, so callers must handle null as well as true and false.
 */
package com.torrono.sdk.flavors

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.Keep

@Keep
interface AgencyWebViewClient {
    @Keep
    fun destroy()

    /**
     * Two overloads match the request-based and the deprecated URL-string callbacks of
     * WebViewClient. Both return Boolean? rather than Boolean.
     */
    @Keep
    fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean?

    @Keep
    @Suppress("DEPRECATION")
    fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean?

    @Keep
    fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse?

    @Keep
    fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?)

    @Keep
    fun onPageFinished(view: WebView, url: String?)

    /**
     * Unlike the other hooks, view is nullable here, so implementations cannot assume a WebView is
     * present.
     */
    @Keep
    fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean?

    @Keep
    fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    )
}
