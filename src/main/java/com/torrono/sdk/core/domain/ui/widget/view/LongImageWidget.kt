/*
 * Shows a long image inside a NestedScrollingParentLayout and relays clicks, touch-ups, presses
 * and releases to a WidgetListener. An optional finger overlay prompts the user to swipe. bind
 * stores the listener and derives scaledHeight from the screen width; inflateContent then builds
 * the layout and wires the touch and jump callbacks before the content is added. showFingerGuide
 * lays a vertical FingerAnimationView on top, and a press on the scroll container removes it and
 * reports the guide once. release() tears down the overlay, the container's animator and every
 * listener.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.torrono.sdk.R
import com.torrono.sdk.callback.FingerFinishHandler
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.LongImageInfo
import java.util.concurrent.atomic.AtomicBoolean

class LongImageWidget @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    @JvmField var scrollContainer: NestedScrollingParentLayout? = null
    @JvmField var bottomTipView: TextView? = null
    @JvmField var contentView: View? = null
    @JvmField var fingerView: FingerAnimationView? = null
    @JvmField var listener: WidgetListener? = null
    @JvmField var touchListener: OnTouchListener? = null
    @JvmField var mainImageView: AppCompatImageView? = null
    @JvmField var destroyed = false
    /**
     * When true, the bottom tip is shown and releases that ask for the next target are forwarded;
     * when false, only releases with jumpToNext false reach the listener.
     */
    var forceClickEnable = false
    @JvmField var scaledHeight = 0
    @JvmField var jumpListener: NestedScrollingParentLayout.JumpListener? = null
    /**
     * Keeps onGuideShown to a single report per widget, even though the guide can be shown again.
     */
    @JvmField var guideShown = AtomicBoolean(false)


    /**
     * Cleans up listeners, animations and views
     */
    @SuppressLint("ClickableViewAccessibility")
    fun release() {
        try {
            destroyed = true
            contentView?.setOnTouchListener(null)
            touchListener = null
            fingerView?.onAnimationFinish = null
            fingerView?.release()
            scrollContainer?.jumpListener = null
            // The container is locked, and its animator is cancelled and stripped of update
            // listeners, before the references are dropped, so no later animation frame calls back
            // into a released widget.
            scrollContainer?.locked = true
            scrollContainer?.scrollAnimator?.cancel()
            scrollContainer?.scrollAnimator?.removeAllUpdateListeners()
            scrollContainer?.scrollAnimator = null
            scrollContainer?.animatorUpdateListener = null
            scrollContainer?.jumpListener = null
            jumpListener = null
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
            contentView = null
            scrollContainer = null
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }


    /**
     * Inflate the content view
     */
    @SuppressLint("ClickableViewAccessibility")
    fun inflateContent() {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.flat_layout_piiic, this, false)
        // A plain click is reported as a jump that did not come from scrolling.
        contentView?.setOnClickListener {
            listener?.onJump(false)
        }
        touchListener = OnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                listener?.onTouchUp()
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // onTouchUp.
            return@OnTouchListener false
        }
        contentView?.setOnTouchListener(touchListener)
        mainImageView = contentView?.findViewById(R.id.flat_iv_main_image)
        // Called synchronously during inflation, which is why bind sets the listener before
        // calling this method.
        listener?.onImageReady(mainImageView)
        scrollContainer = contentView?.findViewById(R.id.flat_nsp_container)
        jumpListener = object : NestedScrollingParentLayout.JumpListener {
            override fun onRelease(jumpToNext: Boolean) {
                // A release that asks for the next target is dropped unless forceClickEnable is
                // set; a release with jumpToNext false always goes through.
                if (forceClickEnable || !jumpToNext) {
                    listener?.onJump(jumpToNext)

                }
            }

            override fun onPress() {
                // Any press removes the overlay. fingerView stays non-null afterwards, so the
                // guide is reported only when one was ever created.
                fingerView?.release()
                // Report the guide as shown only once
                if (!guideShown.get() && fingerView != null) {
                    listener?.onGuideShown()
                    guideShown.set(true)
                }
                listener?.onTouchUp()
            }

        }
        scrollContainer?.jumpListener = jumpListener
        bottomTipView = contentView?.findViewById(R.id.flat_tv_bottom_tip)
    }

    /**
     * Show finger guide animation
     */
    fun showFingerGuide() {
        // Tip visibility is re-read from forceClickEnable on every call.
        bottomTipView?.visibility = if (forceClickEnable) VISIBLE else GONE
        // parent is null both before any guide exists and after a press has released it, because
        // release() detaches the view; in either case a fresh overlay is created.
        if (fingerView?.parent == null) {
            fingerView = FingerAnimationView(context)
            fingerView?.onAnimationFinish = FingerFinishHandler(this)
            addView(fingerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // true selects the vertical finger motion with the up and down arrows.
            fingerView?.startAnimations(true)
        }
    }

    /**
     * Bind long image info to get ready for display
     */
    fun bind(longImageInfo: LongImageInfo, listener: WidgetListener) {
        try {
            this.listener = listener
            // Missing sizes become 0, and a zero width leaves scaledHeight at 0 instead of
            // dividing by zero.
            val imageWidth = longImageInfo.imageWidth ?: 0
            val imageHeight = longImageInfo.imageHeight ?: 0
            // The inner try logs a sizing failure but still lets the content be inflated and
            // added.
            try {
                val displayWidth = resources?.displayMetrics?.widthPixels ?: 0
                // Scales the image to the screen width: a 540×3000 image on a 1080 px screen gives
                // 1080 / 540 × 3000 = 6000.
                scaledHeight =
                    if (imageWidth == 0) 0 else ((displayWidth * 1.0f / imageWidth) * imageHeight).toInt()
            } catch (e: Throwable) {
                FLog.errorLog(e)
            }
            inflateContent()
            addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }


    /**
     * Long image display listener
     */
    interface WidgetListener {
        /**
         * Image view ready callback
         * @param view ImageView
         */
        fun onImageReady(view: ImageView?)

        /**
         * Finger guide shown callback
         */
        fun onGuideShown()

        /**
         * Jump to target callback
         */
        fun onJump(byScroll: Boolean)

        /**
         * Touch up callback
         */
        fun onTouchUp()
    }
}
