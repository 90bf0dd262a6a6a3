/*
 * Fires the ad's tracker urls through AdRequester and marks the AdContent as impressed or clicked.
 * Every request shares one callback that only logs failures and closes answers, so results never
 * reach the caller. The listener overloads fire their trackers first and notify after.
 */
package core.sdk.ads.report

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.old.AdContent
import core.sdk.ads.callback.RewardedAdCallback
import core.sdk.ads.listener.AdShowListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Calls the ad's impression and click tracker urls.
 */
object AdTracker {
    /**
     * Shared by all tracker calls; closing each response lets its connection be reused.
     */
    private val logCallback = object : Callback {
        override fun onFailure(call: Call, e: IOException) = FLog.line("tracker failed: ${call.request().url} $e")

        override fun onResponse(call: Call, response: Response) = response.close()
    }

    @JvmStatic
    fun trackImpression(adContent: AdContent) {
        // Marked before the requests are queued, so the flag holds even when every tracker fails;
        // an empty list sends nothing.
        adContent.AdImpressed = true
        adContent.impTrackers.forEach { AdRequester.request(null, it, logCallback, null) }
    }

    /** The impression, then the show listener hears it. */
    @JvmStatic
    fun trackImpression(adContent: AdContent, listener: AdShowListener?) {
        trackImpression(adContent)
        listener?.onAdShown()
    }

    /** The earned reward: its notify link, then the callback hears it. */
    @JvmStatic
    fun trackReward(adContent: AdContent, callback: RewardedAdCallback?) {
        // An absent reward, a null link or an empty link skips the request, but the callback still
        // hears the reward.
        adContent.rewardInfo?.reward_notify_url?.takeIf { it.isNotEmpty() }?.let { AdRequester.request(null, it, logCallback, null) }
        callback?.onUserEarnedReward()
    }

    @JvmStatic
    fun trackClick(adContent: AdContent) {
        adContent.clickAd = true
        adContent.clickTrackers.forEach { AdRequester.request(null, it, logCallback, null) }
    }

    @JvmStatic
    fun trackPlayStart(adContent: AdContent) {
        adContent.vastVideo.imp_trackers.forEach { AdRequester.request(null, it, logCallback, null) }
    }

    @JvmStatic
    fun trackPlayFinish(adContent: AdContent) {
        adContent.vastVideo.impf_trackers.forEach { AdRequester.request(null, it, logCallback, null) }
    }
}
