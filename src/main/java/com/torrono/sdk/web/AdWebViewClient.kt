package com.torrono.sdk.web

import android.webkit.WebViewClient

/**
 * The WebViewClient of the SDK's ad WebViews; subclasses override the callbacks they need.
 */
open class AdWebViewClient : WebViewClient()
