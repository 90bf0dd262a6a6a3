/*
 * Sends an ad's click, impression and server tracking requests through FlatNet, reports start,
 * success and failure events for each through EventTrack, and queues failed or offline links in
 * TrackingLinkReUploadRepository (type 2 for clicks, 1 for impressions). For links UrlChecker
 * marks as double tracking links, the req_times entry in the module parameters is bumped on each
 * attempt. A first failure is retried once with the URL's host swapped for the configured backup
 * domain. The runReport entry points launch a coroutine that sends each URL now when a network is
 * present, or queues it when there is none. Click URLs are also de-duplicated through a shared LRU
 * cache of recent send times.
 */
package com.torrono.sdk.core.domain.ad.common

import android.content.Context
import android.os.SystemClock
import androidx.annotation.Keep
import androidx.collection.LruCache
import com.torrono.sdk.net.FlatNetCallback
import com.torrono.sdk.net.FlatNet
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.base.router.IAdAction
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.TrackingLinkBackModel
import com.torrono.sdk.core.data.source.trackingLink.runner.TrackingLinkReUploadRepository
import com.torrono.sdk.util.UrlChecker
import com.torrono.sdk.time.DateFormats
import com.torrono.sdk.util.NetworkUtils
import com.torrono.sdk.web.WebListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Implements IAdAction by sending tracking requests, opening ad destinations through AppsLauncher,
 * and keeping the one piece of shared state: the click de-duplication cache.
 */
@Keep
internal class AdActionImpl(
    private val flatNet: FlatNet,
    private val reUpload: TrackingLinkReUploadRepository,
) : IAdAction {
    /**
     * Maps a click URL to the wall-clock millis of its last send, holding at most 50 URLs. An
     * evicted URL counts as never sent, so it can go out again inside the 2000 ms window. Only the
     * click path reads or writes it.
     */
    private val reportTrackersCache = LruCache<String, Long>(50)
    /**
     * Fallback failure text used by reportImp and reportServer when neither the response nor the
     * exception gives a message.
     */
    private val msgReportImpFail: String = "reportImp fail"


    private fun getDomain(url: String): String {
        var domain = url
        try {
            val uri = URI(domain)
            if (uri.scheme != null && uri.host != null) {
                domain = "${uri.scheme}://${uri.host}"
                return domain
            }
            return domain
        } catch (e: URISyntaxException) {
            domain = getIrregularDomain(url)
        }
        return domain
    }

    /**
     * Keeps everything before the first '/' after the "//". With no "//", indexOf gives -1, so the
     * search starts at index 1. If no slash follows, end is -1, substring throws, the error is
     * logged and the whole input is returned.
     */
    private fun getIrregularDomain(url: String): String {
        var domain = url
        try {
            val end = url.indexOf("/", url.indexOf("//") + 2)
            domain = url.substring(0, end)
            return domain
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
        return domain
    }

    /**
     * Null input gives null. A JSON parse failure is logged and returns null from the whole
     * function, because the return sits inside the inline let.
     */
    private fun getTrackingLinkBackModel(backString: String?): TrackingLinkBackModel? {
        return backString?.let {
            try {
                DataModule.flatJsonConverter.fromJson(it, TrackingLinkBackModel::class.java)
            } catch (e: Exception) {
                FLog.errorLog(e)
                return null
            }
        }
    }

    /**
     * Any 2xx or 3xx status counts as success. A null code, meaning no response was available,
     * counts as failure.
     */
    private fun isSucCode(code: Int?): Boolean {
        if (code == null) {
            return false
        }
        return code in 200..399
    }

    /**
     * The listener is stored on InternalWebActivity before the launch. Null modelParams reach
     * AppsLauncher as an empty map.
     */
    suspend fun openInternalWeb(
        context: Context, url: String, fileName: String, bundle: String,
        webListener: WebListener? = null,
        adModel: FlatAdModel,
        modelParams: Map<String, String>?
    ): Result<*> {
        InternalWebActivity.setListener(webListener)
        return AppsLauncher.launchInternalWeb(
            context,
            fileName,
            url,
            bundle,
            adModel,
            modelParams.orEmpty()
        )
    }


    /**
     * Deduplicates click trackers. This returns true when the lookup for url gives null, or a time
     * more than 2000 ms before now; in both cases now is stored for the url. A repeat of the same
     * url within 2000 ms returns false and is not sent.
     */
    private fun putReportTrackerToCache(url:String): Result<Boolean>{
        val start = DateFormats.format
        // Uses wall-clock time, so if the clock moves backwards the difference is negative and the
        // URL stays blocked (returns false) until 2000 ms past the stored time.
        val now = System.currentTimeMillis()
        val lastReportTime = reportTrackersCache.get(url)
        if (lastReportTime == null) {
            // 不存在
            reportTrackersCache.put(url, now)
            return Result.invoke(true)
        }
        // 存在缓存
        if (now - lastReportTime > 2000) {
            // 超过了缓存时间
            reportTrackersCache.put(url, now)
            return Result.invoke(true)
        }
        return Result.invoke(false)
    }

    /**
     * 处理模块参数
     */
    private fun updateModuleParams(
        moduleParams: Map<String, String>?,
        isDoubleTrackingLink: Boolean
    ): Map<String, String> {
        // Null parameters give a new empty map. Non-double links get the same map instance back,
        // unchanged. Double links get an insertion-ordered copy whose req_times is the old value
        // plus one, or 1 when the key is absent. So the first attempt stores "1" and the backup
        // retry, which is passed this map, stores "2". A non-numeric req_times makes toInt throw,
        // and the original map is returned untouched.
        if (moduleParams == null) {
            return mutableMapOf()
        }
        if (!isDoubleTrackingLink) return moduleParams
        try {
            var times = 1
            if (moduleParams.containsKey("req_times")) {
                times = 1 + (moduleParams["req_times"]?.toInt() ?: 1)
            }
            val map = LinkedHashMap<String, String>()
            map.putAll(moduleParams)
            map["req_times"] = "$times"
            return map
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
        return moduleParams
    }

    /**
     * 处理模块参数
     */
    private fun updateModuleParamsByNoNetwork(
        moduleParams: Map<String, String>?,
        isDoubleTrackingLink: Boolean
    ): Map<String, String> {
        // Same null and non-double rules as updateModuleParams, but a double link's copy always
        // gets req_times "2", whatever value it held before.
        if (moduleParams == null) {
            return mutableMapOf()
        }
        if (!isDoubleTrackingLink) return moduleParams
        try {
            val map = LinkedHashMap<String, String>()
            map.putAll(moduleParams)
            map["req_times"] = "2"
            return map
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
        return moduleParams
    }

    /**
     * The four open methods below hand their arguments straight to AppsLauncher and return its
     * Result as is.
     */
    override suspend fun openAppByDeepLink(
        context: Context,
        deeplinkUrl: String,
    ): Result<Boolean> {
        return AppsLauncher.launchDeepLink(context, deeplinkUrl)
    }

    override suspend fun openBrowser(context: Context, browserUrl: String): Result<*> {
        return AppsLauncher.launchBrowser(context, browserUrl)
    }

    override suspend fun openGP(context: Context, market: String): Result<*> {
        return AppsLauncher.launchGP(context, market)
    }

    override suspend fun openIntent(context: Context, intentUrl: String): Result<*> {
        return AppsLauncher.launchIntent(context, intentUrl)
    }

    /**
     * Runs on Dispatchers.IO. After the URL check it bumps req_times, optionally moves the request
     * to the backup host, and emits a start event. It then sends one request and emits a success
     * or failure event. A failed double link whose attempt was not already the backup attempt
     * recurses exactly once with isBackupLink true, which ends the recursion.
     */
    override suspend fun reportClick(
        url: String,
        moduleParams: Map<String, String>?,
        isCacheSend: Boolean,
        isBackupLink: Boolean
    ): Result<*> =
        withContext(Dispatchers.IO) {
            // An invalid URL fails before any event is tracked, so it is never queued or retried.
            if (!CoroutineLauncher.isValidUrl(url)) {
                return@withContext Result.failure("url is not http or https")
            }
            val isDoubleTrackingLink = UrlChecker.isDoubleTrackingLink(url)
            val start = DateFormats.format
            val startTime = SystemClock.elapsedRealtime()
            FLog.trackingLink("reportClick: isCacheSend:$isCacheSend")
            val mutableModuleParams = updateModuleParams(moduleParams, isDoubleTrackingLink)
            // 处理 备用线路

            var newUrl: String = url
            if (isBackupLink) {
                try {
                    val backupDomain = DataModule.config.backupDomain
                    val httpLink = URL(url)
                    val oldDomain = httpLink.host
                    // String replace swaps every occurrence of the host text, not only the host
                    // part. A null backupDomain replaces it with an empty string. If URL parsing
                    // throws, newUrl stays the original url.
                    newUrl = url.replace(oldDomain, backupDomain ?: "")
                } catch (e: Exception) {
                    FLog.error(e)
                }
            }

            // Backup attempts report under their own action name, and the start event carries only
            // the domain of the URL actually requested.
            if (isBackupLink) {
                EventTrack.trackClickTracking(
                    action = "bu_asyn_click_tracking",
                    status = "start",
                    url = getDomain(newUrl),
                    params = mutableModuleParams,
                    isOver = isDoubleTrackingLink
                )
            } else {
                EventTrack.trackClickTracking(
                    status = "start",
                    url = getDomain(url),
                    params = mutableModuleParams,
                    isOver = isDoubleTrackingLink
                )
            }

            // A missing response leaves code null, which isSucCode treats as failure even when the
            // request result itself reports success.
            val requestResult = flatNet.request(newUrl)
            val response = requestResult.get()
            val code = response?.code
            FLog.trackingLink("DoubleTrackingLink url: ${url} status: ${requestResult.isSuccess()} code:${code}")

            if (isBackupLink) {
                FLog.trackingLink("DoubleTrackingLink newUrl: ${newUrl} status: ${requestResult.isSuccess()} code:${code}")
            }

            if (requestResult.isSuccess() && isSucCode(code)) {
                if (isBackupLink) {
                    EventTrack.trackClickTracking(
                        action = "bu_asyn_click_tracking",
                        status = "suc",
                        url = getDomain(newUrl),
                        code = code.toString(),
                        during = SystemClock.elapsedRealtime() - startTime,
                        isOver = isDoubleTrackingLink,
                        params = mutableModuleParams
                    )
                } else {
                    EventTrack.trackClickTracking(
                        status = "suc",
                        url = getDomain(url),
                        code = code.toString(),
                        during = SystemClock.elapsedRealtime() - startTime,
                        isOver = isDoubleTrackingLink,
                        params = mutableModuleParams
                    )
                }
                FLog.adClicker("Server callback -clickTrackers, request start, url:$url")
                Result.invoke(true)
            } else {
                FLog.trackingLink("reportClick: fail :${response?.message ?: requestResult.exception()?.message}")
                // Message priority: a non-empty exception message overrides the response message,
                // and the fixed fallback is used only when both are empty.
                var msg = ""
                if (response?.message != null && !response.message.isNullOrEmpty()) {
                    msg = response.message?:""
                }
                if (requestResult.exception()?.message != null && !requestResult.exception()?.message.isNullOrEmpty()) {
                    msg = requestResult.exception()?.message?: ""
                }
                if (msg.isEmpty()) {
                    msg = "reportClick fail"
                }
                // The failure event, unlike start and success, carries the full URL rather than
                // its domain.
                if (isBackupLink) {
                    EventTrack.trackClickTracking(
                        "bu_asyn_click_tracking",
                        "fail",
                        newUrl,
                        code.toString(),
                        msg,
                        SystemClock.elapsedRealtime() - startTime,
                        isDoubleTrackingLink,
                        mutableModuleParams,
                        requestResult.exception()?.javaClass?.simpleName
                    )
                } else {
                    EventTrack.trackClickTracking(
                        status = "fail",
                        url = url,
                        code = code.toString(),
                        msg = msg,
                        during = SystemClock.elapsedRealtime() - startTime,
                        isOver = isDoubleTrackingLink,
                        params = mutableModuleParams,
                        errorMessage = requestResult.exception()?.javaClass?.simpleName
                    )
                }

                // Cache resends are never queued again. A plain link is queued on its first
                // failure, but a double link only after its backup attempt also fails, so each
                // double link is queued once. The original url is queued, not the backup one.
                if (!isCacheSend && (!isDoubleTrackingLink || isBackupLink )) {
                    reUpload.insertLink(url, 2, mutableModuleParams.toMutableMap())
                }
                // 兼容双链接关闭备用线路请求，不再请求
                if (isBackupLink || !isDoubleTrackingLink) {
                    // Plain links and failed backup attempts end here. A first-attempt double link
                    // falls through to the retry.
                    FLog.adClicker("Server callback -clickTrackers, request failed, url:$url")
                    return@withContext Result.failure("Click chain request failed！")
                }
                // As the last expression of the else branch, the retry's Result becomes this
                // call's Result. The already-bumped parameters are passed in, so req_times goes up
                // again.
                reportClick(url, mutableModuleParams, isCacheSend, true)
            }
        }

    /**
     * A null or empty list only emits an error event; the method still carries on and the ?. calls
     * below simply do nothing. The network state decides between sending now and queuing. adUnitId
     * and appBundle are not read here.
     */
    suspend fun reportClickTrackersByOriUrl(
        adUnitId: String,
        reportUrls: List<String>?,
        appBundle: String?,
        moduleParams: Map<String, String>,
    ){
        if (reportUrls == null) {
            EventTrack.trackClickTrackersError(
                "data is null",
                moduleParams
            )
        } else if (reportUrls.isEmpty()) {
            EventTrack.trackClickTrackersError(
                "list size is 0",
                moduleParams
            )
        }

        // 有网络时直接上报，无网络时缓存待重新上报
        if (!NetworkUtils.isNoNetwork(CoreModule.context)) {
            FLog.adClicker("Server callback -clickTrackers, request start.")
            // map is inline, so each reportClick is awaited in turn and the URLs are sent one
            // after another; the mapped list is discarded. A URL sent within the last 2000 ms is
            // skipped without any event.
            reportUrls?.map {
                val status = putReportTrackerToCache(it)
                if (status.get() == true) {
                    val rs = reportClick(it, moduleParams, false, false)
                    FLog.line("reportClickTrackers result = ${rs}")
                }
            }
            return
        }
        // Offline, every URL is queued as type 2 without the de-duplication check, and double
        // links get req_times fixed at 2.
        reportUrls?.forEach {

            FLog.ad("Netless cache click trace chain:${it}")
            val mutableModuleParams =
                updateModuleParamsByNoNetwork(moduleParams, UrlChecker.isDoubleTrackingLink(it))
            reUpload.insertLink(it, 2, mutableModuleParams.toMutableMap())
        }
    }

    /**
     * Mirrors reportClick but runs inside CoroutineLauncher.withLauncherContext, skips the
     * de-duplication cache and queues failures as type 1. The double-link flag is computed before
     * the URL check, but an invalid URL still fails without any event.
     */
    override suspend fun reportImp(
        url: String,
        moduleParams: Map<String, String>?,
        isCacheSend: Boolean,
        isBackupLink: Boolean
    ) : Result<*> = CoroutineLauncher.withLauncherContext {
        val isDoubleTrackingLink = UrlChecker.isDoubleTrackingLink(url)
        if (!CoroutineLauncher.isValidUrl(url)) {
            return@withLauncherContext Result.failure("url is not http or https")
        }
        val start = DateFormats.format
        val startTime = SystemClock.elapsedRealtime()
        FLog.trackingLink("reportImp: isCacheSend:$isCacheSend")

        val mutableModuleParams = updateModuleParams(moduleParams, isDoubleTrackingLink)

        // 处理 备用线路
        var newUrl: String = url
        if (isBackupLink) {
            try {
                val backupDomain = DataModule.config.backupDomain
                val httpLink = URL(url)
                val oldDomain = httpLink.host
                newUrl = url.replace(oldDomain, backupDomain ?: "")
            } catch (e: Exception) {
                FLog.error(e)
            }
        }

        if (isBackupLink) {
            EventTrack.trackImpTracking(
                action = "bu_asyn_imp_tracking",
                status = "start",
                url = getDomain(newUrl),
                params = mutableModuleParams,
                isOver = isDoubleTrackingLink
            )
        } else {
            EventTrack.trackImpTracking(
                status = "start",
                url = getDomain(url),
                params = mutableModuleParams,
                isOver = isDoubleTrackingLink
            )
        }

        val requestResult = flatNet.request(newUrl)


        val response = requestResult.get()
        val code = response?.code
        FLog.trackingLink("DoubleTrackingLink url: ${url} status: ${requestResult.isSuccess()} code:${code}")

        // Unlike reportClick, this logs the backup URL line on every attempt, not only on backup
        // attempts.
        FLog.line("DoubleTrackingLink newUrl: ${newUrl} status: ${requestResult.isSuccess()} code:${code}")


        FLog.line("reqTimes: ${mutableModuleParams["req_times"]}, isDoubleTrackingLink:${isDoubleTrackingLink}, url:${newUrl}")
        if (requestResult.isSuccess() && isSucCode(code)) {
            if (isBackupLink) {
                EventTrack.trackImpTracking(
                    action = "bu_asyn_imp_tracking",
                    status = "suc",
                    url = getDomain(newUrl),
                    code = code.toString(),
                    during = SystemClock.elapsedRealtime() - startTime,
                    isOver = isDoubleTrackingLink,
                    params = mutableModuleParams
                )
            } else {
                EventTrack.trackImpTracking(
                    status = "suc",
                    url = getDomain(url),
                    code = code.toString(),
                    during = SystemClock.elapsedRealtime() - startTime,
                    isOver = isDoubleTrackingLink,
                    params = mutableModuleParams
                )
            }

            FLog.adClicker("Server callback -impTrackers, the request succeeds, url:$url")
            Result.invoke(true)
        } else {
            FLog.trackingLink("reportImp: fail :${response?.message ?: requestResult.exception()?.message}")
            var msg = ""
            if (response?.message != null && !response.message.isNullOrEmpty()) {
                msg = response.message?: ""
            }
            if (requestResult.exception()?.message != null && !requestResult.exception()?.message.isNullOrEmpty()) {
                msg = requestResult.exception()?.message ?: ""
            }

            if (msg.isEmpty()) {
                msg = msgReportImpFail
            }
            // Backup failures pass positional arguments and the full newUrl. The plain path names
            // each argument and reports the original url.
            if (isBackupLink) {
                EventTrack.trackImpTracking(
                    "bu_asyn_imp_tracking", "fail", newUrl,
                    code.toString(), msg, SystemClock.elapsedRealtime() - startTime, isDoubleTrackingLink,
                    mutableModuleParams, requestResult.exception()?.javaClass?.simpleName
                )
            } else {
                EventTrack.trackImpTracking(
                    status = "fail",
                    url = url,
                    code = code.toString(),
                    msg = msg,
                    during = SystemClock.elapsedRealtime() - startTime,
                    isOver = isDoubleTrackingLink,
                    params = mutableModuleParams,
                    errorMessage = requestResult.exception()?.javaClass?.simpleName
                )
            }

            // The backup retry runs before any queuing. Its Result is returned directly, so a
            // first-attempt double link never reaches the insertLink below.
            if (!isBackupLink && isDoubleTrackingLink) {
                return@withLauncherContext reportImp(url, mutableModuleParams, isCacheSend, true)
            }

            // Reached only by plain links or backup attempts. Cache resends are skipped so a
            // queued link is not inserted twice.
            if (!isCacheSend && (!isDoubleTrackingLink || isBackupLink)) {
                reUpload.insertLink(url, 1, mutableModuleParams.toMutableMap())
            }

            FLog.adClicker("Server callback -impTrackers, request failed, url:$url")
            Result.failure("Display chain request failed！")
        }
    }

    /**
     * Same flow as the click variant, but without de-duplication: online, every URL is sent in
     * order through reportImp; offline, each is queued as type 1 with the no-network req_times
     * rule.
     */
    suspend fun reportImpTrackersByOriUrl(
        adUnitId: String,
        reportUrls: List<String>?,
        moduleParams: Map<String, String>
    ) {
        if (reportUrls == null) {
            EventTrack.trackImpTrackersError("data is null", moduleParams)
        } else if (reportUrls.isEmpty()) {
            EventTrack.trackImpTrackersError("list size is 0", moduleParams)
        }

        // 有网络时直接上报，无网络时缓存待重新上报
        if (!NetworkUtils.isNoNetwork(CoreModule.context)) {
            reportUrls?.forEach {
                reportImp(it, moduleParams, false, false)
            }
            return
        }

        reportUrls?.forEach {
            FLog.ad("Netless cache exposure trace chain:${it}")
            val mutableModuleParams =
                updateModuleParamsByNoNetwork(moduleParams, UrlChecker.isDoubleTrackingLink(it))
            reUpload.insertLink(it, 1, mutableModuleParams.toMutableMap())
        }
    }


    /**
     * Checks url, but derives the double-link flag from sendUrl. It sends one request with no
     * backup retry and no queuing, and reports start, success and failure through
     * trackImpTrackServer, tagged with linkTyep.
     */
    override suspend fun reportServer(
        url: String,
        sendUrl: String,
        linkTyep: Int,
        moduleParams: Map<String, String>?
    ): Result<*> = CoroutineLauncher.withLauncherContext {
        if (!CoroutineLauncher.isValidUrl(url)) {
            return@withLauncherContext Result.failure("url is not http or https")
        }
        val isDoubleTrackingLink = UrlChecker.isDoubleTrackingLink(sendUrl)
        val mutableModuleParams = updateModuleParams(moduleParams, isDoubleTrackingLink)
        EventTrack.trackImpTrackServer(
            status = "start",
            url = getDomain(url),
            trackType = linkTyep,
            isOpenMarket = isDoubleTrackingLink,
            params = mutableModuleParams
        )
        val start = DateFormats.format
        val startTime = SystemClock.elapsedRealtime()
        FLog.line("reqTimes: ${mutableModuleParams["req_times"]}, reportServer, url:${url}")
        // Bridges OkHttp's callback API to this coroutine: the call is enqueued on flatNet's
        // client and FlatNetCallback is handed the continuation. A throw while building or
        // enqueuing, such as a malformed URL rejected by Request.Builder, is logged and resumes
        // the continuation with a failure.
        val result = suspendCoroutine<Result<Response>> { continuation ->
            try {
                val request = Request.Builder().url(url).build()
                flatNet.run {
                    client.newCall(request).enqueue(FlatNetCallback(continuation))
                }
            } catch (t: Throwable) {
                FLog.errorLog(t)
                continuation.resume(Result.failure(t))
            }
        }

        val response = result.get()
        val code = response?.code
        if (result.isSuccess() && isSucCode(code)) {
            EventTrack.trackImpTrackServer(
                status = "suc",
                url = getDomain(url),
                code = code.toString(),
                during = SystemClock.elapsedRealtime() - startTime,
                trackType = linkTyep,
                isOpenMarket = isDoubleTrackingLink,
                params = mutableModuleParams
            )
            Result.invoke(true)
        } else {
            FLog.line(
                "server tracklink fail ${response?.message ?: result.exception()?.message}",
                "DoubleTrackingLink",
                FLog.Level.INFO
            )
            var msg = ""
            if (response?.message != null && !response.message.isNullOrEmpty()) {
                msg = response.message?: ""
            }
            if (result.exception()?.message != null && !result.exception()?.message.isNullOrEmpty()) {
                // A non-empty exception message overrides the response message, as in the other
                // two paths.
                msg = result.exception()?.message?: msgReportImpFail
            }

            if (msg.isEmpty()) {
                msg = msgReportImpFail
            }
            // The positional arguments give the failure event the full url, while start and
            // success carry only its domain.
            EventTrack.trackImpTrackServer(
                "fail",
                url,
                code.toString(),
                msg,
                SystemClock.elapsedRealtime() - startTime,
                linkTyep,
                isDoubleTrackingLink,
                mutableModuleParams
            )
            Result.failure("chain request failed！")
        }
    }


    /**
     * Returns at once. The click reporting runs in a coroutine started through
     * CoroutineLauncher.launch, and its outcome is not reported back to the caller.
     */
    override fun runReportClickTrackers(
        adUnitId: String,
        clickTrackers: List<String>?,
        moduleParams: Map<String, String>,
        appBundle: String?
    ) {
        CoroutineLauncher.launch(this) {
            reportClickTrackersByOriUrl(adUnitId, clickTrackers, appBundle, moduleParams)
        }

    }

    /**
     * Fire-and-forget like runReportClickTrackers. reqId is not forwarded to the impression
     * reporting.
     */
    override fun runReportImpTrackers(
        reqId: String,
        adUnitId: String,
        impTrackers: List<String>?,
        moduleParams: Map<String, String>
    ) {
        CoroutineLauncher.launch(this) {
            reportImpTrackersByOriUrl(adUnitId, impTrackers, moduleParams)
        }
    }

}
