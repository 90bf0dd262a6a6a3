/*
 * Reserves size pixels after every row, including the last one, and paints that space in
 * outerColor. leadMargin shortens the line at its start: the left end in vertical lists and the
 * top end in horizontal ones.
 */
package app.translator.core.common.ui.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A line of [size] px under each row of a vertical (1) list, or right of each of a horizontal (0) one, from [leadMargin] on. */
class LinearDividerDecoration(
    private val size: Int,
    private val orientation: Int,
    outerColor: Int,
    private val leadMargin: Int = 0
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = outerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Values other than VERTICAL are treated as horizontal.
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.VERTICAL) {
                // For example, a row spanning x 0–1080 with bottom at 300, a size of 2 and a
                // leadMargin of 48 gets a line from x 48 to 1080 and from y 300 to 302.
                c.drawRect((child.left + leadMargin).toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), (child.top + leadMargin).toFloat(), (child.right + size).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
