/*
 * Overlays a looping swipe hint: a finger image that slides along one axis and two arrows that
 * fade while sliding apart, all from a layout inflated on demand. startAnimations picks the
 * vertical or horizontal pair and starts each view's animation. It then posts a FingerRepeatTask
 * built with this view to a main-thread Handler and adds the inflated layout as a full-size child.
 * The views, the task and the handler are kept in fields so release() can cancel the pending task,
 * stop every animation and detach the view. release() also clears onAnimationFinish, so no owner
 * callback outlives teardown.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.torrono.sdk.R
import com.torrono.sdk.callback.FingerRepeatTask
import com.torrono.sdk.core.base.log.FLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Finger guide animation view
 */
class FingerAnimationView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Arrow views are looked up only for the axis chosen in startAnimations; on a first call the
     * other pair stays null, which the null-safe calls in release() tolerate.
     */
    @JvmField var arrowUpView: ImageView? = null
    @JvmField var arrowDownView: ImageView? = null
    @JvmField var arrowLeftView: ImageView? = null
    @JvmField var arrowRightView: ImageView? = null
    @JvmField var fingerView: ImageView? = null
    /**
     * Inflated layout holding the finger and arrow images; it is attached to this view only at the
     * very end of startAnimations.
     */
    @JvmField var rootView: View? = null
    /**
     * Runnable posted in startAnimations, kept so release() can pull it from the handler queue
     * before it runs.
     */
    @JvmField var hideTask: Runnable? = null
    /**
     * Created on the main looper, so the posted task always runs on the UI thread.
     */
    @JvmField var handler: Handler? = null
    @JvmField var delay = 2L
    /**
     * Set true at the start of release() and never cleared in this class.
     */
    @JvmField var released = AtomicBoolean(false)
    /**
     * Slot an owner can fill; this class never invokes it, and release() clears it to drop the
     * reference.
     */
    var onAnimationFinish: (() -> Unit)? = null

    /**
     * Stops animations and cleans up references
     */
    fun release() {
        try {
            // The flag is set before anything else, so it already reads true even if a later step
            // throws and the catch skips the rest of the teardown.
            released.set(true)
            // Removing the pending task first keeps it from running against views that are about
            // to be cleared and removed.
            hideTask?.let { handler?.removeCallbacks(it) }
            arrowUpView?.clearAnimation()
            arrowDownView?.clearAnimation()
            arrowLeftView?.clearAnimation()
            arrowRightView?.clearAnimation()
            fingerView?.clearAnimation()
            rootView?.visibility = GONE
            onAnimationFinish = null
            // Drops the inflated layout, then detaches this view from its parent; a view with no
            // ViewGroup parent is simply left as is.
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
        } catch (e: Throwable) {
            // Any failure during teardown is logged and swallowed, so callers never get an
            // exception from release().
            FLog.errorLog(e)
        }
    }

    /**
     * Start the animations
     * @param vertical Vertical or horizontal
     */
    fun startAnimations(vertical: Boolean) {
        // Call once per instance: each call inflates a new layout and replaces rootView, hideTask
        // and handler, so release() reaches only the latest of them. If any step throws, the error
        // is logged and the layout is never added.
        try {
            // attachToRoot is false, so nothing is attached here; addView at the end attaches the
            // layout with MATCH_PARENT in both directions.
            rootView = LayoutInflater.from(context).inflate(
                R.layout.flat_layout_finger_animation,
                this,
                false
            )

            // Finger translate animation
            fingerView = rootView?.findViewById(R.id.flat_iv_native_finger)
            if (vertical) {
                // Vertical
                fingerView?.let {
                    // Moves the finger up by half its own height; with REVERSE the 500 ms legs
                    // alternate direction, so one up-and-back bounce takes 1000 ms.
                    val fingerAnim = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        -0.5f
                    )
                    fingerAnim.duration = 500
                    // fillAfter keeps the finger at its last transformed position if the animation
                    // ever ends, instead of snapping back.
                    fingerAnim.fillAfter = true
                    // Int.MAX_VALUE repeats of 500 ms come to about 1.07 billion seconds, roughly
                    // 34 years, so in practice the loop runs until release() clears it.
                    fingerAnim.repeatCount = Int.MAX_VALUE
                    fingerAnim.repeatMode = Animation.REVERSE
                    it.startAnimation(fingerAnim)
                }
                // Up arrow
                arrowUpView = rootView?.findViewById(R.id.flat_iv_arrow_up)
                arrowUpView?.visibility = VISIBLE
                arrowUpView?.let {
                    // AnimationSet(true) makes both children share the set's interpolator, so fade
                    // and slide progress in step; each child carries its own duration and repeat
                    // settings.
                    val upAnimList = AnimationSet(true)
                    val upArrowAlpha = AlphaAnimation(1f, 0f)
                    upArrowAlpha.duration = 1000
                    upArrowAlpha.repeatCount = Int.MAX_VALUE
                    upArrowAlpha.repeatMode = Animation.RESTART
                    upAnimList.addAnimation(upArrowAlpha)
                    // Slides the up arrow one full height upward over the same 1000 ms in which it
                    // fades from opaque to invisible; RESTART then jumps it back, fully opaque, to
                    // its start.
                    val upArrowTrans = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        -1f
                    )
                    upArrowTrans.duration = 1000
                    upArrowTrans.repeatCount = Int.MAX_VALUE
                    upArrowTrans.repeatMode = Animation.RESTART
                    upAnimList.addAnimation(upArrowTrans)
                    it.startAnimation(upAnimList)
                }
                // Down arrow
                arrowDownView = rootView?.findViewById(R.id.flat_iv_arrow_down)
                arrowDownView?.visibility = VISIBLE
                arrowDownView?.let {
                    val downAnimList = AnimationSet(true)
                    val downArrowAlpha = AlphaAnimation(1f, 0f)
                    downArrowAlpha.duration = 1000
                    downArrowAlpha.repeatCount = Int.MAX_VALUE
                    downArrowAlpha.repeatMode = Animation.RESTART
                    downAnimList.addAnimation(downArrowAlpha)
                    // Mirror of the up arrow: it slides one full height downward while fading, so
                    // the two arrows move away from each other.
                    val downArrowTrans = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        1f
                    )
                    downArrowTrans.duration = 1000
                    downArrowTrans.repeatCount = Int.MAX_VALUE
                    downArrowTrans.repeatMode = Animation.RESTART
                    downAnimList.addAnimation(downArrowTrans)
                    it.startAnimation(downAnimList)
                }
            } else {
                // Horizontal
                fingerView?.let {
                    // The horizontal finger slides left by half its width. No repeat mode is set,
                    // so the default RESTART applies and each 500 ms leg jumps back to the start
                    // rather than reversing as the vertical branch does.
                    val fingerAnim = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        -0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f
                    )
                    fingerAnim.duration = 500
                    fingerAnim.fillAfter = true
                    fingerAnim.repeatCount = Int.MAX_VALUE
                    it.startAnimation(fingerAnim)
                }
                // Left arrow
                arrowLeftView = rootView?.findViewById(R.id.flat_iv_arrow_left)
                arrowLeftView?.visibility = VISIBLE
                arrowLeftView?.let {
                    val leftAnimList = AnimationSet(true)
                    val leftArrowAlpha = AlphaAnimation(1f, 0f)
                    leftArrowAlpha.duration = 1000
                    leftArrowAlpha.repeatCount = Int.MAX_VALUE
                    leftArrowAlpha.repeatMode = Animation.RESTART
                    leftAnimList.addAnimation(leftArrowAlpha)
                    // The left arrow slides one full width left while fading; the right arrow
                    // below does the same toward the right.
                    val leftArrowTrans = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        -1f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f
                    )
                    leftArrowTrans.duration = 1000
                    leftArrowTrans.repeatCount = Int.MAX_VALUE
                    leftArrowTrans.repeatMode = Animation.RESTART
                    leftAnimList.addAnimation(leftArrowTrans)
                    it.startAnimation(leftAnimList)
                }
                // Right arrow
                arrowRightView = rootView?.findViewById(R.id.flat_iv_arrow_right)
                arrowRightView?.visibility = VISIBLE
                arrowRightView?.let {
                    val rightAnimList = AnimationSet(true)
                    val rightArrowAlpha = AlphaAnimation(1f, 0f)
                    rightArrowAlpha.duration = 1000
                    rightArrowAlpha.repeatCount = Int.MAX_VALUE
                    rightArrowAlpha.repeatMode = Animation.RESTART
                    rightAnimList.addAnimation(rightArrowAlpha)
                    val rightArrowTrans = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        1f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f
                    )
                    rightArrowTrans.duration = 1000
                    rightArrowTrans.repeatCount = Int.MAX_VALUE
                    rightArrowTrans.repeatMode = Animation.RESTART
                    rightAnimList.addAnimation(rightArrowTrans)
                    it.startAnimation(rightAnimList)
                }
            }

            // The task receives this view and is posted with no delay, so it is queued on the main
            // thread rather than run inline.
            hideTask = FingerRepeatTask(this)
            handler = Handler(Looper.getMainLooper())
            hideTask?.let { handler?.post(it) }
            // Adding the layout last means nothing becomes visible until all animations and the
            // task are set up.
            addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        } catch (e: Throwable) {
            FLog.errorLog(e)
        }
    }

}
