/*
 * Lets a vertical LinearLayout scroll its own content between 0 and the height of its second
 * child. It does this in two ways: it takes nested pre-scroll distance from a scrolling
 * descendant, and it tracks raw touches. onSizeChanged sets the limit, scrollTo clamps to it, and
 * on release dispatchTouchEvent animates the scroll back to 0. The release also picks the
 * JumpListener callback: a pull past 65% of the limit reports true, and a still tap at rest
 * reports false.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.torrono.sdk.core.base.log.FLog

import androidx.core.view.NestedScrollingParentHelper

import kotlin.math.abs

class NestedScrollingParentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {


    /**
     * When true, nested pre-scrolls are ignored and touches go straight to the superclass without
     * press, move or release handling.
     */
    var locked = false

    /**
     * Upper bound for scrollY. It stays 0, so nothing can scroll, until onSizeChanged finds a
     * second child.
     */
    private var maxScroll = 0
    private var nestedHelper: NestedScrollingParentHelper?
    var scrollAnimator: ValueAnimator? = null
    var animatorUpdateListener: ValueAnimator.AnimatorUpdateListener? = null
    var jumpListener: JumpListener? = null

    private var lastX = 0f
    private var lastY = 0f

    private var moveDeltaY = 0f

    private var snapOnRelease = false

    /**
     * Compared, in pixels, against the vertical distance between two consecutive move events, not
     * against the total drag.
     */
    private var touchSlop = 5

    /**
     * Starts true, so a release with no preceding ACTION_DOWN never reports a tap.
     */
    var hasMoved = true


    /**
     * Defaults to false; onNestedPreScroll consumes nothing until it is set true.
     */
    var nestedScrollEnabled = false


    init {

        nestedHelper = NestedScrollingParentHelper(this)

    }


    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {

        // Only vertical nested scrolls are accepted.
        return (axes and View.SCROLL_AXIS_VERTICAL) != 0

    }

    override fun getNestedScrollAxes(): Int {

        return nestedHelper?.nestedScrollAxes ?: 0

    }

    override fun onNestedScrollAccepted(
        child: View, target: View, axes: Int
    ) {
        nestedHelper?.onNestedScrollAccepted(child, target, axes)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (locked) {
            return
        }
        if (!nestedScrollEnabled) {
            return
        }
        // Upward scrolls are taken while any offset remains. Downward scrolls are taken only below
        // maxScroll and only once the target cannot scroll further down. Example: scrollY 100 and
        // dy -30 give scrollY 70, with all 30 consumed.
        val hiddenTop = dy < 0 && scrollY > 0
        val showTop = dy > 0 && scrollY >= 0 && scrollY < maxScroll && !target.canScrollVertically(
            1
        )
        if (hiddenTop || showTop) {
            scrollBy(0, dy)
            // The whole dy is reported as consumed even when scrollTo clamped it, so the child
            // receives none of that distance.
            consumed[1] = dy
        }
    }

    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        // Reports every post-scroll fling as handled without moving this layout.
        return true
    }

    override fun onNestedPreFling(
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Returning false leaves every fling to the child first.
        return false
    }

    override fun onStopNestedScroll(child: View) {

        nestedHelper?.onStopNestedScroll(child)

    }


    // Keeps the vertical scroll within 0..maxScroll
    override fun scrollTo(x: Int, y: Int) {

        var yNew = y
        if (yNew < 0) {
            yNew = 0
        }
        if (yNew > maxScroll) {
            yNew = maxScroll
        }
        super.scrollTo(x, yNew)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        super.onSizeChanged(w, h, oldw, oldh)

        try {

            // The second child is taken as the part that scrolls out of view. With fewer than two
            // children the null access throws and is logged, and maxScroll keeps its previous
            // value.
            val view = getChildAt(1)

            maxScroll = view.measuredHeight

        } catch (e: Throwable) {

            FLog.errorLog(e)

        }

    }

    interface JumpListener {
        fun onPress()
        fun onRelease(jump: Boolean)
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (locked) {

            return super.dispatchTouchEvent(ev)

        }

        when (ev?.action) {

            MotionEvent.ACTION_DOWN -> {

                jumpListener?.onPress()

                hasMoved = false

                lastX = ev.x

                lastY = ev.y

            }

            MotionEvent.ACTION_MOVE -> {

                val deltaX = ev.x - lastX

                // Delta since the previous event, not since the press.
                moveDeltaY = ev.y - lastY

                if (abs(moveDeltaY) > touchSlop) {

                    hasMoved = true

                }


                lastX = ev.x

                lastY = ev.y

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                if (snapOnRelease) {

                    animateScrollTo(scrollY)

                    return super.dispatchTouchEvent(ev)

                }


                // A release while scrolled always animates back to 0. Example: maxScroll 400 puts
                // the threshold at 260, so an ACTION_UP at scrollY 300 reports onRelease(true),
                // while one at 200 only scrolls back. A cancel never reports true.
                if (scrollY > 0) {

                    animateScrollTo(scrollY)

                    val correct = scrollY > maxScroll * 0.65f

                    if (correct && MotionEvent.ACTION_UP == ev.action) {

                        jumpListener?.onRelease(true)

                    }

                } else {

                    // At the resting position, a press with no single move step over touchSlop
                    // counts as a tap.
                    if (!hasMoved) {

                        jumpListener?.onRelease(false)

                    }

                }

            }
        }
        // Every event still reaches the children, so this layout observes touches but never
        // consumes them itself.
        return super.dispatchTouchEvent(ev)

    }

    // Animates the scroll position from y back to 0
    private fun animateScrollTo(y: Int) {

        if (y == 0) {

            return

        }

        // The animator and its listener are built on first use and then reused; a running
        // animation is cancelled before it restarts from the new value.
        if (scrollAnimator == null) {

            scrollAnimator = ValueAnimator()

            animatorUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->

                val value = animator.animatedValue as Int

                scrollTo(0, value)

            }

            scrollAnimator?.addUpdateListener(animatorUpdateListener)

        } else {

            scrollAnimator?.cancel()

        }

        scrollAnimator?.interpolator = DecelerateInterpolator()

        // Runs from y down to 0 over 300 ms, and each frame passes through the clamping scrollTo.
        scrollAnimator?.setIntValues(y, 0)

        scrollAnimator?.duration = 300L

        scrollAnimator?.start()

    }


}
