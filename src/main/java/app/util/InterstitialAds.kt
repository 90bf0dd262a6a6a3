/*
 * Tracks a prepare event and then loads an interstitial for the placement. The ad shows as soon as
 * it has loaded. A failed load does nothing. Every call creates a new interstitial and sends a new
 * load request.
 */
package app.util

import app.analytics.Analytics
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.ad.FlatInterstitialAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

/**
 * Asks the ad mediation for the interstitial of placement (the SDK unit of the same name, through the app's
 * FlatInterstitialAd adapter) and shows it once it has loaded.
 */
fun prepareInterstitialAd(placement: String) {
    Analytics.track("interstitial_prepare", placement)
    // The application context is used, so the ad is not tied to any one screen.
    val interstitial = MoPubInterstitial(MyApp.context)
    interstitial.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
            // Shown immediately on load, with no further check by the caller.
            interstitial.show()
        }

        override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}

        override fun onInterstitialShown(interstitial: MoPubInterstitial) {}

        override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
    })
    // The app's FlatInterstitialAd class name selects the adapter, and the placement is passed to
    // it as "unit_id".
    interstitial.loadAd(FlatInterstitialAd::class.java.name, mapOf("unit_id" to placement))
}
