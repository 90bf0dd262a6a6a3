/*
 * Draws a row of dot page indicators: one filled circle per page, with the one at currentPosition
 * in the selected colour, and each ringed by a thin stroke. Callers set pageCount, then call
 * loadColors before initPaints so that the paints pick up the resource colours. onMeasure sizes
 * the view to fit the dots and stores the height that drawDots uses to centre them vertically.
 * With one page or fewer, the view keeps its default measurement, draws nothing and ignores
 * position changes.
 */
package com.torrono.sdk.core.domain.ui.viewpager

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.torrono.sdk.R
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog

class FlatMultiIndicatorView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int,
    ) : super(context, attributeSet, defStyle)

    private var normalPaint: Paint? = null
    private var selectedPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var measuredWidth = 0
    private var measuredHeight = 0

    /**
     * A new position triggers a redraw through postInvalidate, which may be called off the UI
     * thread; the value is dropped while pageCount is 1 or less, so pageCount must be set first.
     */
    var currentPosition = 0
        set(value) {
            if (pageCount <= 1) return

            if (field != value) {
                field = value
                postInvalidate()
            }
        }
    var pageCount = 0

    private val dotRadius = dpToPx(4f).toInt()
    /**
     * These start at 0 rather than null, so until loadColors runs the ?: fallbacks in initPaints
     * are not used and the paints get colour 0.
     */
    private var selectedColor: Int? = 0
    private var unselectedColor: Int? = 0
    private var strokeColor: Int? = 0
    private val dotSpacing = dpToPx(14f).toInt()

    fun loadColors() {
        selectedColor =
            ContextCompat.getColor(CoreModule.context, R.color.flat_indicator_select)
        unselectedColor =
            ContextCompat.getColor(
                CoreModule.context,
                R.color.flat_indicator_unselect,
            )
        strokeColor =
            ContextCompat.getColor(CoreModule.context, R.color.flat_indicator_stroke)
    }

    fun initPaints() {
        normalPaint =
            Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = unselectedColor ?: Color.GRAY
            }

        selectedPaint =
            Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = selectedColor ?: Color.WHITE
            }

        strokePaint =
            Paint().apply {
                style = Paint.Style.STROKE
                isAntiAlias = true
                color = strokeColor ?: Color.BLACK
                strokeWidth = dpToPx(0.67f)
            }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (pageCount <= 1) return
        try {
            drawDots(canvas, currentPosition)
        } catch (t: Throwable) {
            FLog.errorLog(t)
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (pageCount <= 1) return
        try {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            // Width is one diameter per dot plus one spacing between neighbours, capped at the
            // spec size; height is one diameter, also capped. At density 1 (radius 4, spacing 14)
            // with 3 pages, that gives 24 + 28 = 52 px wide and 8 px high.
            measuredWidth = dotRadius * 2 * pageCount + (pageCount - 1) * dotSpacing
            measuredWidth = if (width > measuredWidth) measuredWidth else width
            measuredHeight = if (height > dotRadius * 2) dotRadius * 2 else height
            setMeasuredDimension(measuredWidth, measuredHeight)
        } catch (t: Throwable) {
            FLog.errorLog(t)
        }
    }

    private fun drawDots(
        canvas: Canvas?,
        selectedIndex: Int,
    ) {
        val cy = (measuredHeight / 2).toFloat()

        for (index in 0 until pageCount) {
            // Centres are one diameter plus one spacing apart, starting one radius from the left
            // edge: at density 1, indexes 0, 1 and 2 give 4, 26 and 48. cy depends on
            // measuredHeight, which stays 0 until onMeasure has run with more than one page.
            val cx =
                index * dotSpacing + (index + 1) * 2 * dotRadius - dotRadius
            val paint =
                if (index == selectedIndex) {
                    // If initPaints has not run, a default Paint is used for the fill and no
                    // outline is drawn.
                    selectedPaint ?: Paint()
                } else {
                    normalPaint ?: Paint()
                }
            canvas?.drawCircle(
                cx.toFloat(),
                cy,
                dotRadius.toFloat(),
                paint,
            )
            // The outline is drawn half a pixel inside the fill radius, using the 0.67 dp stroke
            // width set in initPaints.
            strokePaint?.let {
                canvas?.drawCircle(
                    cx.toFloat(),
                    cy,
                    dotRadius - .5f,
                    it,
                )
            }
        }
    }

    fun dpToPx(value: Float): Float {
        return value * Resources.getSystem().displayMetrics.density
    }
}
