/*
 * Drives one ad slot's request, bid reporting, caching and delivery, with splash ads taking a
 * separate path that schedules several cached ads. bidding, preload and loadAd all lead to
 * requestAd, which builds an AdRequest carrying a LoadListener. That listener's onLoadSuc caches
 * the ad, downloads creatives and calls back onAdLoaded or onAdError on the subclass. Non-splash
 * bid results are parked in the process-wide adList keyed by ad id, where loadAd and winBidding
 * look for them later. Splash bookkeeping lives in AdContentCache and in the preferences
 * local_splash_mate, resource_splash_mate and ready_splash_id, and the companion picks one ad by
 * weighted random priority. After destroy, bidding, loadAd, winBidding, requestAd and onLoadSuc
 * return early.
 */
package com.torrono.sdk.builder

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.Keep
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.adrequest.AdRequest
import com.torrono.sdk.adsource.AdSourceType
import com.torrono.sdk.bidding.WinNotifyCallback
import com.torrono.sdk.cache.AdContentCache
import com.torrono.sdk.callback.AdBiddingListener
import com.torrono.sdk.callback.AdLoadListener
import com.torrono.sdk.callback.interfaces.AdLoader
import com.torrono.sdk.callback.interfaces.Bidding
import com.torrono.sdk.core.configure.ErrorConstants
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.download.call.DownloadCallFactory
import com.torrono.sdk.db.DownloadDbHelper
import com.torrono.sdk.client.DownloadClient
import com.torrono.sdk.downloadtask.DownloadCallback
import com.torrono.sdk.coroutine.launchTask
import com.torrono.sdk.httprequest.NurlRequest
import com.torrono.sdk.entity.DownloadInfo
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType
import com.torrono.sdk.resource.VideoDownloadChecker
import com.torrono.sdk.response.AdResponse
import com.torrono.sdk.response.SplashMate
import com.torrono.sdk.util.AdUtils
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.util.CoroutineLauncher
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.random.Random

/**
 * Subclasses supply onAdLoaded and onAdError. destroy sets context and adId to null, so any code
 * that reads them after destroy must cope with null.
 */
abstract class BaseAd(@JvmField var context: Context?, @JvmField var adId: String?) : Bidding, AdLoader {
    /**
     * Set only by bidding. It receives getBidding(true, price) when an ad arrives and
     * getBidding(false, 0) when a load fails.
     */
    var bidListener: AdBiddingListener? = null
        private set

    /**
     * Replaced on every requestAd. winBidding only proceeds while it is non-null.
     */
    @JvmField
    protected var adRequest: AdRequest? = null
    /**
     * Selects the branch in onLoadSuc: "splash", "interstitial", "reward", or any other value for
     * the adList path. requestAd does nothing while it is null.
     */
    @JvmField
    var adType: String? = null
    /**
     * The ad handed to the subclass. isReady reads its isLoad flag, and replaceTrackingIds
     * replaces it with a rewritten copy.
     */
    @JvmField
    var adContent: AdContent? = null
    /**
     * Wall-clock time of the last loadAd that passed the throttle. It is 0 until then, so the
     * first throttle check always passes.
     */
    private var lastLoadTime: Long = 0
    /**
     * Set once by destroy and never cleared; the public entry points check it first.
     */
    @JvmField
    protected var destroyed: Boolean = false

    /**
     * The listener must be stored before preload(false), because the response path reports the bid
     * to bidListener. With isNeedCache false the ad is only cached and bid, not delivered. A null
     * listener is stored but starts no request.
     */
    override fun bidding(listener: AdBiddingListener?) {
        if (destroyed) {
            return
        }

        this.bidListener = listener
        if (listener != null) {
            preload(false)
        }
    }

    /**
     * Default tracking parameters passed into each AdRequest, with the key present and its value
     * null. Subclasses may override this to add entries.
     */
    open fun createTrackingParams(): MutableMap<String?, String?> {
        val map: MutableMap<String?, String?> = HashMap()
        map["video_id"] = null
        return map
    }

    /**
     * Marks the instance dead and drops every reference it holds. Shared state in adList and
     * AdContentCache is left as it is.
     */
    override fun destroy() {
        destroyed = true
        bidListener = null
        adRequest = null
        adContent = null
        adType = null
        context = null
        adId = null
    }

    override fun destroyView() {
    }

    fun setCacheType(cacheType: Int) {
    }

    /**
     * Called with the ad to show, either from loadAd when adList already holds one or from the
     * response path when isNeedCache is true.
     */
    abstract fun onAdLoaded(adContent: AdContent?)

    /**
     * Receives every load failure: from loadAd's own checks, from requestAd before a request is
     * built, and from the response path.
     */
    abstract fun onAdError(errorCode: Int, errorMsg: String?)

    /**
     * Puts one identifier in place of every "~flattrkid~" token in the ad's links, HTML and
     * tracker lists, so all URLs from one call share the same id. The content goes through
     * FlatAdModel and back, and adContent is replaced with the result.
     */
    fun replaceTrackingIds() {
        // The id is the epoch time in milliseconds as decimal text. The random 13-digit fallback
        // below applies only if that text is empty.
        var trkid: String = System.currentTimeMillis().toString()

        if (trkid.isEmpty()) {
            trkid = Random.nextLong(
                1_000_000_000_000,
                9_999_999_999_999
            ).toString()
        }

        val model = FlatAdModel.formAdContent(adContent)
        val adModel = model.apply {
            link = model.link?.replace("~flattrkid~", trkid)
            vastAdLink = model.vastAdLink?.replace("~flattrkid~", trkid)
            deep_link = model.deep_link?.replace("~flattrkid~", trkid)
            vastDeepLink = model.vastDeepLink?.replace("~flattrkid~", trkid)
            htmlVastCode = model.htmlVastCode?.replace("~flattrkid~", trkid)
            html = model.html?.replace("~flattrkid~", trkid)
            h5_link = model.h5_link?.replace("~flattrkid~", trkid)

            // Non-null tracker lists are mapped element by element. The nullable VAST lists stay
            // null when absent.
            click_trackers = model.click_trackers.map {
                it.replace("~flattrkid~", trkid)
            } as ArrayList<String>
            vastClickMonitor = model.vastClickMonitor?.map {
                it.replace("~flattrkid~", trkid)
            } as ArrayList<String>?
            imp_trackers = model.imp_trackers.map {
                it.replace("~flattrkid~", trkid)
            } as ArrayList<String>
            vastImpressionMonitor = model.vastImpressionMonitor?.map {
                it.replace("~flattrkid~", trkid)
            } as ArrayList<String>?
        }
        adContent = FlatAdModel.toAdContent(adModel)
    }

    /**
     * An ad is ready when adContent exists and its isLoad flag is set. HTML ads must also pass the
     * WebView check below.
     */
    override fun isReady(): Boolean {
        adContent?.let {
            if (it.showType == "html") {
                // Any exception from this static WebView call is taken to mean WebView is
                // unavailable: the error is logged, a toast is shown and the ad counts as not
                // ready.
                try {
                    WebView.setWebContentsDebuggingEnabled(false)
                } catch (e: Exception) {
                    FLog.errorLog(e)
                    Toast.makeText(context, "No install webview", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            // onLoadSuc sets isLoad to true before the content is stored or delivered.
            return it.isLoad
        }
        return false
    }

    /**
     * Splash slots take the splash-request path and every other type requests a single ad.
     * isNeedCache decides whether the response is delivered to the subclass (true) or only cached
     * and bid (false).
     */
    override fun preload(isNeedCache: Boolean) {
        requestAd(isNeedCache, adType == "splash")
    }

    /**
     * Either hands out an ad parked in adList by an earlier bid, or starts a request whose result
     * is delivered.
     */
    override fun loadAd() {
        if (destroyed || this.adId == null) {
            return
        }
        // Fails with CODE_AD_LOAD_FAILURE when the SDK has no application context.
        if (adList == null || FlatAdSDK.appContext == null) {
            FLog.line("Ad: $adType appContext is null ", "Test", FLog.Level.INFO)
            onAdError(ErrorConstants.CODE_AD_LOAD_FAILURE, "AppContext is null")
            return
        }
        // Throttle example: after a pass at 10000 ms, a call at 13000 ms gives 3000 < 5000 and
        // fails, while one at 15000 ms passes. Rejected calls do not move lastLoadTime.
        val sinceLastLoad = System.currentTimeMillis() - lastLoadTime
        if (sinceLastLoad < 5000) {
            FLog.line("Ad: $adType Ad load too frequently", "Test", FLog.Level.INFO)
            onAdError(ErrorConstants.CODE_AD_LOAD_FAILURE, "Ad load too frequently")
            return
        }

        // A parked bid result is delivered once and then removed, so the next loadAd issues a
        // fresh request.
        if (adList[adId] != null) {
            onAdLoaded(adList[adId])
            adList.remove(adId)
            FLog.line("Ad: $adType Ad load cache", "Test", FLog.Level.INFO)
        } else {
            FLog.line("Ad: $adType preload", "Test", FLog.Level.INFO)
            preload(true)
        }
        // Set on both branches, so a delivery from the parked map also starts the 5-second window.
        lastLoadTime = System.currentTimeMillis()
    }

    /**
     * Sends the win-notice URL of the ad parked in adList for this slot. Only the generic bid path
     * (not splash, interstitial or reward) parks ads there, and loadAd removes them on delivery.
     * So this call finds something only between the bid result and loadAd.
     */
    override fun winBidding() {
        if (destroyed) return
        adRequest?.run {
            val ads = adList[this@BaseAd.adId]
            ads?.let {
                // Nothing is sent when the parked ad has no winNurl.
                it.winNurl?.also { url ->
                    NurlRequest<File>(url)
                        .execute(WinNotifyCallback())
                }
            }
        }
    }

    /**
     * Checks state, prunes expired splash mates for splash requests, then builds the AdRequest.
     * Its LoadListener carries isNeedCache into the response handling.
     */
    fun requestAd(
        isNeedCache: Boolean,
        isSplash: Boolean
    ) {
        if (destroyed || this.adId == null || this.adType == null) {
            return
        }

        // Fails before any request is built when the SDK is not initialised.
        if (!FlatAdSDK.isInit()) {
            onAdError(ErrorConstants.CODE_LOAD_AD_NO_INIT, "Load ad no init")
            return
        }

        if (isSplash) {
            val tempSplashMate =
                DataModule.flatJsonConverter.fromJson<List<SplashMate>>(
                    PreferUtil.getString("local_splash_mate", ""),
                    object :
                        TypeToken<List<SplashMate?>?>() {
                    }.type
                )
            // keep only the local splash mates whose cached ad has not ended yet
            val waitEndNotEnableSplashMate = tempSplashMate?.filter {
                // end_at is in epoch seconds. With end_at 1000 and a clock of 1001500 ms (1001 s),
                // the mate is dropped. A mate with no cached ad or no splashInfo is dropped too.
                val ads = AdContentCache.getInstance().getAdContent(it.uniqId)
                ads != null && ads.splashInfo != null &&
                        (ads.splashInfo?.end_at ?: 0) > System.currentTimeMillis() / 1000
            }
            // A null parse result writes an empty list, so the preference holds a serialised list
            // after every splash request.
            PreferUtil.putString(
                "local_splash_mate",
                DataModule.flatJsonConverter.toJson(waitEndNotEnableSplashMate ?: ArrayList<SplashMate>())
            )
        }

        // The request kind follows isSplash: Splash or AdInfo. The LoadListener holds isNeedCache
        // so onLoadSuc and onLoadFail know whether to call back the subclass.
        adRequest = AdRequest.AdRequestBuilder(this.adId!!, this.adType!!).apply {
            this.trackingParams = createTrackingParams()
            this.adCallback = LoadListener(isNeedCache)
            this.requestType = if (isSplash) AdSourceType.Splash else AdSourceType.AdInfo
        }.build()

    }

    /**
     * Reports whether an ad's creative is already on disk, without downloading anything. A video
     * decides on its own when present; otherwise the first image decides; otherwise a non-empty
     * HTML string counts. An ad with none of these gives Result(false).
     */
    fun checkResourceReady(ads: AdContent?): Result<Boolean> {
        if (ads != null && !ads.videoUrl.isNullOrEmpty()) {
            val videoUrl = ads.videoUrl
            return if (!VideoDownloadChecker(videoUrl).isDownloaded()) {
                Result.failure("Video is Not Downloaded!")
            } else {
                Result(true)
            }
        }
        if (ads != null && !ads.image.isNullOrEmpty()) {
            val firstImage = ads.image?.get(0)
            if (firstImage != null && !firstImage.url.isNullOrEmpty()) {
                val imageUrl = ads.image?.get(0)?.url
                return if (!AdResourceEntry(imageUrl, AdResourceType.IMAGE).isDownloaded()) {
                    Result.failure("Image is Not Downloaded!")
                } else {
                    Result(true)
                }
            }
        }
        val htmlString = FlatAdModel.formAdContent(ads).htmlString
        if (htmlString.isNotEmpty()) {
            return Result(true)
        }
        return Result(false)
    }

    // drops stored resource splash mates without a usable cached ad and saves a ready one
    suspend fun checkResourceSplashMate() {
        // Each stored mate is looked up in AdContentCache. Missing content or a missing splashInfo
        // drops the mate, and an ended mate also has its cache entry evicted.
        val resourceMates =
            DataModule.flatJsonConverter.fromJson<MutableList<SplashMate>>(
                PreferUtil.getString("resource_splash_mate", ""),
                object :
                    TypeToken<List<SplashMate?>?>() {
                }.type
            )
        val readyContents = ArrayList<AdContent>()
        if (resourceMates != null) {
            val iterator = resourceMates.iterator()
            while (iterator.hasNext()) {
                val mate = iterator.next()
                val content = AdContentCache.getInstance().getAdContent(mate.uniqId.toString())
                if (content == null) {
                    iterator.remove()
                    FLog.splash("resource AdCache content is null! uniq_id == " + mate.uniqId)
                    continue
                }
                val splashInfo = content.splashInfo
                if (splashInfo == null) {
                    FLog.splash("resource content splash_info is null! uniq_id == " + mate.uniqId)
                    iterator.remove()
                    continue
                }
                // Uses the same seconds-based end check, but an end_at equal to the current second
                // still counts as live here.
                if (splashInfo.end_at < System.currentTimeMillis() / 1000) {
                    AdContentCache.getInstance().removeAdContent(content.splashInfo.uniq_id)
                    FLog.splash("resource clean AdCache : uniq_id == " + content.splashInfo.uniq_id)
                    iterator.remove()
                    continue
                }
                FLog.splash("resource satisfy uniq_id: " + mate.uniqId)
                readyContents.add(content)
            }
        }
        // The surviving ads go through saveReadyAdInfo, which may pick one and record it as
        // ready_splash_id.
        saveReadyAdInfo(readyContents)
    }

    /**
     * Handles the response for one request. As an inner class, it reads and writes the enclosing
     * ad's fields and calls its callbacks.
     */
    inner class LoadListener(private val isNeedCache: Boolean) : AdLoadListener {

        /**
         * True when the caller expects delivery (loadAd passes true). False when only caching and
         * bid reporting are wanted (bidding passes false).
         */
        fun isNeedCache(): Boolean {
            return isNeedCache
        }

        /**
         * Branches by adType. The generic path parks the first ad in adList, interstitial and
         * reward cache the ad and download its creatives, and splash either stores one ordinary ad
         * or reconciles splash mates and schedules cached splash ads.
         */
        override fun onLoadSuc(response: AdResponse?, isSplashReq: Boolean) {

            // Checked once, before the coroutine starts.
            if (destroyed || context == null) return

            // Everything below runs inside launchTask, so the suspend download helpers can be
            // called.
            launchTask {
                if (response == null) {
                    onAdError(ErrorConstants.CODE_NO_AD_DATA, "No Ads")
                    return@launchTask
                }
                // only the first ad of the response is used here
                val content: AdContent? = if (response.ads != null && response.ads.size > 0) {
                    val data = response.ads[0]
                    data.setVideoId(null)
                    val model = FlatAdModel.formAdContent(data)
                    model.parsingVastData()
                    FlatAdModel.toAdContent(model)
                } else {
                    null
                }

                // Every non-splash type ends inside this block; splash responses fall through to
                // the code after it.
                if (adType != "splash") {
                    if (adType != "interstitial" && adType != "reward") {
                        // A response with no ads fails like a failed load: no bid, and a no-ads error.
                        if (content == null) {
                            onLoadFail(ErrorConstants.CODE_NO_AD_DATA, "No Ads")
                            return@launchTask
                        }
                        content?.isLoad = true
                        adContent = content
                        // Parked under the slot id so that loadAd and winBidding can find it
                        // later.
                        adId?.let { adList[it] = content }
                        // The bid is reported with the ad's bidPrice, or 0 when it has none.
                        bidListener?.getBidding(true, content?.bidPrice?.toFloat() ?: 0.0f)
                        // A delivering request removes the parked copy again, so a later loadAd
                        // does not deliver the same ad twice.
                        if (isNeedCache()) {
                            adId?.let { adList.remove(it) }
                            onAdLoaded(content)
                        }
                        return@launchTask
                    }

                    // For interstitial and reward, an empty list or a null first ad falls through
                    // to the no-ads error after this block.
                    if (!AdUtils.isEmpty(response.ads) && response.ads[0] != null) {
                        // Reward rejects static creatives: the error is raised, and a start/fail
                        // pair of image resource-pull events is tracked.
                        if (adType == "reward" && content != null && content.showType == "static") {
                            onAdError(ErrorConstants.CODE_NO_SUPPORT_RESOURCE, "Does not support resources")

                            EventTrack.trackAdResPull(
                                "start", "image", 0L, null, null, "",
                                CoroutineLauncher.buildTrackParams("reward", FlatAdModel.formAdContent(content), -1)
                            )

                            EventTrack.trackAdResPull(
                                "fail", "image", 0L, "adtype not support", null, null,
                                CoroutineLauncher.buildTrackParams("reward", FlatAdModel.formAdContent(content), -1)
                            )
                            return@launchTask
                        }
                        content?.isLoad = true
                        // A non-delivering request caches the ad, reports the bid, then fetches
                        // the image and video in the background for a later show.
                        if (!isNeedCache()) {
                            AdContentCache.getInstance().saveAdContent(content)
                            Log.d("INTERSTITIAL_TEST", "InterstitialAd cache success!")
                            bidListener?.getBidding(true, content?.bidPrice?.toFloat() ?: 0.0f)

                            // Only the first image is downloaded, and only while the context is
                            // still set.
                            if (!AdUtils.isEmpty(content!!.image)) {
                                if (!TextUtils.isEmpty(content.image?.get(0)?.url)) {
                                    val ctx = context
                                    if (ctx != null) {
                                        AdResourceEntry(content.image?.get(0)?.url, AdResourceType.IMAGE).download()
                                    }
                                }
                            }

                            // Only URLs starting with "http" are downloaded; any other video URL
                            // is left as it is.
                            val videoUrl = content.videoUrl
                            if (videoUrl != null && videoUrl.isNotEmpty()) {
                                if (content.videoUrl?.startsWith("http") == true) {
                                    FLog.line("video url : " + content.videoUrl)
                                    val okDownload = DownloadClient.getInstance()
                                    // Downloads go into a download folder under the app's files
                                    // directory.
                                    okDownload.setFolder(context?.filesDir?.absolutePath + "/download")

                                    // The file name derived from the URL is also the key for the
                                    // stored download progress.
                                    val filename = AdUtils.getFileName(content.videoUrl)

                                    val progressInfo = DownloadDbHelper.getInstance().getProgress(filename)
                                    if (progressInfo != null) {
                                        // A stored progress with status FINISH takes the finished path,
                                        // where the stored file path replaces the URL with no
                                        // download. Any other status resumes the stored task.
                                        if (progressInfo.status != DownloadInfo.FINISH) {
                                            FLog.line("Task Resume download!")
                                            // Resumes from the stored progress. On finish,
                                            // videoUrl is switched to the local path and the ad is
                                            // saved to AdContentCache again, then the callback
                                            // unregisters itself.
                                            val task = DownloadClient.restore(progressInfo)
                                            task
                                                .register(object : DownloadCallback<File>(filename) {
                                                    override fun onFinish(file: File, progress: DownloadInfo) {
                                                        content.videoUrl = progress.filePath
                                                        AdContentCache.getInstance().saveAdContent(content)
                                                        task.unRegister(this)
                                                        Log.d("INTERSTITIAL_TEST", "download suc ! filePath: " + progress.filePath)
                                                    }

                                                    override fun onProgress(progress: DownloadInfo) {
                                                        Log.d("INTERSTITIAL_TEST", "video onProgress: " + progress.currentSize)
                                                    }

                                                    override fun onStart(progress: DownloadInfo) {
                                                        Log.d("INTERSTITIAL_TEST", "start download video : " + progress.filePath)
                                                    }

                                                    // On error the callback unregisters, and the cached
                                                    // ad keeps its remote video URL.
                                                    override fun onError(progress: DownloadInfo) {
                                                        task.unRegister(this)
                                                        Log.d("INTERSTITIAL_TEST", "video onError: " + progress.exception)
                                                    }

                                                    override fun onRemove(progress: DownloadInfo) {
                                                    }
                                                })
                                                .start()
                                        } else {
                                            content.videoUrl = progressInfo.filePath
                                            AdContentCache.getInstance().saveAdContent(content)

                                            Log.d(
                                                "INTERSTITIAL_TEST",
                                                "Resources have been downloaded!"
                                            )
                                        }
                                    } else {
                                        // With no stored progress, a new task is created, saved
                                        // and started, with the same callback handling as the
                                        // resume path.
                                        val request =
                                            DownloadCallFactory.get(
                                                content.videoUrl
                                            )

                                        Log.d(
                                            "INTERSTITIAL_TEST",
                                            "creative Task!"
                                        )
                                        val task = DownloadClient.request(
                                            filename,
                                            request
                                        )
                                        task
                                            .save()
                                            .register(object : DownloadCallback<File>(filename) {
                                                override fun onFinish(file: File, progress: DownloadInfo) {
                                                    content.videoUrl = progress.filePath
                                                    AdContentCache.getInstance().saveAdContent(content)
                                                    task.unRegister(this)
                                                    Log.d("INTERSTITIAL_TEST", "download suc ! filePath: " + progress.filePath)
                                                }

                                                override fun onProgress(progress: DownloadInfo) {
                                                    Log.d("INTERSTITIAL_TEST", "video onProgress: " + progress.currentSize)
                                                }

                                                override fun onStart(progress: DownloadInfo) {
                                                    Log.d("INTERSTITIAL_TEST", "start download video : " + progress.filePath)
                                                }

                                                override fun onError(progress: DownloadInfo) {
                                                    task.unRegister(this)
                                                    Log.d("INTERSTITIAL_TEST", "video onError: " + progress.exception)
                                                }

                                                override fun onRemove(progress: DownloadInfo) {
                                                }
                                            })
                                            .start()
                                    }
                                }
                            }
                        } else {//cache
                            // A delivering request makes the ad adContent at once and starts no
                            // download.
                            this@BaseAd.adContent = content
                            if (content != null) {
                                val videoUrl = content.videoUrl
                                if (videoUrl != null && videoUrl.isNotEmpty()) {
                                    if (content.videoUrl?.startsWith("http") == true) {
                                        val filename = AdUtils.getFileName(content.videoUrl)
                                        val progressInfo = DownloadDbHelper.getInstance().getProgress(filename)

                                        // The delivering path never starts a download. It only
                                        // swaps in the local file when a stored progress with
                                        // status FINISH exists; otherwise the remote URL is kept.
                                        if (progressInfo != null && progressInfo.status == DownloadInfo.FINISH) {
                                            content.videoUrl = progressInfo.filePath
                                        }
                                    }
                                }
                            }
                            bidListener?.getBidding(true, content?.bidPrice?.toFloat() ?: 0.0f)
                            onAdLoaded(content)
                        }
                        return@launchTask
                    }
                    //ad empty
                    onAdError(ErrorConstants.CODE_NO_AD_DATA, "No Ads")
                    return@launchTask
                }

                // A splash-type response with isSplashReq false is handled as one ordinary ad: it
                // is cached in AdContentCache with format "splash" and its creatives are
                // downloaded.
                if (!isSplashReq) {
                    if (AdUtils.isEmpty(response.ads) || response.ads[0] == null) {
                        FLog.splash("request ordinary ad is empty!")
                        onAdError(ErrorConstants.CODE_NO_AD_DATA, "No Ads")
                        return@launchTask
                    }
                    content?.isLoad = true
                    bidListener?.getBidding(true, content?.bidPrice?.toFloat() ?: 0.0f)
                    content?.format = "splash"
                    AdContentCache.getInstance().saveAdContent(content)

                    // Delivery waits for the creative download. A non-delivering request ignores
                    // the outcome apart from the log.
                    if (splashResourceDownload(content)) {
                        FLog.splash("save ordinary ad!")
                        if (isNeedCache()) {
                            this@BaseAd.adContent = content
                            onAdLoaded(content)
                        }
                    } else if (isNeedCache()) {
                        // Only a delivering request reports the resource failure.
                        onAdError(ErrorConstants.CODE_AD_RESOURCE_LOAD_FAIL, "Ad Resource load fail")
                    }
                    return@launchTask
                }

                // The server's splash mates are serialised first. A conversion failure gives an
                // empty string, which skips reconciliation and leaves local_splash_mate unchanged.
                val localSplashMateStr: String? = try {
                    DataModule.flatJsonConverter.toJson(response.splashMate)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                if (!TextUtils.isEmpty(localSplashMateStr)) {

                    FLog.splash("local_splash_mate" + PreferUtil.getString("local_splash_mate", ""))

                    try {
                        // Reconciliation runs only when a previous mate list exists; otherwise the
                        // server list is stored directly.
                        val localStr = PreferUtil.getString("local_splash_mate", "")
                        if (!TextUtils.isEmpty(localStr)) {
                            val tempSplashMate =
                                DataModule.flatJsonConverter.fromJson<List<SplashMate>>(
                                    localStr,
                                    object :
                                        TypeToken<List<SplashMate?>?>() {
                                    }.type
                                )
                            // Keeps the previous mates whose cached ad still has splashInfo and an
                            // end_at after the current second.
                            val waitEndNotEnableSplashMate =
                                tempSplashMate?.filter {
                                    val ads = AdContentCache.getInstance().getAdContent(it.uniqId)
                                    ads != null && ads.splashInfo != null &&
                                            (ads.splashInfo?.end_at ?: 0) > System.currentTimeMillis() / 1000
                                }
                            val waitEndNotEnableSplashMateId = ArrayList<String>()
                            waitEndNotEnableSplashMate?.forEach {
                                waitEndNotEnableSplashMateId.add(it.uniqId.toString())
                            }

                            val serveSplashMateId = ArrayList<String>()
                            response.splashMate?.forEach {
                                serveSplashMateId.add(it.uniqId.toString())
                            }
                            // The two id lists are compared in both directions with
                            // AdUtils.difference. Ids in removeLocalSplash are purged below; ids
                            // in removeServerSplash are only logged.
                            val removeLocalSplash =
                                AdUtils.difference(waitEndNotEnableSplashMateId, serveSplashMateId)
                            val removeServerSplash =
                                AdUtils.difference(serveSplashMateId, waitEndNotEnableSplashMateId)

                            val resourceStr = PreferUtil.getString("resource_splash_mate", "")

                            // resource_splash_mate is rewritten only when it was non-empty before.
                            if (!TextUtils.isEmpty(resourceStr)) {
                                var updateSpMate: List<SplashMate>? =
                                    DataModule.flatJsonConverter.fromJson<List<SplashMate>>(
                                        resourceStr,
                                        object :
                                            TypeToken<List<SplashMate?>?>() {
                                        }.type
                                    )
                                val updateSpMateId = ArrayList<String>()
                                updateSpMate?.forEach {
                                    updateSpMateId.add(it.uniqId.toString())
                                }

                                val newUpdateSpMate = ArrayList<SplashMate>()

                                // The list is filtered only when some local id must be removed.
                                // Otherwise the parsed list is serialised back as it is.
                                if (removeLocalSplash.size > 0) {
                                    updateSpMate?.forEach { uSpId ->
                                        uSpId.uniqId.toString().apply {
                                            if (removeLocalSplash.contains(this)) {
                                                AdContentCache.getInstance().removeAdContent(this)
                                                FLog.splash(" clean resource splashMate and clean cache ! uniq_id : $this")
                                            } else {
                                                newUpdateSpMate.add(uSpId)
                                            }
                                        }
                                    }
                                    updateSpMate = newUpdateSpMate
                                }
                                // A null parse result writes an empty string.
                                val updateResStr = if (updateSpMate != null) {
                                    DataModule.flatJsonConverter.toJson(updateSpMate)
                                } else {
                                    ""
                                }
                                PreferUtil.putString("resource_splash_mate", updateResStr)
                                FLog.splash("update resString : $updateResStr")
                            }
                            //如果本地多需要清理
                            if (removeLocalSplash.size > 0 && waitEndNotEnableSplashMate != null) {
                                // The same ids are also evicted from AdContentCache through the
                                // local list, which covers mates absent from the resource list.
                                waitEndNotEnableSplashMate.forEach { localSp ->
                                    localSp.uniqId.toString().apply {
                                        if (removeLocalSplash.contains(this)) {
                                            AdContentCache.getInstance().removeAdContent(this)
                                            FLog.splash(" clean local splashMate and clean cache ! uniq_id : $this")
                                        }
                                    }
                                }
                            }

                            if (removeServerSplash.size > 0) {
                                response.splashMate?.forEach { curSp ->
                                    curSp.uniqId.toString().apply {
                                        if (removeServerSplash.contains(this)) {
                                            FLog.splash(" should unpdate uniqid : $this")
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        FLog.error(e)
                    }

                    FLog.splash("server_splash_mate$localSplashMateStr")
                    // After reconciliation the server list becomes the stored local list, whatever
                    // happened in the try block.
                    PreferUtil.putString("local_splash_mate", localSplashMateStr)
                }

                val responseAds = response.ads
                if (responseAds == null) {
                    FLog.splash("ads == null , Don't need to be updated!")
                    // no new ads: try the already cached ads of the served splash mates
                    val readyContents = ArrayList<AdContent>()
                    // noneChecked stays true unless some cached ad passed the start-time check.
                    // When it is true readyContents is also empty, so the fallback below runs
                    // exactly when no cached ad had its creative ready.
                    var noneChecked = true
                    val mates = response.splashMate
                    if (mates != null) {
                        for (mate in mates) {
                            val cached = AdContentCache.getInstance().getAdContent(mate.uniqId.toString())
                            // Only cached ads that can still be shown (showtimes above 0) or are
                            // showing now are considered. Ads with no splashInfo or with a
                            // start_at in the future are skipped.
                            if (cached != null && (cached.showtimes > 0 || cached.isShowing)) {
                                val splashInfo = cached.splashInfo
                                if (splashInfo == null || splashInfo.start_at > System.currentTimeMillis() / 1000) {
                                    continue
                                }
                                noneChecked = false
                                AdContentCache.getInstance().saveAdContent(cached)
                                // After each success, saveReadyAdInfo runs with the growing list,
                                // and its start-time filter works on that list in place.
                                if (splashResourceDownload(cached)) {
                                    readyContents.add(cached)
                                    saveReadyAdInfo(readyContents)
                                    FLog.splash("download suc \uff1a unq_id - " + cached.splashInfo?.uniq_id + "  size:" + readyContents.size)
                                } else {
                                    FLog.splash("download fail \uff1a unq_id - " + cached.splashInfo?.uniq_id)
                                }
                            }
                        }
                    }
                    if (noneChecked || readyContents.isEmpty()) {
                        // When the common-request flag equals 1, a non-splash request is issued as
                        // a fallback. Otherwise only a delivering request reports the no-data
                        // error.
                        if (DataModule.config.isCommonReq() == 1) {
                            FLog.splash("request adx info")
                            requestAd(isNeedCache(), false)
                        } else if (isNeedCache()) {
                            onAdError(ErrorConstants.CODE_AD_DISABLED_DATA, "There is no available data")
                        }
                    }
                    return@launchTask
                }

                // detele ads splash_info is null or already ended
                val it = responseAds.iterator()
                var currentContent: AdContent
                // Removal is done in place on response.ads, so every later loop over response.ads
                // sees only ads that have splashInfo and an end_at not in the past.
                while (it.hasNext()) {
                    currentContent = it.next()
                    if (currentContent.splashInfo == null) {
                        it.remove()
                        FLog.splash("content splash_info is null!")
                        continue
                    }

                    FLog.splash("currentContent.splashInfo.end_at :" + currentContent.splashInfo.end_at + " , " +
                            "currentTime :" + System.currentTimeMillis() + " ")
                    if (currentContent.splashInfo.end_at < System.currentTimeMillis() / 1000) {
                        FLog.splash("dissatisfy end time, uniq_id: " + currentContent.splashInfo.uniq_id)
                        it.remove()
                    }
                }

                val currentAdContents = ArrayList<AdContent>()
                // Previously stored resource mates. A parse failure or a null result leaves an
                // empty list to build on.
                var spMates: MutableList<SplashMate>? = ArrayList()
                val serverMates = response.splashMate
                try {
                    spMates = DataModule.flatJsonConverter.fromJson<MutableList<SplashMate>>(
                        PreferUtil.getString("resource_splash_mate", ""),
                        object :
                            TypeToken<List<SplashMate?>?>() {
                        }.type
                    )
                } catch (e: Exception) {
                    FLog.error(e)
                }
                if (spMates == null) {
                    spMates = ArrayList()
                }

                // Maps each stored mate's uniqId to its index; it is used only to test whether an
                // id is already stored.
                val posMate: HashMap<String, String> = HashMap()
                for (index in 0 until spMates.size) {
                    posMate[spMates[index].uniqId.toString()] = index.toString()
                }
                val readyContents = ArrayList<AdContent>()
                val savedContents = ArrayList<AdContent>()
                val size = response.ads.size
                // Every remaining ad is VAST-parsed, tagged as splash and saved to AdContentCache,
                // even one with no matching server mate.
                for (index in 0 until size) {
                    val model = FlatAdModel.formAdContent(response.ads[index])
                    model.parsingVastData()
                    val temp = FlatAdModel.toAdContent(model)
                    temp.format = "splash"
                    if (temp.splashInfo != null) {
                        FLog.splash("save ad data , uniq_id:" + temp.splashInfo.uniq_id)
                    }
                    AdContentCache.getInstance().saveAdContent(temp)
                    savedContents.add(temp)

                    // An ad with a matching server mate replaces every stored mate of the same
                    // uniq_id with the server's mate.
                    if (temp.splashInfo != null && serverMates != null) {
                        val serverMate = serverMates.firstOrNull { mate ->
                            mate.uniqId.toString() == temp.splashInfo.uniq_id
                        }
                        if (serverMate != null) {
                            val uniqId = temp.splashInfo.uniq_id
                            if (posMate.containsKey(uniqId) && posMate[uniqId] != null) {
                                // stored positions go stale once entries move, so match by id
                                spMates.removeAll { mate -> mate.uniqId.toString() == uniqId }
                                FLog.splash("existing uniq_id:" + uniqId + "  , remove")
                            }
                            spMates.add(serverMate)
                            FLog.splash(" uniq_id:" + uniqId + " , add")
                        }
                    }
                }

                // Creatives are fetched one ad at a time. Each success reruns saveReadyAdInfo with
                // the growing ready list, so ready_splash_id can change several times during this
                // loop.
                for (saved in savedContents) {
                    if (splashResourceDownload(saved)) {
                        readyContents.add(saved)
                        saveReadyAdInfo(readyContents)
                        FLog.splash("download suc \uff1a unq_id - " + saved.splashInfo?.uniq_id + "  size:" + readyContents.size)
                    } else {
                        FLog.splash("download fail \uff1a unq_id - " + saved.splashInfo?.uniq_id)
                    }
                }

                FLog.splash("resourceMate size : " + spMates.size)
                // The candidate list is rebuilt from all stored resource mates, using the cached
                // copy first and otherwise any response ad with the same uniq_id. Mates with
                // neither are skipped.
                for (mate in spMates) {
                    FLog.splash("resourceMate data :  uniqid -" + mate.uniqId)
                    val cached = AdContentCache.getInstance().getAdContent(mate.uniqId.toString())
                    if (cached != null) {
                        currentAdContents.add(cached)
                        continue
                    }
                    val ads = response.ads ?: continue
                    for (ad in ads) {
                        if (ad.splashInfo.uniq_id == mate.uniqId.toString()) {
                            val model = FlatAdModel.formAdContent(ad)
                            model.parsingVastData()
                            currentAdContents.add(FlatAdModel.toAdContent(model))
                        }
                    }
                }

                // The merged mate list is saved even when no candidate qualifies.
                try {
                    val resourceMateStr = DataModule.flatJsonConverter.toJson(spMates)
                    FLog.splash("resourceMate string :$resourceMateStr")
                    PreferUtil.putString("resource_splash_mate", resourceMateStr)
                } catch (e: Exception) {
                    FLog.error(e)
                }

                FLog.splash("adContentList size : " + currentAdContents.size)
                //去除start time 未到的ads
                val iterator = currentAdContents.iterator()
                // Only start_at is checked here. end_at was filtered for the response ads above,
                // and checkResourceSplashMate checks it for stored mates at the end.
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.splashInfo.start_at > System.currentTimeMillis() / 1000) {
                        FLog.splash("dissatisfy start time, uniq_id: " + item.splashInfo.uniq_id)
                        iterator.remove()
                    }
                }

                // With no candidate, a non-splash request is issued when the common-request flag
                // is 1; otherwise no data is reported. Unlike the empty-ads branch above, this
                // error is raised even for non-delivering requests.
                if (AdUtils.isEmpty(currentAdContents)) {
                    FLog.splash("Not conform to the ads!")
                    FLog.splash("is_common_req : " + DataModule.config.isCommonReq())
                    if (DataModule.config.isCommonReq() == 1) {
                        requestAd(isNeedCache(), false)
                    } else {
                        onAdError(ErrorConstants.CODE_AD_DISABLED_DATA, "There is no available data")
                    }

                    return@launchTask
                }
                // A delivering request picks one candidate by weighted priority and passes it
                // through FlatAdModel before storing it as adContent.
                if (isNeedCache()) {
                    //select ad
                    this@BaseAd.adContent = FlatAdModel.toAdContent(
                        FlatAdModel.formAdContent(getCacheAdContent(currentAdContents))
                    )
                    val selected = this@BaseAd.adContent
                    selected?.format = "splash"
                    // The pick is delivered only once its creative is on disk, downloading it now
                    // if needed.
                    if (splashResourceDownload(selected)) {
                        onAdLoaded(this@BaseAd.adContent)
                    } else {
                        onAdError(ErrorConstants.CODE_AD_RESOURCE_LOAD_FAIL, "Ad Resource load fail")
                    }
                }
                // Runs last whenever candidates existed. It prunes the stored mates and may
                // refresh ready_splash_id.
                checkResourceSplashMate()
            }
        }

        /**
         * Reports a lost bid at price 0 and forwards the error only for a delivering request. The
         * generic path also calls it when the response has no ads.
         */
        override fun onLoadFail(code: Int, message: String?) {
            bidListener?.getBidding(false, 0.0f)
            if (isNeedCache) {
                this@BaseAd.onAdError(code, message)
            }
        }

    }

    interface OnQueryCallback {
        fun getQueryCacheTimes(cacheTimes: Int)
    }

    companion object {
        @Keep
        const val ADS_CACHE_TYPE_AUTO = 0

        @Keep
        const val ADS_CACHE_TYPE_OFF_LINE = -1

        @Keep
        const val ADS_CACHE_TYPE_ON_LINE = 1

        /**
         * Process-wide map from ad id to a bid result not yet delivered, shared by every BaseAd
         * instance. Two instances with the same id share one entry.
         */
        var adList: MutableMap<String, AdContent?> = HashMap()

        /**
         * Picks one showable splash ad from the list and, when its creative is ready, records its
         * uniq_id as ready_splash_id. Otherwise the previous value stays.
         */
        suspend fun saveReadyAdInfo(ads: ArrayList<AdContent>) {

            // checkStartTime removes ads that have not started or have no splashInfo from the
            // caller's own list, before this filter runs.
            val adContents = checkStartTime(ads)
            // keep only ads that can still be shown and have not ended
            val readyList = adContents.filter {
                it.showtimes > 0 && (it.splashInfo?.end_at
                    ?: 0) > System.currentTimeMillis() / 1000
            }

            // When nothing qualifies, ready_splash_id is left untouched.
            if (readyList.size == 0) {
                FLog.splash("final adContents size is empty")
                return
            }

            // Weighted random pick among the ads that qualify.
            val finalAds = getCacheAdContent(readyList)

            //save local data curAdContent
            val ready = splashResourceDownload(finalAds)
            if (ready) {
                val tempId = finalAds.splashInfo?.uniq_id

                FLog.splash("save readyAdInfo is $tempId")
                PreferUtil.putString("ready_splash_id", tempId)
            } else {
                FLog.splash("Download incomplete Obtaining failed")
            }

        }

        /**
         * Makes sure an ad's main creative is on disk and returns whether it is. A video decides
         * when present; otherwise the first image decides; otherwise a non-empty HTML string
         * counts as ready.
         */
        suspend fun splashResourceDownload(ads: AdContent?): Boolean {
            if (ads != null && !ads.videoUrl.isNullOrEmpty()) {
                val video = VideoDownloadChecker(ads.videoUrl)
                // When the video is already downloaded, the image is not looked at.
                if (video.isDownloaded()) {
                    return true
                }
                // The video download result decides the answer. On failure the image is not
                // attempted.
                val result = video.download()
                if (result.isFailure) {
                    return false
                }
                // the cover image is fetched as well, its result does not matter
                val image = ads.image
                if (!image.isNullOrEmpty()) {
                    val firstImage = image[0]
                    if (firstImage != null && !firstImage.url.isNullOrEmpty()) {
                        val imageEntry = AdResourceEntry(
                            ads.image?.get(0)?.url,
                            AdResourceType.IMAGE
                        )
                        if (!imageEntry.isDownloaded()) {
                            imageEntry.download()
                        }
                    }
                }
                return true
            }
            if (ads?.image != null && ads.image.isNotEmpty()) {
                val firstImage = ads.image?.get(0)
                if (firstImage != null && !firstImage.url.isNullOrEmpty()) {
                    val imageEntry = AdResourceEntry(
                        ads.image?.get(0)?.url,
                        AdResourceType.IMAGE
                    )
                    if (!imageEntry.isDownloaded()) {
                        // Only a download that reports success counts.
                        return imageEntry.download().isSuccess
                    }
                    return true
                }
            }
            // Ads with neither a video nor an image URL are judged by their HTML string.
            return FlatAdModel.formAdContent(ads).htmlString.isNotEmpty()
        }

        /**
         * Filters the given list in place and returns the same object. Entries without splashInfo,
         * or with a start_at after the current second, are removed.
         */
        private fun checkStartTime(ads: ArrayList<AdContent>): ArrayList<AdContent> {
            if (ads.size == 0) {
                return ads
            }

            val iterator = ads.iterator()
            while (iterator.hasNext()) {
                val content = iterator.next()
                val splashInfo = content.splashInfo
                if (splashInfo == null) {
                    iterator.remove()
                    continue
                }

                if (splashInfo.start_at > System.currentTimeMillis() / 1000) {
                    FLog.splash("Haven't to start time! uniq_id : " + content.splashInfo.uniq_id + " , start time : " + content.splashInfo.start_at)
                    iterator.remove()
                }
            }
            return ads
        }

        /**
         * Picks one ad by a weighted random draw on priority. A null or empty list gives a new
         * empty AdContent, and a single ad is returned without a draw.
         */
        fun getCacheAdContent(ads: List<AdContent>?): AdContent {
            ads?.run {

                if (this.isEmpty()) {
                    return AdContent()
                }
                try {
                    val startTime = SystemClock.elapsedRealtime()
                    if (this.size == 1) {
                        FLog.line("getCacheAdContent pass}")
                        return this[0]
                    }
                    // cumulative priorities, used as weighted ranges for the random pick
                    val listRange = ArrayList<Long>()

                    // Example: priorities 3, 1 and 6 give cumulative bounds 3, 4 and 10. A draw in
                    // 0..9 picks index 0 for 0-2, index 1 for 3 and index 2 for 4-9, so the odds
                    // follow priority.
                    var total = 0L
                    this.forEach {
                        total += it.priority

                        listRange.add(total)
                    }
                    // nextLong(total) needs total above 0. If every priority is 0 it throws
                    // IllegalArgumentException, and the catch returns the first ad.
                    val dTimes: Long = Random.nextLong(total)
                    // Each ad owns the half-open range from the previous bound up to its own. An
                    // ad with priority 0 has an empty range and is never drawn here.
                    for ((index, v) in listRange.withIndex()) {
                        if (index == 0) {
                            if (dTimes < v) {
                                FLog.line("getCacheAdContent tc:" + (SystemClock.elapsedRealtime() - startTime))
                                return this[0]
                            }
                        } else if (listRange[index - 1] <= dTimes && v > dTimes) {
                            FLog.line("getCacheAdContent tc:" + (SystemClock.elapsedRealtime() - startTime))
                            return this[index]
                        }
                    }

                    FLog.line("Random getCacheAdContent tc:" + (SystemClock.elapsedRealtime() - startTime))

                    // Reached only when no range contains the draw; an ad is then chosen uniformly
                    // at random.
                    return this[Random.nextInt(this@run.size)]
                } catch (e: Exception) {
                    FLog.errorLog(e)

                    return this[0]
                }

            } ?: let {
                return AdContent()
            }
        }
    }

}
