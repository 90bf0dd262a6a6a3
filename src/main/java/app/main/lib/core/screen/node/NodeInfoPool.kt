/*
 * Recycles each node's AccessibilityNodeInfo; instance returns the object itself.
 */
package app.main.lib.core.screen.node

import app.nodes.ScreenNode

/** Gives the live accessibility nodes back once they are drawn; the set keeps its bounds and texts. */
object NodeInfoPool {
    val instance: NodeInfoPool get() = this

    @Suppress("DEPRECATION")
    fun recycle(nodes: HashSet<ScreenNode>) = nodes.forEach {
        it.nodeInfo?.recycle()
        // Clearing the field keeps a second call from recycling the same info again.
        it.nodeInfo = null
    }
}
