/*
 * Wraps a ViewPager2, inflated from a layout, in a FrameLayout and adds timed auto-scrolling,
 * touch handling that decides whether ancestors may take a gesture, and an optional current/total
 * text badge. Auto-scroll is a self-reposting Runnable on a main-thread Handler: startAutoScroll
 * and stopAutoScroll arm and disarm it, and dispatchTouchEvent stops it on touch down and asks for
 * a restart on release. The page-selected callback turns an adapter position into an item index,
 * wrapping when the adapter loops. It then pushes that index to the dot indicator, the page
 * listener, currentItem and the text badge.
 */
package com.torrono.sdk.core.domain.ui.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torrono.sdk.R
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter
import com.torrono.sdk.model.AdViewType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import o.b0.c.d
import o.b0.c.f

class MultiAdViewPager<T> : FrameLayout {

    val logTag: String = "MultiAdViewPager"

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        // Inflation must come first so that viewPager exists when the page transformer is
        // attached; if inflation fails, viewPager stays null and later pager calls do nothing.
        inflateLayout()
        pageTransformer = d()
        viewPager?.setPageTransformer(pageTransformer)
    }

    internal var viewPager: ViewPager2? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = PageSelectCallback()

    private var adapter: BaseMultiAdapter<T, *>? = null

    private var pageTransformer: d? = null

    private var pageChangeHandler: f? = null

    private var pageSelectListener: BaseMultiAdapter.PageEventListener? = null

    private var initialPage = 0

    var currentItem = 0
        private set

    private var downX: Int = 0

    private var downY: Int = 0

    var type: AdViewType = AdViewType.FOLD

    var showIndicator = false

    var mIndicatorView: FlatMultiIndicatorView? = null

    var indicatorTextView: TextView? = null

    var itemCount: Int = 0

    private var paused = false

    private val autoScrolling = AtomicBoolean(false)

    private var handler: Handler? = Handler(Looper.getMainLooper())

    private var delayMillis = 3_000L

    /**
     * Runs on the main looper every delayMillis. While paused, it returns without reposting, which
     * ends the chain until startAutoScroll posts it again; while autoScrolling is false, it
     * reposts without moving. Without looping, it wraps from the last item back to 0 (with
     * itemCount 4 it goes from 3 to 0); with looping, it only advances by one.
     */
    private val autoScrollTask =
        object : Runnable {
            override fun run() {
                try {
                    if (paused) return
                    if (autoScrolling.get()) {
                        val currentItem = viewPager?.currentItem ?: 0
                        if (looping) {
                            viewPager?.setCurrentItem(currentItem + 1)
                        } else {
                            if (currentItem == itemCount - 1) {
                                viewPager?.setCurrentItem(0, true)
                            } else {
                                viewPager?.setCurrentItem(currentItem + 1)
                            }
                        }
                    }
                    handler?.postDelayed(this, delayMillis)
                } catch (ex: Exception) {
                    FLog.errorLog(ex)
                }
            }
        }

    private var autoPlay = false

    private var looping = false

    private var pageLimit = 0

    fun setInterceptMove(flag: Boolean) {
    }

    private var savedIndex = -1

    private var savedOffset = -1

    private var savedWidth = -1

    private var savedHeight = -1

    private var spanCount = 1

    var recycleView: RecyclerView? = null

    @SuppressLint("SetTextI18n")
    private fun updateIndicatorText() {
        // Shows a 1-based index over itemCount, e.g. currentItem 0 and itemCount 5 give 1/5, so
        // itemCount must be set before this runs.
        indicatorTextView?.text = "${currentItem + 1}/$itemCount"
    }

    fun inflateLayout() {
        try {
            inflate(context, R.layout.flat_vp_layout, this)
            viewPager = findViewById<ViewPager2>(R.id.vp_main)
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    fun startAutoScroll() {
        // This needs autoPlay, an adapter and more than one item; any pending task is removed
        // first so that only one chain of posts runs.
        if (autoPlay && adapter != null && itemCount > 1) {
            stopAutoScroll()
            autoScrolling.set(true)
            handler?.postDelayed(autoScrollTask, delayMillis)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("RecyclerViewItem", "dispatchTouchEvent ACTION_DOWN")
                // The down point is the origin for every later move delta in this gesture, not the
                // previous move.
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                stopAutoScroll()
                requestParentsDisallowIntercept(true)
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d("RecyclerViewItem", "dispatchTouchEvent ACTION_MOVE")
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                val dx = moveX - downX
                val dy = moveY - downY
                // Equal horizontal and vertical distances count as vertical.
                val isHorizontalSlide = abs(dx) > abs(dy)
                if (isHorizontalSlide) {
                    // 横向滑动，disallow父控件拦截事件
                    requestParentsDisallowIntercept(true)
                } else {
                    // 纵向滑动
                    val offset = downY - moveY <= 0
                    // A finger that moves down or stays level gives -1: a down at y 100 and a move
                    // to 140 give -40, so parents are held back only while the pager can still
                    // scroll toward its top; otherwise they may take the vertical gesture.
                    val direct = if (offset) -1 else 1
                    requestParentsDisallowIntercept(
                        viewPager?.canScrollVertically(direct) ?: false,
                    )
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                Log.d("RecyclerViewItem", "dispatchTouchEvent ACTION_UP")
                startAutoScroll()
                requestParentsDisallowIntercept(false)
            }
        }
        // The event is always passed on to normal dispatch, so the branches above only adjust
        // interception and auto-scroll.
        return super.dispatchTouchEvent(ev)
    }

    fun stopAutoScroll() {
        handler?.removeCallbacks(autoScrollTask)
        autoScrolling.set(false)
    }

    fun setItemTouchListener(listener: RecyclerView.OnItemTouchListener) {
        // This does nothing while recycleView is null.
        recycleView?.addOnItemTouchListener(listener)
    }

    @SuppressLint("SetTextI18n")
    fun addIndicatorText() { // rate text view
        try {
            // The badge is added once; later calls return early.
            if (indicatorTextView != null) return
            // Inflating with this view as root but not attaching it gives FrameLayout-compatible
            // parameters, which the explicit top-end parameters passed to addView below then
            // replace.
            indicatorTextView =
                LayoutInflater.from(context).inflate(
                    R.layout.flat_layout_multi_indicator_text_view,
                    this@MultiAdViewPager,
                    false,
                ) as TextView
            updateIndicatorText()
            val layoutParams =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.TOP or Gravity.END
                    setMargins(0, 20.dpToPx(), 20.dpToPx(), 0)
                }
            addView(indicatorTextView, layoutParams)
        } catch (t: Throwable) {
            FLog.errorLog(t)
        }
    }

    private fun getRevealValue(): Int {
        var width = 0
        var height = 0
        var revealValueX = 0
        try {
            (parent as ViewGroup?)?.run {
                width = measuredWidth
                height = measuredHeight
            } ?: run {
                width = 0
                height = 0
            }
            val metrics = context.resources.displayMetrics
            if (height != 0 && width != 0 && width > height) {
                revealValueX = (width * (1 - (height.toFloat() / width.toFloat())) / 2 / metrics.density).toInt()
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
        return revealValueX
    }

    fun requestParentsDisallowIntercept(disallowIntercept: Boolean) {
        var parent = parent
        // Walks every ancestor up to the root so that each one in the chain gets the same flag.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept)
            parent = parent.parent
        }
    }

    private fun Int.dpToPx(): Int {
        val value = this.toFloat()
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    private inner class PageSelectCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            adapter?.let {
                // With a looping adapter, the position is reduced modulo the item count, e.g. 3
                // items and position 7 give (7 + 3) % 3 = 1; an empty item list maps to 0.
                val index =
                    if (it.items.size == 0) {
                        0
                    } else if (it.loop) {
                        (position + it.items.size) % it.items.size
                    } else {
                        position
                    }
                mIndicatorView?.currentPosition = index
                pageSelectListener?.onPageSelected(index)
                currentItem = index
                // The badge is refreshed after currentItem is assigned because its text reads
                // currentItem.
                updateIndicatorText()
            }
        }
    }
}
