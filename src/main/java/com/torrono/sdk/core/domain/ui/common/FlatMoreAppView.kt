/*
 * Lists FlatAdModel items in a RecyclerView built at construction, rebuilding its adapter and
 * layout manager on each setData call.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrono.sdk.adapter.MoreAppAdapter
import com.torrono.sdk.core.data.model.FlatAdModel

internal class FlatMoreAppView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var vertical: Boolean = false
    var placement: String? = null

    /**
     * Makes the view visible and creates a new adapter each time. vertical and placement are read
     * here, so they have to be set before the call.
     */
    fun setData(flatAdModels: List<FlatAdModel>) {
        this.visibility = VISIBLE

        val adapter = MoreAppAdapter(placement,context, flatAdModels)
        val layoutManager = LinearLayoutManager(context)
        if (vertical) {
            layoutManager.orientation = RecyclerView.VERTICAL
        } else {
            layoutManager.orientation = RecyclerView.HORIZONTAL
        }
        recyclerView?.layoutManager = layoutManager

        recyclerView?.adapter = adapter
    }

    /**
     * Created during construction and added at full width with wrap-content height.
     */
    private var recyclerView: RecyclerView? = RecyclerView(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
