/*
 * Wraps an OptionMenu built from the delete layout. Its ids are sent to the listener given here.
 */
package app.text.translator.core.ui.popup

import android.view.View
import com.garvavan.text.translate.R

/** The delete bubble shown on a chat row's text. */
class DeleteDialog(listener: View.OnClickListener) {
    private val menu = OptionMenu(R.layout.chat_item_delete, listener)
    /**
     * The popup exists only after the first show, so read dialog only after that.
     */
    val dialog get() = menu.popup

    fun show(anchor: View) = menu.show(anchor)
}
