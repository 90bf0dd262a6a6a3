/*
 * One nullable view slot; getBallView gives null when the view is not a T.
 */
package app.floatball

import android.view.View

/** Holds the floating ball's view while it is on screen. */
object BallViewManager {
    var ballView: View? = null

    inline fun <reified T> getBallView(): T? = ballView as? T
}
