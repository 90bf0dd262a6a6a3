/*
 * Countdown that reposts itself once a second on the view's delay handler and shows the lucky
 * widget when it reaches zero.
 */
package com.torrono.sdk.controller

import androidx.fragment.app.FragmentManager
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView

/**
 * Waits the pop-general's show_after_sec, a second a run on the view's delay handler, then shows
 * the lucky widget. After release() the handler is gone, so nothing more is posted.
 */
class DelayedShowTask(
    private val adView: FlatBaseAdView,
    private val adInfo: FlatAdModel,
    private val controller: AdController?,
    private val fragmentManager: FragmentManager
) : Runnable {
    /**
     * Example: showAfterSec 3 drops to 2, then 1, with a repost each time, and the third run shows
     * the widget; a missing or 0 value shows it on the first run.
     */
    private var secondsLeft = adInfo.popGeneral?.showAfterSec ?: 0

    override fun run() {
        secondsLeft--
        if (secondsLeft > 0) {
            adView.delayHandler?.postDelayed(this, 1000L)
        } else if (adView.delayHandler != null) {
            adView.showLuckyWidget(adInfo, controller, fragmentManager)
        }
    }
}
