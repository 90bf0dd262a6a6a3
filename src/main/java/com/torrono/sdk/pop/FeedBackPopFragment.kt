/*
 * Builds the feedback pop from its argument bundle, runs a ButtonCountDown on the button and an
 * optional auto-close timer, and reports jumps, image touches, showing and closing through its
 * lambda fields. jump and closePop share one way out: both timers are removed, onClose and
 * onShowSmallWidget run, then PopHelper's close() dismisses the pop. isDismissed keeps that path
 * from running twice.
 */
package com.torrono.sdk.pop

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torrono.sdk.R
import com.torrono.sdk.image.ImageLoader

/**
 * The feedback pop: image, title, text and a button counting delayAutoJump seconds down, then it
 * jumps to the ad as a button tap does. Closing it (button, or autoCloseTime seconds when
 * positive) leaves the small feedback widget in its place.
 */
class FeedBackPopFragment : PopHelper() {
    var onJump: ((String) -> Unit)? = null
    var onImageTouch: (() -> Unit)? = null
    var onShow: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null
    var onShowSmallWidget: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both runnables live on one main-thread handler, so they can be removed by identity.
     */
    private val countDown = ButtonCountDown(handler) { jump() }
    private val autoClose = Runnable { closePop() }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.flat_layout_pop_feedback, container, false)
        // Missing arguments read as null strings and 0 ints; null text shows as empty.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.flat_tv_title).text = args.getString("title")
        view.findViewById<TextView>(R.id.flat_tv_desc).text = args.getString("desc")
        countDown.text = args.getString("btnText").orEmpty()
        countDown.btn = view.findViewById<TextView>(R.id.flat_tv_btn).apply {
            text = countDown.text
            setOnClickListener { jump() }
        }
        val image = view.findViewById<ImageView>(R.id.flat_iv_content)
        val path = args.getString("imageFilePath")
        // A local file path takes precedence over the image url.
        if (!path.isNullOrEmpty()) ImageLoader.loadFile(path, image) else ImageLoader.loadUrl(requireContext(), args.getString("imageUrl"), image)
        image.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onImageTouch?.invoke()
            false
        }
        view.findViewById<View>(R.id.flat_iv_close).setOnClickListener { closePop() }
        // A missing or 0 delayAutoJump makes the first posted run call jump, so the pop jumps
        // right after it is created.
        countDown.secondsLeft = args.getInt("delayAutoJump")
        handler.post(countDown)
        val autoCloseTime = args.getInt("autoCloseTime")
        // Zero or negative means no auto close; 5 schedules closePop after 5000 ms.
        if (autoCloseTime > 0) handler.postDelayed(autoClose, autoCloseTime * 1000L)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a pop brought back to the front reports showing again.
        onShow?.invoke()
    }

    private fun jump() {
        // Stops the countdown first, so a tap during it cannot be followed by an automatic second
        // jump.
        handler.removeCallbacks(countDown)
        // The jump carries an empty string.
        onJump?.invoke("")
        closePop()
    }

    private fun closePop() {
        // Stops a second close once the view is destroyed.
        if (isDismissed) return
        handler.removeCallbacks(countDown)
        handler.removeCallbacks(autoClose)
        // onClose runs before onShowSmallWidget, and both run before the dismissal.
        onClose?.invoke()
        onShowSmallWidget?.invoke()
        close()
    }

    override fun onDestroyView() {
        // Removes pending runs so that neither touches the view after it is gone, whatever closed
        // the pop.
        handler.removeCallbacks(countDown)
        handler.removeCallbacks(autoClose)
        super.onDestroyView()
    }
}
