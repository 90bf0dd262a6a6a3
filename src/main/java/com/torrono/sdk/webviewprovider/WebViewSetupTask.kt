/*
 * Applies the default settings to an FAdWebView's inner WebView, and does nothing while it has
 * none.
 */
package com.torrono.sdk.webviewprovider

import android.webkit.WebSettings
import com.torrono.sdk.core.domain.ui.common.webview.FAdWebView

/**
 * The default settings of an ad WebView, applied once it exists.
 */
internal class WebViewSetupTask(private val adWebView: FAdWebView) : Runnable {
    override fun run() {
        adWebView.mWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // Compatibility mode lets a secure page load some insecure content, as the platform
            // decides.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
