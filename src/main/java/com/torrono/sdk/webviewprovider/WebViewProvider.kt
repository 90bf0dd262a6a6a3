/*
 * A factory hook that builds the WebView of an FAdWebView from the usual view constructor
 * arguments.
 */
package com.torrono.sdk.webviewprovider

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * Makes the WebView that FAdWebView holds.
 */
interface WebViewProvider {
    fun createWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): WebView
}
