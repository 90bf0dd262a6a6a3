/*
 * Closes the internal browser on click, releasing its WebView before the activity finishes.
 */
package com.torrono.sdk.web

import android.view.View
import com.torrono.sdk.core.domain.ad.common.InternalWebActivity

/**
 * The internal browser's close button: frees the page and closes the screen.
 */
class CloseClickListener(private val activity: InternalWebActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.releaseWebView()
        activity.finish()
    }
}
