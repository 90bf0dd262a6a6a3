/*
 * A RecyclerView adapter with one view type that hands creation and binding to a single
 * AdapterDelegate and holds the item list.
 */
package app.translator.core.common.ui.adapter.wrapper

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class DelegateWrapperAdapter(private val delegate: AdapterDelegate<RecyclerView.ViewHolder, Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Any> = emptyList()

    fun setItems(items: List<Any>) {
        // The list is kept as given, not copied, so replace it through setItems to make sure
        // notify runs.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * viewType is ignored because every row comes from the one delegate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegate.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegate.onBindViewHolder(holder, items[position], position)
}
