/*
 * Wraps an OptionMenu built from the row menu layout, sending each tapped id to the listener.
 */
package app.text.translator.core.ui.popup

import android.view.View
import com.garvavan.text.translate.R

/** The more menu of a chat row: copy original, delete, share. */
class ItemMenu(listener: View.OnClickListener) {
    private val menu = OptionMenu(R.layout.chat_item_menu, listener)
    /**
     * Read popup only after show has run at least once.
     */
    val popup get() = menu.popup

    fun show(anchor: View) = menu.show(anchor)
}
