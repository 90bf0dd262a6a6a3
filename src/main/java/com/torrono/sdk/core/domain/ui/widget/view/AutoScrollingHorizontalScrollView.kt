/*
 * Rebuilds a looping scroll animator on every layout change whenever its first child is wider than
 * the view. It swallows all touches. The layout listener is registered on window attach and
 * removed on detach, where the animator is also cancelled.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import com.torrono.sdk.core.base.log.FLog

//横向自动往返滚动的组件，不响应触摸
class AutoScrollingHorizontalScrollView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

  var scrollAnimator: ValueAnimator? = null

  var layoutChangeListener = object : OnLayoutChangeListener {
    override fun onLayoutChange(
      v: View?,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      scrollAnimator?.cancel()
      val measuredWidth = getChildAt(0)?.measuredWidth ?: 0
      // Example: a 1500 px child in a 1000 px view gives 500, so scrollX runs from 0 to 500 in 4 s
      // and back in 4 s, endlessly. A range of 0 or less leaves scrolling stopped after the cancel
      // above.
      val scrollRange = measuredWidth - this@AutoScrollingHorizontalScrollView.measuredWidth
      if (scrollRange > 0) {
        scrollAnimator = ObjectAnimator.ofInt(this@AutoScrollingHorizontalScrollView, "scrollX", 0, scrollRange).apply {
          duration = 4000
          repeatMode = ObjectAnimator.REVERSE
          repeatCount = ObjectAnimator.INFINITE
        }
        scrollAnimator?.start()
      }
    }
  }

  /**
   * Returning false without calling super means neither this view nor its child ever receives a
   * touch, so nothing inside can be dragged or tapped.
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    return false
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    addOnLayoutChangeListener(layoutChangeListener)

    scrollAnimator?.start()

    FLog.view("AutoScrolling start")

  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    scrollAnimator?.cancel()
    FLog.view("AutoScrolling stop")
    removeOnLayoutChangeListener(layoutChangeListener)
  }

}
