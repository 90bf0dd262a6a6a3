/*
 * Drives one splash ad from prepared to shown to closed on the main thread. prepareShow marks a
 * show as pending, and showRunnable, once posted, turns that into a single onAdShown. onAdShown
 * reports the impression through the lazily built AdCoreAction and the FlatSplashAction, sends the
 * draw timing that recordShowTime stored, and tells the listener. setCountDownClose runs
 * countDownTask on the main-looper handler, which updates the skip label each second and finally
 * marks the ad skippable and calls the stored close action. The web-view helpers pass html, page
 * and session calls on to splashAction when there is one.
 */
package com.torrono.sdk.splash

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.action.FlatSplashAction
import com.torrono.sdk.controller.AdController
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.common.AdCoreAction
import com.torrono.sdk.core.domain.ui.common.AdWebView
import com.torrono.sdk.listener.SplashAdEventListener
import com.torrono.sdk.listener.VideoPlaybackListener
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType
import com.torrono.sdk.util.CoroutineLauncher

/**
 * Runs the show of one open-screen ad: its impression once the screen is in front, the countdown
 * that closes it, its clicks (through AdCoreAction) and the events its listener hears.
 */
class SplashAdController(private val adModel: FlatAdModel, val splashAction: FlatSplashAction?) : AdController {

    var openScreenMode = false
    var adListener: SplashAdEventListener? = null
    override var videoListener: VideoPlaybackListener? = null

    /** The close action of the running countdown. */
    var callback: (() -> Unit)? = null
    /**
     * Main-looper handler, so countdown ticks run on the UI thread and can update the TextView.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Once true, onAdShown does nothing, even with a show pending.
     */
    var isDestroyed = false

    /** True once the countdown has run out: only then does back leave the ad. */
    var skippable = false
    var videoDuration = 0L
    var delayMillis = 0

    /** A prepared show waits for the screen to come to the front (showRunnable, posted on resume). */
    var hasPendingShow = false
    /**
     * showRunnable clears this as it runs, so the runnable can be posted again.
     */
    var isRunnablePosted = false
    /**
     * Guards the impression so it is reported at most once per controller.
     */
    private var shown = false
    private var materialType = EventTrack.IMAGE
    /**
     * Stays 0 until recordShowTime is called. It must come from SystemClock.elapsedRealtime,
     * because onAdShown subtracts it from that clock.
     */
    private var showTime = 0L
    private var showUrl = ""
    private var secondsLeft = 0
    private var countDownView: TextView? = null
    /**
     * Built at first use (a click or the impression) with the materialType set at that moment; a
     * later setMaterialType does not change it.
     */
    private val action by lazy { AdCoreAction("splash", adModel, materialType, null, { adListener?.onAdClick() }, null) }

    val showRunnable = Runnable {
        isRunnablePosted = false
        // When onAdShown has already run, hasPendingShow is false and this does nothing.
        if (hasPendingShow) onAdShown()
    }

    /** Shows the seconds left each second; at 0 the ad may be skipped and closes. */
    val countDownTask: Runnable = object : Runnable {
        override fun run() {
            // With 3 seconds the label reads 3, 2 and 1 a second apart. The tick after that
            // closes, so the close comes 3 seconds after the start. With 0 the first tick closes
            // at once.
            if (secondsLeft > 0) {
                // A missing view only skips the label; the countdown still runs and closes.
                countDownView?.text = countDownView?.context?.getString(R.string.flat_skip_count_down, secondsLeft)
                secondsLeft--
                handler.postDelayed(this, 1000)
            } else {
                skippable = true
                callback?.invoke()
            }
        }
    }

    override fun getAdInfo(): FlatAdModel = adModel

    override fun getModuleParams(): Map<String, String> = CoroutineLauncher.buildEventParams("splash", adModel)

    override fun handleClick(context: Context, url: String, extra: String?) {
        // extra becomes null when it is not an integer.
        action.handleClick(context, "splash", 1, "click", extra?.toIntOrNull())
    }

    fun setMaterialType(type: String) {
        materialType = type
    }

    fun prepareShow() {
        hasPendingShow = true
    }

    /** Reports the impression once: trackers, events and the listener's exposure. */
    fun onAdShown() {
        // A second call, or a call after destroy, reports nothing.
        if (shown || isDestroyed) return
        shown = true
        hasPendingShow = false
        action.reportImpression("splash")
        splashAction?.loadAndImp()
        // The draw-success event is sent only when recordShowTime gave a start time.
        if (showTime > 0) {
            EventTrack.trackAdDrawImage(EventTrack.SUCCESS, during = SystemClock.elapsedRealtime() - showTime, source = showUrl, params = getModuleParams())
        }
        adListener?.onAdExposure()
    }

    /**
     * Draw event without a result or duration, just the image source.
     */
    fun onImageShow(url: String) = EventTrack.trackAdDrawImage(source = url, params = getModuleParams())

    fun recordShowTime(time: Long, url: String) {
        showTime = time
        showUrl = url
    }

    /** The downloaded copy of the ad's image, if there is one. */
    fun cachedImageUrl(): String? = AdResourceEntry(adModel.imageUrl, AdResourceType.IMAGE).getLocalPath()

    /** Counts [seconds] down on the close view's text, then runs [onClose]. */
    fun setCountDownClose(seconds: Int, view: View?, onClose: () -> Unit) {
        callback = onClose
        secondsLeft = seconds
        countDownView = view?.findViewById(R.id.flat_tv_count_down)
        // Removes any running countdown first, so calling again restarts it instead of ticking
        // twice a second.
        handler.removeCallbacks(countDownTask)
        handler.post(countDownTask)
    }

    /**
     * Without a splashAction, or when injection yields null, the html comes back unchanged.
     */
    fun buildHtml(context: Context, html: String): String = splashAction?.getInjectScriptHtml(context, html) ?: html

    fun onPageLoaded(url: String) = FLog.webView("splash page loaded: $url")

    fun onWebReady() {
        splashAction?.setResourceLoad(true)
    }

    internal fun attachWebView(webView: AdWebView?) {
        // A null web view opens no session.
        webView?.let { splashAction?.createHtmlSession(it, false) }
    }
}
