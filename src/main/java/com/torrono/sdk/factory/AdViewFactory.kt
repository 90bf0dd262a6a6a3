/*
 * Turns an AdViewType into a view for one ad model, wiring the video view to the controller's
 * listener and the image's click to controller.handleClick with the ad link. Callers must handle
 * null, which MULTI returns.
 */
package com.torrono.sdk.factory

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.torrono.sdk.R
import com.torrono.sdk.controller.AdController
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ui.common.AdWebView
import com.torrono.sdk.core.domain.ui.common.FlatAdVideoView
import com.torrono.sdk.core.video.VideoPlayer
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.listener.AdEventCallback
import com.torrono.sdk.resource.VideoDownloadChecker

/**
 * Builds the material views of one ad for a placement ("splash", "interstitial"). Cached files
 * are used before the remote urls. A tap on the image goes to the controller.
 */
class AdViewFactory(
    val placement: String,
    private val context: Context,
    private val adModel: FlatAdModel,
    private val controller: AdController?,
    private val reloadCallback: (() -> Unit)?,
    private val eventCallback: AdEventCallback?
) {

    @SuppressLint("InflateParams")
    fun createView(type: AdViewType): View? = when (type) {
        AdViewType.VIDEO -> FlatAdVideoView(context).apply {
            listener = controller?.videoListener
            val w = adModel.getVideoWidth()
            val h = adModel.videoHeight
            // Picks the player container from the video's size: 1920x1080 is LANDSCAPE, 500x500
            // SQUARE, and 1080x1920 or an unknown 0x0 PORTRAIT.
            val container = when {
                w > h -> VideoPlayer.LANDSCAPE
                w == h && w > 0 -> VideoPlayer.SQUARE
                else -> VideoPlayer.PORTRAIT
            }
            // The local path from VideoDownloadChecker wins when it is non-null; otherwise the
            // remote url is used.
            setVideo(VideoDownloadChecker(adModel.videoUrl).getLocalPath() ?: adModel.videoUrl, container)
        }

        // Returned empty; nothing is loaded into it here.
        AdViewType.HTML -> AdWebView(context)

        AdViewType.IMAGE -> LayoutInflater.from(context).inflate(R.layout.flat_layout_image, null).apply {
            val image = findViewById<ImageView>(R.id.flat_iv_main_image)
            ImageLoader.loadUrl(context, adModel.imageUrl, image)
            // A missing link is passed as "" and extra as null.
            setOnClickListener { controller?.handleClick(it.context, adModel.link.orEmpty(), null) }
        }

        // The multi-ad views are not in the build.
        AdViewType.MULTI -> null
    }
}
