/*
 * Drives a floating translate ball in its search mode: dragging moves the overlay window, and a
 * short pause over a spot looks up what lies under the ball's center. While the ball is attached,
 * a coroutine on the IO dispatcher refreshes the snapshot of on-screen text nodes every 500 ms.
 * Touch moves post delayed main-thread messages: 601 matches the point against those nodes, and
 * 602 matches it against the ball view's OCR blocks when the ball is in searching mode. A match
 * sets highlightRect and posts dispatcher events. attachToOverlay must run before any move or
 * detach, because it creates the Job that the coroutine scope and detachFromOverlay use.
 */
package app.floatball.touch

import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.ImageView
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.garvavan.text.translate.access.TextRecognizeService
import com.garvavan.text.translate.floatball.TranslateBallView
import app.analytics.AnalyticsEvent
import app.floatball.BallViewManager
import app.handler.HandlerHolder
import app.hunt.StylishState
import app.hunt.event.EventDispatcher
import app.hunt.node.NodeHelper
import app.nodes.NodeFinder
import app.nodes.ScreenNode
import app.hunt.stylish
import app.log.Logger
import app.search.SearchState
import app.text.translate.core.event.SearchStateEvent
import app.style.StyleCache
import app.style.StyleUtils
import ui.dialog.PermissionGuide
import app.util.BallModeHelper
import app.util.OverlayPermission
import app.util.WindowHelper
import app.util.statusBarHeightByReflection
import app.util.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

/**
 * Acts as the coroutine scope for its own background work, so cancelling job in detachFromOverlay
 * stops the node refresh loop and anything else launched through this scope.
 */
class TransBallTouchController : BaseTouchController(), CoroutineScope {

    /**
     * Latest node snapshot written by searchLoop; it is null before the first scan completes and
     * again after detach, and createHuntOverlay then does nothing.
     */
    private var nodes: HashSet<ScreenNode>? = null
    /**
     * Bounds of the target that was last handled; while the ball center stays inside it, move
     * events start no new lookup, and leaving it resets it to null.
     */
    private var highlightRect: RectF? = null
    /**
     * Set by onAccessibilityEvent from window-state changes.
     */
    private var lastClassName: String? = null
    /**
     * Replaced with a fresh Job on each attach; reading it before the first attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job

    /**
     * The getter reads job on every access, so coroutines launched after a re-attach join the new
     * Job rather than the cancelled one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Raw screen position of the last move that passed the touch-slop check; ACTION_UP resets both
     * to 0.
     */
    private var lastX = 0f

    private var lastY = 0f

    /**
     * Only ACTION_MOVE and ACTION_UP are handled; the layout update happens on every move, while
     * the lookup scheduling happens only after the slop check.
     */
    override fun onTouchEvent(event: MotionEvent?) {
        if (event == null) return
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val ballView = BallViewManager.getBallView<FrameLayout>()
                if (ballView != null) {
                    Logger.d("moveState", "action move")
                    val layoutParams = ballView.layoutParams as WindowManager.LayoutParams
                    // The ball's top-left corner is placed one ball width and height up and to the
                    // left of the finger, and x is clamped at 0; for example rawX 30 with a width
                    // of 100 gives x = 0.
                    layoutParams.x = if (event.rawX - ballView.width < 0) 0 else (event.rawX - ballView.width).toInt()
                    // y never goes above the status bar; for example rawY 500, height 120 and a
                    // status bar of 60 give y = 380, while rawY 150 gives 60.
                    layoutParams.y = if (event.rawY - ballView.height < statusBarHeightByReflection()) statusBarHeightByReflection() else (event.rawY - ballView.height).toInt()
                    WindowHelper.windowManager.updateViewLayout(ballView, layoutParams)

                    // Converts the window origin to the ball center using fixed half sizes, so the
                    // lookup point does not depend on the view's measured size.
                    val currentX = layoutParams.x + ballHalfWidth
                    val currentY = layoutParams.y + ballHalfHeight
                    val currentRect = Rect()
                    // With no highlight, currentRect stays empty and the containment test below
                    // fails.
                    highlightRect?.roundOut(currentRect)
                    // Finger jitter smaller than the system touch slop still moves the ball, but
                    // it does not reschedule a lookup.
                    if (abs(event.rawX - lastX) < touchSlop && abs(event.rawY - lastY) < touchSlop) {
                        Logger.d("moveState", "move intercept evetX ${event.rawX} lastX $lastX eventY ${event.rawY} lastY $lastY touchSlop $touchSlop")
                        return
                    }
                    lastX = event.rawX
                    lastY = event.rawY
                    // If the center is still inside the highlighted target, the earlier result
                    // stands and nothing is posted.
                    if (highlightRect != null && (highlightRect != null && NodeHelper.contains(currentRect, currentX, currentY))) {
                        //inside node
                    } else {
                        highlightRect = null
                        // Searching mode uses OCR blocks through message 602, and the other mode
                        // uses accessibility nodes through message 601.
                        if (BallModeHelper.isSearching()) {
                            // When search is enabled and not pending, a SearchStateEvent with
                            // value 1 is posted instead of an OCR lookup.
                            if (SearchState.isEnabled() && !SearchState.isPending()) {
                                EventBus.getDefault().post(SearchStateEvent(1))
                            } else {
                                // Removing the earlier message first debounces the lookup: only
                                // the last position held for 200 ms gets searched.
                                handler.removeMessages(602)
                                val message = handler.obtainMessage(602)
                                Logger.d("moveState", "send msg")
                                message.arg1 = currentX
                                message.arg2 = currentY
                                handler.sendMessageDelayed(message, 200)
                            }
                        } else {
                            // Uses a shorter 20 ms debounce than the OCR path.
                            handler.removeMessages(601)
                            val message = handler.obtainMessage(601)
                            Logger.d("moveState", "send msg")
                            message.arg1 = currentX
                            message.arg2 = currentY
                            handler.sendMessageDelayed(message, 20)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val ballView = BallViewManager.getBallView<TranslateBallView>()
                if (ballView != null) {
                    val layoutParams = ballView.layoutParams as WindowManager.LayoutParams
                    // On release the ball returns to the position stored in the view, not to where
                    // the finger left it.
                    layoutParams.x = ballView.mPosX
                    layoutParams.y = ballView.mPosY
                    WindowHelper.windowManager.updateViewLayout(ballView, layoutParams)
                    // After the reset, the first move of the next drag passes the slop check
                    // unless it starts within touchSlop of the screen origin.
                    lastX = 0f
                    lastY = 0f
                }
            }
        }
    }

    override fun attachToOverlay() {
        // Must come before the launch below, which runs in coroutineContext and therefore in this
        // Job.
        job = Job()
        TextRecognizeService.instance?.registerListener(this)
        val ballView = BallViewManager.getBallView<TranslateBallView>()
        if (ballView != null) {
            if (BallModeHelper.isSearching()) {
                ballView.findViewById<ImageView>(R.id.trans_ball_iv).setImageResource(R.mipmap.ic_super_ball_searching)
            } else {
                ballView.findViewById<ImageView>(R.id.trans_ball_iv).setImageResource(R.mipmap.ic_trans_ball_searching)
            }
            // Shrinks the ball icon while it searches; detachFromOverlay restores ballSize.
            setBallSize(searchBallSize)
            // Passes the controller explicitly so the loop reads controller.job, which is the Job
            // created just above.
            launch(Dispatchers.IO) {
                searchLoop(this@TransBallTouchController)
            }
            highlightRect = null
        }
    }

    /**
     * Runs on the main looper, so lookups and their UI effects happen on the main thread even
     * though nodes is written from the IO loop.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                601 -> {
                    Logger.d("moveState", "find search view")
                    createHuntOverlay(msg.arg1, msg.arg2)
                }
                602 -> {
                    Logger.d("moveState", "find ocr view")
                    findOcrBlockAt(msg.arg1, msg.arg2)
                }
            }
            // After any lookup, if search is still pending, HandlerHolder's timeout runnable is
            // scheduled for 300000 ms (five minutes).
            if (SearchState.isPending()) {
                HandlerHolder.handler.postDelayed(HandlerHolder.timeoutRunnable, 300000L)
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Finds the OCR text block under the ball center and sends it on as a ScreenNode through event
     * 136.
     */
    private fun findOcrBlockAt(currentX: Int, currentY: Int) {
        // When search is disabled, the permission guide is shown and no lookup is made.
        if (!SearchState.isEnabled()) {
            PermissionGuide().show()
            return
        }

        val ballView = BallViewManager.getBallView<TranslateBallView>()
        if (ballView != null) {
            val ocrBlocks = ballView.getOcrBlocks()
            if (ocrBlocks != null) {
                // Starts as an empty rect, so the first containing block of positive size always
                // wins its comparison.
                var searchRect = Rect()
                var text = ""
                for (ocrBlock in ocrBlocks) {
                    // A later block replaces the current pick only if it is strictly wider and
                    // strictly taller; for example after a 100x40 block, a 200x30 block is skipped
                    // because 30 is not taller than 40.
                    if (NodeHelper.contains(ocrBlock.rect, currentX, currentY) && ocrBlock.rect.width() > searchRect.width() && ocrBlock.rect.height() > searchRect.height()) {
                        searchRect = ocrBlock.rect
                        text = ocrBlock.text
                    }
                }
                // A zero-size result means no block contained the point, and the highlight stays
                // null.
                if (searchRect.width() != 0 && searchRect.height() != 0) {
                    Log.d("moveState", "find ocr text $text rect $searchRect")
                    highlightRect = RectF(searchRect)
                    if (highlightRect != null) {
                        // Without overlay permission the method returns here, so the timeout
                        // callback below is not removed.
                        if (!OverlayPermission.check(true)) {
                            return
                        }
                        // Wraps the OCR result as a node with id 0 and the block's bounds, so it
                        // goes through the same 136 event as accessibility nodes.
                        val node = ScreenNode(0, "", text, "", highlightRect!!, null)
                        EventDispatcher.instance.post(136, node, 0L)
                        val analytics = AnalyticsEvent("super_trans_part")
                        analytics.put("content", NodeHelper.current().value())
                        analytics.send()
                    }

                    // A found block cancels the pending five-minute timeout.
                    HandlerHolder.handler.removeCallbacks(HandlerHolder.timeoutRunnable)
                }
            }
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        Logger.d("OnAccessibilityEventListener", "moveState#onAceessEvent")
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.className != null) {
                // Keeps the class name only for windows of that one package, and stores an empty
                // string for every other package's window.
                if (event.packageName == "com.nemo.vidmate") {
                    lastClassName = event.className.toString()
                } else {
                    lastClassName = ""
                }
            }
        }
    }

    /**
     * Changes only the stored width and height of the icon's layout params; no layout request is
     * made here.
     */
    private fun setBallSize(size: Int) {
        val ballView = BallViewManager.getBallView<TranslateBallView>()
        if (ballView != null) {
            ballView.findViewById<ImageView>(R.id.trans_ball_iv).layoutParams.width = size
            ballView.findViewById<ImageView>(R.id.trans_ball_iv).layoutParams.height = size
        }
    }

    /**
     * Matches the current node snapshot against the ball center and acts on the first match.
     */
    private fun createHuntOverlay(currentX: Int, currentY: Int) {
        Logger.d("moveState", "fastHuntCreateOverLay node ${nodes?.size}")

        // nodes can be swapped by searchLoop at any time, so this works on the set captured at
        // this call.
        nodes?.let {
            val optimum = HashSet<ScreenNode>()
            it.forEach { node ->
                val currentRect = Rect()
                node.bounds.roundOut(currentRect)
                if (NodeHelper.contains(currentRect, currentX, currentY)) {
                    optimum.add(node)
                }
            }
            // Both values describe only the single node the loop below looks at.
            var editTextNode: ScreenNode? = null
            var canEdit = false
            // optimum is a HashSet, so when several nodes contain the point, its iteration order
            // decides which one is used.
            for (detectNode in optimum) {
                Logger.d("moveState", "fastHuntCreateOverLay in loop")
                canEdit = detectNode.className == "android.widget.EditText"
                if (canEdit) {
                    editTextNode = detectNode
                } else {
                    editTextNode = null
                }
                // A node is acted on only when no highlight is set; otherwise the loop records
                // canEdit and stops.
                if (highlightRect == null) {
                    highlightRect = detectNode.bounds
                    Logger.i("moveState", "hunt detectNode ${detectNode.text}")
                    val ballView = BallViewManager.getBallView<TranslateBallView>()
                    if (ballView != null) {
                        // If the ball view consumes the node, the method returns before any
                        // dispatcher event is posted.
                        val handled = ballView.tryHandleNode(detectNode)
                        if (handled) {
                            return
                        }
                    }
                    if (!OverlayPermission.check(true)) {
                        return
                    }
                    // Plain nodes are sent on as event 136, and edit fields take the stylish-text
                    // path below.
                    if (detectNode.className != "android.widget.EditText") {
                        EventDispatcher.instance.post(136, detectNode, 0L)
                    } else {
                        EventDispatcher.instance.post(137, 0L)
                        // The first time, with the stylish switch off, event 133 is posted and the
                        // notice flag is cleared, and that pass changes no text; with the switch
                        // on, the flag is cleared without a notice.
                        var firstShow = false
                        //如果开启，就直接更新
                        if (PreferenceUtil.getBoolean("stylish_sw_status", false)) {
                            PreferenceUtil.putBoolean("is_need_show_edit_trans_notice", false)
                        } else if (PreferenceUtil.getBoolean("is_need_show_edit_trans_notice", true)) {
                            EventDispatcher.instance.post(133, 0L)
                            PreferenceUtil.putBoolean("is_need_show_edit_trans_notice", false)
                            AnalyticsEvent("st_guide_show").report()
                            firstShow = true
                        }
                        if (!firstShow) {
                            if (PreferenceUtil.getBoolean("stylish_sw_status", false)) {
                                //toggle or not
                                if (StyleUtils.isTranslated(detectNode.text)) {
                                    // The field already holds styled text, so the cached original
                                    // is written back and the cache is emptied; an empty cache
                                    // leaves the field unchanged.
                                    if (StyleCache.text.isNotEmpty()) {
                                        StylishState.update(detectNode.nodeId, StyleCache.text)
                                        StyleCache.text = ""
                                    }
                                } else {
                                    // Caches the original before styling, so the next pass over
                                    // the same field can restore it; style choice defaults to 1
                                    // and index to 0.
                                    StyleCache.text = detectNode.text
                                    val styleText = StyleUtils.applyStylish(detectNode.text, PreferenceUtil.getInt("stylish_select", 1), PreferenceUtil.getInt("select_style_index", 0))
                                    StylishState.update(detectNode.nodeId, styleText)
                                }
                                NodeHelper.mark(detectNode)
                                val analytics = AnalyticsEvent("st_ball_trans")
                                analytics.put("from", detectNode.source)
                                analytics.send()
                            } else {
                                // With the switch off, repeated passes over the same field
                                // alternate between sending it for translation and applying the
                                // stored result.
                                val type = detectNode.type
                                val text = detectNode.text
                                val lastTranslation = StylishState.lastTranslation
                                // A match needs a stored lastTranslation, the same type, and trimmed
                                // text equal to lastTranslation. On a match the stored text is applied
                                // and all three fields are reset, with -2 for the type.
                                val matchesLast = lastTranslation != null && type == StylishState.lastType && lastTranslation == text.trim { it <= ' ' }
                                if (matchesLast) {
                                    val nextText = StylishState.lastText
                                    if (nextText != null) {
                                        StylishState.update(detectNode.nodeId, nextText)
                                    }
                                    NodeHelper.mark(detectNode)
                                    StylishState.lastType = -2
                                    StylishState.lastText = null
                                    StylishState.lastTranslation = null
                                } else {
                                    // Records the field's type and trimmed text so the next pass
                                    // can recognise a translation of it.
                                    EventDispatcher.instance.post(134, detectNode, 0L)
                                    StylishState.lastType = detectNode.type
                                    StylishState.lastText = detectNode.text.trim { it <= ' ' }
                                    // Launched in GlobalScope, so job.cancel in detachFromOverlay
                                    // does not stop this coroutine.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        stylish(detectNode)
                                    }
                                }
                            }
                        }
                    }
                }
                // only the first node under the ball is handled
                break
            }
            // An EditText that was looked at is dropped from the current snapshot so it is not
            // matched again; the next searchLoop refresh replaces the set anyway.
            if (canEdit && editTextNode != null) {
                nodes?.remove(editTextNode)
            }
        }
    }

    /**
     * Undoes attachToOverlay, and needs it to have run first because job is lateinit.
     */
    override fun detachFromOverlay() {
        val ballView = BallViewManager.getBallView<TranslateBallView>()
        if (ballView != null) {
            ballView.findViewById<ImageView>(R.id.trans_ball_iv).setImageResource(R.mipmap.ic_trans_ball_searching)
            setBallSize(ballSize)
        }
        // Stops searchLoop: its delay throws CancellationException, and the while check also
        // fails.
        job.cancel()
        TextRecognizeService.instance?.unregisterListener(this)
        // Lets NodeHelper release the last snapshot before the reference is dropped.
        nodes?.let { NodeHelper.clear(it) }
        handler.removeMessages(601)
        handler.removeMessages(602)
        // Nulling after removing messages means any late call to createHuntOverlay finds no nodes
        // and returns.
        nodes = null
    }

    /** While the ball is attached, reads the text nodes on screen again every half second. */
    private suspend fun searchLoop(controller: TransBallTouchController) {
        // Each pass replaces the whole set rather than merging, so nodes removed in
        // createHuntOverlay come back if still on screen.
        while (controller.job.isActive) {
            controller.nodes = NodeFinder.instance.collectScreenNodes(0, 0, 0)
            delay(500)
        }
    }

    override fun getBallType(): Int {
        return 302
    }

    /**
     * Pixel sizes are computed once from MyApp.context when the companion is first used; half
     * sizes map the window origin to the ball center.
     */
    companion object {
        val ballSize = dpToPx(MyApp.context, 60f)
        val searchBallSize = dpToPx(MyApp.context, 44f)
        val ballHalfWidth = dpToPx(MyApp.context, 23.5f)
        val ballHalfHeight = dpToPx(MyApp.context, 26f)
        val touchSlop = ViewConfiguration.get(MyApp.context).scaledTouchSlop
    }
}
