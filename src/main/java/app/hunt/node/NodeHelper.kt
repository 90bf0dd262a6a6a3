/*
 * Delegates hit tests to NodeFinder.containsPoint and recycling to recycleSetAsync; mark stores
 * one node, and current prefers that node's source package over the foreground package.
 */
package app.hunt.node

import android.graphics.Rect
import app.nodes.NodeFinder
import app.nodes.ScreenNode

/** Hit-tests and recycles the ball's text nodes, and remembers the last node it handled. */
object NodeHelper {
    /**
     * Only mark sets this, so it keeps the last node until replaced.
     */
    private var marked: ScreenNode? = null

    fun contains(rect: Rect, x: Int, y: Int) = NodeFinder.containsPoint(rect, x, y)

    fun mark(node: ScreenNode) {
        marked = node
    }

    /** The app the handled text is in: the marked node's, else the one in the foreground. */
    fun current() = Current(marked?.source ?: NodeFinder.instance.getForegroundPackage())

    fun clear(nodes: HashSet<ScreenNode>) = NodeFinder.recycleSetAsync(nodes)

    class Current(private val pkg: String) {
        fun value() = pkg
    }
}
