/*
 * Hosts an ad landing page in an in-app WebView, reports its load progress and errors to
 * AdEventReporter, and routes clicked URLs by kind. The first URL passed to loadUrl becomes
 * startUrl, the reference for all reports and error filtering. webViewError is cleared when a page
 * starts and set by errors, and it stops progress 100 from being reported as a successful finish.
 * Clicks go through handleUrlClick: blocked URLs start a DownloadTask, market URLs go to
 * openInGooglePlay, valid URLs are left to the WebView, and anything else is resolved by a
 * UrlRedirectTask. finishCallback fires once, on the first onPageFinished.
 */
package com.torrono.sdk.core.domain.ad.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.torrono.sdk.R
import com.torrono.sdk.util.AdUtils
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.report.AdEventReporter
import com.torrono.sdk.browser.DownloadTask
import com.torrono.sdk.browser.UrlRedirectTask

@SuppressLint("ViewConstructor")
class InternalWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    private var startUrl = ""
    val TAG = "InternalWebView"

    /**
     * Passed to handleUrlClick on each click; when null an empty FlatAdModel is used instead.
     */
    var adModel: FlatAdModel? = null
    /**
     * Passed to handleUrlClick on each click; when null an empty map is used instead.
     */
    var params: Map<String, String>? = null
    var fileName: String? = null
    var bundle: String? = null
    var webViewError = false
    /**
     * One-shot callback: it is invoked by the first onPageFinished and then cleared, so later
     * pages or redirects do not fire it again; destroy also clears it.
     */
    var finishCallback: (() -> Unit)? = null

    /**
     * Installs settings and clients at construction, so instances inflated through the
     * two-argument constructor are also ready before any load.
     */
    init {
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        this.settings.apply {
            javaScriptEnabled = true
            blockNetworkImage = false
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setDomStorageEnabled(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        this.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Completion is reported from progress reaching 100 rather than from
                // onPageFinished, and a page already flagged as failed is not reported as
                // finished.
                if (newProgress == 100 && !webViewError) {
                    AdEventReporter.reportPageFinished(startUrl, view?.url, true)
                }

            }


        }
        this.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clearing the flag here means an error on the previous page cannot suppress the
                // finished report for this one.
                webViewError = false
                AdEventReporter.notifyPageStarted()
            }

            // Non-empty URLs are routed through handleUrlClick, which gets the default decision as
            // its fallback; the request overload below defers to super, whose WebViewClient
            // default forwards to this String overload.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url.isNullOrEmpty()) {
                    super.shouldOverrideUrlLoading(view, url)
                } else {
                    handleUrlClick(
                        adModel ?: FlatAdModel(),
                        url,
                        params ?: mapOf(),
                        super.shouldOverrideUrlLoading(view, url)
                    )
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val url = request!!.url.toString()
                // A null result falls back to the default handling; a successful result serves the
                // reporter's response; a failed one returns null, which lets the WebView load the
                // request itself.
                val result = AdEventReporter.interceptRequest(request, url, startUrl)
                return if (result != null) {
                    if (result.isSuccess) {
                        result.get()
                    } else {
                        null
                    }
                } else {
                    super.shouldInterceptRequest(view, request)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only requests whose URL contains startUrl flag the page, so failing
                // sub-resources from other URLs do not count; WebResourceError.getDescription
                // needs API 23, hence the M check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request?.url.toString().contains(startUrl)) {
                    webViewError = true
                    AdEventReporter.reportPageError(startUrl, view?.url, error?.description?.toString())
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Uses the same startUrl filter; with no response object the reported code is the
                // text "null".
                if (request?.url.toString().contains(startUrl)) {
                    webViewError = true
                    AdEventReporter.reportPageError(
                        startUrl,
                        view?.url,
                        errorResponse?.statusCode.toString()
                    )
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // WebViewClient's default cancels the load, and unlike the other error handlers
                // every SSL error flags the page, whatever its URL.
                super.onReceivedSslError(view, handler, error)
                webViewError = true
                AdEventReporter.reportPageError(startUrl, view?.url, "SslError")

            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                return super.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                finishCallback?.invoke()
                finishCallback = null
            }

        }
        FLog.afs("SearchGoogleAdsHelper init()")

    }

    /**
     * Dropping the callback first releases whatever it captured before the view is torn down.
     */
    override fun destroy() {
        finishCallback = null
        super.destroy()
    }

    /**
     * startUrl is only filled while empty, so later loadUrl calls keep the original page as the
     * reference.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (startUrl.isEmpty()) {
            startUrl = url
        }
    }

    /**
     * Returns true when the click is consumed here (refused, download, market, redirect) and
     * shouldOverride when the WebView should decide. Branch order matters: the blocked check comes
     * first, so a blocked URL that is also a market or valid URL still goes to download.
     */
    fun handleUrlClick(
        model: FlatAdModel,
        url: String,
        params: Map<String, String>,
        shouldOverride: Boolean
    ): Boolean {
        FLog.adClicker("The internal browser clicks Start, and the redirect is triggered，url：$url")
        when {
            // When BuildConfig.IS_GP is set, download URLs are refused with a toast before the
            // dispatch below can launch a download.
            CoroutineLauncher.isBlockedUrl(url) -> {
                if (BuildConfig.IS_GP) {
                    CoreModule.toast.show(R.string.flat_unknown_error)
                    return true
                }
            }
        }
        return when {
            // Only reached for blocked URLs when BuildConfig.IS_GP is false; the download runs
            // through CoroutineLauncher and the WebView does not load the URL.
            CoroutineLauncher.isBlockedUrl(url) -> {
                CoroutineLauncher.launch(
                    this,
                    task = DownloadTask(url, null)
                )
                true
            }
            AdUtils.isMarketUrl(url) -> {
                openInGooglePlay(url, shouldOverride)
            }
            CoroutineLauncher.isValidUrl(url) -> {
                FLog.adClicker("Normal links are handled by the webView itself")
                FLog.adClicker("Internal browser click End")
                FLog.adClicker("=============================")
                // Returning the default decision leaves navigation to the WebView.
                return shouldOverride
            }
            else -> {
                // URLs that are neither blocked, market nor valid are resolved on the IO launcher,
                // and returning true keeps the WebView from loading them.
                CoroutineLauncher.launchIo(
                    this,
                    task = UrlRedirectTask(url, null)
                )
                return true
            }
        }
    }

    /**
     * On a successful launch the listener gets onLaunchSuccess and true is returned. On failure a
     * valid URL falls back to the WebView through shouldOverride without notifying the listener;
     * any other URL reports onLaunchFailed and is consumed with true.
     */
    fun openInGooglePlay(url: String, shouldOverride: Boolean): Boolean {
        if (!AppsLauncher.syncLaunchGP(context, url)) {
            FLog.adClicker("Failed to open GP")
            if (CoroutineLauncher.isValidUrl(url)) {
                FLog.adClicker("The GP link that starts with http is handled by the webView itself")
                FLog.adClicker("Internal browser click End")
                FLog.adClicker("=============================")
                return shouldOverride
            }
            InternalWebActivity.webListener?.onLaunchFailed()
        } else {
            InternalWebActivity.webListener?.onLaunchSuccess()
            FLog.adClicker("Open GP successfully")
        }
        FLog.adClicker("Internal browser click End")
        FLog.adClicker("=============================")
        return true
    }
}
