package app.text.translator.core.ui.helper.keyboard

import android.app.Activity
import android.graphics.Rect

/** Tells listener whether the soft keyboard is open, judged by how much of the window it covers. */
object KeyboardObserver {
    fun observe(activity: Activity, listener: (Boolean) -> Unit) {
        val root = activity.window.decorView
        var open = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            val nowOpen = root.height - visible.bottom > root.height / 4
            if (nowOpen != open) {
                open = nowOpen
                listener(nowOpen)
            }
        }
    }
}
