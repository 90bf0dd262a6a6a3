/*
 * Turns PK widget callbacks into ad-view actions and tracked events. Both a close and an unused
 * widget drop the view's pkInfoView reference.
 */
package com.torrono.sdk.controller

import androidx.fragment.app.FragmentManager
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView
import com.torrono.sdk.core.domain.ui.widget.view.PKInfoView

/**
 * The PK widget's events on the ad view. showPlayMode(true) reports a started PK, false a closed
 * one; a tap on a shown result (onResultChange(false)) goes to the ad through jump; a common_pop
 * feedback (onToastShow(false)) opens the feedback pop.
 */
class PkClickListener(
    private val adView: FlatBaseAdView,
    private val jump: (String) -> Unit,
    private val adInfo: FlatAdModel,
    private val controller: AdController?,
    private val fragmentManager: FragmentManager,
    private val showPlayMode: (Boolean) -> Unit
) : PKInfoView.PKInfoListener {
    override fun onClose(byUser: Boolean) {
        // Only a close by the user reports play mode off; any close clears the reference.
        if (byUser) showPlayMode(false)
        adView.pkInfoView = null
    }

    override fun onAllShowStart() {
        // adInfo is always present here, so compoId is sent even without a controller; the params
        // are then null.
        EventTrack.trackAdShowComps("3", adInfo.compoId, controller?.getModuleParams())
    }

    /**
     * Finish, win, option, idle and reset need no action here.
     */
    override fun onFinish() {}

    override fun onUnused() {
        adView.pkInfoView = null
    }

    override fun onPkStart() {
        showPlayMode(true)
    }

    override fun onWinResult() {}

    override fun onOptionSelected() {}

    override fun onResultChange(isUnused: Boolean) {
        // A missing link jumps with an empty string.
        if (!isUnused) jump(adInfo.link ?: "")
    }

    override fun onIdle() {}

    override fun onReset() {}

    override fun onToastShow(show: Boolean) {
        if (!show) adView.showFeedBackWidget(adInfo, controller, true, fragmentManager)
    }
}
