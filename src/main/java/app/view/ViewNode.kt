package app.view

import android.graphics.Rect

/** One view of the window tree dump made by NodeFinder.collectViewNodes. */
data class ViewNode(val id: Int, val parentId: Int, val rect: Rect, val viewIdResourceName: String?, val text: String, val className: String, val packageName: String)
