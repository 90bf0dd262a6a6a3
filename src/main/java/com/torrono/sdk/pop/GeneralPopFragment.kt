/*
 * Builds the general pop from its argument bundle, schedules an optional auto close, and reports
 * image clicks, showing, closing and dismissal through lambda fields. Closing goes through the
 * private close(Boolean), which reports onClose with whether the pop closed by itself and then
 * calls PopHelper's close().
 */
package com.torrono.sdk.pop

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torrono.sdk.R
import com.torrono.sdk.image.ImageLoader

/**
 * The "lucky" pop: image, title and text over the ad. A tap on the image goes to onImageClick; the
 * close button, back, or delayCloseTime seconds (when positive) close it.
 */
class GeneralPopFragment : PopHelper() {
    var onImageClick: (() -> Unit)? = null
    var onClose: ((Boolean) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
    var onShow: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The timer closes with true, so its close is not logged as a click.
     */
    private val autoClose = Runnable { close(true) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.flat_layout_pop_general, container, false)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.flat_tv_title).text = args.getString("title")
        view.findViewById<TextView>(R.id.flat_tv_desc).text = args.getString("desc")
        val image = view.findViewById<ImageView>(R.id.flat_iv_content)
        val path = args.getString("imageFilePath")
        if (!path.isNullOrEmpty()) ImageLoader.loadFile(path, image) else ImageLoader.loadUrl(requireContext(), args.getString("imageUrl"), image)
        image.setOnClickListener { onImageClick?.invoke() }
        // A tap on the close button passes false, so it is reported as a close click.
        view.findViewById<View>(R.id.flat_iv_close).setOnClickListener { close(false) }
        val delay = args.getInt("delayCloseTime")
        // With delayCloseTime 3 the pop closes itself after 3000 ms; a value that is 0, missing or
        // negative keeps it open until closed.
        if (delay > 0) handler.postDelayed(autoClose, delay * 1000L)
        return view
    }

    override fun onResume() {
        super.onResume()
        onShow?.invoke()
    }

    /**
     * excludeLog is true when the pop closes by itself, so no close click is reported.
     */
    private fun close(excludeLog: Boolean) {
        if (isDismissed) return
        onClose?.invoke(excludeLog)
        // This is PopHelper's close() with no arguments, not a recursive call.
        close()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(autoClose)
        // onDismiss fires however the view goes away, before PopHelper marks the pop dismissed and
        // tells its listener.
        onDismiss?.invoke()
        super.onDestroyView()
    }
}
