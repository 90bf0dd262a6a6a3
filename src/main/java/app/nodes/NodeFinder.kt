package app.nodes

import android.accessibilityservice.AccessibilityServiceInfo
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo
import app.log.Logger
import app.support.core.tools.prefs.PreferenceUtil
import app.util.feature.FeatureFlags
import app.util.statusBarHeightByReflection
import app.util.dpToPx
import app.view.ViewNode
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.garvavan.text.translate.access.TextRecognizeService
import java.util.LinkedList
import java.util.concurrent.Executors

/**
 * Walks the active window's accessibility tree breadth-first through TextRecognizeService.instance
 * to collect text boxes, a flat view list, the foreground package or an editable field. The
 * companion holds the filters and helpers that these walks share, and instance is the only way to
 * get an object because the constructor is private.
 */
class NodeFinder private constructor() {

    companion object NodeUtils {
        /**
         * 70 dp in pixels. It is the least height a box must keep below the status bar or above
         * the screen bottom to be kept.
         */
        private val topBandHeight = dpToPx(MyApp.context, 70f)

        /**
         * In mode 0 a plain TextView gives only its text. Every other case falls back from text to
         * content description and then to an empty string. For example, a TextView that has only a
         * description gives "" in mode 0 but the description in mode 1.
         */
        fun getNodeText(nodeInfo: AccessibilityNodeInfo, mode: Int): String {
            return if (mode != 0 || nodeInfo.className != "android.widget.TextView") {
                nodeInfo.text?.toString() ?: nodeInfo.contentDescription?.toString() ?: ""
            } else nodeInfo.text?.toString() ?: ""
        }

        /**
         * A null or empty package name gives the app's own package name, so ScreenNode always gets
         * a non-empty package.
         */
        fun packageOrDefault(pkg: CharSequence?): String {
            return if (TextUtils.isEmpty(pkg)) {
                "com.garvavan.text.translate"
            } else {
                pkg.toString()
            }
        }

        /**
         * 纯数字（未开启 stylish_sw_status 时），或 | · 等单个分隔字符
         */
        fun isNoiseText(text: String): Boolean {
            // Digit-only text counts as noise only while the stylish_sw_status preference is
            // false. With it on, numbers are kept.
            if (TextUtils.isDigitsOnly(text) && !PreferenceUtil.getBoolean("stylish_sw_status", false)) {
                return true
            }
            when (text) {
                "|", "·" -> return true
                else -> return false
            }
        }

        /**
         * Inverted rects, where right is less than left or bottom less than top, also count as
         * empty, since their width or height is negative.
         */
        fun isEmptyRect(rect: Rect): Boolean {
            return rect.width() <= 0 || rect.height() <= 0

        }

        /**
         * Besides the exact point, this accepts the point moved 20 px up or left, or 10 px right
         * or down. For rect (0,0,100,100) and point (105,50), the shifted point (85,50) is inside,
         * so the result is true.
         */
        fun containsPoint(rect: Rect, x: Int, y: Int): Boolean {
            Logger.info("contain rect", rect.toShortString() + "" + x + "+" + y)
            return rect.contains(x, y)
                    || rect.contains(x, y - 20)
                    || rect.contains(x - 20, y)
                    || rect.contains(x + 10, y)
                    || rect.contains(x, y + 10)
        }

        fun isIgnoredClass(clazz: CharSequence?): Boolean {
            // collectScreenNodes drops nodes that match here together with their whole subtrees.
            return if (clazz == null) true else clazz == "android.widget.TabWidget"
        }

        fun recycleAsync(node: ScreenNode) {
            // Each call makes its own single-thread executor. shutdown still lets the queued
            // recycle run before the thread ends. nodeInfo must be non-null when the task runs.
            val pool = Executors.newFixedThreadPool(1)
            pool.submit(Runnable { node.nodeInfo!!.recycle() })
            pool.shutdown()
        }

        fun recycleSetAsync(nodes: HashSet<ScreenNode>) {
            val pool = Executors.newFixedThreadPool(1)
            // The set is recycled and then cleared on the worker thread, so the caller should not
            // read it after this call.
            pool.submit(Runnable {
                for (node in nodes) {
                    node.nodeInfo!!.recycle()
                }
                nodes.clear()
            })
            pool.shutdown()
        }

        /**
         * Built once, under a lock, on first access.
         */
        val instance: NodeFinder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NodeFinder()
        }
    }

    /**
     * Returns null when the service is not connected, the root is unavailable, or the foreground
     * package is in package_not_translate or contains "launcher" or "home". Mode 1 keeps only
     * boxes near (x, y), and mode 0 keeps every non-empty box. x and y matter only in mode 1.
     */
    fun collectScreenNodes(mode: Int, x: Int, y: Int): HashSet<ScreenNode>? {
        val start = SystemClock.elapsedRealtime()
        val remote = TextRecognizeService.instance ?: return null
        val root = getRootNodeSafely(remote) ?: return null
        val clone = AccessibilityNodeInfo.obtain(root)
        val packageName = clone.packageName?.toString()
        if (packageName != null) {
            val notTrans = MyApp.instance.resources.getStringArray(R.array.package_not_translate)
            if (notTrans.contains(packageName)
                    || packageName.contains("launcher") || packageName.contains("home")) {
                return null
            }
        }
        // LinkedHashSet keeps the nodes in breadth-first order of discovery even though the return
        // type is HashSet.
        val set = LinkedHashSet<ScreenNode>()
        // temporarily include views that are not important for accessibility
        val service = remote.serviceInfo
        // flag stays -1 when serviceInfo is null, and the restore step below uses that to skip.
        var flag = -1
        service?.apply {
            flag = this.flags
            remote.serviceInfo?.apply {
                flags = flag or AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
                remote.serviceInfo = this
            }
        }
        val queue = LinkedList<AccessibilityNodeInfo?>()
        queue.offer(clone)
        while (!queue.isEmpty()) {
            // size is read before any child is queued, so each outer pass drains exactly one tree
            // level.
            val size = queue.size
            for (i in 0 until size) {
                val node: AccessibilityNodeInfo? = queue.poll()
                // Children of a skipped node are never queued, so its whole subtree is pruned.
                if (node?.isVisibleToUser != true || NodeUtils.isIgnoredClass(node.className)) continue
                // A node is read as text if it is a leaf with a non-null class outside the listed
                // container, image and toggle classes, or any TextView, or a described ViewGroup
                // in the named package, or a ViewGroup or the listed text layout class with
                // non-empty text. Because && binds tighter than ||, the text check applies only to
                // that last pair. Every other node is descended into.
                if (node.childCount == 0 && !(node.className == null
                                || node.className == "android.widget.FrameLayout"
                                || node.className == "android.widget.ImageView"
                                || node.className == "android.widget.Image"
                                || node.className == "android.widget.ImageButton"
                                || node.className == "android.widget.CheckBox"
                                || node.className == "android.widget.Switch")
                        || node.className == "android.widget.TextView"
                        || (node.packageName == "com.google.android.youtube"
                                && node.contentDescription != null
                                && node.className == "android.view.ViewGroup")
                        || (node.className == "android.view.ViewGroup"
                                || node.className == "com.instagram.ui.widget.textview.IgTextLayoutView") && !node.text.isNullOrEmpty()) {
                    val text = NodeUtils.getNodeText(node, mode)
                    if (text.isNotEmpty()) {
                        val trimmed = text.trim()
                        Logger.info("trans node source", trimmed)
                        // Noise is tested after trimming, so " | " is dropped too.
                        if (NodeUtils.isNoiseText(trimmed)) continue
                        val rect = Rect()
                        node.getBoundsInScreen(rect)
                        // With at least 3 children, both still available, the text box becomes
                        // the span from child 1's right edge to child 2's left edge.
                        val sChild = if (node.childCount >= 3) getChildSafely(node, 1) else null
                        val eChild = if (node.childCount >= 3) getChildSafely(node, 2) else null
                        if (node.packageName == "com.google.android.youtube"
                                && node.className == "android.view.ViewGroup"
                                && node.contentDescription != null
                                && sChild != null && eChild != null) {
                            val sRect = Rect()
                            sChild.getBoundsInScreen(sRect)
                            val eRect = Rect()
                            eChild.getBoundsInScreen(eRect)
                            // Only left, top and right are replaced. bottom keeps the parent's
                            // value.
                            rect.left = sRect.right
                            rect.top = sRect.top
                            rect.right = eRect.left
                        }
                        // Mode 1 needs a hit near (x, y), and mode 0 needs a non-empty box. Any
                        // other mode passes both tests.
                        if (mode == 1 && !NodeUtils.containsPoint(rect, x, y)
                                || mode == 0 && NodeUtils.isEmptyRect(rect)) {
                            continue
                        }

                        // Boxes wholly off-screen to the left or right are dropped. Boxes that are
                        // only partly off are clamped into 0..screenWidth.
                        if (rect.left > FeatureFlags.screenWidth() || rect.right < 0) continue
                        if (rect.left < 0) {
                            rect.left = 0
                        }
                        if (rect.right > FeatureFlags.screenWidth()) {
                            rect.right = FeatureFlags.screenWidth()
                        }
                        // With a status bar of 60 and a band of 175, a box from 20 to 200 is
                        // dropped because 200 < 235. A box from 20 to 300 is kept, with its top
                        // moved to 60.
                        if (rect.top < statusBarHeightByReflection() && rect.bottom < statusBarHeightByReflection() + topBandHeight) {
                            continue
                        }
                        if (rect.top < statusBarHeightByReflection()) {
                            rect.top = statusBarHeightByReflection()
                        }
                        // runs below the screen and too little of it is left visible
                        if (rect.bottom > FeatureFlags.screenHeight() && FeatureFlags.screenHeight() - rect.top < topBandHeight) {
                            continue
                        }
                        if (rect.bottom > FeatureFlags.screenHeight()) {
                            rect.bottom = FeatureFlags.screenHeight()
                        }

                        if (rect.right - rect.left > FeatureFlags.screenWidth()
                                || rect.bottom - rect.top > FeatureFlags.screenHeight()) {
                            continue
                        }

                        val pkgName = NodeUtils.packageOrDefault(node.packageName)
                        val newRect = RectF(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat())
                        // ScreenNode holds the live node so that recycleAsync or recycleSetAsync
                        // can recycle it later.
                        val chunk = ScreenNode(node.windowId, node.className.toString(), trimmed, pkgName, newRect, node)
                        set.add(chunk)
                    }
                } else {
                    Logger.info("trans node source", node.className.toString())
                    var i = 0
                    // For example, with children 1080 and 800 px wide, only the 800 px child is
                    // walked. A tie keeps the earlier child, and the chosen child is fetched a
                    // second time by index.
                    if (node.className == "android.support.v4.widget.DrawerLayout" && node.childCount > 1) {
                        // descend only into the narrowest child
                        var index = -1
                        var tempSpace = Integer.MAX_VALUE
                        val r = Rect()
                        val childCount = node.childCount
                        while (i < childCount) {
                            val child = getChildSafely(node, i)
                            if (child != null) {
                                child.getBoundsInScreen(r)
                                if (Math.abs(r.left - r.right) < tempSpace) {
                                    tempSpace = Math.abs(r.left - r.right)
                                    index = i
                                }
                            }
                            i += 1
                        }
                        if (index >= 0) {
                            val child = getChildSafely(node, index)
                            if (child != null) {
                                queue.add(child)
                            }
                        }
                    } else {
                        val childCount = node.childCount
                        while (i < childCount) {
                            val child = getChildSafely(node, i)
                            if (child != null) {
                                queue.add(child)
                            }
                            i += 1
                        }
                    }
                }
            }
        }
        // Flags are restored only when they were saved. The early returns above all happen before
        // the flags are changed.
        if (flag > -1) {
            remote.serviceInfo?.apply {
                this.flags = flag
                remote.serviceInfo = this
            }
        }
        // Logs the walk time in milliseconds.
        Logger.debug("NodeProcess", "search nodes consume " + (SystemClock.elapsedRealtime() - start))
        return set
    }

    /**
     * Returns every child of each visible node as one flat list, each with its own id and its
     * parent's id. The root itself is never listed. A null root gives an empty list, because a
     * null polled entry is skipped.
     */
    fun collectViewNodes(): List<ViewNode>? {
        val remote = TextRecognizeService.instance ?: return null
        val root = getRootNodeSafely(remote)
        val queue = LinkedList<AccessibilityNodeInfo?>()
        val list = ArrayList<ViewNode>()
        queue.add(root)
        var count = 0
        while (!queue.isEmpty()) {
            val size = queue.size
            for (i in 0 until size) {
                val node = queue.poll() ?: continue
                count++
                if (node.isVisibleToUser && node.childCount > 0) {
                    for (j in 0 until node.childCount) {
                        val child = getChildSafely(node, j) ?: continue
                        queue.add(child)
                        // A fresh Rect is made for each child because ViewNode keeps the one it is
                        // given.
                        val r = Rect()
                        child.getBoundsInScreen(r)
                        // Ids follow queue order, which is poll order: the root is 1 and each
                        // queued child takes the next id, so a parent's id is its poll count.
                        val viewNode = ViewNode(list.size + 2, count, r,
                                child.viewIdResourceName,
                                NodeUtils.getNodeText(child, 0),
                                child.className.toString(), child.packageName.toString())
                        list.add(viewNode)
                    }
                }
            }
        }

        return list
    }

    /**
     * Returns an empty string when there is no service, no root, or no package name on the root.
     */
    fun getForegroundPackage(): String {
        val remote = TextRecognizeService.instance
        if (remote != null) {
            val root = getRootNodeSafely(remote)
            if (root != null && root.packageName != null) {
                return root.packageName.toString()
            }
        }
        return ""
    }

    /**
     * The walk is breadth-first, so the shallowest visible EditText wins. Without force, it is
     * returned even when empty. With force, an empty one is skipped. Invisible nodes are pruned
     * with their subtrees, and an EditText's own children are never searched.
     */
    fun findEditableNode(force: Boolean): AccessibilityNodeInfo? {
        val remote = TextRecognizeService.instance ?: return null
        val root = getRootNodeSafely(remote)
        val queue = LinkedList<AccessibilityNodeInfo?>()
        queue.add(root)
        while (!queue.isEmpty()) {
            val size = queue.size
            for (i in 0 until size) {
                val node = queue.poll()
                if (node?.isVisibleToUser == true) {
                    if (node.className == "android.widget.EditText") {
                        if (!force) {
                            return node
                        }
                        if (NodeUtils.getNodeText(node, 0).isEmpty()) {
                            continue
                        }
                        // With force, the first visible EditText that holds text.
                        return node
                    }
                    if (node.childCount > 0) {
                        var idx = 0
                        val childCount = node.childCount
                        while (idx < childCount) {
                            val child = getChildSafely(node, idx)
                            if (child != null) {
                                queue.add(child)
                            }
                            idx++
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Only IllegalStateException becomes null, and the callers skip null children. Any other
     * exception reaches the caller.
     */
    fun getChildSafely(node: AccessibilityNodeInfo, index: Int): AccessibilityNodeInfo? {
        try {
            return node.getChild(index)
        } catch (e: IllegalStateException) {
        }
        return null
    }

    /**
     * Any exception becomes null, so every caller has to handle a missing root.
     */
    fun getRootNodeSafely(service: TextRecognizeService): AccessibilityNodeInfo? {
        return try {
            service.rootInActiveWindow
        } catch (e: Exception) {
            null
        }
    }
}
