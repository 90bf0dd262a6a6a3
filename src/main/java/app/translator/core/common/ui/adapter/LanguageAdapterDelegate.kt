/*
 * Binds one LanguageItem to a language row. The chosen language is shown in the primary colour and
 * the others in black. In cloud OCR lists, a VIP badge marks every code missing from the free-code
 * array.
 */
package app.translator.core.common.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.translator.core.common.ui.adapter.model.LanguageItem
import app.translator.core.common.ui.adapter.wrapper.AdapterDelegate
import app.util.getColorRes
import app.util.getStringArrayRes
import com.garvavan.text.translate.R

/** A language row: its name (the chosen one highlighted) and, in the cloud OCR list, a VIP badge on the paid languages. */
class LanguageAdapterDelegate : AdapterDelegate<LanguageAdapterDelegate.Holder, LanguageItem>() {

    var itemClickListener: OnItemClickListener? = null
    var isCloudOcrLangList = false
    /**
     * The free-code array is loaded on the first bind and kept for the life of the delegate.
     */
    private val freeOcrCodes by lazy { getStringArrayRes(R.array.cloud_ocr_free_lang_code) }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_lan)
        val vip: ImageView = view.findViewById(R.id.iv_vip)
    }

    override fun onCreateViewHolder(parent: ViewGroup) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: Holder, item: LanguageItem, position: Int) {
        holder.name.text = item.name
        holder.name.setTextColor(getColorRes(if (item.selected) R.color.colorPrimary else R.color.black))
        // The badge appears only when isCloudOcrLangList is true. Set that flag before binding,
        // because rows already bound keep their old state.
        holder.vip.visibility = if (isCloudOcrLangList && item.code !in freeOcrCodes) View.VISIBLE else View.GONE
        // The item and position are captured at bind time and passed as they are to the listener.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(it, item, position) }
    }
}
