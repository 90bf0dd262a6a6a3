/*
 * What an ad view needs from its ad's controller: the ad, parameters for its tracked events, click
 * handling and an optional video listener.
 */
package com.torrono.sdk.controller

import android.content.Context
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.listener.VideoPlaybackListener

/**
 * What an ad view asks of the controller of its ad: the ad, its event params and its clicks.
 */
interface AdController {
    /**
     * A click on the ad or one of its widgets; url is the link the widget carries (or its area).
     */
    fun handleClick(context: Context, url: String, extra: String?)

    /**
     * Callers such as the click listeners pass this straight to EventTrack, null or not.
     */
    fun getModuleParams(): Map<String, String>?

    fun getAdInfo(): FlatAdModel?

    /**
     * Hears the video of the ad play; null when nobody listens.
     */
    val videoListener: VideoPlaybackListener?
        get() = null
}
