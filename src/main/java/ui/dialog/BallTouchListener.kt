/*
 * Lets the guide dialog's ball follow a finger and, on release, tests whether the finger is over
 * the item text.
 */
package ui.dialog

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.garvavan.text.translate.R

/** Drags the guide's ball; dropped on the chat item it translates the item, else it goes back. */
class BallTouchListener(private val ball: ImageView, private val dialog: GuideDialog) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stores the finger's offset from the ball's translation so the ball does not
                // jump; e.g. rawX 300 with translationX 20 stores 280.
                downX = event.rawX - ball.translationX
                downY = event.rawY - ball.translationY
            }
            MotionEvent.ACTION_MOVE -> {
                ball.translationX = event.rawX - downX
                ball.translationY = event.rawY - downY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val item = Rect()
                dialog.findViewById<View>(R.id.tvItemText).getGlobalVisibleRect(item)
                // Uses the lift point in screen coordinates to match the global rect, and runs
                // only while itemShown is false.
                if (!dialog.itemShown && item.contains(event.rawX.toInt(), event.rawY.toInt())) dialog.itemTrans()
                ball.translationX = 0f
                ball.translationY = 0f
            }
        }
        // Consumes every event so the ball receives the whole gesture.
        return true
    }
}
