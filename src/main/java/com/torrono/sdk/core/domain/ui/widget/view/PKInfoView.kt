/*
 * Shows a two-option "PK" vote panel inside a FrameLayout and walks it from intro through result
 * to teardown. show() inflates the layout, binds texts and images, wires click handlers and queues
 * staged runnables on a main-looper Handler. onAllShowComplete then attaches the content and posts
 * the duration and hide runnables. Option clicks go through handleLeftClick or handleRightClick,
 * which throttle taps, clear the finger hints and fade in a highlight whose end listener lives in
 * another class. showResult sizes the result bars, reports to PKInfoListener and may queue a
 * pop-up or attach a ToastDialog fragment, while dismiss() cancels everything and detaches the
 * view.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentContainerView
import com.torrono.sdk.R
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.PkOptionInfo
import com.torrono.sdk.core.data.model.TipToastInfo
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.pk.AllShowRunnable
import com.torrono.sdk.pk.DurationRunnable
import com.torrono.sdk.pk.FadeOutListener
import com.torrono.sdk.pk.HideRunnable
import com.torrono.sdk.pk.LeftClickAnimListener
import com.torrono.sdk.pk.PopUpRunnable
import com.torrono.sdk.pk.RightClickAnimListener
import com.torrono.sdk.pk.ShowResultRunnable
import com.torrono.sdk.pk.ToastCallback
import com.torrono.sdk.toast.ToastDialog
import com.torrono.sdk.util.CoroutineLauncher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A plain FrameLayout until show() runs; its content is built per call and torn down by dismiss().
 */
class PKInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Inflated root of the PK layout; show() creates it without attaching it, and only
     * onAllShowComplete adds it to this view.
     */
    var contentView: View? = null
    var leftOptImage: ImageView? = null
    var leftBorderBg: ImageView? = null
    var leftBtn: TextView? = null
    var leftResultText: TextView? = null
    var rightResultText: TextView? = null
    var rightOptImage: ImageView? = null
    var rightBorderBg: ImageView? = null
    var rightBtn: TextView? = null
    var closeIcon: ImageView? = null
    var pkGroup: Group? = null
    var leftLight: ImageView? = null
    var rightLight: ImageView? = null
    var fingerLeft: ImageView? = null
    var fingerRight: ImageView? = null
    var vsIcon: ImageView? = null
    var resultBlueLayout: ConstraintLayout? = null
    var resultRedLayout: ConstraintLayout? = null
    var pkAllLayout: ConstraintLayout? = null
    var pkResultLayout: ConstraintLayout? = null
    var leftResultBig: ImageView? = null
    var rightResultBig: ImageView? = null
    var leftResultSmall: ImageView? = null
    var rightResultSmall: ImageView? = null
    var leftSelect: ImageView? = null
    var rightSelect: ImageView? = null
    /**
     * Moves ±20% of its own size on both axes; repeatCount 2 with REVERSE gives three 400 ms
     * passes (1200 ms), after which the listener set in show() hides the finger hints.
     */
    var shakeAnim: Animation? = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.2f,
        Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.2f
    ).apply {
        duration = 400
        fillAfter = false
        repeatCount = 2
        repeatMode = Animation.REVERSE
    }
    /**
     * A single instance shared by both highlight lights, so each click's setAnimationListener
     * replaces the listener left by the previous one; fillAfter keeps the light at full alpha.
     */
    var fadeInAnim: Animation? = AlphaAnimation(0f, 1f).apply {
        duration = 500
        fillAfter = true
    }
    var optionInfo: PkOptionInfo? = null
    var adModel: FlatAdModel? = null
    var listener: PKInfoListener? = null
    var pulseAnim: Animation? = null
    var bounceAnim: Animation? = null
    var vsAnim: Animation? = null
    var contentPushOutAnim: Animation? = null
    var fadeOutAnim: Animation? = null
    /**
     * Created in show() and set to null by dismiss(); while it is null, every mainHandler?.post or
     * removeCallbacks is skipped.
     */
    var mainHandler: Handler? = null
    /**
     * allShowPending and durationPending are set when their runnables are posted and cleared when
     * those runnables are removed.
     */
    var allShowPending = AtomicBoolean(false)
    var durationPending = AtomicBoolean(false)
    var started = AtomicBoolean(false)
    var allShowDone = AtomicBoolean(false)
    var hideRunnable: Runnable? = null
    /**
     * Set by dismiss() and never cleared here, so a dismissed view rejects any later show() call.
     */
    var released = false
    /**
     * Filled from PkOptionInfo in show(), where null becomes 0.
     */
    var allowShowTime: Int? = null
    var showDuration: Int? = null
    var allShowRunnable: Runnable? = null
    var durationRunnable: Runnable? = null
    /**
     * False until the first full showResult pass; after that, clicks re-enter showResult and only
     * take its short branch.
     */
    var resultShown = false
    var count = 0

    /**
     * Share of votes for the chosen side, rewritten by showResult and passed to the toast as
     * chooseRatio; 30 holds only until the first result.
     */
    var resultPercent = 30

    var lastClickTime = 0L
    var popUpRunnable: Runnable? = null
    var toastDialog: ToastDialog? = null
    var toastListener: ToastDialog.ToastDialogListener? = null
    /**
     * Holds one of the stateX codes declared at the end of the class.
     */
    var state = 0

    // Ignores a click that comes less than one second after the previous one.
    fun isRapidClick(): Boolean {
        val now = System.currentTimeMillis()
        // Only accepted clicks move lastClickTime: after a click accepted at t=0, a tap at 600 ms
        // is rejected (600 < 1000) and one at 1100 ms is accepted, becoming the new reference.
        return if (now - lastClickTime < 1000) {
            true
        } else {
            lastClickTime = now
            false
        }
    }


    /**
     * Entry point; must run before any click, because the handlers, runnables and handler are all
     * created here.
     */
    fun show(
        adInfo: FlatAdModel,
        info: PkOptionInfo,
        listener: PKInfoListener,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        try {
            // A released view or an info object that fails isNotEmpty() triggers dismiss() and
            // nothing is built.
            if (released || info.isNotEmpty().not()) {
                dismiss()
                return
            }
            this.optionInfo = info
            this.adModel = adInfo
            allowShowTime = info.allowShowTime ?: 0
            showDuration = info.showDuration ?: 0
            this.listener = listener
            // Each runnable receives this view and is recreated per show() call, so dismiss() can
            // remove exactly these instances.
            allShowRunnable = AllShowRunnable(this)
            durationRunnable = DurationRunnable(this)
            popUpRunnable = PopUpRunnable(this)
            hideRunnable = HideRunnable(this)
            contentView =
                LayoutInflater.from(context).inflate(R.layout.flat_layout_pk, this@PKInfoView, false)
            pkAllLayout = contentView?.findViewById(R.id.flat_cl_pk_all)
            contentView?.findViewById<TextView>(R.id.flat_tv_pk_title)?.text = info.pkTitle
            contentView?.findViewById<TextView>(R.id.flat_tv_pk_desc)?.text = info.pkDescription
            fingerLeft = contentView?.findViewById(R.id.flat_iv_pk_finger_left)
            fingerRight = contentView?.findViewById(R.id.flat_iv_pk_finger_right)
            pkGroup = contentView?.findViewById(R.id.flat_pk_group)
            leftLight = contentView?.findViewById(R.id.flat_left_light)
            rightLight = contentView?.findViewById(R.id.flat_right_light)
            resultBlueLayout = contentView?.findViewById(R.id.flat_cl_result_blue)
            resultRedLayout = contentView?.findViewById(R.id.flat_cl_result_red)
            pkResultLayout = contentView?.findViewById(R.id.flat_cl_pk_result)
            leftResultBig = contentView?.findViewById(R.id.flat_left_result_big)
            leftResultSmall = contentView?.findViewById(R.id.flat_left_result_s)
            leftSelect = contentView?.findViewById(R.id.flat_left_select)
            rightResultBig = contentView?.findViewById(R.id.flat_right_result_big)
            rightResultSmall = contentView?.findViewById(R.id.flat_right_result_s)
            rightSelect = contentView?.findViewById(R.id.flat_right_select)
            leftResultText = contentView?.findViewById(R.id.flat_tv_left_result)
            rightResultText = contentView?.findViewById(R.id.flat_tv_right_result)
            closeIcon = contentView?.findViewById(R.id.flat_iv_pk_close)
            vsIcon = contentView?.findViewById(R.id.flat_iv_vs)
            contentView?.apply {
                // Background clicks on the root cancel the pending duration runnable, then report
                // onResultChange(false) and onFinish(); child views with their own listeners take
                // their clicks first.
                setOnClickListener {
                    durationRunnable?.let { rr ->
                        mainHandler?.removeCallbacks(rr)
                        durationPending.set(false)
                    }
                    this@PKInfoView.listener?.onResultChange(false)
                    this@PKInfoView.listener?.onFinish()
                }
            }
            // A click anywhere on the PK content counts as choosing the left option
            pkAllLayout?.apply {
                setOnClickListener {
                    handleLeftClick(info, fragmentManager)
                }
            }
            closeIcon?.apply {
                setOnClickListener {
                    // onClose must come before dismiss(), because dismiss() sets listener to null
                    // and the callback would be lost.
                    this@PKInfoView.listener?.onClose(true)
                    contentView?.visibility = View.GONE
                    this@PKInfoView.dismiss()
                }
            }

            // Images and buttons are bound while contentView is still detached, so they are ready
            // when onAllShowComplete adds it.
            loadImages(contentView, info, fragmentManager)
            setupButtons(contentView, info, fragmentManager)
            vsIcon?.let { vs ->
                vsAnim = AnimationUtils.loadAnimation(context, R.anim.flat_pk_vs)
                vs.startAnimation(vsAnim)
            }
            shakeAnim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    fingerLeft?.visibility = View.INVISIBLE
                    fingerRight?.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            // The state moves to stateStart and then, on the normal path, to stateAllShow.
            state = stateStart
            // The handler is created only after all click listeners exist; a click in between
            // would see a null mainHandler and skip its removeCallbacks.
            mainHandler = Handler(Looper.getMainLooper())
            val allowTime = allowShowTime ?: 0
            // Because a null allowShowTime defaults to 0, the runnable is posted in that case too;
            // only a negative value calls onAllShowComplete directly. post() runs it on a later
            // main-loop pass, not inline.
            if (allowTime >= 0) {
                state = stateAllShow
                allShowRunnable?.let { runnable ->
                    allShowPending.set(true)
                    mainHandler?.post(runnable)
                }
            } else {
                onAllShowComplete()
            }
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }

    /**
     * For each side, a non-empty local file path wins over the image URL; null and "" both count
     * as absent and fall back to loadUrl.
     */
    fun loadImages(
        view: View?,
        info: PkOptionInfo,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        leftOptImage = view?.findViewById(R.id.flat_iv_left_opt)
        leftBorderBg = view?.findViewById(R.id.flat_iv_pk_left_border_bg)
        if (info.firstImageFilePath.isNullOrEmpty().not()) {
            ImageLoader.loadFile(filePath = info.firstImageFilePath, imageView = leftOptImage)
        } else {
            ImageLoader.loadUrl(
                context,
                info.firstOptionImageUrl, leftOptImage
            )
        }
        leftOptImage?.apply {
            setOnClickListener {
                handleLeftClick(info, fragmentManager)
            }
        }
        rightOptImage = view?.findViewById(R.id.flat_iv_right_opt)
        rightBorderBg = view?.findViewById(R.id.flat_iv_pk_right_border_bg)
        if (info.secondImageFilePath.isNullOrEmpty().not()) {
            ImageLoader.loadFile(filePath = info.secondImageFilePath, imageView = rightOptImage)
        } else {
            ImageLoader.loadUrl(
                context,
                info.secondOptionImageUrl,
                rightOptImage
            )
        }
        rightOptImage?.apply {
            setOnClickListener {
                handleRightClick(info, fragmentManager)
            }
        }
    }

    /**
     * Adds contentView to this view at MATCH_PARENT, marks allShowDone and then queues the timed
     * steps.
     */
    fun onAllShowComplete() {
        FLog.pk("allShowRunnable complete")
        state = stateAllShown
        listener?.onAllShowStart()
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        allShowDone.set(true)

        val dur = showDuration ?: 0
        // The duration step is posted only for a positive showDuration, so 0 or null skips it and
        // leaves the state at stateAllShown.
        if (dur > 0) durationRunnable?.let {
            state = stateDuration
            mainHandler?.post(
                it
            )
            durationPending.set(true)
        }
        // hideRunnable is posted on every completion, after the duration runnable, and both run in
        // FIFO order on the main looper.
        hideRunnable?.let { mainHandler?.post(it) }
    }

    /**
     * Sets both option texts, routes both buttons to the same click handlers as the images and
     * starts an endless pulse on each.
     */
    fun setupButtons(
        view: View?,
        info: PkOptionInfo,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        leftBtn = view?.findViewById<TextView>(R.id.flat_tv_left_btn)?.apply {
            text = info.firstOptionText
            setOnClickListener {
                handleLeftClick(info, fragmentManager)
            }
        }
        leftBtn?.apply {
            // Scales from 0.8 to 1 around the center for 500 ms, with Int.MAX_VALUE repeats in
            // REVERSE, so it pulses until showResult's fade replaces it or dismiss() clears it.
            val scale = ScaleAnimation(
                0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            scale.duration = 500
            scale.repeatCount = Int.MAX_VALUE
            scale.repeatMode = Animation.REVERSE
            this.startAnimation(scale)
        }

        rightBtn = view?.findViewById<TextView>(R.id.flat_tv_right_btn)?.apply {
            text = info.secondOptionText
            setOnClickListener {
                handleRightClick(info, fragmentManager)
            }
        }
        rightBtn?.apply {
            val scale = ScaleAnimation(
                0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            scale.duration = 500
            scale.repeatCount = Int.MAX_VALUE
            scale.repeatMode = Animation.REVERSE
            this.startAnimation(scale)
        }
    }

    /**
     * Plays the push-out animation on pkAllLayout and, when it ends, sets both contentView and
     * pkAllLayout to GONE; does nothing if pkAllLayout was never found.
     */
    fun pushOutContent() {
        pkAllLayout?.let {
            contentPushOutAnim =
                AnimationUtils.loadAnimation(context, R.anim.flat_pk_content_push_out)
            it.startAnimation(contentPushOutAnim)
            contentPushOutAnim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    contentView?.visibility = View.GONE
                    pkAllLayout?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
    }

    /**
     * First call draws the result; later calls only report onResultChange(false). Both paths end
     * with onFinish().
     */
    fun showResult(
        info: PkOptionInfo,
        isLeft: Boolean,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        // The pending duration step is cancelled on both branches, so a result always stops that
        // timer.
        durationRunnable?.let { mainHandler?.removeCallbacks(it) }

        if (resultShown) {
            listener?.onResultChange(false)
        } else {
            // One fade-out instance drives both buttons and also replaces their pulse animation;
            // FadeOutListener receives its callbacks.
            fadeOutAnim = AlphaAnimation(1f, 0f).apply {
                duration = 500
                interpolator = DecelerateInterpolator()
                setAnimationListener(FadeOutListener(this@PKInfoView))
            }
            fadeOutAnim?.let {
                leftBtn?.startAnimation(it)
                rightBtn?.startAnimation(it)
            }

            val first = info.firstOptionRatio ?: 0f
            // firstOptionRatio is a percentage: 20 becomes 0.2, and null becomes 0.
            val ratio = first / 100f
            // Bar widths use a ratio kept away from the edges, biased toward the chosen side
            val adjustedRatio = when {
                isLeft && ratio < 0.35f -> 0.35f
                !isLeft && ratio > 0.65f -> 0.65f
                ratio > 0.7f -> 0.7f
                ratio < 0.3f -> 0.3f
                else -> ratio
            }
            // The labels use the unbiased ratio, clamped to [0.01, 0.99], so they never read 0% or
            // 100%: ratio 0.004 shows 1% and 99%.
            val safeRatio = when {
                ratio > 0.99f -> 0.99f
                ratio < 0.01f -> 0.01f
                else -> ratio
            }
            // The bars share the screen width minus 80 dp.
            val screenWidth = CoroutineLauncher.screenWidth(context) - CoroutineLauncher.dpToPxFloat(80f)
            resultBlueLayout?.let { b ->
                val params = b.layoutParams
                if (params != null) {
                    // Each bar gets an extra half percent, so together they cover 1.01 of the
                    // width: with adjusted 0.35 and 1000 px, blue is 355 px and red is 655 px.
                    params.width = ((adjustedRatio + 0.005) * screenWidth).toInt()
                }
            }
            resultRedLayout?.let { r ->
                val params = r.layoutParams
                if (params != null) {
                    params.width = (((1 - adjustedRatio) + 0.005) * screenWidth).toInt()
                }
            }

            // toInt() truncates and the right label is 100 minus the left, so the two always add
            // up to 100: 0.456 shows 45% and 55%.
            leftResultText?.text = "${(safeRatio * 100).toInt()}%"
            rightResultText?.text = "${(100 - (safeRatio * 100).toInt())}%"

            // Only the chosen side keeps its big badge and select mark; the other side keeps only
            // its small badge.
            if (isLeft) {
                resultPercent = (safeRatio * 100).toInt()
                rightResultBig?.visibility = View.GONE
                leftResultSmall?.visibility = View.GONE
                rightSelect?.visibility = View.GONE
            } else {
                resultPercent = 100 - (safeRatio * 100).toInt()
                leftResultBig?.visibility = View.GONE
                rightResultSmall?.visibility = View.GONE
                leftSelect?.visibility = View.GONE
            }

            pkResultLayout?.visibility = View.VISIBLE
            if (pkResultLayout != null) {
                // The runnable is posted through View.post, so it runs on a later main-thread pass
                // after the widths and visibility set above.
                post(ShowResultRunnable(this, isLeft))
            }
            // A left choice reports onWinResult and a right choice reports onOptionSelected.
            if (isLeft) {
                listener?.onWinResult()
            } else {
                listener?.onOptionSelected()
            }
            resultShown = true

            // A null adModel or feedBackInfo matches neither type, and no pop-up or toast follows.
            if (adModel?.feedBackInfo?.popUpType == "common_pop") {
                // common_pop: show the pop-up after 1.5 s
                popUpRunnable?.let {
                    mainHandler?.postDelayed(it, 1500)
                }
            } else if (adModel?.feedBackInfo?.popUpType == "toast") {
                // Listeners hear about the toast before it is built.
                listener?.onToastShow(true)

                // At most one toast is built per view; only dismiss() resets this field.
                if (toastDialog == null) {
                    val toastInfo = TipToastInfo().apply {
                        // A missing toastDesc becomes "", and a missing autoJumpTime becomes the
                        // string "0".
                        popUpTitle = optionInfo?.toastDesc ?: ""
                        redCntDown = (optionInfo?.autoJumpTime ?: 0).toString()
                        chooseRatio = resultPercent.toString()
                        popUpBtn = optionInfo?.buttonText
                    }

                    // The inner try falls back to a ToastDialog without arguments. The outer try
                    // catches failures in the container or transaction and builds a fresh dialog
                    // that is never added.
                    val dialog = try {
                        val created = try {
                            ToastDialog().apply {
                                arguments = Bundle().apply {
                                    putSerializable("toast_info", toastInfo)
                                }
                            }
                        } catch (t: Throwable) {
                            FLog.errorLog(t)
                            ToastDialog()
                        }
                        // The generated id gives FragmentTransaction.add a container to target.
                        // addView below replaces these params with MATCH_PARENT × WRAP_CONTENT,
                        // centered.
                        val container = FragmentContainerView(context).apply {
                            id = View.generateViewId()
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                        }
                        val containerParams = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.CENTER
                        }
                        addView(container, containerParams)

                        // With a destroyed FragmentManager the commit is skipped, but the dialog
                        // is still returned and stored in toastDialog.
                        if (fragmentManager.isDestroyed.not()) {
                            fragmentManager.beginTransaction()
                                .add(container.id, created, "ToastDialog")
                                .commit()
                        }
                        created
                    } catch (t: Throwable) {
                        FLog.errorLog(t)
                        try {
                            ToastDialog().apply {
                                arguments = Bundle().apply {
                                    putSerializable("toast_info", toastInfo)
                                }
                            }
                        } catch (e: Throwable) {
                            FLog.errorLog(e)
                            ToastDialog()
                        }
                    }

                    toastDialog = dialog
                    // The same ToastCallback is kept in toastListener and set on the dialog.
                    dialog.listener = ToastCallback(this).also { toastListener = it }
                }
            }
        }
        // Reached on both branches, so every showResult call ends with onFinish().
        listener?.onFinish()
    }

    /**
     * This class calls onClose, onAllShowStart, onFinish, onPkStart, onWinResult,
     * onOptionSelected, onResultChange and onToastShow; every call goes through listener?. and is
     * dropped after dismiss().
     */
    interface PKInfoListener {
        fun onClose(byUser: Boolean)

        fun onAllShowStart()

        fun onFinish()

        fun onUnused()

        fun onPkStart()

        fun onWinResult()

        fun onOptionSelected()

        fun onResultChange(isUnused: Boolean)

        fun onIdle()
        
        fun onReset()
        
        fun onToastShow(show: Boolean)
    }

    /**
     * Every step uses null-safe calls inside one try, so a repeated call only meets nulls, and any
     * Throwable is logged.
     */
    fun dismiss() {
        try {
            released = true
            state = stateReleased
            // The listener is cleared first, so no callback fires during teardown.
            listener = null
            leftBtn?.clearAnimation()
            rightBtn?.clearAnimation()
            fadeOutAnim?.cancel()
            fadeOutAnim = null
            resultBlueLayout?.clearAnimation()
            resultRedLayout?.clearAnimation()
            vsIcon?.clearAnimation()
            contentView?.clearAnimation()
            pulseAnim = null
            bounceAnim = null
            vsAnim = null
            contentPushOutAnim = null
            // All runnables are removed while mainHandler still exists; the handler is set to null
            // only after the removals, since removeCallbacks needs it.
            allShowRunnable?.let {
                mainHandler?.removeCallbacks(it)
                allShowPending.set(false)
            }

            durationRunnable?.let {
                mainHandler?.removeCallbacks(it)
                durationPending.set(false)
            }

            hideRunnable?.let { mainHandler?.removeCallbacks(it) }
            popUpRunnable?.let { mainHandler?.removeCallbacks(it) }

            allShowRunnable = null
            durationRunnable = null
            hideRunnable = null
            mainHandler = null
            //toast cleanup
            toastDialog?.dismiss()
            toastDialog = null
            // Child views are removed first, and then this view detaches itself from any ViewGroup
            // parent.
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
        } catch (t: Throwable) {
            FLog.errorLog(t)
        }
    }


    /**
     * Called at the start of each fresh click: hides the finger hints, cancels the shake and
     * removes a pending hide step.
     */
    fun resetViews() {
        fingerLeft?.clearAnimation()
        fingerRight?.clearAnimation()
        fingerLeft?.visibility = View.GONE
        fingerRight?.visibility = View.GONE
        shakeAnim?.cancel()

        hideRunnable?.let { mainHandler?.removeCallbacks(it) }
    }

    fun handleLeftClick(
        info: PkOptionInfo,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        // The throttle runs first, so a rejected tap neither re-shows the result nor starts the
        // highlight.
        if (isRapidClick()) return
        if (resultShown) {
            showResult(info, true, fragmentManager)
            return
        }
        // The order is onPkStart, then resetViews, then the fade-in, whose end is handled by
        // LeftClickAnimListener.
        listener?.onPkStart()
        resetViews()
        leftLight?.visibility = View.VISIBLE
        fadeInAnim?.let {
            // The listener is set before the animation starts on the shared fadeInAnim.
            it.setAnimationListener(LeftClickAnimListener(this, info, fragmentManager))
            leftLight?.startAnimation(it)
        }
    }

    fun handleRightClick(
        info: PkOptionInfo,
        fragmentManager: androidx.fragment.app.FragmentManager
    ) {
        if (isRapidClick()) return
        if (resultShown) {
            showResult(info, true, fragmentManager)
            return
        }
        listener?.onPkStart()
        resetViews()
        rightLight?.visibility = View.VISIBLE
        fadeInAnim?.let {
            // The listener is attached right after the start; animation callbacks fire on later
            // draw passes, so RightClickAnimListener still receives them.
            rightLight?.startAnimation(it)
            it.setAnimationListener(RightClickAnimListener(this, info, fragmentManager))
        }
    }

    /**
     * Codes stored in state: show() writes 1 then 2, onAllShowComplete writes 3 and then 4 when a
     * duration is posted, and dismiss() writes 5.
     */
    val stateStart = 1
    val stateAllShow = 2
    val stateAllShown = 3
    val stateDuration = 4
    val stateReleased = 5
    val stateResult = 6
    val stateToast = 7
}
