/*
 * Turns widget clicks on a full-screen ad into AdCoreAction calls and exposes the ad's event
 * params and model.
 */
package com.torrono.sdk.impl

import android.content.Context
import com.torrono.sdk.controller.AdController
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.common.AdCoreAction
import com.torrono.sdk.util.CoroutineLauncher

/**
 * The controller of a full-screen ad: its clicks go through AdCoreAction (trackers, then the ad's
 * deep link, market or web link).
 */
open class AdControllerImpl(val adModel: FlatAdModel) : AdController {
    private val adType: String get() = adModel.runAdType ?: "interstitial"
    /**
     * Built on the first click with the adType of that moment; later changes to runAdType reach
     * handleClick's argument but not this instance.
     */
    private val coreAction by lazy { AdCoreAction(adType, adModel, "image", null, null, null) }

    /**
     * url is what the clicked widget hands on (its link or click area); it is reported as the
     * click type, and extra, when a number, as the clicked position.
     */
    override fun handleClick(context: Context, url: String, extra: String?) {
        // A non-numeric extra such as "top" is passed as null.
        coreAction.handleClick(context, adType, 0, url, extra?.toIntOrNull())
    }

    override fun getModuleParams(): Map<String, String> = CoroutineLauncher.buildEventParams(adType, adModel)

    override fun getAdInfo(): FlatAdModel = adModel
}
