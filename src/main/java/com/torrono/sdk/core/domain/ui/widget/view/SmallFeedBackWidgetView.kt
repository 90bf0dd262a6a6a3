/*
 * Shows a small feedback card whose image, description and button text come from a
 * BannerWidgetInfo. bind inflates the card invisibly and starts the image load. The first load
 * callback creates a main-looper Handler and the two runnables. It then either posts the
 * delayed-show runnable, when delayShow is positive, or calls show at once. show reveals the card
 * with an animation and, when a countdown is set, posts the close-countdown runnable. destroy
 * detaches the view, removes posted callbacks and drops references, after which bind and show
 * return immediately.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.torrono.sdk.R
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.image.ImageLoader
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.BannerWidgetInfo
import com.torrono.sdk.feedback.CloseCountdownRunnable
import com.torrono.sdk.feedback.DelayShowRunnable

import java.util.concurrent.atomic.AtomicBoolean

class SmallFeedBackWidgetView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * All three go to the listener given to bind. onShow is called from show, onClick from a tap
     * on the card, and onClose from the close button just before the widget destroys itself.
     */
    interface ActionListener {
        fun onShow()
        fun onClose()
        fun onClick()
    }

    private var contentView: View? = null
    private var closeButton: View? = null
    private var listener: ActionListener? = null
    /**
     * Once destroy sets this it is never cleared, so a destroyed view cannot be bound or shown
     * again.
     */
    private var destroyed = false
    /**
     * These are internal rather than private, so other classes in this module can read and change
     * them. closeCountDown and delayShow are copied from the info in bind.
     */
    internal var closeCountDown = 0
    internal var delayShow = 0
    // plain field: a Kotlin getter would clash with View.getHandler()
    @JvmField
    internal var handler: Handler? = null
    private var closeCountdownRunnable: Runnable? = null
    private var delayShowRunnable: Runnable? = null
    /**
     * show makes the close button visible only when this equals 1.
     */
    private var allowClose = 1
    /**
     * Keeps the delayed-show runnable from being posted more than once.
     */
    private var delayPosted = AtomicBoolean(false)
    private var closeCountdownStarted = AtomicBoolean(false)
    private val stage1 = 1
    private val stage2 = 2
    private val stage3 = 3
    private val stage4 = 4
    private val stage5 = 5
    /**
     * Set by onImageLoaded and checked in both load callbacks, so repeated callbacks build the
     * handler and runnables only once.
     */
    private var imageLoaded = false
    /**
     * Each call inflates and adds a new card, and the fields then refer to the newest one.
     */
    fun bind(info: BannerWidgetInfo, listener: ActionListener) {
        if (destroyed) return
        try {
            this.listener = listener
            contentView =
                LayoutInflater.from(context).inflate(
                    R.layout.flat_layout_small_feedback_widget,
                    this,
                    false
                )

            // INVISIBLE rather than GONE, so the card is laid out but unseen until show.
            contentView?.visibility = INVISIBLE
            closeButton = contentView?.findViewById<ImageView>(R.id.flat_iv_close)

            val iv = contentView?.findViewById<CustomImageView>(R.id.flat_iv_content)
            val tvDesc = contentView?.findViewById<TextView>(R.id.flat_tv_desc)
            val tvBtn = contentView?.findViewById<TextView>(R.id.flat_tv_btn)

            tvDesc?.text = info.desc
            tvBtn?.text = info.btn
            contentView?.paddingStart
            contentView?.paddingEnd

            loadImage(info, iv)
            // The lambdas read this.listener when they run, so after destroy nulls it a tap calls
            // nothing.
            contentView?.setOnClickListener { this.listener?.onClick() }
            closeButton?.setOnClickListener {
                this.listener?.onClose()
                destroy()
            }

            closeCountDown = info.closeCountDown
            // A missing delayShow becomes 0, which shows the card as soon as the image loads.
            delayShow = info.delayShow ?: 0
            allowClose = info.allowClose

            // The card is 256.67 dp wide, converted to pixels, and as tall as its content.
            val width = CoroutineLauncher.dpToPxFloat(256.67f)
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            addView(contentView, width, height)
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }

    fun show() {
        if (destroyed) return
        listener?.onShow()
        contentView?.visibility = VISIBLE
        val anim =
            AnimationUtils.loadAnimation(context, R.anim.flat_small_feedback_push_in)
        contentView?.startAnimation(anim)
        delayShowRunnable = null
        if (allowClose == 1) {
            closeButton?.visibility = VISIBLE
        }
        // Nothing is posted until the image callback has created the handler and the runnable,
        // because both are null before then.
        if (closeCountDown > 0) {
            closeCountdownRunnable?.let {
                handler?.post(it)
                closeCountdownStarted.set(true)
            }
        }
    }

    fun destroy() {
        try {
            // A second call returns at once, so the cleanup runs only once.
            if (destroyed) return
            FLog.line("banner widget destroy")
            destroyed = true
            removeAllViews()
            val parent = getParent()
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
            // Callbacks are removed before handler is nulled, because afterwards they could no
            // longer be reached through it.
            closeCountdownRunnable?.let { handler?.removeCallbacks(it) }
            delayShowRunnable?.let { handler?.removeCallbacks(it) }
            closeCountdownRunnable = null
            delayShowRunnable = null
            handler = null
            listener = null
            contentView = null
            closeButton = null
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }

    // Loads the local file when there is one, otherwise the remote image
    private fun loadImage(info: BannerWidgetInfo, view: ImageView?) {
        // A non-empty local path is used first. Otherwise the URL is loaded, with flat_default_bg
        // passed as both the default and the placeholder.
        if (!info.imageLocalPath.isNullOrEmpty()) {
            ImageLoader.loadLocal(
                path = info.imageLocalPath,
                multiTypeImageView = view,
                placeholder = R.drawable.flat_default_bg
            ) { _, _, _ ->
                if (!this.imageLoaded) onImageLoaded(this)
            }
        } else {
            ImageLoader.loadUrl(
                context = context,
                url = info.imageUrl,
                multiTypeImageView = view,
                default = R.drawable.flat_default_bg,
                placeholder = R.drawable.flat_default_bg
            ) { _, _, _ ->
                if (!imageLoaded) onImageLoaded(this)
            }
        }
    }

    // Either posts the delayed show or shows the widget right away
    private fun onImageLoaded(view: SmallFeedBackWidgetView) {
        view.imageLoaded = true
        // The handler and runnables exist only from here, so a show call made earlier posts no
        // countdown.
        view.handler = Handler(Looper.getMainLooper())
        view.closeCountdownRunnable =
            CloseCountdownRunnable(view)
        view.delayShowRunnable = DelayShowRunnable(view)
        // Example: delayShow 3 posts the delayed-show runnable once and does not call show here.
        // delayShow 0, or a runnable already posted, calls show immediately.
        if (!view.delayPosted.get() && view.delayShow > 0) {
            view.delayShowRunnable?.let {
                view.handler?.post(it)
                view.delayPosted.set(true)
            }
        } else {
            view.show()
        }
    }
}
