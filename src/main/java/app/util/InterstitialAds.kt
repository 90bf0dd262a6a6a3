package app.util

import app.analytics.Analytics

/** Asks for an interstitial ad at placement; the ad mediation joins it (issue of the app's ad placements). */
fun prepareInterstitialAd(placement: String) {
    Analytics.track("interstitial_prepare", placement)
}
