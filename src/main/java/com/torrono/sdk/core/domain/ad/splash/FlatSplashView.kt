/*
 * Shows one splash ad inside this view group: it picks video, HTML or image material from the
 * controller's ad info and adds a full-size child view made by the factory. showAd dispatches the
 * choice, with HTML rendered through onAdCloseAction and images through onAdClick. A failed HTML
 * setup falls back to the image path. Web load events arrive through ViewListener and video start
 * through VideoListener. These and the image path arm the controller's close countdown, whose end
 * ends the splash. release tears down the player, the web view and the controller state.
 */
package com.torrono.sdk.core.domain.ad.splash

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView
import com.torrono.sdk.core.domain.ui.common.AdWebView
import com.torrono.sdk.core.domain.ui.common.FlatAdVideoView
import com.torrono.sdk.core.video.VideoError
import com.torrono.sdk.material.AdMaterialType
import com.torrono.sdk.splash.SplashFallbackCallback
import com.torrono.sdk.splash.SplashAdController
import com.torrono.sdk.listener.VideoPlaybackListener
import com.torrono.sdk.listener.WebViewListener
import com.torrono.sdk.factory.AdViewType

internal class FlatSplashView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FlatBaseAdView(context, attrs, defStyleAttr) {

    /**
     * Supplies the ad info, material bookkeeping, show tracking and the close countdown. Every use
     * is null-safe, so with no controller showAd takes the OTHER branch and ends the splash at
     * once.
     */
    var adController: SplashAdController? = null

    /**
     * Of its callbacks only onPlayStart acts: it reports the show and arms the countdown.
     */
    val videoListener = VideoListener(context)

    /**
     * Passed to the web view and the choice view, and its skip_after sets the countdown, read as 0
     * when null. When it is null, the video branch adds no view.
     */
    var adModel: FlatAdModel? = null

    /**
     * Set only on the HTML path and cleared in release.
     */
    private var webView: AdWebView? = null

    /**
     * Ends the splash. release clears it first, so callbacks that fire during teardown cannot end
     * the splash again.
     */
    var finishCallback: (() -> Unit)? = null

    private val viewListener = ViewListener()

    /**
     * The checks run in order, so an ad with both a video URL and an image URL shows as video. For
     * example, an empty videoUrl with a non-empty htmlString gives HTML.
     */
    fun showAd(fragmentManager: FragmentManager) {
        closeType = "finish_click"
        when (adController?.run {
            when {
                getAdInfo().videoUrl.isNotEmpty() -> {
                    AdMaterialType.VIDEO
                }

                getAdInfo().htmlString.isNotEmpty() -> {
                    AdMaterialType.HTML
                }

                getAdInfo().imageUrl.isNotEmpty() -> {
                    AdMaterialType.IMAGE
                }

                else -> {
                    AdMaterialType.OTHER
                }
            }
        } ?: AdMaterialType.OTHER) {
            AdMaterialType.VIDEO -> {
                adController?.setMaterialType("video")
                // video ad
                currentMaterialType = "video"
                adController?.prepareShow()
                adModel?.let {
                    videoView = factory?.createView(AdViewType.VIDEO) as FlatAdVideoView
                    bindTouchListener(videoView, adController?.getModuleParams())
                    addView(
                        videoView,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                    )
                    showChoiceView(
                        it,
                        adController?.getModuleParams() ?: hashMapOf(),
                        SplashFallbackCallback(this@FlatSplashView),
                        true,
                        fragmentManager = fragmentManager,
                    )
                }
            }

            AdMaterialType.HTML -> {
                adController?.setMaterialType("html")
                // onAdCloseAction serves here as the HTML renderer, and it ignores isEndAction.
                onAdCloseAction(false, fragmentManager)
            }

            AdMaterialType.IMAGE -> {
                adController?.setMaterialType("image")
                // onAdClick likewise serves as the image renderer.
                onAdClick(fragmentManager = fragmentManager)
            }

            else -> {
                // Missing material, or a missing controller, ends the splash immediately.
                finishCallback?.invoke()
            }
        }
    }

    /**
     * Builds the web view, loads it and adds it with the choice view. Show reporting and the
     * countdown wait until ViewListener sees the page finish. Any exception clears all children
     * and falls back to the image path.
     */
    override fun onAdCloseAction(isEndAction: Boolean, fragmentManager: FragmentManager) {
        currentMaterialType = "html"
        try {
            webView = (factory?.createView(AdViewType.HTML) as AdWebView?)
            webView?.setupWebView("splash", adModel?.let { FlatAdModel.toAdContent(it) }, viewListener)
            adController?.run {
                val h5Link = getAdInfo().h5_link
                // A non-empty h5_link takes priority over htmlString.
                if (h5Link != null && h5Link.isNotEmpty()) {
                    webView?.apply {
                        loadUrl(this@run.getAdInfo().h5_link ?: "")
                    }
                } else {
                    val content = getAdInfo().htmlString
                    webView?.apply {
                        loadDataWithBaseURL(
                            "blarg://ignored",
                            this@run.buildHtml(context, content),
                            "text/html", "utf-8", null
                        )
                    }
                }
            }
            bindTouchListener(webView, adController?.getModuleParams())
            addView(
                webView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            showChoiceView(
                adModel,
                adController?.getModuleParams() ?: hashMapOf(),
                {
                    finishCallback?.invoke()
                },
                true,
                fragmentManager = fragmentManager
            )
        } catch (e: Exception) {
            FLog.error(e, adController?.getModuleParams())
            // Drops any half-added web view so the image view is not stacked on top of it.
            removeAllViews()
            onAdClick(fragmentManager = fragmentManager)
        }
    }

    /**
     * Returns false when no controller is set.
     */
    fun canSkip(): Boolean {
        return adController?.skippable ?: false
    }

    /**
     * Reports the image show with the cached image URL when there is one, else the remote URL, and
     * records the show time on the monotonic clock. It then adds the image view and arms the
     * countdown.
     */
    override fun onAdClick(isEndAction: Boolean, fragmentManager: FragmentManager) {
        currentMaterialType = "image"

        adController?.let {
            it.prepareShow()
            it.onImageShow(it.cachedImageUrl() ?: it.getAdInfo().imageUrl)
            it.recordShowTime(
                SystemClock.elapsedRealtime(),
                it.cachedImageUrl() ?: it.getAdInfo().imageUrl
            )
        }

        imageLayout = factory?.createView(AdViewType.IMAGE)
        bindTouchListener(imageLayout, adController?.getModuleParams())
        addView(imageLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        showChoiceView(
            adModel,
            adController?.getModuleParams() ?: hashMapOf(),
            {
                finishCallback?.invoke()
            },
            true,
            fragmentManager = fragmentManager
        )

        adController?.let {
            // When skip_after is null, the countdown gets 0; when it ends, finishCallback runs.
            it.setCountDownClose(adModel?.skip_after ?: 0, closeView, {
                finishCallback?.invoke()
            })
        }
    }

    /**
     * finishCallback is cleared before anything else, so countdown or load callbacks that race the
     * teardown end nothing. Errors are only logged.
     */
    override fun release() {
        try {
            finishCallback = null
            videoView?.releasePlayer()
            webView?.run {
                clearHistory()
                clearCache(true)
                // A blank page is loaded before the view is detached and destroyed, so the old
                // page content stops.
                loadUrl("about:blank")
                (parent as ViewGroup?)?.removeView(this)
                destroy()
            }
            webView = null
            super.release()
            // stop the countdown and drop the controller's listeners
            adController?.run {
                callback = null
                handler.removeCallbacks(countDownTask)
                // The listener is told of the close before it is cleared.
                adListener?.onAdClose()
                adListener = null
                isDestroyed = true
                splashAction?.destroyAction()
            }
            adController = null
        } catch (e: Exception) {
            // adController may already be null here, so the log can lack module params.
            FLog.error(e, adController?.getModuleParams())
        }
    }

    /**
     * Turns web view load events into close-button visibility, show reporting and the countdown.
     */
    inner class ViewListener : WebViewListener {
        override fun onLoadStart() {
        }

        // A finished page is ready and shown at once.
        override fun onLoadFinish() {
            // These three calls resolve to ViewListener's own members. The onAdClick here is not
            // the outer image renderer.
            onPageFinished(webView?.url.orEmpty())
            onAdReady()
            onAdClick()
        }

        override fun onLoadFail(msg: String) = FLog.webView(msg)

        fun onPageFinished(url: String) {
            try {
                // The close view is shown as soon as the page finishes, before the countdown runs.
                closeView?.isVisible = true
                adController?.onPageLoaded(url)
            } catch (e: Throwable) {
                FLog.errorLog(e)
            }
        }

        fun onAdReady() {
            try {
                // When the countdown ends, it shows the close view and then ends the splash.
                adController?.setCountDownClose(adModel?.skip_after ?: 0, closeView, {
                    closeView?.isVisible = true
                    finishCallback?.invoke()
                })
                adController?.onWebReady()
            } catch (e: Throwable) {
                FLog.errorLog(e)
            }
        }

        fun onAdClick() {
            try {
                adController?.onAdShown()
                // The controller gets the live web view only after the show is reported.
                adController?.attachWebView(webView)
            } catch (e: Throwable) {
                FLog.errorLog(e)
            }
        }
    }

    // player state callback
    inner class VideoListener(private val context: Context) : VideoPlaybackListener {
        override fun onVideoResume() {

        }

        override fun onVideoPause() {
        }

        override fun onMuteChanged(mute: Boolean) {
        }

        override fun prepare() {

        }

        override fun onPlaybackError(
            error: VideoError.PlaybackException,
        ) {

        }

        override fun onVideoStop() {
        }

        override fun release() {
        }

        override fun onVideoEnd() {
        }

        override fun onPlayStart(duration: Long) {
            // Video is counted as shown only once playback actually starts, not when showAd adds
            // the view.
            adController?.let { controller ->
                controller.onAdShown()
                // video play success record
                controller.splashAction?.run {
                    setPlayer(true)
                    doAdEventLoad()
                }
                // The duration is stored before the countdown is armed.
                controller.videoDuration = duration
                // The context is cast to Activity, so here the countdown's end finishes the
                // hosting Activity instead of invoking finishCallback.
                controller.setCountDownClose(adModel?.skip_after ?: 0, closeView, {
                    (context as Activity).finish()
                })
            }
        }
    }

}
