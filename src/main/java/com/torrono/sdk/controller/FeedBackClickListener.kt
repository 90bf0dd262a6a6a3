/*
 * Connects the small feedback widget's show, close and click to event tracking and the ad's
 * controller.
 */
package com.torrono.sdk.controller

import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView
import com.torrono.sdk.core.domain.ui.widget.view.SmallFeedBackWidgetView

/**
 * The small feedback widget: its show and close are reported like the feedback pop's, a click
 * goes to the ad as the pop's button does.
 */
class FeedBackClickListener(
    private val adView: FlatBaseAdView,
    private val controller: AdController,
    private val container: FlatBaseAdView
) : SmallFeedBackWidgetView.ActionListener {
    override fun onShow() {
        // A missing ad reports a null compoId rather than skipping the event.
        EventTrack.trackAdShowComps("2", controller.getAdInfo()?.compoId, controller.getModuleParams())
    }

    override fun onClose() {
        EventTrack.trackAdClickPop("3", controller.getAdInfo()?.compoId, controller.getModuleParams())
        // The container drops its reference to the closed widget.
        container.smallFeedBackWidgetView = null
    }

    override fun onClick() {
        EventTrack.trackTouch("image", controller.getModuleParams())
        // The click uses adView's context; a missing link goes as an empty url with no extra.
        controller.handleClick(adView.context, controller.getAdInfo()?.link ?: "", null)
    }
}
