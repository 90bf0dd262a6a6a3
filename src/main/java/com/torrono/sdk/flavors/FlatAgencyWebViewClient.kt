package com.torrono.sdk.flavors

import android.webkit.WebView

import androidx.annotation.Keep

// implement your sdk's `AgencyWebViewClient` by this interface
@Keep
interface FlatAgencyWebViewClient {
    /**
     * Receives the WebView that the returned client is created for.
     */
    fun createWebViewClient(webView: WebView): AgencyWebViewClient

    companion object
}
