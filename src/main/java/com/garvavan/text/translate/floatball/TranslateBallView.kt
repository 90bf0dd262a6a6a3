package com.garvavan.text.translate.floatball

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import app.floatball.touch.TransBallTouchController
import app.nodes.NodeFinder
import app.nodes.ScreenNode
import app.util.WindowHelper
import app.util.feature.FeatureFlags
import app.util.removeFloatView
import com.garvavan.text.translate.R
import com.garvavan.text.translate.translate.overlay.GlobalOverlayView
import kotlin.math.abs

/**
 * The floating translate ball. Dragged, its touch controller translates the text under it; tapped, it
 * lays the whole-screen translation over the screen (a tap on that takes it away).
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class TranslateBallView(context: Context) : FrameLayout(context) {
    class OcrBlock(val rect: Rect, val text: String)

    var mPosX = 0
    var mPosY = FeatureFlags.screenHeight() / 3
    private val controller = TransBallTouchController()
    private var downX = 0f
    private var downY = 0f

    init {
        inflate(context, R.layout.view_translate_ball, this)
    }

    /** Text blocks read from a screenshot; the app has no OCR engine, so there are none. */
    fun getOcrBlocks(): List<OcrBlock>? = null

    /** The app's own texts are left to its translate tab: the ball takes such a node without translating it. */
    fun tryHandleNode(node: ScreenNode) = node.source == context.packageName

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                controller.attachToOverlay()
            }
            MotionEvent.ACTION_MOVE -> controller.onTouchEvent(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                controller.onTouchEvent(event)
                controller.detachFromOverlay()
                val slop = TransBallTouchController.touchSlop
                if (event.action == MotionEvent.ACTION_UP && abs(event.rawX - downX) < slop && abs(event.rawY - downY) < slop) {
                    translateScreen()
                }
            }
        }
        return true
    }

    private fun translateScreen() {
        val nodes = NodeFinder.instance.collectScreenNodes(0, 0, 0)?.takeIf { it.isNotEmpty() } ?: return
        val overlay = GlobalOverlayView(context, nodes)
        overlay.setOnClickListener { removeFloatView(it) }
        WindowHelper.windowManager.addView(overlay, WindowHelper.overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT))
    }
}
