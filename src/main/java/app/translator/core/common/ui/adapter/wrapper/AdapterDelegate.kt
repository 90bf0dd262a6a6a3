/*
 * Contract for a single-type RecyclerView delegate: it creates a holder and binds one item to it.
 */
package app.translator.core.common.ui.adapter.wrapper

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Makes and binds the rows of one item type for [DelegateWrapperAdapter]. */
abstract class AdapterDelegate<VH : RecyclerView.ViewHolder, T> {
    abstract fun onCreateViewHolder(parent: ViewGroup): VH
    /**
     * position is the adapter position at bind time.
     */
    abstract fun onBindViewHolder(holder: VH, item: T, position: Int)
}
