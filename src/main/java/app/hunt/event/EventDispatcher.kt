/*
 * A main-looper Handler singleton: post queues a message, and handleMessage picks the action by
 * its what code. Every tip goes through showTip and removeTip, which keep TipsHolder.tipsView
 * pointing at the one overlay view on screen.
 */
package app.hunt.event

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.main.lib.core.screen.remote.result.TranslateResult
import app.nodes.ScreenNode
import app.text.translate.core.tips.TipsHolder
import app.util.WindowHelper
import app.util.getResourceColor
import app.util.getStringRes
import app.util.removeFloatView
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.garvavan.text.translate.translate.overlay.EditFirstNoticeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the ball's findings on the main thread: 136 shows the translation of a text node under it, 133 the
 * first-edit notice, 134/137 (an EditText reached) take the last tip away.
 */
class EventDispatcher private constructor() : Handler(Looper.getMainLooper()) {

    /**
     * obtainMessage takes a pooled Message carrying what and obj.
     */
    fun post(what: Int, obj: Any, delay: Long) = sendMessageDelayed(obtainMessage(what, obj), delay)

    fun post(what: Int, delay: Long) = sendEmptyMessageDelayed(what, delay)

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // obj must be a ScreenNode; anything else throws here.
            136 -> translateNode(msg.obj as ScreenNode)
            133 -> showTip(EditFirstNoticeView(MyApp.context),
                WindowHelper.overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT))
            134, 137 -> removeTip()
        }
    }

    private fun translateNode(node: ScreenNode) {
        // On GlobalScope the job is tied to no screen, so it finishes even when the user leaves;
        // the view work resumes on Main.
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) { TranslateResult.of(listOf(node.text)) }
            val tip = TextView(MyApp.context)
            tip.text = result.translations?.firstOrNull()
                ?: getStringRes(if (result.errorCode == -100) R.string.network_bad else R.string.pls_retry)
            tip.setBackgroundResource(R.color.translated_bg_color)
            tip.setTextColor(getResourceColor(tip.resources, R.color.color_black_1d))
            tip.setOnClickListener { removeTip() }
            val bounds = node.bounds
            // The tip sits under the node at its width: bounds with left 40, right 240 and bottom
            // 160 pass a width of 200, left 40 and bottom 160.
            showTip(tip, WindowHelper.overlayParams(bounds.width().toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, bounds.left.toInt(), bounds.bottom.toInt()))
        }
    }

    private fun showTip(view: View, params: WindowManager.LayoutParams) {
        // Removing first keeps at most one tip, so the holder never loses track of an added view.
        removeTip()
        TipsHolder.tipsView = view
        WindowHelper.windowManager.addView(view, params)
    }

    private fun removeTip() {
        removeFloatView(TipsHolder.tipsView)
        TipsHolder.tipsView = null
    }

    companion object {
        /**
         * lazy builds the one instance on first use, synchronized by default.
         */
        val instance by lazy { EventDispatcher() }
    }
}
