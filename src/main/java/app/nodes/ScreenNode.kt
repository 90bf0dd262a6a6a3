/*
 * A plain holder: nodeId and source are other names for windowId and pkg, and type is a mutable
 * tag starting at 0.
 */
package app.nodes

import android.graphics.RectF
import android.view.accessibility.AccessibilityNodeInfo

/** A text on screen: its window, class, text, package and bounds, with the live node it came from (null for OCR text). */
class ScreenNode(val windowId: Int, val className: String, val text: String, val pkg: String, val bounds: RectF, var nodeInfo: AccessibilityNodeInfo?) {
    val nodeId get() = windowId
    val source get() = pkg
    var type = 0
}
