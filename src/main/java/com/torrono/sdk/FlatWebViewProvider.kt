/*
 * Supplies FlatWebView instances for the WebViewProvider interface; FlatAdSDK installs it on
 * FAdWebView, and defStyleAttr is not passed on.
 */
package com.torrono.sdk

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.torrono.sdk.core.domain.ui.common.webview.FlatWebView
import com.torrono.sdk.webviewprovider.WebViewProvider

class FlatWebViewProvider : WebViewProvider {

    override fun createWebView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): WebView {
        return FlatWebView(context, attrs)
    }

}
