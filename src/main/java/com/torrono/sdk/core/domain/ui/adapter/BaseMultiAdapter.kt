/*
 * Base RecyclerView adapter that keeps its own item list, inflates layouts chosen by subclasses
 * and binds each item by its real index. With loop on and more than one item, it reports
 * Int.MAX_VALUE items and folds each adapter position back into the list, so scrolling can go far
 * past the end. Subclasses supply the layout id, the ViewHolder and the binding, and setItems
 * replaces the list contents.
 */
package com.torrono.sdk.core.domain.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.torrono.sdk.core.base.log.FLog

abstract class BaseMultiAdapter<T, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<VH>() {
    protected var listener: PageEventListener? = null
    protected var loop = false
    var pageClickListener: ((String, Boolean, String) -> Unit)? = null
    /**
     * setItems copies into this list, so later changes to the list the caller passed in are not
     * seen here.
     */
    protected var items: MutableList<T> = mutableListOf()
    fun getFirstItem(): T? = if (items.isNotEmpty()) items[0] else null

    @Keep
    open fun destroy() {
        pageClickListener = null
        FLog.destroyLog("BaseMultiAdapter - pageClickListener")
    }

    abstract fun getItemLayout(viewType: Int): Int
    abstract fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH
    abstract fun bindItem(holder: VH, item: T, position: Int, size: Int)
    override fun getItemCount(): Int {
        // A looping list with a single item keeps a count of 1, so it does not loop.
        return if (loop && items.size > 1) Int.MAX_VALUE else items.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val size = items.size
        val actualPosition = when {
            size == 0 -> {
                0
            }

            loop -> {
                (position + size) % size
            }

            else -> {
                position
            }
        }
        val item = items[actualPosition]
        // bindItem receives the folded index, not the adapter position, so its position stays
        // between 0 and size - 1.
        bindItem(holder = holder, item = item, position = actualPosition, size = items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layoutId = getItemLayout(viewType)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)

        return createViewHolder(parent, view, viewType)
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
    }

    interface PageEventListener {
        fun onPageUnselected(position: Int)
        fun onPageSelected(position: Int)
    }

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }
}
