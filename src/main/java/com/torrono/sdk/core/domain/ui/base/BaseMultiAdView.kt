/*
 * An abstract FrameLayout base for ad views that show several product items. It holds the item
 * list, the auto-scroll and indicator flags, a page event listener and a created flag, and leaves
 * data binding, paging and auto-play control to subclasses. The companion helper onTouchClick
 * turns a touch on a RecyclerView into a page index and reports it through the listener's
 * onPageUnselected.
 */
package com.torrono.sdk.core.domain.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.ProductItem
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter.PageEventListener
import com.torrono.sdk.multiad.AdViewType

abstract class BaseMultiAdView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  var onPageStatusListener: PageEventListener? = null
  var mList: List<ProductItem> = emptyList()
  var autoScroll: Boolean = false
    set(value) {
      field = value
    }
  var showIndicator = false
  fun setIsAutoScroll(isAutoScroll: Boolean) {
    autoScroll = isAutoScroll
  }
  abstract fun setData(list: List<ProductItem>)
  abstract fun setInterceptMove(flag: Boolean)
  abstract fun setLooper(flag: Boolean)
  abstract fun getType(): AdViewType
  abstract fun isPagerMode(): Boolean
  abstract fun getCurrentItem(): Int
  abstract fun setCurrentItem(position: Int)
  open fun startAutoPlay() {}
  open fun stopAutoPlay() {}
  abstract fun pauseAutoPlay()
  abstract fun setOnPageListener(pageListener: PageEventListener)
  abstract fun setInterceptMoveValue(flag: Boolean)
  abstract fun shouldInterceptMove(): Boolean
  /**
   * FlatMultiPicAdView.setupPager sets this on its first run, so any later call returns early.
   */
  var created = false
  abstract fun setupPager()
  @Keep
  open fun destroy() {
    FLog.destroyLog("BaseMultiAdView - onPageClickListener")
    // Once the listener is cleared, later onTouchClick calls for this view report nothing.
    onPageStatusListener = null
  }
  companion object {
    @JvmStatic
    fun onTouchClick(adView: BaseMultiAdView, rv: RecyclerView?, e: MotionEvent) {
      // If rv is null or the touch lands on no child, the else branch runs and reports index 0.
      val childView = rv?.findChildViewUnder(e.x, e.y)
      if (childView != null) {
        val position = rv!!.getChildAdapterPosition(childView)
        // In pager mode the view's current item is reported instead of the touched child's adapter
        // position, e.g. a pager showing item 3 reports 3 wherever the tap lands.
        if (adView.isPagerMode()) {
          adView.onPageStatusListener?.onPageUnselected(adView.getCurrentItem())
        } else {
          adView.onPageStatusListener?.onPageUnselected(position)
        }
      } else {
        adView.onPageStatusListener?.onPageUnselected(0)
      }
    }
  }
}
