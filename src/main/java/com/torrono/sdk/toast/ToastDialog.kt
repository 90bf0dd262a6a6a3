/*
 * Builds the view from the TipToastInfo in its arguments and starts a ButtonCountDown on a
 * main-looper handler. The countdown's action and a tap on the button both go through jump, which
 * stops the countdown, tells the listener onJump then onClose, and dismisses the dialog. The close
 * icon tells the listener only onClose. onDestroyView removes the countdown, so no pending tick
 * runs after the view is gone.
 */
package com.torrono.sdk.toast

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torrono.sdk.R
import com.torrono.sdk.core.data.model.TipToastInfo
import com.torrono.sdk.pop.ButtonCountDown

/**
 * The PK's toast feedback ("toast_info": TipToastInfo): the chosen side's share, a title and a
 * button counting red_cnt_down seconds down before it jumps to the ad as a tap does. Added into a
 * container, so it shows in place rather than as a window.
 */
class ToastDialog : DialogFragment() {
    interface ToastDialogListener {
        fun onJump()
        fun onClose()
    }

    var listener: ToastDialogListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * jump is the action this ButtonCountDown is given.
     */
    private val countDown = ButtonCountDown(handler) { jump() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.flat_layout_toast, container, false)
        // A missing or wrongly typed argument falls back to a default TipToastInfo, so the view
        // still builds.
        val info = arguments?.getSerializable("toast_info") as? TipToastInfo ?: TipToastInfo()
        view.findViewById<TextView>(R.id.flat_tv_title).text = info.popUpTitle
        // A chooseRatio of 62 shows as "62%".
        view.findViewById<TextView>(R.id.flat_tv_desc).text = "${info.chooseRatio}%"
        countDown.text = info.popUpBtn.orEmpty()
        // A tap jumps at once, by the same path as the countdown's end.
        countDown.btn = view.findViewById<TextView>(R.id.flat_tv_btn).apply { setOnClickListener { jump() } }
        view.findViewById<View>(R.id.flat_iv_close).setOnClickListener {
            // The close icon tells only onClose, never onJump.
            listener?.onClose()
            dismissAllowingStateLoss()
        }
        // red_cnt_down arrives as text; a missing value or a non-number gives 0.
        countDown.secondsLeft = info.redCntDown?.toIntOrNull() ?: 0
        // Posted rather than run inline, so the first tick comes after the view is returned.
        handler.post(countDown)
        return view
    }

    private fun jump() {
        // Stops the countdown, so a tap followed by the countdown's end cannot jump twice.
        handler.removeCallbacks(countDown)
        listener?.onJump()
        // onClose follows onJump, so the listener hears a close on both paths.
        listener?.onClose()
        // Allows state loss, so dismissing still works after the host has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Removes the countdown before the view goes, so no tick touches a destroyed view.
        handler.removeCallbacks(countDown)
        super.onDestroyView()
    }
}
