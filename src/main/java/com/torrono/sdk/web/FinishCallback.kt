/*
 * Stops the animation of the internal browser's progress bar and hides it when called; does
 * nothing if the layout has no such view.
 */
package com.torrono.sdk.web

import android.view.View
import com.torrono.sdk.R
import com.torrono.sdk.core.domain.ad.common.InternalWebActivity

/**
 * Hides the internal browser's spinner once its first page has loaded.
 */
class FinishCallback(private val activity: InternalWebActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<View>(R.id.flat_progress_bar)?.apply {
            clearAnimation()
            visibility = View.GONE
        }
    }
}
