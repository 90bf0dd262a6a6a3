/*
 * An abstract contract with no state of its own: a subclass handles motion events, attaches and
 * detaches its overlay, reports a ball type and takes accessibility events.
 */
package app.floatball.touch

import android.view.MotionEvent
import android.view.accessibility.AccessibilityEvent

/** What the floating ball does while it is touched; the accessibility service hands it its events while attached. */
abstract class BaseTouchController {
    abstract fun onTouchEvent(event: MotionEvent?)
    abstract fun attachToOverlay()
    abstract fun detachFromOverlay()
    abstract fun getBallType(): Int
    abstract fun onAccessibilityEvent(event: AccessibilityEvent)
}
