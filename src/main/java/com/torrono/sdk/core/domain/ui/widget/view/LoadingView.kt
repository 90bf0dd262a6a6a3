/*
 * Loading indicator that inflates its layout into this frame, finds the GradientCircleView and
 * starts its rotation during construction, so callers never need to start it.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.torrono.sdk.R

internal class LoadingView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    val progressBar: GradientCircleView

    init {
        inflate(context, R.layout.flat_view_loading, this)
        progressBar = findViewById(R.id.flat_loading_view)
        progressBar.startRotation()
    }
}
