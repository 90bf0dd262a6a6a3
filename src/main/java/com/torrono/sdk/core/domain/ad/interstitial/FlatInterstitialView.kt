/*
 * Shows a full-screen interstitial ad and manages its lifecycle and closing. bindAd must run
 * first: it stores the ad model and lifecycle owner, builds the controller, the event callback and
 * the view factory, and then calls showByLayoutType. That method picks one renderer (video, multi
 * video, HTML, image, slide show or long image) from the controller's layout type and adds its
 * view as a child. resume and stop are a pair: they restart and halt the posted runnables of the
 * pk, banner, delay, long-image and countdown helpers, and state fields record which phase was
 * paused. handleClose may open a GP info dialog instead of the base close. release tears down
 * every held view, fragment and the controller.
 */
package com.torrono.sdk.core.domain.ad.interstitial

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.action.FlatInterstitialAction
import com.torrono.sdk.controller.AdGpDialogListener
import com.torrono.sdk.controller.MoreAppListener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.AdGPInfo
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.LongImageInfo
import com.torrono.sdk.core.data.model.SlideShowGalleryModel
import com.torrono.sdk.core.domain.ad.base.FlatBaseAdView
import com.torrono.sdk.core.domain.ui.common.AdWebView
import com.torrono.sdk.core.domain.ui.common.FlatAdVideoView
import com.torrono.sdk.core.domain.ui.common.FlatMoreAppView
import com.torrono.sdk.core.domain.ui.widget.view.LongImageWidget
import com.torrono.sdk.pop.FragmentIds
import com.torrono.sdk.pop.GeneralPopFragment
import com.torrono.sdk.factory.AdViewFactory
import com.torrono.sdk.factory.AdViewType
import com.torrono.sdk.impl.AdControllerImpl
import com.torrono.sdk.interstitial.LongImageCallback
import com.torrono.sdk.interstitial.OnAdCallback
import com.torrono.sdk.material.AdMaterialType
import com.torrono.sdk.listener.AdClickListener
import com.torrono.sdk.listener.AdEventCallback
import com.torrono.sdk.listener.InterstitialListener
import com.torrono.sdk.request.AdRequest
import com.torrono.sdk.util.CoroutineLauncher.addChildView
import com.torrono.sdk.util.moduleParams
import com.torrono.sdk.util.startCountdown
import com.torrono.sdk.util.webViewCacheKey
import com.torrono.sdk.report.AdEventReporter
import com.torrono.sdk.webcache.WebViewCache
import java.util.HashMap

/**
 * Per-ad state lives in nullable fields. They stay null until bindAd runs and are set back to null
 * by release, so every use goes through a safe call and does nothing outside that window.
 */
class FlatInterstitialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FlatBaseAdView(context, attrs, defStyleAttr) {
    /**
     * Created in bindAd. It carries stage, impression, countdown and click handling for every
     * render path. When it is null, most branches here silently skip their work.
     */
    var controller: AdControllerImpl? = null
    var adInfo: FlatAdModel? = null
    var moreAppView: FlatMoreAppView? = null
    var webView: AdWebView? = null
    /**
     * Root view returned by the factory for MULTI layouts. videoView is looked up inside it by id.
     */
    var multiLayout: View? = null
    /**
     * Set only by the SLIDE_SHOW branch. release dismisses it only if it is not already dismissed,
     * not being removed and its state is not saved.
     */
    var slideShowFragment: FragmentIds? = null

    var adCallback: AdEventCallback? = null
    /**
     * Holds the callback last passed to startCountdown by scheduleCloseButton. Each call replaces
     * it, and release clears it.
     */
    var skipCloseCallback: (() -> Unit)? = null
    /**
     * Holds the timeout callback built in setTimeOutClose so this view keeps a reference to it.
     * release clears it.
     */
    var timeOutCloseCallback: (() -> Unit)? = null
    /**
     * Passed to the factory so rendered views can re-run click handling with the controller's
     * current stage. It does nothing once the controller is null.
     */
    val reloadCallback: () -> Unit = {
        controller?.let {
            it.handleClick(context, it.stage)
        }
    }

    /**
     * Builds a callback that switches to the finish_click close state, re-runs handleClickAction,
     * refreshes the close icon and shows the close view. The callback is handed to the controller
     * as timeoutCallback, and the controller's timeoutRunnable is posted 10000 ms later. Nothing
     * is posted if the controller or its handler is null.
     */
    private fun setTimeOutClose(fragmentManager: FragmentManager) {
        timeOutCloseCallback = null
        val callback: () -> Unit = {
            closeType = "finish_click"
            this.handleClickAction(adInfo, this.controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
            updateCloseIcon()
            closeView?.visibility = View.VISIBLE
        }
        timeOutCloseCallback = callback
        this.controller?.let {
            it.timeoutCallback = callback
            it.handler?.postDelayed(it.timeoutRunnable, 10000L)
        }
    }

    /**
     * Order matters here. adInfo and lifecycleOwner are stored first because the show paths read
     * them. The controller must exist before adCallback is registered on it and before the factory
     * receives both. Rendering runs last, inside the try.
     */
    fun bindAd(
        adInfo: FlatAdModel,
        lifecycleOwner: LifecycleOwner,
        interstitialListener: InterstitialListener,
        fragmentManager: FragmentManager) {
        this.adInfo = adInfo
        this.lifecycleOwner = lifecycleOwner

        this.controller = AdControllerImpl(
            adInfo,
            FlatInterstitialAction.create(this)
        ).apply {
            listener = interstitialListener
        }
        // The same OnAdCallback instance is stored here, set as the controller's eventCallback and
        // passed to the factory. All three therefore report through one object.
        adCallback = OnAdCallback(this@FlatInterstitialView, adInfo, fragmentManager).also {
            controller?.eventCallback = it
        }
        // Scheduled before any view is built, so the 10 s timeout is posted even when rendering
        // below throws.
        setTimeOutClose(fragmentManager)
        try {
            // Every show method creates its child view through this factory. It gets the
            // application context, not the view's context.
            factory = AdViewFactory(
                "interstitial",
                context.applicationContext,
                adInfo,
                controller,
                reloadCallback,
                adCallback
            )
            showByLayoutType(fragmentManager)
            updateCloseIcon()
        } catch (e: Exception) {
            // On any rendering failure, the view falls back to the finish_click close state and
            // shows the close view at once, so the user still has a way out.
            FLog.error(e, this.controller?.getParams())
            closeType = "finish_click"
            this.handleClickAction(adInfo, this.controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
            closeView?.visibility = View.VISIBLE
        }
    }

    /**
     * Maps the controller's layout type to three things: the material type string sent to the
     * controller, the closeType, and the renderer. Example: VIDEO_IMAGE sends "video", sets
     * closeType to "image_click" and calls showVideo. A null controller yields OTHER, which falls
     * to the else branch.
     */
    fun showByLayoutType(fragmentManager: FragmentManager) {
        currentLayoutType = controller?.adLayoutType ?: AdMaterialType.OTHER
        when (currentLayoutType) {
            AdMaterialType.VIDEO_HTML_IMAGE -> {
                controller?.updateMaterialType("video")
                closeType = "html_click"
                showVideo(fragmentManager)
            }
            AdMaterialType.VIDEO_IMAGE -> {
                controller?.updateMaterialType("video")
                closeType = "image_click"
                showVideo(fragmentManager)
            }
            // HTML_CALLBACK and HTML differ only in the isEndAction flag. onAdCloseAction turns
            // true into closeType "image_click" and false into "finish_click".
            AdMaterialType.HTML_CALLBACK -> {
                controller?.updateMaterialType("html")
                onAdCloseAction(true, fragmentManager)
            }
            AdMaterialType.HTML -> {
                controller?.updateMaterialType("html")
                onAdCloseAction(false, fragmentManager)
            }
            // The plain image path. onAdClick with false schedules the close button after
            // skip_after rather than endpage_skip_after.
            AdMaterialType.IMAGE -> {
                controller?.updateMaterialType("image")
                onAdClick(false, fragmentManager)
            }
            AdMaterialType.MULTI_HTML_IMAGE -> {
                controller?.updateMaterialType("video")
                closeType = "html_click"
                this.showMultiVideo(fragmentManager)
            }
            AdMaterialType.MULTI_IMAGE -> {
                controller?.updateMaterialType("video")
                closeType = "image_click"
                this.showMultiVideo(fragmentManager)
            }
            // The controller is told "image", but currentMaterialType becomes "multi". Because of
            // that, the more-app block in resume, which requires "image", never runs for slide
            // shows.
            AdMaterialType.SLIDE_SHOW -> {
                controller?.updateMaterialType("image")
                currentMaterialType = "multi"
                closeType = "slide_click"
                handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
                // A missing skip_after counts as 0.
                this.scheduleCloseButton(adInfo?.skip_after ?: 0)
                if (currentLayoutType == AdMaterialType.SLIDE_SHOW) {
                    var isSuccess = false
                    if (controller?.adInfo != null) {
                        // Shared by the gallery callbacks
                        var isClicked = false
                        // Built from controller.adInfo, with "" and false as defaults for missing
                        // fields. forceClick here comes from the carousel setting. The fragment's
                        // own forceClick field is assigned separately below from isForceClick.
                        val model = SlideShowGalleryModel(
                            title = controller?.adInfo?.title ?: "",
                            desc = controller?.adInfo?.desc ?: "",
                            appIcon = controller?.adInfo?.app_icon ?: "",
                            imagesList = FlatAdModel.getEntityList(controller?.adInfo),
                            isGPInfoReady = controller?.adInfo?.gpInfo?.isAllDataReady() ?: false,
                            forceClick = DataModule.getConfig().getInterstitial_carousel_enable()
                        )
                        // The model reaches the fragment only through its arguments bundle, so
                        // SlideShowGalleryModel must stay Serializable.
                        val fragmentIds = FragmentIds()
                        val bundle = Bundle().apply {
                            putSerializable("model", model)
                        }
                        fragmentIds.arguments = bundle

                        // The generated id lets the fragment transaction target this container.
                        // Adding it at index 0 places it beneath the children added before it,
                        // such as the close view.
                        val fragmentContainerView = FragmentContainerView(context).also {
                            it.id = View.generateViewId()
                            it.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                        addView(fragmentContainerView, 0)
                        // If the fragment manager is already destroyed, no transaction is made.
                        // The fragment reference, its callbacks and isSuccess are still set.
                        if (!fragmentManager.isDestroyed) {
                            val transaction = fragmentManager.beginTransaction()
                            transaction.add(fragmentContainerView.id, fragmentIds, FragmentIds.TAG)
                            // Because the transaction is on the back stack, a back press pops the
                            // gallery fragment.
                            transaction.addToBackStack(null)
                            transaction.commit()
                        }
                        slideShowFragment = fragmentIds
                        controller?.onSlideShowAdded()
                        slideShowFragment?.let { fragment ->
                            fragment.forceClick = DataModule.getConfig().isForceClick()
                            // An explicit close dismisses the gallery before running the normal
                            // close flow.
                            fragment.onCloseClick = {
                                fragment.dismiss()
                                handleClose(adInfo, fragmentManager, { controller?.onAdClose() }, moduleParams(adInfo))
                            }
                            // The image, title and icon clicks all use the controller's current
                            // stage. The install click below passes -1 instead.
                            fragment.onImageClick = {
                                isClicked = true
                                controller?.let { it.handleClick(context, it.stage) }
                            }
                            fragment.onTitleClick = {
                                isClicked = true
                                controller?.let { it.handleClick(context, it.stage) }
                            }
                            fragment.onIconClick = {
                                isClicked = true
                                controller?.let { it.handleClick(context, it.stage) }
                            }
                            fragment.onInstallClick = {
                                isClicked = true
                                controller?.handleClick(context, -1)
                            }
                            // A page change counts as an impression only while no click has
                            // happened yet.
                            fragment.onPageChanged = {
                                if (!isClicked) {
                                    controller?.isImpressed?.set(true)
                                }
                            }
                            // Dismissal triggers handleClose only if no click happened. After a
                            // click, dismissing the gallery does not close the ad from here.
                            fragment.onDismiss = {
                                if (!isClicked) {
                                    handleClose(adInfo, fragmentManager, { controller?.onAdClose() }, moduleParams(adInfo))
                                }
                            }
                        }
                        isSuccess = true
                    }
                    // isSuccess is false only when controller.adInfo is null, and then the ad
                    // closes immediately.
                    if (!isSuccess) {
                        handleClose(adInfo, fragmentManager, { controller?.onAdClose() }, moduleParams(adInfo))
                    } else {
                        // The stage advances, the impression is marked and lifecycle observation
                        // starts only once the gallery is set up.
                        controller?.let {
                            it.stage++
                            it.isImpressed.set(true)
                            it.observeLifecycle(lifecycleOwner)
                        }
                        // Lets later close handling dismiss the gallery fragment.
                        multiAdClose = { slideShowFragment?.dismiss() }
                    }
                }
            }
            AdMaterialType.LONG_IMG -> {
                controller?.updateMaterialType("image")
                currentMaterialType = "long_image"
                closeType = "long_img_click"
                // Unlike SLIDE_SHOW, the stage advances here before handleClickAction runs, not
                // after the widget is built.
                controller?.let { it.stage++ }
                handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
                this.scheduleCloseButton(adInfo?.skip_after ?: 0)
                if (currentLayoutType == AdMaterialType.LONG_IMG) {
                    var isSuccess = false
                    if (controller?.adInfo != null) {
                        val image = controller?.adInfo?.image
                        // Needs a non-empty image list. Only the first image's url, height and
                        // width are used, with "" and 0 when a value is missing.
                        if (!(image == null || image.isEmpty())) {
                            // Any exception while building the widget is logged. isSuccess then
                            // stays false, which closes the ad below.
                            runCatching {
                                val longImageInfo = LongImageInfo().also {
                                    it.setImageUrl(controller?.adInfo?.image?.get(0)?.url ?: "")
                                    it.setImageHeight(controller?.adInfo?.image?.get(0)?.h ?: 0)
                                    it.setImageWidth(controller?.adInfo?.image?.get(0)?.w ?: 0)
                                }
                                longImageWidget = LongImageWidget(context)
                                longImageWidget?.setForceClickEnable(DataModule.getConfig().isForceClick())
                                longImageWidget?.setData(longImageInfo, LongImageCallback(this@FlatInterstitialView, fragmentManager))
                                // Inserted at index 0 and filling the parent, so it sits beneath
                                // the earlier children.
                                addChildView(
                                    this@FlatInterstitialView,
                                    longImageWidget,
                                    0,
                                    FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                )
                                isSuccess = true
                            }.onFailure {
                                FLog.errorLog(it)
                            }
                        }
                    }
                    if (!isSuccess) {
                        handleClose(adInfo, fragmentManager, { controller?.onAdClose() }, moduleParams(adInfo))
                    }
                }
            }
            else -> {
                // Layout types without a renderer close the ad without adding any view.
                controller?.onAdClose()
            }
        }
    }

    /**
     * When the ad's GP info is fully ready, the close button shows the "next" icon and loses its
     * background, since closing then leads to the GP dialog. Otherwise, or when the controller is
     * null, the plain close icon is shown.
     */
    fun updateCloseIcon() {
        this.controller?.let {
            if (it.requireAdInfo().gpInfo?.isAllDataReady() == true) {
                closeImageView?.setImageResource(R.mipmap.flat_ic_next)
                closeView?.background = null
                return
            }
        }
        closeImageView?.setImageResource(R.mipmap.flat_ic_close)
    }

    /**
     * Mirrors stop and restarts whatever stop halted. Each helper is checked for its running flag
     * first, so calling resume twice does not post a runnable twice.
     */
    fun resume(fragmentManager: FragmentManager) {
        isResumed.set(true)
        // pendingShow is cleared before the replay, so a deferred action runs at most once, and
        // never after the ad is closed.
        if (pendingShow.get() && !isClosed) {
            pendingShow.set(false)
            pendingAdInfo?.let {
                handlePendingAction(it, pendingParams, fragmentManager = fragmentManager)
            }
        }
        pkInfoView?.let { pk ->
            FLog.pk("resume")
            pk.isResumed.set(true)
            // A pk view flagged for restart, and not released, is refreshed once and its listener
            // is told the state changed.
            if (pk.needRestart.get() && !pk.isReleased) {
                pk.needRestart.set(false)
                pk.refresh()
                pk.listener?.onStateChanged(false)
            }
            // stop records which phase was running. Example: stopping during stateDurationRunning
            // leaves stateDurationPaused, and here it turns back into stateDurationRunning and
            // showDurationRunnable is posted once.
            val state = pk.state
            if (state == pk.stateAllShowPaused) {
                pk.state = pk.stateAllShowRunning
                if (!pk.allShowTimeRunning.get() && !pk.isReleased) {
                    pk.allShowTimeRunnable?.let {
                        FLog.pk("resume start: allShowTime ${pk.allShowTime}")
                        pk.uiHandler?.post(it)
                        pk.allShowTimeRunning.set(true)
                    }
                }
            } else if (state == pk.stateDurationPaused) {
                pk.state = pk.stateDurationRunning
                // showDurationDone keeps a finished duration phase from being restarted.
                if (!pk.showDurationRunning.get() && !pk.showDurationDone && !pk.isReleased) {
                    pk.showDurationRunnable?.let {
                        FLog.pk("resume start: showDuration ${pk.showDuration}")
                        pk.uiHandler?.post(it)
                        pk.showDurationRunning.set(true)
                    }
                }
            }
            // The pk countdown runnable is reposted 1000 ms after each resume and has no running
            // flag of its own. stop removes it.
            pk.countdownTimer?.let { timer ->
                timer.runnable?.let {
                    timer.handler?.postDelayed(it, 1000L)
                }
            }
        }
        // Same paused-to-running pattern as the pk view, for the banner's two phases.
        bannerWidgetView?.let { banner ->
            FLog.line("banner widget resume")
            val state = banner.state
            if (state == banner.stateBannerPaused) {
                banner.state = banner.stateBannerRunning
                if (!banner.bannerRunning.get() && !banner.isReleased) {
                    banner.bannerRunnable?.let {
                        banner.uiHandler?.post(it)
                        banner.bannerRunning.set(true)
                    }
                }
            } else if (state == banner.stateTimerPaused) {
                banner.state = banner.stateTimerRunning
                if (!banner.timerRunning.get() && !banner.isReleased) {
                    banner.timerRunnable?.let {
                        banner.uiHandler?.post(it)
                        banner.timerRunning.set(true)
                    }
                }
            }
        }
        // delayScheduled prevents a double post. stop resets it so the next resume can post again.
        if (!delayScheduled) {
            delayRunnable?.let {
                delayHandler?.post(it)
                delayScheduled = true
            }
        }
        // image
        longImageWidget?.let { widget ->
            if (!widget.isReleased) {
                widget.fingerView?.let { finger ->
                    if (!finger.isFinished.get()) {
                        finger.animRunnable?.let {
                            finger.animHandler?.post(it)
                        }
                    }
                }
                widget.scrollLayout?.isPaused = false
            }
        }
        this.controller?.let {
            // The countdown restarts only if it is not running and time remains. Setting
            // isCountingDown stops a second resume from posting it twice. remainingTime is not
            // changed here.
            if (!it.isCountingDown && it.remainingTime > 0) {
                it.handler?.post(it.countdownRunnable)
                it.isCountingDown = true
            }
        }
        videoView?.resume()
        factory?.materialAd?.multiAdView?.resume()

        // More app
        this.controller?.let {
            // Runs at most once per controller, because moreAppShown is set at the end, and only
            // for the image material. The more-app view becomes visible only when the request's
            // callback delivers a list.
            if (it.moreAppEnabled && !it.moreAppShown && currentMaterialType == "image") {
                val callback: (List<FlatAdModel>) -> Unit = { list ->
                    moreAppView?.setData(list)
                    moreAppView?.visibility = View.VISIBLE
                }
                // moreAppRequested guards against sending a second request.
                if (!it.moreAppRequested) {
                    it.moreAppRequested = true
                    val params = HashMap<String, String>()
                    // A null app category is sent as an empty refer_cate.
                    if (it.requireAdInfo().app_category == null) {
                        params["refer_cate"] = ""
                    } else {
                        params["refer_cate"] = it.requireAdInfo().app_category ?: ""
                    }
                    params["unitid"] = it.requireAdInfo().more_app_tagid ?: ""
                    val unitId = it.requireAdInfo().more_app_tagid
                    val requestListener = MoreAppListener(callback)
                    // With an empty or null more_app_tagid, no request is sent. moreAppShown is
                    // still set below, so this controller never retries.
                    if (!unitId.isNullOrEmpty()) {
                        val builder = AdRequest.Builder(unitId, "more_app")
                        builder.listener = requestListener
                        builder.params = params
                        AdRequest(builder).load()
                    }
                }
                it.moreAppShown = true
            }
        }
    }

    /**
     * Halts the runnables that resume restarts. The pk and banner state fields record which phase
     * was running, and the running flags are cleared so resume will post again.
     */
    fun stop() {
        pkInfoView?.let { pk ->
            FLog.pk("stop")
            val state = pk.state
            if (state == pk.stateAllShowRunning) {
                pk.state = pk.stateAllShowPaused
            } else if (state == pk.stateDurationRunning) {
                pk.state = pk.stateDurationPaused
            }
            // The flag is cleared together with removing the callback, which makes resume's "not
            // running" check true again.
            if (pk.allShowTimeRunning.get()) {
                pk.allShowTimeRunning.set(false)
                pk.allShowTimeRunnable?.let {
                    FLog.pk("stop allShowTime ${pk.allShowTime}")
                    pk.uiHandler?.removeCallbacks(it)
                }
            }
            if (pk.showDurationRunning.get()) {
                pk.showDurationRunning.set(false)
                pk.showDurationRunnable?.let {
                    FLog.pk("stop showDuration ${pk.showDuration}")
                    pk.uiHandler?.removeCallbacks(it)
                }
            }
            pk.countdownTimer?.let { timer ->
                timer.runnable?.let {
                    timer.handler?.removeCallbacks(it)
                }
            }
        }
        bannerWidgetView?.let { banner ->
            FLog.line("banner widget stop")
            val state = banner.state
            if (state == banner.stateBannerRunning) {
                banner.state = banner.stateBannerPaused
            } else if (state == banner.stateTimerRunning) {
                banner.state = banner.stateTimerPaused
            }
            // Both banner runnables are removed whatever the current state. The state change above
            // is what tells resume which one to restart.
            banner.bannerRunnable?.let {
                banner.uiHandler?.removeCallbacks(it)
                banner.bannerRunning.set(false)
            }
            banner.timerRunnable?.let {
                banner.uiHandler?.removeCallbacks(it)
                banner.timerRunning.set(false)
            }
        }
        delayRunnable?.let {
            delayHandler?.removeCallbacks(it)
            delayScheduled = false
        }
        // image
        longImageWidget?.let { widget ->
            widget.fingerView?.let { finger ->
                finger.animRunnable?.let {
                    finger.animHandler?.removeCallbacks(it)
                }
            }
            widget.scrollLayout?.isPaused = true
        }
        // Only the posting stops. isCountingDown becomes false so resume reposts
        // countdownRunnable, and remainingTime is left as is.
        this.controller?.let {
            it.isCountingDown = false
            it.handler?.removeCallbacks(it.countdownRunnable)
        }
        videoView?.pause()
        factory?.materialAd?.multiAdView?.pause()
    }

    /**
     * Renders the MULTI layout. It advances the stage, starts lifecycle observation and finds the
     * video view inside the layout. It sets multiAdClose to destroy the multi view and set the
     * play state to -1, and attaches the banner widget before the layout is added.
     */
    @SuppressLint("InflateParams")
    fun showMultiVideo(fragmentManager: FragmentManager) {
        currentMaterialType = "video"
        controller?.let {
            it.stage++
            it.observeLifecycle(lifecycleOwner)
        }
        multiLayout = factory?.createView(AdViewType.MULTI)
        videoView = multiLayout?.findViewById<FlatAdVideoView>(R.id.flat_multi_video)
        multiAdClose = {
            factory?.materialAd?.multiAdView?.destroy()
            controller?.playState?.setValue(-1)
        }
        addBannerWidget(multiLayout, controller?.getParams())
        addView(multiLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
    }

    /**
     * Unlike showMultiVideo, this path advances the stage without starting lifecycle observation.
     * The non-null cast throws when the factory returns null, and a throw here reaches bindAd's
     * catch.
     */
    fun showVideo(fragmentManager: FragmentManager) {
        currentMaterialType = "video"
        controller?.let { it.stage++ }
        if (adInfo != null) {
            videoView = factory?.createView(AdViewType.VIDEO) as FlatAdVideoView
            addBannerWidget(videoView, controller?.getParams())
            addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
        }
    }

    /**
     * Switches to the image layout. It clears any recorded HTML click URL, removes all children,
     * destroys the previous material and drops the webView reference without calling
     * destroyWebView. The close button is then scheduled from endpage_skip_after when isEndAction
     * is true and from skip_after otherwise. Example: true with endpage_skip_after 3 gives 3.
     */
    @SuppressLint("InflateParams")
    override fun onAdClick(
        isEndAction: Boolean,
        fragmentManager: FragmentManager
    ) {
        currentMaterialType = "image"
        val currentController = controller
        currentController?.let { it.stage++ }
        currentController?.adInfo?.htmlClickUrl = ""
        removeAllViews()
        factory?.materialAd?.destroy()
        webView = null
        imageLayout = factory?.createView(AdViewType.IMAGE)
        addBannerWidget(imageLayout, controller?.getParams())
        // The more-app view reads the current orientation once, here. It inflates its own row
        // layout into itself, but stays unfilled until resume delivers data.
        moreAppView = imageLayout?.findViewById<FlatMoreAppView>(R.id.flat_more_app)?.apply {
            val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            adType = "interstitial"
            isLandscape = landscape
            LayoutInflater.from(context).inflate(R.layout.flat_layout_more_app, this)
            recyclerView = findViewById<RecyclerView>(R.id.flat_rv)
            // Consumes clicks on the more-app area
            setOnClickListener { }
        }
        addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
        // Set after handleClickAction, so the image layout always closes as finish_click.
        closeType = "finish_click"
        this.scheduleCloseButton(if (isEndAction) adInfo?.endpage_skip_after ?: 0 else adInfo?.skip_after ?: 0)
    }

    /**
     * Replaces any earlier skip callback. The close view becomes visible when the controller's
     * countdown finishes. Without a controller, nothing is scheduled and the close view keeps its
     * current visibility.
     */
    fun scheduleCloseButton(timeout: Int) {
        skipCloseCallback = null
        val callback: () -> Unit = {
            closeView?.visibility = View.VISIBLE
        }
        skipCloseCallback = callback
        controller?.startCountdown(timeout, onFinish = callback)
    }

    /**
     * Errors inside the try are logged, and super.release runs after it either way.
     */
    override fun release() {
        try {
            factory = null
            moreAppView = null

            adCallback = null
            timeOutCloseCallback = null
            skipCloseCallback = null

            multiLayout = null
            videoView?.release()
            bannerWidgetView?.release()
            bannerWidgetView = null
            longImageWidget?.release()
            longImageWidget = null
            pkInfoView?.release()
            pkInfoView = null

            // Must run before controller and adInfo are nulled, because it reads cacheWebView and
            // h5_link.
            destroyWebView()
            // The gallery is dismissed only while it is still live and its state is not saved.
            if (slideShowFragment?.isDismissed == false && slideShowFragment?.isRemoving == false) {
                if (slideShowFragment?.isStateSaved == false) {
                    slideShowFragment?.dismiss()
                }
            }
            slideShowFragment = null
            this.controller?.destroy()
            this.controller = null
            this.adInfo = null
        } catch (e: Exception) {
            FLog.error(e, this.controller?.getParams())
        }
        super.release()
    }

    /**
     * First it releases the widgets, dismisses any open pop or feedback fragment and cancels the
     * delay runnable. Next, an intercepted load URL ends the method after reporting. Then, for
     * image-style close types with ready GP info, a GP dialog replaces the base close. Every other
     * case ends in super.handleClose.
     */
    override fun handleClose(
        adInfo: FlatAdModel?,
        fragmentManager: FragmentManager,
        closeCallback: (() -> Unit)?,
        params: Map<String, String>?
    ) {
        pkInfoView?.release()
        bannerWidgetView?.release()
        longImageWidget?.release()

        popFragment?.takeIf { !it.isDismissed }?.let { fragment ->
            fragment.dismiss()
            popFragment?.listener = null
            popFragment = null
        }
        feedBackFragment?.takeIf { !it.isDismissed }?.let { fragment ->
            fragment.dismiss()
            feedBackFragment?.listener = null
            feedBackFragment = null
        }
        delayRunnable?.let {
            delayHandler?.removeCallbacks(it)
        }
        delayRunnable = null

        // When the reporter intercepts the ad's load URL, the method reports and returns. Neither
        // super.handleClose nor closeCallback runs here.
        val intercepted = AdEventReporter.shouldIntercept(controller?.adInfo?.webViewLoadUrl ?: "")
        if (intercepted) {
            AdEventReporter.report(intercepted, webView?.url ?: "")
            return
        }

        // GP
        controller?.adInfo?.gpInfo?.let { gpInfo ->
            if (closeType == "finish_click" || closeType == "image_click" || closeType == "slide_click" || closeType == "long_img_click") {
                if (gpInfo.isAllDataReady()) {
                    AdEventReporter.report(false, webView?.url ?: "")
                    val moduleParams = controller?.getParams() ?: HashMap()
                    // The Boolean is ignored. A GP click is always handled with stage -1.
                    val onGpClick: (Boolean) -> Unit = {
                        context?.let { ctx ->
                            controller?.handleClick(ctx, -1)
                        }
                    }
                    // Closing the dialog advances the stage. For video and multi layouts with a
                    // play URL, tracking is then restarted from the current elapsed time.
                    val onDialogClose: () -> Unit = {
                        controller?.let { ctrl ->
                            ctrl.stage++
                            if (ctrl.adLayoutType == AdMaterialType.VIDEO_HTML_IMAGE
                                || controller?.adLayoutType == AdMaterialType.VIDEO_IMAGE
                                || controller?.adLayoutType == AdMaterialType.VIDEO
                                || controller?.adLayoutType == AdMaterialType.MULTI_HTML_IMAGE
                                || controller?.adLayoutType == AdMaterialType.MULTI_IMAGE
                            ) {
                                if (!ctrl.getPlayUrl().isNullOrEmpty()) {
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    ctrl.stopTracking()
                                    ctrl.startTracking(elapsedRealtime)
                                }
                            }
                        }
                    }
                    val onClose: () -> Unit = {
                        closeCallback?.invoke()
                    }
                    val isSuccess = try {
                        val adGPInfo = AdGPInfo.toAdGPInfo(gpInfo)
                        // If building the fragment with arguments throws, a fragment without the
                        // GP info bundle is used instead.
                        val dialog = try {
                            GeneralPopFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializable("adGPInfo", adGPInfo)
                                }
                            }
                        } catch (e: Throwable) {
                            FLog.errorLog(e)
                            GeneralPopFragment()
                        }
                        popHelper = dialog
                        dialog.listener = AdGpDialogListener(this, onGpClick, adInfo, moduleParams, onClose, fragmentManager, onDialogClose)
                        // The dialog is shown only from an AppCompatActivity context. Any other
                        // context falls through to super.handleClose.
                        if (context is AppCompatActivity) {
                            popHelper?.show(
                                fragmentManager, "AdGPDialog"
                            )
                            closeView?.visibility = View.GONE
                            true
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        FLog.error(e, moduleParams)
                        false
                    }
                    // Once the dialog is shown, the view advances the stage, resets closeType and
                    // clears its children. super.handleClose is skipped, so closeCallback is
                    // reached only through the dialog listener's onClose.
                    if (isSuccess) {
                        controller?.let { it.stage++ }
                        closeType = "finish_click"
                        removeAllViews()
                        return
                    }
                } else {
                    FLog.line("GP Info is not ready")
                }
            }
        }
        super.handleClose(adInfo, fragmentManager, closeCallback, params)
    }

    /**
     * With caching enabled, the web view is handed to WebViewCache under a key derived from
     * h5_link. Otherwise it is blanked, detached from its parent and destroyed. Either way the
     * field is nulled, and any exception is logged.
     */
    fun destroyWebView() {
        try {
            if (this.controller?.cacheWebView == true && webView != null) {
                WebViewCache.instance.cache(webViewCacheKey(adInfo?.h5_link), adInfo?.h5_link ?: "", webView!!)
            } else {
                webView?.let {
                    it.clearHistory()
                    it.clearCache(true)
                    it.loadUrl("about:blank")
                    val parent = it.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(it)
                    }
                    it.destroy()
                }
            }
            webView = null
        } catch (e: Exception) {
            FLog.error(e, this.controller?.getParams())
        }
    }

    /**
     * The HTML path. Example: HTML_CALLBACK passes true and gets "image_click", while HTML passes
     * false and gets "finish_click". Both are in handleClose's GP-dialog list.
     */
    override fun onAdCloseAction(
        isEndAction: Boolean,
        fragmentManager: FragmentManager
    ) {
        currentMaterialType = "html"
        controller?.let { it.stage++ }
        closeType = if (isEndAction) "image_click" else "finish_click"

        removeAllViews()
        factory?.materialAd?.destroy()

        try {
            webView = factory?.createView(AdViewType.HTML) as AdWebView?
            if (adInfo?.isOnlyHtmlResource() == true) {
                webView?.setAdClickListener(object : AdClickListener {
                    override fun onClick(url: String) {
                        controller?.adInfo?.htmlClickUrl = url
                        controller?.handleClick(context, -1)
                    }
                })
            }
            addBannerWidget(webView, controller?.getParams())
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            handleClickAction(adInfo, controller?.getParams() ?: HashMap(), { controller?.onAdClose() }, fragmentManager = fragmentManager)
            updateCloseIcon()

            // The reporter is attached only after the web view is in the hierarchy.
            AdEventReporter.attach(context, this, webView, null)
        } catch (e: Exception) {
            // Any failure while building the HTML view closes the ad through handleClose.
            FLog.error(e, this.controller?.getParams())
            handleClose(adInfo, fragmentManager, { controller?.onAdClose() }, moduleParams(adInfo))
        }
    }

    /**
     * Returns true only in the finish_click state. Example: during a video with closeType
     * "image_click", this returns false even while the close view is visible.
     */
    fun isCloseVisible(): Boolean {
        return closeType == "finish_click" && closeView?.visibility == View.VISIBLE
    }
}
