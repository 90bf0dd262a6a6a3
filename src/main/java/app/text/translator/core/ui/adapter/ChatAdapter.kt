/*
 * Binds ChatItem rows to the chat layout: original text, translation, favourite and speaking
 * state, and a destiny area shown only when the item has one. Every tappable view in a row shares
 * one handler. That handler records the row in position so the owner can fetch it through
 * currentItem from inside itemClickListener.
 */
package app.text.translator.core.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.text.translator.core.entity.ChatItem
import com.garvavan.text.translate.R

/**
 * The chat list. A click on a row's view first makes that row current (position), then goes to
 * itemClickListener; reading aloud an item without a translation asks speakListener to translate it again.
 */
class ChatAdapter : RecyclerView.Adapter<ChatAdapter.Holder>() {
    interface ItemClickListener {
        fun onItemClick(view: View)
    }

    var speakListener: (ChatItem) -> Unit = {}
    var itemClickListener: ItemClickListener? = null
    /**
     * -1 means no row has been tapped yet, and currentItem then returns null.
     */
    var position = -1
    private val items = ArrayList<ChatItem>()

    /**
     * The rows are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    fun setItems(list: List<ChatItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun currentItem(): ChatItem? = items.getOrNull(position)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        val item = items[pos]
        val v = holder.itemView
        v.findViewById<TextView>(R.id.tvItemText).text = item.data.originalText
        v.findViewById<TextView>(R.id.tvDesc).text = item.data.translatedText
        v.findViewById<ImageView>(R.id.ivCollect).isSelected = item.data.isFavorite()
        v.findViewById<ImageView>(R.id.ivRead).isActivated = item.speaking
        v.findViewById<View>(R.id.clDestiny).visibility = if (item.data.destiny == null) View.GONE else View.VISIBLE
        // Listeners are set again on every bind, so a recycled view always acts for the row it
        // currently shows.
        for (id in intArrayOf(R.id.cl_word_item, R.id.ivCopy, R.id.ivRead, R.id.ivCollect, R.id.ivMoreOption, R.id.clDestiny)) {
            v.findViewById<View>(id).setOnClickListener { view ->
                position = holder.bindingAdapterPosition
                val current = items[position]
                // Read-aloud on a row without a translation goes only to speakListener. All other
                // taps go to itemClickListener.
                if (view.id == R.id.ivRead && current.data.translatedText == null) speakListener(current)
                else itemClickListener?.onItemClick(view)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
