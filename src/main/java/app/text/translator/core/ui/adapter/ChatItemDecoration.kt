/*
 * Adds space after each chat row and draws nothing. With a space of 8 in a vertical list, every
 * row gets a bottom offset of 8.
 */
package app.text.translator.core.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves space between rows: below each row for orientation 1 (vertical), after it otherwise. */
class ChatItemDecoration(private val space: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) outRect.bottom = space else outRect.right = space
    }
}
