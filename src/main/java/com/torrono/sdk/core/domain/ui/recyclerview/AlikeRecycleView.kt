/*
 * Reports which adapter positions are on screen after each scroll: when the layout manager is a
 * LinearLayoutManager, it walks from the first to the last visible position and passes each one
 * whose view has a visible global rectangle to visibleItemListener.
 */
package com.torrono.sdk.core.domain.ui.recyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrono.sdk.listener.VisibleItemListener
import com.torrono.sdk.util.view.ChildCountUtil

class AlikeRecycleView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle)

    var visibleItemListener: VisibleItemListener? = null

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // The lookups run only when ChildCountUtil.count reports children for this view, so an
        // empty list reaches none of the position queries below.
        if (ChildCountUtil.count(this) > 0) {
            val layoutManager = layoutManager
            if (layoutManager is LinearLayoutManager) {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // Each position from the first to the last visible one is checked on every scroll,
                // so the listener may get the same position many times.
                for (i in first..last) {
                    val view = layoutManager.findViewByPosition(i)
                    val globalRect = Rect()
                    // A position with no attached view counts as not visible; getGlobalVisibleRect
                    // is true when any part of the view is on screen, so partly shown items are
                    // reported too.
                    val visible = view?.run {
                        getGlobalVisibleRect(globalRect)
                    } ?: false
                    if (visible) {
                        visibleItemListener?.onItemVisible(i)
                    }
                }
            }
        }
    }
}
