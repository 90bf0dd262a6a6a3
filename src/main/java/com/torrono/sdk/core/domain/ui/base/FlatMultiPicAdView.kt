/*
 * Builds one MultiAdViewPager from values that subclasses supply through abstract getters, then
 * adds it as a full-size child. setupPager reads mList, showIndicator and the page listener only
 * once, so they must be set before it runs. It sets up the transformers and reveal padding, adds
 * an indicator when there is more than one item, starts a looping pager near the middle of the int
 * range, begins auto-scroll and attaches a touch listener. Auto-play start and stop are passed on
 * to the pager. destroy tears down the pager's callbacks, handler and references before the base
 * cleanup.
 */
package com.torrono.sdk.core.domain.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.ProductItem
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter.PageEventListener
import com.torrono.sdk.core.domain.ui.viewpager.FlatMultiIndicatorView
import com.torrono.sdk.core.domain.ui.viewpager.MultiAdViewPager
import com.torrono.sdk.multiad.AlikeTouchListener
import com.torrono.sdk.pager.PagerLayoutChangeListener

abstract class FlatMultiPicAdView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseMultiAdView(context, attrs, defStyleAttr) {
  var pager: MultiAdViewPager<ProductItem>? = null
  var touchListener: RecyclerView.OnItemTouchListener? = null
  open abstract fun getAutoPlay(): Boolean
  open abstract fun getInterval(): Int
  open abstract fun getAdapter(): BaseMultiAdapter<ProductItem, *>
  open abstract fun getPageMargin(): Int
  open abstract fun getTransformer(): ViewPager2.PageTransformer?
  open abstract fun getRevealRight(): Int
  open abstract fun getRevealLeft(): Int
  open abstract fun getRevealTop(): Int
  open abstract fun getRevealBottom(): Int

  override fun setupPager() {
    // created is never reset, not even by destroy, so this view runs setup only once.
    if (created) {
      return
    }
    created = true
    val adPager = MultiAdViewPager<ProductItem>(context)
    adPager.setShowIndicator(showIndicator)
    adPager.isLoop = true
    adPager.autoPlay = getAutoPlay()
    // Scales getInterval() by 1000 into a Long, e.g. 5 becomes 5000.
    adPager.interval = getInterval() * 1000.toLong()
    getTransformer()?.let {
      adPager.viewPager?.setPageTransformer(it)
    }
    adPager.adapter = getAdapter()
    // The reveal and margin getters return dp, and the pager converts them to pixels.
    adPager.revealRight = adPager.dpToPx(getRevealRight())
    adPager.revealLeft = adPager.dpToPx(getRevealLeft())
    adPager.pageMargin = adPager.dpToPx(getPageMargin())
    // Replace the previous margin transformer with one for the new margin
    adPager.marginPageTransformer?.let {
      adPager.compositePageTransformer?.removeTransformer(it)
    }
    val marginTransformer = MarginPageTransformer(adPager.pageMargin)
    adPager.marginPageTransformer = marginTransformer
    adPager.compositePageTransformer?.addTransformer(marginTransformer)
    adPager.revealBottom = adPager.dpToPx(getRevealBottom())
    adPager.revealTop = adPager.dpToPx(getRevealTop())
    adPager.setInterceptMove(shouldInterceptMove())
    adPager.setType(getType())
    // Only a listener that is already set gets copied, so one set after setupPager never reaches
    // the pager.
    onPageStatusListener?.let { adPager.onPageSelectListener = it }

    val data = mList
    if (adPager.adapter == null) {
      throw NullPointerException("You must set adapter for BannerViewPager")
    }
    // listSize is set before binding because the indicator and start-position code below read it.
    adPager.listSize = data.size
    adPager.adapter?.setData(data)
    if (adPager.adapter == null) {
      throw NullPointerException("You must set adapter for BannerViewPager")
    }

    // Let neighbouring pages show through the inner RecyclerView's padding
    if (adPager.revealRight != -1 && adPager.revealLeft != -1) {
      // The type check skips the padding setup unless the pager's first child is a RecyclerView.
      if (adPager.viewPager?.getChildAt(0) is RecyclerView) {
        val recyclerView = adPager.viewPager?.getChildAt(0) as RecyclerView
        adPager.innerRecyclerView = recyclerView
        val margin = adPager.pageMargin
        recyclerView.setPadding(
          adPager.revealLeft + margin,
          adPager.revealTop,
          margin + adPager.revealRight,
          adPager.revealBottom
        )
        adPager.innerRecyclerView?.clipToPadding = false
        adPager.innerRecyclerView?.addOnLayoutChangeListener(PagerLayoutChangeListener(adPager))
      }
    }

    try {
      // An indicator is added only when it is enabled, not yet present, and there are at least two
      // items. Errors here are logged so that setup continues.
      if (adPager.indicatorEnabled && adPager.indicatorView == null && adPager.listSize > 1) {
        val indicatorView = FlatMultiIndicatorView(adPager.context, null)
        adPager.indicatorView = indicatorView
        val count = adPager.listSize
        try {
          indicatorView.pageCount = count
          indicatorView.updateSize()
          indicatorView.redraw()
        } catch (e: Throwable) {
          FLog.errorLog(e)
        }
        val params = FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The indicator sits at bottom centre, 16 dp above the bottom edge.
        params.setMargins(0, 0, 0, adPager.dpToPx(16))
        adPager.addView(adPager.indicatorView, params)
        adPager.updateIndicator()
      }
    } catch (e: Throwable) {
      FLog.errorLog(e)
    }

    val adapter = adPager.adapter
    if (adapter != null) {
      adapter.isLoop = adPager.isLoop
    }
    if (adapter != null) {
      adapter.onPageSelectListener = adPager.onPageSelectListener
    }
    adPager.viewPager?.adapter = adapter
    val size = adPager.listSize
    if (size > 1 && adPager.isLoop) {
      // Start near the middle so the loop can be scrolled both ways
      val startPosition = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % size
      adPager.currentPosition = startPosition
      adPager.viewPager?.setCurrentItem(startPosition, false)
    } else {
      adPager.viewPager?.setCurrentItem(0, false)
    }
    // Unregistering first keeps the same callback from being registered twice.
    adPager.pageChangeCallback?.let {
      adPager.viewPager?.unregisterOnPageChangeCallback(it)
      adPager.viewPager?.registerOnPageChangeCallback(it)
    }
    // Page 0 is reported as selected once, and lastPosition is set to match.
    adPager.onPageSelectListener?.onPageSelected(0)
    adPager.lastPosition = 0
    adPager.viewPager?.offscreenPageLimit = adPager.offscreenPageLimit
    adPager.startAutoScroll()
    pager = adPager

    val recycleView = adPager.recycleView
    val listener = AlikeTouchListener(this@FlatMultiPicAdView, recycleView)
    // The listener is kept so that destroy can remove it again.
    touchListener = listener
    pager?.setItemTouchListener(listener)
    addView(
      pager,
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
  }

  override fun startAutoPlay() {
    pager?.startAutoScroll()
  }

  /**
   * This does nothing here. Only stopAutoPlay halts scrolling.
   */
  override fun pauseAutoPlay() {
  }

  override fun stopAutoPlay() {
    pager?.stopAutoScroll()
  }

  override fun getCurrentItem(): Int {
    // Returns -1 until setupPager has created the pager.
    return pager?.currentItem ?: -1
  }

  override fun setCurrentItem(position: Int) {
  }

  override fun setInterceptMove(flag: Boolean) {
    // setupPager passes shouldInterceptMove() to the pager only once, so a flag set after setup
    // does not reach a pager that is already built.
    setInterceptMoveValue(flag)
  }

  override fun setLooper(flag: Boolean) {
  }

  override fun setOnPageListener(pageListener: PageEventListener) {
    onPageStatusListener = pageListener
  }

  override fun isPagerMode(): Boolean {
    return true
  }

  override fun destroy() {
    // The touch listener is removed first. Then the pager is marked destroyed and pending
    // auto-scroll is cancelled before its references are dropped. Failures are logged so that
    // super.destroy still runs.
    touchListener?.also { pager?.innerRecyclerView?.removeOnItemTouchListener(it) }
    pager?.let { adPager ->
      try {
        adPager.isDestroyed = true
        adPager.scrollHandler?.removeCallbacks(adPager.autoScrollRunnable)
        adPager.scrollHandler = null
        adPager.pageChangeCallback?.let { callback ->
          adPager.viewPager?.unregisterOnPageChangeCallback(callback)
        }
        adPager.pageChangeCallback = null
        adPager.viewPager = null
        adPager.indicatorView = null
        adPager.indicatorHelper = null
        adPager.adapter?.destroy()
        adPager.adapter = null
        adPager.compositePageTransformer = null
        adPager.marginPageTransformer = null
        FLog.destroyLog("MultiAdViewPager")
      } catch (e: Exception) {
        FLog.errorLog(e)
      }
    }
    // The base cleanup clears onPageStatusListener.
    super.destroy()
    FLog.destroyLog("FlatMultiPicAdView")
  }
}
