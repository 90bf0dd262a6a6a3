/*
 * stylish translates one node's text off the main thread, records the trimmed result in
 * StylishState and writes the untrimmed result into the matching editable node.
 */
package app.hunt

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import app.main.lib.core.screen.remote.result.TranslateResult
import app.nodes.NodeFinder
import app.nodes.ScreenNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The EditText text the ball last replaced: lastTranslation the text put in, lastText the one it replaced, lastType its node type. */
object StylishState {
    var lastTranslation: String? = null
    var lastType = -2
    var lastText: String? = null

    /** Writes [text] into the filled EditText on screen when it is in window [nodeId]. */
    fun update(nodeId: Int, text: String) {
        // Nothing is written when no editable node is found or when it sits in another window.
        val node = NodeFinder.instance.findEditableNode(true)?.takeIf { it.windowId == nodeId } ?: return
        val args = Bundle()
        args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
    }
}

/** Replaces an EditText's text by its translation; the next pass over it puts the old text back. */
suspend fun stylish(node: ScreenNode) {
    // TranslateResult.of blocks, so it runs on IO; an error or a null first entry ends here
    // without writing.
    val translated = withContext(Dispatchers.IO) { TranslateResult.of(listOf(node.text)) }.translations?.firstOrNull() ?: return
    StylishState.lastTranslation = translated.trim()
    // nodeId is the window id, which update compares.
    StylishState.update(node.nodeId, translated)
}
