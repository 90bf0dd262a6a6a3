/*
 * Hosts an ad's content and layers extra widgets over it: an ad-choice badge, a close button, a PK
 * comparison view, a general pop fragment followed by a feedback fragment, and bottom banner
 * widgets. showPopAd picks which of these appear. In portrait it tries the PK view first, then a
 * general pop shown at once or through a scheduled task, and otherwise falls back to a banner. A
 * lifecycle observer tracks whether the owner is resumed. A feedback request made while paused is
 * parked in three pending fields and replayed on the next ON_RESUME. The released flag, set by
 * release(), stops deferred additions, and release() also detaches listeners, cancels the
 * scheduled task and drops references.
 */
package com.torrono.sdk.core.domain.ad.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torrono.sdk.R
import com.torrono.sdk.choice.ChoiceClickListener
import com.torrono.sdk.controller.AdController
import com.torrono.sdk.controller.DelayedShowTask
import com.torrono.sdk.controller.FeedBackClickListener
import com.torrono.sdk.controller.PkClickListener
import com.torrono.sdk.controller.TouchListener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.BannerWidgetInfo
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.PkOptionInfo
import com.torrono.sdk.core.data.model.getShowAfterSec
import com.torrono.sdk.core.data.model.getShowSec
import com.torrono.sdk.core.domain.ui.common.FlatAdChoiceView
import com.torrono.sdk.core.domain.ui.common.FlatAdVideoView
import com.torrono.sdk.core.domain.ui.widget.view.BannerWidgetView
import com.torrono.sdk.core.domain.ui.widget.view.LongImageWidget
import com.torrono.sdk.core.domain.ui.widget.view.PKInfoView
import com.torrono.sdk.core.domain.ui.widget.view.SmallFeedBackWidgetView
import com.torrono.sdk.factory.AdViewFactory
import com.torrono.sdk.impl.AdControllerImpl
import com.torrono.sdk.material.AdMaterialType
import com.torrono.sdk.pop.FeedBackPopFragment
import com.torrono.sdk.pop.FragmentIds
import com.torrono.sdk.pop.GeneralPopFragment
import com.torrono.sdk.pop.PopHelper
import com.torrono.sdk.report.AdEventReporter
import com.torrono.sdk.resource.AdResourceEntry
import com.torrono.sdk.resource.AdResourceType
import com.torrono.sdk.util.CoroutineLauncher
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Open so subclasses can override onAdClick and onAdCloseAction, which handleClickAction
 * dispatches to. The base versions of both hooks do nothing.
 */
open class FlatBaseAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_INT
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the value last read from the pop-general config in showPopAd. A positive value sends
     * the pop through the scheduled task, and zero or a missing value shows it at once.
     */
    private var showAfterSec = 0

    companion object {
        /**
         * Passed as the default style attribute, so no theme attribute supplies default styling.
         */
        const val DEFAULT_INT = 0
    }

    /**
     * Created on the main looper only when showPopAd schedules a delayed pop. release() removes
     * the pending runnable from it before nulling it, so a queued task cannot run afterwards.
     */
    internal var delayHandler: Handler? = null
    private var delayScheduled = false

    /**
     * Replaced by bindTouchListener and detached from its view on rebind and release.
     */
    protected var touchListener: OnTouchListener? = null
    var moduleParams: Map<String, String>? = null
    /**
     * Weak, so the touched view is not kept alive by this container. It is still read back to
     * remove the listener from the old view on rebind and release.
     */
    private var touchViewRef: WeakReference<View>? = null

    private var choiceView: FlatAdChoiceView? = null
    var videoView: FlatAdVideoView? = null
    var imageLayout: View? = null
    var closeView: View? = null
    var closeImageView: ImageView? = null
    /**
     * Selects the branch in handleClickAction. Any value not listed there, including the empty
     * default, does nothing.
     */
    var closeType: String = ""
    var currentMaterialType: String = "image"
    /**
     * Moves resumeObserver from the old owner to the new one, so at most one lifecycle is observed
     * at a time. Setting null, as release() does, just unregisters it. With androidx lifecycles,
     * adding an observer to an owner that is already resumed delivers ON_RESUME right away, which
     * also sets resumed.
     */
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field?.lifecycle?.removeObserver(resumeObserver)
            field = value
            value?.lifecycle?.addObserver(resumeObserver)
        }

    var factory: AdViewFactory? = null
    var multiAdClose: (() -> Unit)? = null
    var popHelper: PopHelper? = null
    var pkInfoView: PKInfoView? = null
    var bannerWidgetView: BannerWidgetView? = null
    var smallFeedBackWidgetView: SmallFeedBackWidgetView? = null
    /**
     * Kept so release() can clear the image-click callback of the general pop.
     */
    private var popFragment: GeneralPopFragment? = null
    var longImageWidget: LongImageWidget? = null
    /**
     * Kept so release() can clear the jump callback of the feedback pop.
     */
    private var feedBackFragment: FeedBackPopFragment? = null

    /**
     * Once true it is never reset here. Deferred work (the posted choice add, showPopAd, the pop's
     * image click and the resume replay) checks it and does nothing.
     */
    private var released = false

    /**
     * These three hold a feedback request made while the owner was not resumed. They are written
     * by the pop's image-click callback and consumed by resumeObserver.
     */
    private var pendingShow = AtomicBoolean(false)
    private var resumed = AtomicBoolean(false)
    private var pendingAdInfo: FlatAdModel? = null
    private var pendingController: AdController? = null

    /**
     * Follows lifecycleOwner's resumed state; on resume a parked feedback widget is shown.
     */
    private val resumeObserver = LifecycleEventObserver { owner, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            // Marking the view not resumed makes a later pop image click park its request instead
            // of adding a fragment while paused.
            resumed.set(false)
        } else if (event == Lifecycle.Event.ON_RESUME) {
            resumed.set(true)
            val adInfo = pendingAdInfo
            // getAndSet clears the flag even when the other checks fail, so a parked request is
            // replayed at most once. The owner must be a FragmentActivity to supply
            // supportFragmentManager, and the replay always passes isPk as false.
            if (pendingShow.getAndSet(false) && adInfo != null && !released && owner is FragmentActivity) {
                showFeedBackWidget(adInfo, pendingController, false, owner.supportFragmentManager)
            }
        }
    }

    /**
     * Set only in showPopAd's delayed branch. It is cancelled and nulled in release().
     */
    private var delayRunnable: Runnable? = null

    /**
     * Checks only that the general-pop config exists and that both timing fields are non-null. Its
     * image, title and desc are not checked here.
     */
    private fun isPopGeneralReady(adInfo: FlatAdModel): Boolean {
        return adInfo.getPopGeneral() != null &&
                adInfo.getPopGeneral()?.showAfterSec != null &&
                adInfo.getPopGeneral()?.showSec != null
    }

    /**
     * Requires image, title and btn. desc may be null and becomes an empty string in
     * showFeedBackWidget.
     */
    private fun isFeedBackReady(adInfo: FlatAdModel): Boolean {
        return adInfo.getFeedBackInfo() != null &&
                adInfo.getFeedBackInfo()?.image != null &&
                adInfo.getFeedBackInfo()?.title != null &&
                adInfo.getFeedBackInfo()?.btn != null
    }

    /**
     * Read by showPopAd to choose the banner host. MULTI_HTML_IMAGE and MULTI_IMAGE put the banner
     * on this view even when a video view exists.
     */
    var currentLayoutType: AdMaterialType = AdMaterialType.OTHER

    protected open fun handleClickAction(
        adInfo: FlatAdModel?,
        moduleParams: Map<String, String>?,
        callback: (() -> Unit)?,
        fragmentManager: FragmentManager
    ) {
        // A null adInfo or URL is passed as an empty string. The close report is sent in both
        // outcomes, and a true result ends the method before closeType is looked at.
        val isBcHandle = AdEventReporter.shouldReport(adInfo?.getWebViewLoadUrl() ?: "")
        AdEventReporter.reportClose(isBcHandle, null)

        if (isBcHandle) return
        // "html_click" goes to the close hook, "finish_click" runs the caller's callback, and the
        // three click types all go to onAdClick with isEndAction true.
        when (closeType) {
            "html_click" -> {
                onAdCloseAction(true, fragmentManager)
            }

            "finish_click" -> {
                callback?.invoke()
            }

            "long_img_click" -> {
                onAdClick(true, fragmentManager)
            }

            "image_click" -> {
                onAdClick(true, fragmentManager)
            }

            "slide_click" -> {
                onAdClick(true, fragmentManager)
            }
        }
    }

    /**
     * Clears the listener from the previously bound view before binding the new one, so only one
     * view carries it. moduleParams is stored before the TouchListener is built from this view. A
     * null view still gets a fresh listener created, but it is attached nowhere.
     */
    fun bindTouchListener(
        view: View?,
        moduleParams: Map<String, String>?
    ) {
        touchListener = null
        touchViewRef?.get()?.setOnTouchListener(null)
        touchViewRef?.clear()
        this.moduleParams = moduleParams
        touchListener = TouchListener(this)
        view?.setOnTouchListener(touchListener)
        touchViewRef = WeakReference(view)
    }

    protected open fun onAdCloseAction(
        isEndAction: Boolean,
        fragmentManager: FragmentManager
    ) {
    }

    open fun onAdClick(
        isEndAction: Boolean = false,
        fragmentManager: FragmentManager
    ) {
    }


    /**
     * The badge is created once and reused. Its click handler captures the moduleParams of the
     * first call, and later calls only re-add it when detached and refresh the close button. Any
     * exception is logged with moduleParams instead of thrown.
     */
    fun showChoiceView(
        adInfo: FlatAdModel?,
        moduleParams: Map<String, String>,
        callback: () -> Unit,
        showCloseButton: Boolean = false,
        fragmentManager: FragmentManager
    ) {
        try {
            if (choiceView == null) {
                val choice = FlatAdChoiceView(context)
                choice.setOnClickListener(
                    ChoiceClickListener(choice) { EventTrack.trackAdClickCorLab(moduleParams) }
                )
                choiceView = choice
            }
            // Two parameter sets are built because the badge goes either into a ConstraintLayout
            // or directly into this FrameLayout. Both anchor bottom-start with 10dp margins in
            // landscape and 3dp otherwise.
            val choiceLayoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START or Gravity.BOTTOM
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.bottomMargin = CoroutineLauncher.dpToPx(10)
                    this.leftMargin = CoroutineLauncher.dpToPx(10)
                } else {
                    this.bottomMargin = CoroutineLauncher.dpToPx(3)
                    this.leftMargin = CoroutineLauncher.dpToPx(3)
                }
            }

            val constraintChoiceLayoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.bottomMargin = CoroutineLauncher.dpToPx(10)
                        this.leftMargin = CoroutineLauncher.dpToPx(10)
                    } else {
                        this.bottomMargin = CoroutineLauncher.dpToPx(3)
                        this.leftMargin = CoroutineLauncher.dpToPx(3)
                    }
                }
            // Adding only when parent is null avoids the IllegalStateException Android throws for
            // a view that already has a parent. Inside flat_image_layout the add is posted, and
            // released is rechecked because release() may run before the post executes. Without
            // that layout the badge goes straight into this view.
            if (choiceView?.parent == null) {
                imageLayout?.findViewById<ConstraintLayout?>(
                    R.id.flat_image_layout
                )?.let { layout ->
                    layout.post {
                        if (!released) {
                            choiceView?.let { layout.addView(it, constraintChoiceLayoutParams) }
                        }
                    }
                } ?: run {
                    addView(choiceView, choiceLayoutParams)
                }
            }
            // Called even when the badge is already attached, so each call applies its
            // showCloseButton value to the close view.
            addCloseButton(adInfo, moduleParams, callback, showCloseButton, fragmentManager)
        } catch (t: Throwable) {
            FLog.error(t, moduleParams)
        }
    }

    /**
     * Returns at once after release(). The PK and general-pop paths run only in portrait.
     * Landscape, and portrait when neither path is taken, end with a banner.
     */
    fun showPopAd(
        adInfo: FlatAdModel,
        controller: AdController?,
        fragmentManager: FragmentManager
    ) {
        if (released) return
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Passed into PkClickListener. With a null controller the jump does nothing.
            val jump = { url: String ->
                if (controller != null) {
                    controller.handleClick(context, url, null)
                }
            }
            // Maps true to pop-click code "1" and false to "3".
            val showPlayMode = { mode: Boolean ->
                if (mode) {
                    EventTrack.trackAdClickPop("1", adInfo.getCompoId(), controller?.getModuleParams())
                } else {
                    EventTrack.trackAdClickPop("3", adInfo.getCompoId(), controller?.getModuleParams())
                }
            }
            var isPkShow = false
            try {
                // When PK options exist, the configured options get local image paths from the
                // controller's model. The PK view is inserted at index 1, filling this view, and
                // the method returns. A controller that is not AdControllerImpl throws on the
                // cast; the exception is logged, isPkShow stays false, and the general-pop path
                // runs next. A null controller leaves both paths null.
                if (PkOptionInfo.toPkOptionInfo(adInfo).isNotEmpty()
                ) {
                    PkOptionInfo.toPkOptionInfo(adInfo).apply {
                        this.firstImageFilePath =
                            controller?.let {
                                AdResourceEntry(
                                    (it as AdControllerImpl).adModel.getPkImgLeftUrl(),
                                    AdResourceType.IMAGE
                                ).getLocalPath() ?: ""
                            }
                        this.secondImageFilePath =
                            controller?.let {
                                AdResourceEntry(
                                    (it as AdControllerImpl).adModel.getPkImgRightUrl(),
                                    AdResourceType.IMAGE
                                ).getLocalPath() ?: ""
                            }
                        pkInfoView = PKInfoView(
                            context
                        )
                        pkInfoView?.show(
                            adInfo,
                            this,
                            PkClickListener(
                                this@FlatBaseAdView, jump,
                                adInfo, controller, fragmentManager, showPlayMode
                            ),
                            fragmentManager
                        )
                        CoroutineLauncher.addChildView(this@FlatBaseAdView, pkInfoView, 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                    }
                    // Set only after the view was added without throwing, so a failure still falls
                    // through to the other widgets.
                    isPkShow = true
                }
            } catch (t: Throwable) {
                FLog.error(t, controller?.getModuleParams())
            }
            if (isPkShow) return
            var delayedShow = false
            try {
                // The general pop needs ready feedback and pop-general data, both timing fields,
                // and an AppCompatActivity context. Otherwise the code falls through to the
                // banner.
                if (adInfo.getFeedBackInfo()?.isAllDataReady() == true && adInfo.getPopGeneral()
                        ?.isAllDataReady() == true &&
                    isPopGeneralReady(adInfo) && context is AppCompatActivity
                ) {
                    if (isPopGeneralReady(adInfo)) {
                        // A missing value becomes 0, which selects the immediate branch.
                        showAfterSec = adInfo.getPopGeneral()?.showAfterSec.getShowAfterSec()
                            ?: 0
                        // A positive value posts a DelayedShowTask on the main looper with a fixed
                        // 1000 ms delay. Otherwise the pop is shown now. Both branches set
                        // delayedShow, so no banner is added.
                        if (showAfterSec > 0) {
                            delayRunnable = DelayedShowTask(
                                this@FlatBaseAdView,
                                adInfo,
                                controller,
                                fragmentManager
                            )
                            delayHandler = Handler(Looper.getMainLooper())
                            delayRunnable?.let {
                                delayHandler?.postDelayed(it, 1000L)
                                delayScheduled = true
                            }
                        } else {
                            showLuckyWidget(adInfo, controller, fragmentManager)
                        }
                        delayedShow = true
                    }
                }
            } catch (t: Throwable) {
                FLog.error(t, controller?.getModuleParams())
            }
            if (delayedShow) return
        }
        // Example: with a video view and currentLayoutType IMAGE the banner goes into the video
        // view. With MULTI_IMAGE it goes into this view.
        if (videoView != null && currentLayoutType != AdMaterialType.MULTI_HTML_IMAGE && currentLayoutType != AdMaterialType.MULTI_IMAGE) {
            addBannerWidget(controller, videoView!!)
        } else {
            addBannerWidget(controller, this)
        }
    }

    /**
     * Tracks the close, releases and drops the video view, then notifies multiAdClose. The
     * closeType dispatch runs only when showCloseButton is false. The close icon always passes
     * false, so a tap on it always reaches handleClickAction.
     */
    private fun handleClose(
        adInfo: FlatAdModel?, moduleParams: Map<String, String>,
        callback: () -> Unit,
        showCloseButton: Boolean = false,
        manager: FragmentManager
    ) {
        try {
            EventTrack.trackClose(moduleParams)
            videoView?.release()
            videoView = null
            multiAdClose?.invoke()
            if (!showCloseButton) {
                handleClickAction(adInfo, moduleParams, callback, manager)
            }
        } catch (t: Throwable) {
            FLog.error(t, moduleParams)
        }
    }

    /**
     * Does nothing without a valid banner config or a controller. Failures are logged with the
     * controller's module params.
     */
    private fun addBannerWidget(controller: AdController?, view: ViewGroup) {
        try {
            if (!isBannerValid(controller?.getAdInfo())) return
            if (controller == null) return
            val banner = controller.getAdInfo()?.getPopBanner() ?: return
            // Repeats the blank check on this local copy so the non-null assertion on bannerImage
            // below cannot fail.
            if (banner.bannerImage.isNullOrBlank()) return
            // allow_close defaults to 1 and image size to 0x0. The local path is empty when no
            // cached file is found.
            val info = BannerWidgetInfo(
                banner.bannerImage!!,
                AdResourceEntry(controller.getAdInfo()?.getBannerWidgetUrl(), AdResourceType.IMAGE).getLocalPath()
                    ?: "",
                banner.showSec.getShowSec(),
                banner.showAfterSec.getShowAfterSec(),
                banner.allow_close?.toInt() ?: 1,
                banner.imageWidth?.toInt() ?: 0,
                banner.imageHeight?.toInt() ?: 0,
                banner.title,
                banner.desc,
                banner.btn,
                banner.stickerType
            )
            bannerWidgetView = BannerWidgetView(context)
            bannerWidgetView?.bindInfo(
                info,
                object : BannerWidgetView.BannerWidgetListener {
                    // Shown is tracked as component code "0", close as pop-click code "2", and
                    // click as an image touch followed by handleClick with the arguments "1" and
                    // "0".
                    override fun onShown() {
                        EventTrack.trackAdShowComps(
                            "0",
                            controller.getAdInfo()?.getCompoId(), controller.getModuleParams()
                        )
                    }

                    override fun onClose() {
                        EventTrack.trackAdClickPop(
                            "2",
                            controller.getAdInfo()?.getCompoId(), controller.getModuleParams()
                        )
                    }

                    override fun onClick() {
                        EventTrack.trackTouch("image", controller.getModuleParams())
                        context?.let { controller.handleClick(it, "1", "0") }
                    }
                })


            // Bottom margin is 26.67dp in portrait and 30dp in landscape. The widget sits at the
            // bottom with a 6.67dp start margin, and its horizontal position is left to the
            // FrameLayout default.
            val bottomMargin = if (resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
            ) {
                CoroutineLauncher.dpToPxFloat(26.67f)
            } else {
                CoroutineLauncher.dpToPxFloat(30.0f)
            }

            val bannerWidgetViewLp = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = Gravity.BOTTOM
                this.marginStart = CoroutineLauncher.dpToPxFloat(6.67f)
                this.bottomMargin = bottomMargin
            }
            bannerWidgetView?.let { view.addView(it, bannerWidgetViewLp) }
        } catch (t: Throwable) {
            FLog.error(t, controller?.getModuleParams())
        }
    }

    /**
     * The view is inflated once, so its click handler keeps the arguments of the first call and
     * later calls do not rebind it. The empty listener on the container consumes taps so they do
     * not reach the views below.
     */
    @SuppressLint("InflateParams")
    private fun addCloseButton(
        adInfo: FlatAdModel?, moduleParams: Map<String, String>, callback: () -> Unit,
        showCloseButton: Boolean, fragmentManager: FragmentManager
    ) {
        try {
            if (closeView == null) {
                closeView =
                    LayoutInflater.from(context).inflate(R.layout.flat_layout_new_close, null)
                closeView?.setOnClickListener {}
                closeView?.let { view ->
                    closeImageView = view.findViewById(R.id.flat_iv_close)
                    closeImageView?.setOnClickListener { handleClose(adInfo, moduleParams, callback, false, fragmentManager) }
                }
            }
            // The close container is 30dp tall at top-end, inset 16dp from the end and 8dp from
            // the top.
            val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT, CoroutineLauncher.dpToPx(30)
            ).apply {
                gravity = Gravity.END or Gravity.TOP
                marginEnd = CoroutineLauncher.dpToPx(16)
                topMargin = CoroutineLauncher.dpToPx(8)
            }
            // Visibility is only ever set to GONE here. A later call with showCloseButton true
            // leaves it as it was.
            if (!showCloseButton) {
                closeView?.visibility = GONE
            }
            // The icon is reset on every call, even when the view is reused.
            closeImageView?.setImageResource(R.mipmap.flat_ic_close)
            // Added only while detached, so repeated calls do not add it twice.
            if (closeView?.parent == null) {
                addView(closeView, lp)
            }
        } catch (t: Throwable) {
            FLog.error(t, moduleParams)
        }
    }

    /**
     * Requires a non-blank image, allow_close, showAfterSec and stickerType. Type "picture" needs
     * nothing more, and any other type also needs non-blank title, desc and btn. Example:
     * stickerType "text" with a blank desc returns false, so no banner is added.
     */
    private fun isBannerValid(adInfo: FlatAdModel?): Boolean {
        if (adInfo == null) return false
        return adInfo.getPopBanner() != null
                && !adInfo.getPopBanner()?.bannerImage.isNullOrBlank()
                && adInfo.getPopBanner()?.allow_close != null
                && adInfo.getPopBanner()?.showAfterSec != null
                && adInfo.getPopBanner()?.stickerType != null
                && (adInfo.getPopBanner()?.stickerType == "picture" ||
                ((adInfo.getPopBanner()?.stickerType != "picture") &&
                        !adInfo.getPopBanner()?.title.isNullOrBlank() &&
                        !adInfo.getPopBanner()?.desc.isNullOrBlank() &&
                        !adInfo.getPopBanner()?.btn.isNullOrBlank()))
    }

    /**
     * Adds a full-size container at index 1 and commits a GeneralPopFragment into it on the back
     * stack, so a back press pops it. The generated id is what ties the transaction to this
     * container. When the manager is destroyed the container is still added and the callbacks
     * still set, but no fragment is shown.
     */
    fun showLuckyWidget(
        adInfo: FlatAdModel,
        controller: AdController?,
        fragmentManager: FragmentManager
    ) {
        val layout = FragmentContainerView(context)
        layout.id = View.generateViewId()
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        addView(layout, 1, lp)

        val image = adInfo.getPopGeneral()?.image
        val imageFilePath =
            controller?.let {
                // Null when controller is null, and empty when no local file exists for the
                // lucky-widget URL.
                AdResourceEntry(controller.getAdInfo()?.getLuckyWidgetUrl(), AdResourceType.IMAGE).getLocalPath()
                    ?: ""
            }
        val title = adInfo.getPopGeneral()?.title
        val desc = adInfo.getPopGeneral()?.desc

        // The pop's auto-close time comes from showSec, defaulting to 0.
        val delayCloseTime = adInfo.getPopGeneral()?.showSec ?: 0


        val f = GeneralPopFragment().apply {
            arguments = Bundle().apply {
                putString("imageUrl", image)
                putString("title", title)
                putString("desc", desc)
                putInt("delayCloseTime", delayCloseTime)
                putString("imageFilePath", imageFilePath)
            }
        }

        if (!fragmentManager.isDestroyed) {
            fragmentManager.beginTransaction()
                .add(layout.id, f, FragmentIds.TAG)
                .addToBackStack(null)
                .commit()
        }
        // Callbacks are assigned after commit(), which schedules the transaction rather than
        // running it at once.
        this.popFragment = f

        // Tracks the click, then shows the feedback pop now when resumed. Otherwise it parks the
        // request for resumeObserver. A parked request is replayed only if lifecycleOwner is a
        // FragmentActivity that later resumes.
        popFragment?.onImageClick = {
            EventTrack.trackTouch("image", controller?.getModuleParams())
            EventTrack.trackAdClickPop("0", adInfo.getCompoId(), controller?.getModuleParams())
            if (!released) {
                if (resumed.get()) {
                    showFeedBackWidget(adInfo, controller, false, fragmentManager)
                    pendingShow.set(false)
                } else {
                    pendingAdInfo = adInfo
                    pendingController = controller
                    pendingShow.set(true)
                }
            }
        }
        // excludeLog true skips tracking. Otherwise the close is tracked as pop-click code "1".
        popFragment?.onClose = { excludeLog: Boolean ->
            if (!excludeLog) {
                EventTrack.trackAdClickPop("1", adInfo.getCompoId(), controller?.getModuleParams())
            }
        }
        popFragment?.onDismiss = {
        }
        // Component show codes in this view are "0" for the banner, "1" for the general pop and
        // "2" for the feedback pop.
        popFragment?.onShow = {
            EventTrack.trackAdShowComps("1", controller?.getAdInfo()?.getCompoId(), controller?.getModuleParams())
        }
    }


    /**
     * Returns without adding anything unless isFeedBackReady passes. Missing text fields become
     * empty strings, and the countdown defaults to 2. The auto-close time is read from the general
     * pop's showSec, not from the feedback config.
     */
    fun showFeedBackWidget(
        adInfo: FlatAdModel,
        controller: AdController?,
        isPk: Boolean = false,
        fragmentManager: FragmentManager
    ) {
        if (!isFeedBackReady(adInfo)) {
            return
        }
        val image = adInfo.getFeedBackInfo()?.image ?: ""
        val title = adInfo.getFeedBackInfo()?.title ?: ""
        val desc = adInfo.getFeedBackInfo()?.desc ?: ""
        val btn = adInfo.getFeedBackInfo()?.btn ?: ""
        val imageFilePath =
            controller?.let {
                AdResourceEntry(controller.getAdInfo()?.getFeedbackWidgetUrl(), AdResourceType.IMAGE).getLocalPath()
            } ?: ""
        val delayAutoJump = adInfo.getFeedBackInfo()?.redCntDown ?: 2
        val autoCloseTime = adInfo.getPopGeneral()?.showSec ?: 0


        val f = FeedBackPopFragment().apply {
            arguments = Bundle().apply {
                putString("imageUrl", image)
                putString("title", title)
                putString("desc", desc)
                putString("btnText", btn)
                putInt("delayAutoJump", delayAutoJump)
                putInt("autoCloseTime", autoCloseTime)
                putString("imageFilePath", imageFilePath)
                putBoolean("isPk", isPk)
            }
        }

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        val layout = FragmentContainerView(context)
        layout.id = View.generateViewId()
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Inserted at index 1, above the first child, filling this view and centred. The fragment
        // transaction targets its generated id.
        CoroutineLauncher.addChildView(this, layout, 1, lp)
        if (!fragmentManager.isDestroyed) {
            fragmentManager.beginTransaction()
                .add(layout.id, f, FragmentIds.TAG)
                .addToBackStack(null)
                .commit()
        }
        feedBackFragment = f

        // Forwards the CTA URL to the controller and does nothing without one. release() clears
        // this callback.
        f.onJump = { ctaUrl ->
            if (controller != null) {
                controller.handleClick(context, ctaUrl, null)
            }
        }
        feedBackFragment?.onImageTouch = {
            EventTrack.trackTouch("image", controller?.getModuleParams())
        }
        feedBackFragment?.onShow = {
            EventTrack.trackAdShowComps("2", controller?.getAdInfo()?.getCompoId(), controller?.getModuleParams())
        }
        feedBackFragment?.onClose = {
            EventTrack.trackAdClickPop("3", adInfo.getCompoId(), controller?.getModuleParams())
        }
        // Builds the small widget from the controller's current ad info, not the adInfo argument,
        // and only when that info passes isFeedBackReady. It uses zero show times and allow-close
        // 1. The widget is placed at the bottom with an 11.67dp start margin and a 26.67dp bottom
        // margin, and failures are logged.
        feedBackFragment?.onShowSmallWidget = {
            try {
                if (controller?.getAdInfo() != null && isFeedBackReady(controller.getAdInfo()!!)) {
                    controller.getAdInfo()?.getFeedBackInfo()?.apply {
                        val feedbackbannerInfo = BannerWidgetInfo(
                            image ?: "",
                            AdResourceEntry(
                                controller.getAdInfo()?.getFeedbackWidgetUrl(),
                                AdResourceType.IMAGE
                            ).getLocalPath()
                                ?: "",
                            0.getShowSec(),
                            0.getShowAfterSec(),
                            1,
                            imgW?.toInt() ?: 0,
                            imgH?.toInt() ?: 0,
                            title ?: "",
                            desc ?: "",
                            btn ?: ""
                        )
                        smallFeedBackWidgetView = SmallFeedBackWidgetView(context)
                        smallFeedBackWidgetView?.bind(
                            feedbackbannerInfo, FeedBackClickListener(
                                this@FlatBaseAdView, controller, this@FlatBaseAdView
                            )
                        )
                        val smallFeedBackWidgetViewLp = FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                        ).apply {
                            this.gravity = Gravity.BOTTOM
                            this.marginStart = CoroutineLauncher.dpToPxFloat(11.67f)
                            this.bottomMargin = CoroutineLauncher.dpToPxFloat(26.67f)
                        }
                        addView(smallFeedBackWidgetView, smallFeedBackWidgetViewLp)
                    }
                }
            } catch (t: Throwable) {
                FLog.error(t, controller?.getModuleParams())
            }

        }
    }

    /**
     * Sets released first so deferred work sees it. The scheduled task is removed before its
     * handler is dropped. Assigning null to lifecycleOwner goes through its setter and unregisters
     * resumeObserver. Only the jump and image-click callbacks are cleared. The views are only
     * dereferenced here, not removed from the hierarchy. Exceptions are logged, not rethrown.
     */
    open fun release() {
        try {
            released = true
            touchListener = null
            touchViewRef?.get()?.setOnTouchListener(null)
            touchViewRef?.clear()
            touchViewRef = null
            popHelper?.listener = null
            popHelper = null
            feedBackFragment?.onJump = null
            feedBackFragment = null
            delayRunnable?.let { delayHandler?.removeCallbacks(it) }
            delayHandler = null
            delayRunnable = null
            popFragment?.onImageClick = null
            popFragment = null
            multiAdClose = null
            lifecycleOwner = null
            closeView = null
            closeImageView = null
            imageLayout = null
            videoView = null
            choiceView = null
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
    }
}
