/*
 * Builds an InterstitialAdView for the ad that BusinessActivity holds and turns its shown, clicked
 * and closed callbacks into calls on both listener kinds the builder keeps under the ad's
 * listenerId. Either listener may be absent, and then that call is skipped.
 */
package com.torrono.sdk.ui.activity

import android.os.Bundle
import com.torrono.sdk.builder.InterstitialAd
import com.torrono.sdk.ui.view.InterstitialAdView
import core.sdk.ads.listener.AdShowListener

/**
 * Shows the interstitial InterstitialAd.show() handed over, in an InterstitialAdView; its events reach the
 * listeners the builder keeps under the ad's listenerId.
 */
open class InterstitialAdActivity : BusinessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an ad the activity finishes at once and builds nothing.
        val ad = adContent ?: return finish()
        // The id is read once, so every callback reaches the same listeners.
        val id = ad.listenerId
        val view = InterstitialAdView(this)
        view.setAdShowListener(object : AdShowListener {
            override fun onAdShown() {
                InterstitialAd.getListener(id)?.onAdExposure()
                InterstitialAd.getFlatInterstitialAdInteractionListener(id)?.onAdShowed()
            }

            override fun onAdClicked(): Boolean {
                InterstitialAd.getListener(id)?.onAdClick()
                InterstitialAd.getFlatInterstitialAdInteractionListener(id)?.onAdClicked()
                // Always answers false, whatever the listeners do.
                return false
            }

            override fun onAdClose() {
                InterstitialAd.getListener(id)?.onAdClose()
                InterstitialAd.getFlatInterstitialAdInteractionListener(id)?.onAdDismissed()
            }
        })
        adView = view
        setContentView(view)
        // The listener is set before bindAd, so events raised while binding still reach it.
        view.bindAd(ad)
    }
}

/** The same screen, started while the device is in landscape. */
class InterstitialLanActivity : InterstitialAdActivity()
