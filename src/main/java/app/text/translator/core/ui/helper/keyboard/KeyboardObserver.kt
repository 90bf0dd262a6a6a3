/*
 * Reports keyboard visibility after every layout pass of the activity's window. The keyboard
 * counts as open when more than a quarter of the window's height is hidden below the visible
 * frame.
 */
package app.text.translator.core.ui.helper.keyboard

import android.app.Activity
import android.graphics.Rect

/** Tells listener whether the soft keyboard is open, judged by how much of the window it covers. */
object KeyboardObserver {
    fun observe(activity: Activity, listener: (Boolean) -> Unit) {
        val root = activity.window.decorView
        // Told after every layout, so a view hidden for a keyboard that never opened comes back.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            // For example, a 2000 px window with a visible bottom of 1200 has 800 px hidden, which
            // is more than 500, so the result is true.
            listener(root.height - visible.bottom > root.height / 4)
        }
    }
}
