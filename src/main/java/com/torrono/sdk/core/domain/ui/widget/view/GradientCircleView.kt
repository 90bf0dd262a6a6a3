/*
 * Draws a 10 px ring stroked with a sweep gradient that runs from transparent to the progress-bar
 * color, and spins it with a view animation so the bright end circles around. The shader is built
 * on the first draw and then reused.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.RotateAnimation
import androidx.core.content.ContextCompat
import com.torrono.sdk.R

class GradientCircleView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defSyleAttr: Int = 0
) : View(context, attributeSet, defSyleAttr) {

    @JvmField val paint = Paint()
    @JvmField var gradient: SweepGradient? = null
    /**
     * Pivots at half the view's own width and height, which is the center where onDraw places the
     * ring.
     */
    @JvmField var rotateAnimation =
        RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f)

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
    }

    fun startRotation() {
        rotateAnimation.repeatCount = Int.MAX_VALUE
        // One turn every 2000 ms; no interpolator is set, so the platform default applies to each
        // turn.
        rotateAnimation.duration = 2000
        startAnimation(rotateAnimation)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width
        val height = height
        val size = if (width > height) height else width
        // Half the stroke is subtracted so the stroke stays inside the view: for 100×80, size is
        // 80 and radius is 40 − 5 = 35, which puts the outer edge at 40.
        val radius = (size / 2f - paint.strokeWidth/2)
        var gradient = gradient
        // The gradient center comes from the size at first draw and is not rebuilt if the view is
        // resized later.
        if (gradient == null) {
            gradient =
                SweepGradient(
                    width / 2f,
                    height / 2f,
                    intArrayOf(Color.TRANSPARENT, ContextCompat.getColor(context, R.color.flat_progress_bar)),
                    floatArrayOf(0f, 1f)
                )
            this.gradient = gradient
        }
        paint.shader = gradient
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
