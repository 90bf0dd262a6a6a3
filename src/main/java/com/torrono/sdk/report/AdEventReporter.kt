/*
 * Keeps one ad's reporting state in a process-wide singleton. prepare stores the ad and its afs
 * url, attach stores the web view, start marks when the loading screen opened and
 * notifyPageStarted marks when a page began. The page-finish and page-error calls compare their
 * target url with the stored afs url and report the time since the page started. reportClose
 * reports the time since start. release drops the ad, url and view but keeps both timestamps, so
 * the next ad must call start and notifyPageStarted again.
 */
package com.torrono.sdk.report

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.util.CoroutineLauncher

/**
 * Reports how the search-ads (afs) page of an ad web view loads and closes. One web view is bound
 * at a time: prepare names its ad and afs url, attach its view.
 */
object AdEventReporter {
    private var ad: FlatAdModel? = null
    private var afsUrl: String = ""
    private var webView: WebView? = null
    private var startTime = 0L
    private var pageStartTime = 0L

    /**
     * Null while no ad is prepared, so events then go out without ad params.
     */
    private fun params(): Map<String, String>? = ad?.let { CoroutineLauncher.buildEventParams(it.runAdType.orEmpty(), it) }

    fun prepare(ad: FlatAdModel, url: String) {
        this.ad = ad
        afsUrl = url
    }

    fun attach(context: Context?, container: ViewGroup?, webView: WebView?, url: String?) {
        this.webView = webView
        FLog.afs("attach ${url.orEmpty()} in ${container?.javaClass?.simpleName}")
    }

    fun start() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Compares by identity, so only the exact web view given to attach matches; null never
     * matches.
     */
    fun isBoundTo(webView: WebView?): Boolean = webView != null && this.webView === webView

    fun release() {
        ad = null
        afsUrl = ""
        webView = null
    }

    fun notifyPageStarted() {
        pageStartTime = System.currentTimeMillis()
    }

    fun reportPageFinished(targetUrl: String, url: String?, isAfs: Boolean) {
        if (isAfs && targetUrl == afsUrl) {
            // Passes "1" here and "0" in reportPageError to tell the outcomes apart; the time is
            // milliseconds since notifyPageStarted.
            EventTrack.trackAfsLoadUrlResult("1", url, System.currentTimeMillis() - pageStartTime, params = params())
        }
    }

    fun reportPageError(targetUrl: String, url: String?, msg: String?) {
        // The non-empty check keeps a released reporter silent, even when the target url is empty.
        if (afsUrl.isNotEmpty() && targetUrl == afsUrl) {
            EventTrack.trackAfsLoadUrlResult("0", "$url $msg", System.currentTimeMillis() - pageStartTime, params = params())
        }
    }

    /**
     * Null leaves the request to the web view; nothing is answered from here.
     */
    fun interceptRequest(request: WebResourceRequest?, url: String, targetUrl: String): Result<WebResourceResponse>? = null

    /** Only the bound afs page reports its close. */
    fun shouldReport(url: String?): Boolean = afsUrl.isNotEmpty() && url == afsUrl

    fun reportClose(shouldReport: Boolean, url: String?) {
        FLog.afs("close $url")
        if (shouldReport) {
            // Duration is measured from start(), not from the page start.
            EventTrack.trackAfsLoadingClose(1, System.currentTimeMillis() - startTime, params())
        }
    }
}
