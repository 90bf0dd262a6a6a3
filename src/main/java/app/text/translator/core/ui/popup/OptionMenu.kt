/*
 * Inflates a menu layout on first show and wires every leaf view that has an id to one listener.
 * It then drops the menu down under the anchor. Later shows reuse the same focusable popup and
 * views.
 */
package app.text.translator.core.ui.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A drop-down menu from a layout; each child with an id goes to listener. */
class OptionMenu(private val layoutRes: Int, private val listener: View.OnClickListener) {
    lateinit var popup: PopupWindow

    fun show(anchor: View) {
        // The content is inflated with the first anchor's context and kept for every later anchor.
        if (!::popup.isInitialized) {
            val content = LayoutInflater.from(anchor.context).inflate(layoutRes, null)
            bindChildren(content, listener)
            popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        }
        popup.showAsDropDown(anchor)
    }
}

/**
 * Walks the tree depth-first and attaches the listener only to non-group views that have an id. A
 * ViewGroup with an id gets no click listener itself.
 */
internal fun bindChildren(view: View, listener: View.OnClickListener) {
    if (view.id != View.NO_ID && view !is ViewGroup) view.setOnClickListener(listener)
    if (view is ViewGroup) for (i in 0 until view.childCount) bindChildren(view.getChildAt(i), listener)
}
