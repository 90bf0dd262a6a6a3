/*
 * Hosts an ad page in a WebView and turns its load events into listener callbacks, reporter calls
 * and a status code. setupWebView installs the chrome and view clients that drive the flags
 * (pageStarted, pageFinished, failed, hasError, finish) and webViewStatus. loadUrl keeps the first
 * non-empty URL as adUrl, which the error filters and every report use. Navigations away from the
 * ad content go to a click listener only while the view is visible and touched. evaluateJavascript
 * lets through just two script prefixes. destroy runs once and calls release, which clears
 * references, blanks and detaches the view, tracks an unfinished load and resets the per-load
 * flags.
 */
package com.torrono.sdk.core.domain.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.report.AdEventReporter
import com.torrono.sdk.listener.AdClickListener
import com.torrono.sdk.listener.WebViewListener
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.web.AdWebViewClient

/**
 * Built on the application context, so the view's context is the application rather than the
 * context passed in.
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
internal class AdWebView(context: Context, attributeSet: AttributeSet? = null) :
    WebView(context.applicationContext, attributeSet) {

    /**
     * 0 before any start, 1 after the first onPageStarted or SSL error, 2 after a counted finish,
     * 3 after a reported failure.
     */
    var webViewStatus = 0
    /**
     * Set by any counted error. While set, onProgressChanged and onPageFinished report no finish.
     */
    private var hasError: Boolean = false
    var pageFinished = false
    var pageStarted = false
    /**
     * Set together with pageFinished but not cleared by resetFlags. Once true, later SSL or legacy
     * errors no longer call onLoadFail.
     */
    var finish: Boolean = false
    /**
     * True only while the window is VISIBLE. Together with touch, it gates click handling in
     * shouldOverrideUrlLoading.
     */
    var showed: Boolean = false
    /**
     * Keeps onLoadFail to at most one call until resetFlags clears it.
     */
    private var failed = false
    var sucCallback: (() -> Unit)? = null
    var showCallback: (() -> Unit)? = null
    var invokeShow: Boolean = false

    /**
     * Set once the preload script has run. evaluateJavascript skips further preload scripts until
     * resetFlags clears it.
     */
    @JvmField
    var preloadAdSense = false

    var adData: AdContent? = null

    var touch = false

    /**
     * Makes destroy do its work only once, even if it is called again.
     */
    private var destroyed = false


    /**
     * Mixed content is never allowed, while JavaScript, DOM storage and script-opened windows are
     * enabled for the ad page.
     */
    init {
        settings.apply {
            mixedContentMode =
                android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Clears the per-load flags. finish, showed, webViewStatus and adUrl keep their values.
     */
    private fun resetFlags() {
        pageStarted = false
        pageFinished = false
        failed = false
        hasError = false
        invokeShow = false
        preloadAdSense = false
    }

    var webListener: WebViewListener? = null
    var adClickListener: AdClickListener? = null

    /**
     * Built in setupWebView and sent with the not-finished tracking event in release.
     */
    private var trackParams: Map<String, String> = emptyMap()


    private var adUrl = ""


    /**
     * An empty URL is logged and not loaded, so adUrl is never set from it.
     */
    override fun loadUrl(url: String) {
        if (url.isEmpty()) {
            FLog.openLog("webview load url is null")
            return
        }
        super.loadUrl(url)
        // Only the first loaded URL is kept. Later loads, including the about:blank load from
        // release, leave adUrl unchanged.
        if(adUrl.isEmpty()) {
            adUrl = url
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        FLog.webView("onWindowVisibilityChanged visibility : $visibility")
        showed = visibility == VISIBLE
    }

    /**
     * Has no effect.
     */
    fun setAutoReport(report: Boolean) {
        // ignore
    }

    override fun destroy() {
        try {
            if (!destroyed) {
                destroyed = true
                // JavaScript is turned off before the rest of the teardown.
                settings.apply {
                    javaScriptEnabled = false
                }
                // The shared reporter is released only when it is bound to this view, so a binding
                // held by another view stays in place.
                if (AdEventReporter.isBoundTo(this)) {
                    AdEventReporter.release()
                }
                release()
                super.destroy()
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
    }

    /**
     * Must run before loading, because the clients installed here set every load flag.
     * clickListener is captured by the client and is used before the adClickListener field.
     * killCallback replaces destroy when the render process is gone.
     */
    fun setupWebView(
        adType: String, content: AdContent?, webListener: WebViewListener? = null,
        clickListener: AdClickListener? = null, killCallback: (() -> Unit)? = null
    ) {
        this.webListener = webListener
        trackParams = CoroutineLauncher.buildTrackParams(adType, FlatAdModel.formAdContent(content))
        FLog.afs("SearchGoogleAdsHelper init()")
        webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100% with no counted error, the finish is reported with adUrl and the current
                // URL ("" when null). This can happen more than once per load.
                if (newProgress == 100) {
                    if(!hasError) {
                        AdEventReporter.reportPageFinished(adUrl, url ?: "", true)
                    }
                }
            }
        }

        webViewClient = object : AdWebViewClient() {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only errors for requests whose URL contains adUrl are counted. Failures on other
                // URLs are passed to super and nothing more.
                if (request?.url.toString().contains(adUrl)) {
                    hasError = true
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AdEventReporter.reportPageError(adUrl, view?.url, error?.description?.toString())
                    }
                }
            }

            // An HTTP error marks hasError and is reported, but unlike the SSL and legacy error
            // paths it does not call onLoadFail or change webViewStatus.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.url.toString().contains(adUrl)) {
                    hasError = true
                    AdEventReporter.reportPageError(adUrl, view?.url, errorResponse?.reasonPhrase)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A finish counts only with no error, full progress and a prior start. The
                // pageFinished guard keeps onLoadFinish to a single call.
                if (!hasError && progress == 100) {
                    if (!pageFinished && pageStarted) {
                        pageFinished = true
                        finish = true
                        this@AdWebView.webListener?.onLoadFinish()
                        webViewStatus = 2
                    }
                }
            }

            // Returning true keeps the WebView from loading the URL. The fixed sentinel URL is
            // swallowed silently.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if (url == "blarg://ignored") {
                    return true
                }
                // Any URL other than the content's html or h5Link counts as a click; with content
                // null, every non-null URL does. For those two URLs, false is returned and the
                // view loads them.
                if (url != content?.html && url != content?.h5Link) {
                    adData?.clickAd = true
                    content?.clickAd = true
                    if (showed && touch) {
                        AdEventReporter.interceptRequest(null, url ?: "", adUrl)
                        // clickListener is used when it is set. Only when it is null does the call
                        // fall back to adClickListener.
                        clickListener?.onAdClick(url ?: "") ?: adClickListener?.onAdClick(url ?: "")
                    } else {
                        // Without a visible, touched view, the URL still marks clickAd but goes to
                        // the default handling.
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Only the first start calls onLoadStart and sets status 1. The reporter is
                // notified on every start.
                if (!pageStarted) {
                    pageStarted = true
                    this@AdWebView.webListener?.onLoadStart()
                    webViewStatus = 1
                }

                AdEventReporter.notifyPageStarted()
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {

                // A crash, or a missing detail, gives the view up as well and is reported handled,
                // so Android does not end the app.
                if (detail?.didCrash() ?: true) {
                    FLog.webView("The WebView rendering process crashed!")
                    // killCallback is invoked when present. destroy is called only when no
                    // callback was given.
                    killCallback?.invoke() ?: destroy()
                    return true
                }

                // A low-memory kill is handled the same way as a crash and is also reported as
                // handled.
                FLog.webView("System killed the WebView rendering process to reclaim memory")

                killCallback?.invoke() ?: destroy()

                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // request is assumed non-null. When the reporter returns a result, the non-local
                // return serves its response on success, or null to let the WebView fetch
                // normally; with no result, super decides.
                AdEventReporter.interceptRequest(request, request!!.url.toString(), adUrl)?.apply {
                    return if(this.isSuccess) {
                        this.get()
                    } else null
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }


            @SuppressLint("WebViewClientOnReceivedSslError", "WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The base implementation is called first, before the load flags are updated.
                super.onReceivedSslError(view, handler, error)
                // The start is recorded here too, so the listener sees onLoadStart before
                // onLoadFail even when the page never started.
                if (!pageStarted) {
                    pageStarted = true
                    this@AdWebView.webListener?.onLoadStart()
                    webViewStatus = 1
                }
                // Fails the load only once, and only if it has not already finished.
                if (!finish && !failed) {
                    hasError = true
                    failed = true
                    this@AdWebView.webListener?.onLoadFail("AdWebView onReceivedSslError")
                    webViewStatus = 3
                }
                // Reported on every SSL error, even after the load has failed or finished.
                AdEventReporter.reportPageError(adUrl, view?.url, "SslError")
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // This overload has no adUrl filter, so any error before the finish fails the
                // load.
                if (!finish && !failed) {
                    hasError = true
                    failed = true
                    this@AdWebView.webListener?.onLoadFail("AdWebView onReceivedError,errorCode=$errorCode,description=$description")
                    webViewStatus = 3
                }
            }
        }


    }


    /**
     * Scripts with other prefixes are dropped without running, and their callback is never
     * invoked.
     */
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        when {
            script.startsWith("javascript:preloadAdSense") -> {
                if (!preloadAdSense) {
                    super.evaluateJavascript(script, callback)
                    FLog.webView("AdWebView load $script")
                    preloadAdSense = true
                } else {
                    FLog.webView("AdWebView is loaded preloadAdSense")
                }
            }
            script.startsWith("javascript:showAdSense()") -> {
                super.evaluateJavascript(script, callback)
                FLog.webView("AdWebView load $script")
            }
        }
    }

    /**
     * Clears listeners and callbacks before blanking the page, so no callback reaches a caller
     * during teardown.
     */
    fun release() {
        preloadAdSense = false
        webListener = null
        adData = null
        sucCallback = null
        showCallback = null
        adClickListener = null
        touch = false
        setOnClickListener(null)
        setOnTouchListener(null)
        // Goes through the loadUrl override, so adUrl keeps its first value.
        loadUrl("about:blank")
        if (parent is ViewGroup) {
            parent!!.apply {
                (this as ViewGroup).removeView(this@AdWebView)
            }
        }
        stopLoading()
        clearHistory()
        removeAllViews()
        // Tracks a load that has not both started and ended. For example, started but never
        // finished or failed, or never started at all. It has to run before resetFlags clears the
        // flags it reads.
        if (!(pageStarted && (pageFinished || failed))) {
            EventTrack.trackWebNotSucOrFail(url, trackParams)
        }

        resetFlags()

        // Removes the "sdk_browser" JavaScript interface from the page.
        removeJavascriptInterface("sdk_browser")
    }

}
