/*
 * Shows products in a horizontal RecyclerView that can scroll on its own, as one kind of
 * BaseMultiAdView. setData stores the list, and setupPager builds the adapter and list once from
 * it, forwarding each visible item as a page selection. Auto play posts one shared runnable that
 * smooth-scrolls by 20 px every 50 ms. Stop and pause remove the runnable, and destroy also sets
 * isDestroy so a run already queued does nothing. dispatchTouchEvent asks every ancestor not to
 * intercept horizontal drags.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrono.sdk.adapter.AlikeAdapter
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.ProductItem
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter
import com.torrono.sdk.core.domain.ui.base.BaseMultiAdView
import com.torrono.sdk.core.domain.ui.recyclerview.AlikeRecycleView
import com.torrono.sdk.helper.SpaceItemDecoration
import com.torrono.sdk.multi.AdViewType
import com.torrono.sdk.multi.AlikeTouchListener
import com.torrono.sdk.recycler.VisibleItemListener
import com.torrono.sdk.util.dp2px

internal class AlikeMultiAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseMultiAdView(context, attrs, defStyleAttr) {

    private var recyclerView: AlikeRecycleView? = null
    var alikeAdapter: AlikeAdapter? = null
    override var currentItem: Int = 0

    /**
     * Guards startAutoPlay so the runnable is not posted twice.
     */
    var running = false

    /**
     * Checked by the runnable so it stops rescheduling after destroy.
     */
    var isDestroy = false


    /**
     * Read through shouldInterceptMove and written only through setInterceptMoveValue.
     */
    private var interceptMove: Boolean = true

    override fun setupPager() {

        // The created guard makes setup run once, so the adapter receives mList only on that first
        // call.
        if (created) {
            return
        }
        created = true
        alikeAdapter = AlikeAdapter().apply {
            setItems(
                mList
            )
        }

        recyclerView = AlikeRecycleView(context, null).apply {
            this.setVisibleItemListener(object: VisibleItemListener {
                override fun onItemVisible(position: Int) {
                    onPageStatusListener?.onPageSelected(position)
                }

            })
            adapter = alikeAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        recyclerView?.apply {
            val padding = dp2px(5)
            // Adds 5 dp of spacing between items.
            addItemDecoration(SpaceItemDecoration(padding))
        }
        recyclerView?.addOnItemTouchListener(AlikeTouchListener(this@AlikeMultiAdView, recyclerView!!))
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    /**
     * Only replaces mList. Because the adapter reads it only in setupPager, data has to be set
     * before that call.
     */
    override fun setData(list: MutableList<ProductItem>) {
        mList = list
    }

    /**
     * Has no effect.
     */
    override fun setLooper(looper: Boolean) {
        // ignore the function
    }

    override fun setOnPageListener(listener: BaseMultiAdapter.PageEventListener) {
        this.onPageStatusListener = listener
    }

    override fun shouldInterceptMove(): Boolean = interceptMove

    override fun setInterceptMove(intercept: Boolean) {
        setInterceptMoveValue(intercept)
    }

    /**
     * Reports list mode rather than pager mode.
     */
    override fun isPagerMode(): Boolean {
        return false
    }

    override fun startAutoPlay() {
        if (running) {
            return
        }
        if (!autoScroll) {
            return
        }
        // Clears any pending post before marking the loop running and starting it after 50 ms.
        stopAutoPlay()
        running = true
        recyclerView?.postDelayed(scrollRunnable, 50)
    }

    /**
     * Stops the scroll loop; startAutoPlay starts it again.
     */
    override fun pauseAutoPlay() {
        stopAutoPlay()
    }

    override fun stopAutoPlay() {
        running = false
        recyclerView?.removeCallbacks(scrollRunnable)
    }

    override fun getType(): AdViewType = AdViewType.ALIKE

    /**
     * Marks the view destroyed and removes the runnable before the adapter and list are torn down
     * and dropped.
     */
    override fun destroy() {
        isDestroy = true
        running = false
        recyclerView?.removeCallbacks(scrollRunnable)
        alikeAdapter?.destroy()
        alikeAdapter = null
        recyclerView?.apply {
            setVisibleItemListener(null)
            adapter = null
        }
        recyclerView = null

        super.destroy()

        FLog.destroyLog("AlikeMultiAdView")
    }

    override fun setInterceptMoveValue(value: Boolean) {
        interceptMove = value
    }

    private var downX = 0
    private var downY = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                // 按下的时候，向父View请求不拦截该次事件
                setParentDisallowIntercept(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                // 如果是或者水平滑动，则请求父View对象不拦截事件
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    setParentDisallowIntercept(true)
                } else {
                    // 检查竖直方向是否可以滑动，可以则请求父View不拦截
                    val canScrollHorizontally = recyclerView?.canScrollVertically(if (downY <= moveY) -1 else 1)?:false
                    setParentDisallowIntercept(canScrollHorizontally)
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_UP -> {
                // 释放的时候，释放拦截
                setParentDisallowIntercept(false)
            }
        }
        // The event is always passed on, whatever the parents were asked.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A single instance is kept so that removeCallbacks can find and cancel it.
     */
    private val scrollRunnable = ScrollRunnable()
    inner class ScrollRunnable: Runnable {
        override fun run() {
            if (isDestroy) {
                return
            }
            // Scrolls 20 px and reposts itself every 50 ms, about 400 px per second, until it is
            // removed or isDestroy is set.
            recyclerView?.smoothScrollBy(20, 0, LinearInterpolator())
            recyclerView?.postDelayed(this, 50)
        }

    }

    /**
     * Walks every ancestor up to the root and passes the same request to each one.
     */
    private fun setParentDisallowIntercept(disallow: Boolean) {
        var view = parent
        while (view != null) {
            view.requestDisallowInterceptTouchEvent(disallow)
            view = view.parent
        }
    }
}
