/*
 * Builds a RewardedView for the ad that BusinessActivity holds and turns its shown, clicked,
 * closed and reward callbacks into calls on both listener kinds the builder keeps under the ad's
 * listenerId. Either listener may be absent, and the video start and error callbacks reach no one.
 */
package com.torrono.sdk.ui.activity

import android.os.Bundle
import com.torrono.sdk.builder.RewardedAd
import com.torrono.sdk.ui.view.RewardedView
import core.sdk.ads.callback.RewardedAdCallback

/**
 * Shows the rewarded ad RewardedAd.show() handed over, in a RewardedView; its events and the earned reward
 * reach the listeners the builder keeps under the ad's listenerId.
 */
open class RewardedActivity : BusinessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an ad the activity finishes at once and builds nothing.
        val ad = adContent ?: return finish()
        // The id is read once, so every callback reaches the same listeners.
        val id = ad.listenerId
        val view = RewardedView(this)
        view.setRewardedAdCallback(object : RewardedAdCallback {
            override fun onAdShown() {
                RewardedAd.getRewardedListener(id)?.onAdExposure()
                RewardedAd.getInteractionListener(id)?.onAdShowed()
            }

            override fun onAdClicked(): Boolean {
                RewardedAd.getRewardedListener(id)?.onAdClick()
                RewardedAd.getInteractionListener(id)?.onAdClicked()
                // Always answers false, whatever the listeners do.
                return false
            }

            override fun onAdClose() {
                RewardedAd.getRewardedListener(id)?.onAdClose()
                RewardedAd.getInteractionListener(id)?.onAdDismissed()
            }

            override fun onUserEarnedReward() {
                // The reward goes to both listener kinds, like the other events.
                RewardedAd.getRewardedListener(id)?.onUserEarnedReward()
                RewardedAd.getInteractionListener(id)?.onUserEarnedReward()
            }

            // Video start and video error are not passed on.
            override fun onRewardedVideoStart() {}

            override fun onRewardedVideoError() {}
        })
        adView = view
        setContentView(view)
        // The callback is set before bindAd, so events raised while binding still reach it.
        view.bindAd(ad)
    }
}

/** The same screen, started while the device is in landscape. */
class RewardedLanActivity : RewardedActivity()
