/*
 * Decides whether an opening-screen (splash) ad can be shown and launches it in
 * OpenScreenActivity. A stored "ready" splash ad is tried first, then a cached ADX ad, and only
 * then the base class's load path. loadAd posts a timeout task on the main handler, and onAdLoaded
 * or onAdError cancel it. The chosen ad is kept in adContent, which show() turns to JSON for the
 * activity intent. Its listeners go into the companion maps keyed by the ad's unit id.
 */
package com.torrono.sdk.builder

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.cache.AdContentCache
import com.torrono.sdk.callback.OpenScreenAdListener
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.core.configure.ErrorConstants
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.domain.ad.splash.FlatSplashAdInteractionListener
import com.torrono.sdk.core.domain.ad.splash.FlatSplashAdLoadListener
import com.torrono.sdk.device.DeviceIdentity
import com.torrono.sdk.resource.AdResourceBundle
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType
import com.torrono.sdk.resource.VideoDownloadChecker
import com.torrono.sdk.ui.activity.OpenScreenActivity
import java.util.LinkedHashMap

/**
 * @suppress
 */
class OpenScreenAd(context: Context, private val adUnit: String?) : BaseOriginalAd(context, adUnit) {

    /**
     * show() puts the listeners here, keyed by the ad's unit id, right before starting
     * OpenScreenActivity, because the intent itself carries only the ad content as JSON.
     */
    companion object {
        // Only the most recent entry is kept.
        @JvmField
        val openScreenListeners: LinkedHashMap<String, OpenScreenAdListener?> = object : LinkedHashMap<String, OpenScreenAdListener?>() {

            // LinkedHashMap calls this after every insertion, so returning true as soon as the
            // size reaches 2 evicts the older key: putting unit "B" after unit "A" leaves only
            // "B".
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, OpenScreenAdListener?>?): Boolean {
                return this.size > 1
            }
        }

        /**
         * Bounded to one entry in the same way as openScreenListeners.
         */
        @JvmField
        val splashInteractionListeners: LinkedHashMap<String, FlatSplashAdInteractionListener?> = object : LinkedHashMap<String, FlatSplashAdInteractionListener?>() {

            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, FlatSplashAdInteractionListener?>?): Boolean {
                return this.size > 1
            }
        }

        /**
         * Bounded to one entry in the same way as openScreenListeners.
         */
        @JvmField
        val splashLoadListeners: LinkedHashMap<String, FlatSplashAdLoadListener?> = object : LinkedHashMap<String, FlatSplashAdLoadListener?>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, FlatSplashAdLoadListener?>?): Boolean {
                return this.size > 1
            }
        }
    }

    /**
     * Set in init and changed by setTimeout, but read only when loadAd posts the timeout task, so
     * setTimeout must be called before loadAd to take effect.
     */
    private var timeoutMillis: Long = 0
    /**
     * Fires only if neither onAdLoaded nor onAdError has removed it from the main handler first;
     * it reports a show failure and an error, then destroys the ad.
     */
    private val timeoutTask: Runnable = Runnable {
        EventTrack.trackAdShowFail("Ad load timeout", buildTrackParams(adContent))
        onAdError(
            ErrorConstants.CODE_AD_LOAD_TIMEOUT,
            "Ad load timeout"
        )
        destroy()
    }

    init {
        // A non-zero stored "overtime" preference overrides the config value, and zero counts as
        // unset: stored 3000 gives 3000, stored 0 falls back to DataModule.config.overtime. The
        // result is the delay passed to postDelayed, in milliseconds.
        timeoutMillis = (if (PreferUtil.getInt(
                "overtime", 0
            ) == 0
        ) DataModule.config.overtime else PreferUtil.getInt(
            "overtime",
            0
        )).toLong()
        adType = "splash"
    }

    /**
     *resource preloaded
     * true: The resource has been loaded
     * false: The resource has not been loaded
     * */
    private fun prepareReadyAd(readyAdInfo: AdContent) {
        // On success the ad becomes adContent and is reported through onAdLoaded, which also
        // cancels the timeout, and the next ad is preloaded; on failure loading falls back to the
        // base class's loadAd.
        val checkAdCallback: (Boolean) -> Unit =
            { success ->
                if(success) {
                    FLog.splash("Resource is downloaded")
                    readyAdInfo.format = "splash"
                    adContent = readyAdInfo
                    onAdLoaded(readyAdInfo)
                    // preload next
                    preload(false)
                } else {
                  FLog.splash("Resource is not download")
                  super.loadAd()
                }
            }

        // Resources are checked in priority order: the video if there is one, else the first
        // image, else the HTML form of the ad.
        val isVideoEmpty =
            readyAdInfo.videoUrl.isNullOrEmpty()
        val isImageEmpty =
            readyAdInfo.image.isNullOrEmpty()
        if (!isVideoEmpty) {
            // if video not empty, just check video
            val bundle = VideoDownloadChecker(
                readyAdInfo.videoUrl
            )
            // Downloads run asynchronously, so the callback may fire later than this method
            // returns.
            if (!bundle.isDownloaded()) {
                bundle.download { success ->
                    checkAdCallback(success)
                }
            } else {
                checkAdCallback(true)
            }
        } else if (!isImageEmpty && readyAdInfo.image!!.isNotEmpty() && readyAdInfo.image!![0] != null && !readyAdInfo.image!![0].url.isNullOrEmpty()) {
            // else check image
            val bundle =
                AdResourceEntry(
                    readyAdInfo.image?.let {
                        // Kept null-safe although the enclosing branch already required a non-null
                        // first image with a non-empty url.
                        if (it[0] != null) {
                            it[0].url
                        } else null
                    },
                    AdResourceType.IMAGE
                )
            if(!bundle.isDownloaded()) {
                bundle.download { success ->
                    checkAdCallback(success)
                }
            } else {
                checkAdCallback(true)
            }
        } else {
            // With neither video nor image, the ad counts as ready only when FlatAdModel yields
            // non-empty HTML; empty HTML falls back to the base load.
            val isHtmlEmpty =
                FlatAdModel.formAdContent(readyAdInfo).htmlString.isEmpty()
            // html is empty, callback fail.
            if (isHtmlEmpty) checkAdCallback(false) else {
                checkAdCallback(true)
            }
        }
    }


    /**
     * With no content only the ad type is sent. Otherwise videoFlag is "1" when productIds is
     * non-empty, and preloadFlag is "1" when gpInfoModel reports all its data ready.
     */
    fun buildTrackParams(content: AdContent?): Map<String, String> {
        if (content == null) {
            return hashMapOf(Pair("ad_type", "splash"))
        }
        var videoFlag = "0"
        if(!content.productIds.isNullOrEmpty()) {
            videoFlag = "1"
        }
        var preloadFlag = "0"
        if (content.gpInfoModel != null && content.gpInfoModel!!.isAllDataReady()) {
            preloadFlag = "1"
        }
        return EventTrack.buildAdParams("splash", "-1",
            content.platform,
            content.unitid,
            content.creativeId,
            content.campaignId,
            content.reqId,
            null,
            content.websiteId,
            content.tmpl,
            content.zoneTmpl,
            content.adStyle,
            content.containerSize,
            videoFlag,
            preloadFlag,
            content.jsCache
        )
    }

    /**
     *check the cached adx splash ad
     * @return *true* when the cached adx ad is available and its resources are ready
     * @return *false* otherwise
     * @see AdContent
     */
    private fun checkCachedAdx(): Boolean {
        // Besides returning the result, a ready ADX ad is stored in adContent as a side effect.
        var isAdReady = false
        // overdueTime is multiplied by 1000 as a Long, so 30 is passed as 30000.
        val adxAdInfo = AdContentCache.getInstance().getCachedAdxAd(adUnit, DataModule.config.overdueTime * 1000L)
        val isAdxAvailable = adxAdInfo != null
        if (isAdxAvailable) {
            FLog.splash("isReady: adxAdInfo is available")
            val bundle = checkResourceReady(adxAdInfo)
            if (bundle.isSuccess) {
                adxAdInfo!!.format = "splash"
                adContent = adxAdInfo
                isAdReady = true
                FLog.splash("isReady = true")
            } else {
                FLog.splash("isReady = false")
            }
        } else {
            FLog.splash("isReady: adxAdInfo is unavailable")
            FLog.splash("isReady = false")
        }

        return isAdReady
    }

    /**
     *check if ad is ready
     *true:ad is available
     *false:ad is not available
     *resource preloaded
     * true: The resource has been loaded
     * false: The resource has not been loaded
     * @return *true*when normal ad is available
     * @return *false*when normal ad is unavailable
     * @see AdContent
     * @see AdResourceBundle
     * @see AdResourceEntry
     * @see VideoDownloadChecker
     */
    override fun isReady(): Boolean {
        // These two early exits happen outside the try; the first is not tracked, the second is.
        if (!FlatAdSDK.isInit()) {
            return false
        }

        if (TextUtils.isEmpty(DeviceIdentity.gaid())) {
            EventTrack.trackIsReady("fail", "gaid is null or empty")
            return false
        }

        return try {
            var isAdReady = false

            // The id of the stored ready splash ad is kept in preferences; an empty default finds
            // no cached ad.
            val readyShowId = PreferUtil.getString("ready_splash_id", "")

            FLog.splash("isReady: get readyShowId is $readyShowId")

            val readyAdInfo = AdContentCache.getInstance().getCachedAd(readyShowId)

            // Elvis binds tighter than the comparisons, so a missing start_at or end_at counts as
            // 0. Example: start_at 1000, end_at 2000, showtimes 1 is available at second 1500, but
            // not at 2000 because both bounds are strict.
            val isReadyAvailable = readyAdInfo?.splashInfo != null && readyAdInfo.splashInfo?.end_at?:0 > System.currentTimeMillis() / 1000 && readyAdInfo.splashInfo?.start_at?:0 < System.currentTimeMillis() / 1000 && readyAdInfo.showtimes > 0

            // Once the ready ad is in its time window, its answer is final: if its resources are
            // not ready the method returns false without trying the ADX cache.
            if (isReadyAvailable) {
                FLog.splash("isReady: readyAdInfo is available")
                val resourceStateInfo = checkResourceReady(readyAdInfo)
                if (resourceStateInfo.isSuccess) {
                    readyAdInfo!!.format = "splash"
                    adContent = readyAdInfo
                    isAdReady = true
                    FLog.splash("isReady = true")
                } else {
                    FLog.splash("isReady = false")
                }
                // The stored splash cache is rechecked in the background only after a successful
                // check, and its exceptions are logged so they never change the result.
                if (isAdReady)
                        launch {
                            try {
                                restoreSplashCache()
                            } catch (e: Exception) {
                                FLog.error(e)
                            }
                        }

                if (isAdReady) {
                    EventTrack.trackIsReady("suc", "")
                } else {
                    EventTrack.trackIsReady("fail", "Resource not ready")
                }
                return isAdReady
            }
            // check adx splash ad
            isAdReady = checkCachedAdx()
            if (isAdReady) {
                EventTrack.trackIsReady("suc", "")
            } else {
                EventTrack.trackIsReady("fail", "Ads not ready")
            }
            isAdReady
        } catch (e: Exception) {
            FLog.error(e)
            EventTrack.trackIsReady("fail", e.message)
            false
        }
    }

    /**
     * If the ready splash ad or the ADX splash ad is available, it will be loaded directly, If not, the super.loadAd()
     * */
    override fun loadAd() {
        // The timeout is posted before any check, so every path must end in onAdLoaded or
        // onAdError to cancel it; the missing-GAID branch does this through onAdError.
        Log.d("OpenScreenAd", "mTimeout:$timeoutMillis")
        FlatAdSDK.getMainHandler()
            .postDelayed(timeoutTask, timeoutMillis)

        if (TextUtils.isEmpty(DeviceIdentity.gaid())) {
            onAdError(
                ErrorConstants.CODE_GAID_IS_NULL,
                "gaid is null or empty"
            )
        } else {
            try {
                val adxAdInfo: AdContent?
                // 1. check normal splash ad
                val readyShowId = PreferUtil.getString("ready_splash_id", "")
                FLog.splash("get readyShowId is $readyShowId")
                val readyAdInfo = AdContentCache.getInstance().getCachedAd(readyShowId)

                // Same time-window and showtimes rule as isReady, but resources are not checked
                // here; prepareReadyAd checks them and downloads if needed.
                val isReadyAvailable = readyAdInfo?.splashInfo != null && readyAdInfo.splashInfo?.end_at?:0 > System.currentTimeMillis() / 1000 && readyAdInfo.splashInfo?.start_at?:0 < System.currentTimeMillis() / 1000 && readyAdInfo.showtimes > 0
                if (isReadyAvailable) { // if normal splash ad is available, load directly
                    FLog.splash("readyAdInfo is available")
                    prepareReadyAd(readyAdInfo!!)

                } else {

                    // 2. check adx splash ad
                    adxAdInfo = AdContentCache.getInstance().getCachedAdxAd(adUnit, DataModule.config.overdueTime * 1000L)
                    val isAdxAvailable = adxAdInfo != null
                    if (isAdxAvailable) { // if adx splash ad is available, load directly
                        FLog.splash("adxAdInfo is available")
                        prepareReadyAd(adxAdInfo!!)
                    } else {
                        FLog.splash("adxAdInfo is unavailable")
                        super.loadAd()
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading the caches falls back to the base class's loadAd.
                FLog.error(e)
                super.loadAd()
            }
        }
    }

    /**
     * Clamps to 100–5000: 50 becomes 100, 8000 becomes 5000, and 2000 stays 2000.
     */
    fun setTimeout(timeout: Long) {
        var mTimeout = timeout
        if (mTimeout < 100L) {
            mTimeout = 100L
        } else if (mTimeout > 5000L) {
            mTimeout = 5000L
        }
        timeoutMillis = mTimeout
    }

    /**
     * show splash ad.
     * Normally, if the ad has loaded, you can execute show(), It will first determine the status of the resource file. If it has not been downloaded, it will re-download the resource and no longer jump,
     */
    override fun show() {
        // Without loaded content nothing is shown and only the failure is tracked.
        if (adContent == null) {
            FLog.splash("No advertising!")
            EventTrack.trackAdShowFail("Ad data is null!", buildTrackParams(adContent))
            return
        }
        val adx = FlatAdModel.formAdContent(adContent!!)
        val bundle = AdResourceBundle()
        // The image entry is added before the video entry, and the readiness loop below relies on
        // that order.
        if (adx.imageUrl.isNotEmpty()) {
            bundle.add(
                AdResourceEntry(
                    adx.imageUrl,
                    AdResourceType.IMAGE
                )
            )
        }
        if (adx.videoUrl.isNotEmpty()) {
            bundle.add(VideoDownloadChecker(adx.videoUrl))
        }
        // the video must be downloaded, and so must the image unless only video is checked
        var isReady = true
        // Entries are visited in insertion order. A video entry decides the result alone and ends
        // the loop. Before it, an undownloaded image fails the check unless checkVideoOnly is set.
        // Example: image downloaded, video not, gives false; image missing with checkVideoOnly
        // set, video downloaded, gives true.
        for (item in bundle.resources) {
            if (item.resourceType() == AdResourceType.VIDEO) {
                isReady = item.isDownloaded()
                break
            }
            if(!bundle.checkVideoOnly && !item.isDownloaded()) {
                isReady = false
                break
            }
        }
        if (!isReady) {
            // The missing resources are fetched in the background, but this call does not show the
            // ad; show() has to be called again after they finish.
            launch {
                bundle.download()
            }
        }

        if (isReady) {
            try {
                // Runs before adContent is converted to JSON for the intent.
                prepareShow()

                val intent = Intent(context, OpenScreenActivity::class.java)
                val converter: FlatJsonConverter = DataModule.flatJsonConverter
                intent.putExtra("AD_CONTENT", converter.toJson(adContent?:""))
                // Needed because the stored context may not be an Activity, and Android requires a
                // new task when starting an activity from a non-activity context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // Listeners are stored only when the ad has a unit id. Each is cast to its splash
                // type, so a listener of another type throws here and is handled by the catch
                // below.
                adContent?.let { ad ->
                    ad.unitid?.let {
                        adListener?.let { listener -> openScreenListeners[it] = listener as OpenScreenAdListener }
                        interactionListener?.let { listener -> splashInteractionListeners[it] = listener as FlatSplashAdInteractionListener }
                        loadListener?.let { listener -> splashLoadListeners[it] = listener as FlatSplashAdLoadListener}
                    }
                }

                context?.startActivity(intent)
            } catch (e: Exception) {
                FLog.error(e)
                EventTrack.trackActivityError(e.message, buildTrackParams(adContent))
            }
        } else {
            FLog.splash("Resources are not downloaded！")
            EventTrack.trackAdShowFail(
                "Resources are not downloaded!",
                buildTrackParams(adContent)
            )
        }
    }

    /**
     * Gives the links of the ad about to show their tracking id.
     */
    private fun prepareShow() = replaceTrackingIds()

    /**
     * Rechecks the stored splash ads and saves the one that is ready to show next.
     */
    private suspend fun restoreSplashCache() = checkResourceSplashMate()

    /**
     * Cancels the pending timeout so it cannot report a second error after this one.
     */
    override fun onAdError(code: Int, msg: String?) {
        FlatAdSDK.getMainHandler()
            .removeCallbacks(timeoutTask)
        super.onAdError(code, msg)
    }

    /**
     * Cancels the pending timeout so a loaded ad is not later destroyed by it.
     */
    override fun onAdLoaded(ad: AdContent?) {
        FlatAdSDK.getMainHandler()
            .removeCallbacks(timeoutTask)
        super.onAdLoaded(ad)
    }
}
