/*
 * Called once per click with the ad model and two callbacks. The click event and the tracker
 * report are started on the caller's thread before any opening is tried. The opening attempts run
 * in CoroutineLauncher's scope on the main dispatcher, with the context fetched once at click
 * time.
 */
package com.torrono.sdk.action

import android.content.Context
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.common.AdActionImpl
import com.torrono.sdk.util.AdUtils
import com.torrono.sdk.util.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What a click on an ad does: its click event ([trackClick]) and click trackers go out, then the ad
 * opens in the first place that takes it: its deep link's app, the store for a market link, else
 * the internal browser on the ad's link.
 */
internal class ClickHandler(private val adAction: AdActionImpl) {

    fun handleAdClick(adType: String, adModel: FlatAdModel, mtType: Int, isHashMap: Boolean, trackClick: () -> Unit, getContext: () -> Context) {
        trackClick()
        val params = CoroutineLauncher.buildTrackParams(adType, adModel)
        // A null unitid is sent as an empty string.
        adAction.runReportClickTrackers(adModel.unitid.orEmpty(), adModel.getClickTrackers(), params, adModel.app_bundle)
        val context = getContext()
        CoroutineLauncher.scope().launch(Dispatchers.Main) {
            val deepLink = adModel.getAdDeepLink()
            // An empty deep link skips this attempt, and a failed launch falls through to the ad
            // link.
            if (deepLink.isNotEmpty() && adAction.openAppByDeepLink(context, deepLink).isSuccess) return@launch
            val link = adModel.getAdLink()
            if (AdUtils.isMarketUrl(link) && adAction.openGP(context, link).isSuccess) return@launch
            // This step is also reached when a market link could not be opened in the store.
            adAction.openInternalWeb(context, link, "", adModel.app_bundle.orEmpty(), null, adModel, params)
        }
    }
}
