/*
 * Adds one TranslateBallView to the window manager as an overlay and records it in
 * BallViewManager. hide removes the ball and clears that record so that show can add it again.
 */
package app.translate.common.core.floating.ball

import android.view.WindowManager
import app.floatball.BallViewManager
import app.util.OverlayPermission
import app.util.WindowHelper
import app.util.removeFloatView
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.floatball.TranslateBallView

/** Puts the floating translate ball over other apps (asking for the overlay permission when it is missing) and takes it away. */
object FloatingBallManager {
    @JvmStatic
    fun show() {
        // Does nothing if a ball is already showing or the overlay permission check fails.
        if (BallViewManager.ballView != null || !OverlayPermission.check(true)) return
        val ball = TranslateBallView(MyApp.context)
        // The ball is recorded before it is attached. It is placed with wrap-content size at its
        // own stored coordinates.
        BallViewManager.ballView = ball
        WindowHelper.windowManager.addView(ball, WindowHelper.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, ball.mPosX, ball.mPosY))
    }

    @JvmStatic
    fun hide() {
        removeFloatView(BallViewManager.ballView)
        // Clearing the reference is what lets the next show call create a new ball.
        BallViewManager.ballView = null
    }
}
