/*
 * Draws a horizontal comparison bar. A rounded rectangle with the right-hand gradient spans the
 * full width, and a second rounded rectangle with the left-hand gradient covers it from the left
 * edge to splitRatio of the width. An icon sits at one end, chosen by alignLeft, and a label is
 * centered in each segment. The constructor prepares paints, density-scaled sizes and the icon
 * bitmap. onDraw then creates the gradients on first use and draws the bars, icon and labels in
 * that order, because label positions read the icon geometry that drawIcon stores.
 */
package com.torrono.sdk.core.domain.ui.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.torrono.sdk.R
import com.torrono.sdk.core.base.log.FLog

class PKResultView : View {
    /**
     * The body runs after the property initializers below, so the nulls they assign are replaced
     * here. If the body fails, the failure is logged and the remaining fields stay null; a null
     * paint then makes onDraw throw and log instead of drawing.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        try {

            // Falls back to density 1, treating dp as pixels, when no display metrics are
            // available. Text is 16 dp and corners 20 dp, which is 48 px and 60 px at density 3.
            val d = context.resources?.displayMetrics?.density ?: 1f

            leftPath = Path()

            fullPath = Path()

            // These plain colors apply until onDraw attaches the gradient shaders.
            leftPaint = configurePaint(Paint(), ContextCompat.getColor(context, R.color.flat_pk_start_left))

            rightPaint = configurePaint(Paint(), ContextCompat.getColor(context, R.color.flat_pk_start_right))

            textPaint = configurePaint(Paint(), Color.WHITE)

            textPaint?.textSize = 16f * d

            textPaint?.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

            cornerRadius = d * 20f

            textBounds = Rect()

            iconBitmap = BitmapFactory.decodeResource(
                resources, R.mipmap.flat_ic_choose
            )

            iconBounds = Rect()

        } catch (e: Throwable) {

            FLog.errorLog(e)

        }

    }

    private var leftShader: Shader? = null
    private var rightShader: Shader? = null
    /**
     * imageSize, imageTop and imageInset are recomputed by drawIcon on each draw and read
     * afterwards by drawLabel.
     */
    private var imageSize = 0
    private var imageTop = 0
    private var imageInset = 0
    /**
     * Fraction of the width covered by the left segment; with width 300 the split lies at x 210.
     */
    private var splitRatio = 0.7f
    /**
     * Puts the icon at the left end when true and at the right end when false. The label centers
     * shift to keep clear of it.
     */
    private var alignLeft = true
    private var leftPath: Path? = null
    private var fullPath: Path? = null
    private var leftPaint: Paint? = null
    private var rightPaint: Paint? = null
    private var textPaint: Paint? = null
    private var cornerRadius = 0f
    private var textBounds: Rect? = null
    private var iconBitmap: Bitmap? = null
    private var iconBounds: Rect? = null
    /**
     * Returns the same Paint it receives, with antialiasing and dithering enabled and the color
     * set.
     */
    private fun configurePaint(paint: Paint, color: Int): Paint {
        return paint.apply {
            isAntiAlias = true
            isDither = true
            this.color = color
        }
    }

    /**
     * Builds each outline from straight edges and quadratic corners whose control point is the
     * rectangle's corner. It draws the full-width shape with the right paint first, then the
     * split-width shape with the left paint over it.
     */
    private fun drawPathShapes(canvas: Canvas) {
        if (fullPath == null) {
            fullPath = Path()
        }
        fullPath!!.apply {
            reset()
            val r = cornerRadius
            val w = width.toFloat()
            val h = height.toFloat()
            moveTo(r, 0f)
            lineTo(w - r, 0f)
            quadTo(w, 0f, w, r)
            lineTo(w, h - r)
            quadTo(w, h, w - r, h)
            lineTo(r, h)
            quadTo(0f, h, 0f, h - r)
            lineTo(0f, r)
            quadTo(0f, 0f, r, 0f)
            canvas.drawPath(this, rightPaint!!)
        }
        if (leftPath == null) {
            leftPath = Path()
        }
        leftPath!!.apply {
            reset()
            val r = cornerRadius
            val split = width * splitRatio
            val h = height.toFloat()
            moveTo(r, 0f)
            lineTo(split - r, 0f)
            quadTo(split, 0f, split, r)
            lineTo(split, h - r)
            quadTo(split, h, split - r, h)
            lineTo(r, h)
            quadTo(0f, h, 0f, h - r)
            lineTo(0f, r)
            quadTo(0f, 0f, r, 0f)
            canvas.drawPath(this, leftPaint!!)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }

        try {
            canvas.save()
            // Gradients are created once, on the first draw, so they span the height the view had
            // then. Each runs top to bottom from its start color to its end color.
            if (leftShader == null) {
                leftShader = createGradient(
                    R.color.flat_pk_start_left,
                    R.color.flat_pk_end_left
                )
                leftPaint?.shader = leftShader
            }

            if (rightShader == null) {
                rightShader = createGradient(
                    R.color.flat_pk_start_right,
                    R.color.flat_pk_end_right
                )
                rightPaint?.shader = rightShader
            }

            canvas.drawRoundRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                cornerRadius,
                cornerRadius,
                rightPaint!!
            )

            // Drawn second, so the left segment covers the right one, including the right
            // segment's rounded left corners.
            canvas.drawRoundRect(
                0f,
                0f,
                width * splitRatio,
                height.toFloat(),
                cornerRadius,
                cornerRadius,
                leftPaint!!
            )
            // Must run before drawLabel, which reads iconBounds, imageSize and imageInset.
            drawIcon(canvas)

            drawLabel(canvas, true)
            drawLabel(canvas, false)

            canvas.restore()
        } catch (e: Throwable) {
            FLog.error(e)
        }
    }

    private fun drawIcon(canvas: Canvas) {
        iconBitmap?.let { bitmap ->
            iconBounds?.let { rect ->
                imageSize = (height * 0.6).toInt()
                // The icon is 60% of the height, centered vertically with 20% above and below, and
                // inset by 30% of its size. Example: height 50 gives size 30, top 10 and inset 9.
                // The rect is then 9,10 to 39,40 on the left, or width-39 to width-9 on the right.
                imageTop = (height * 0.2).toInt()
                imageInset = (imageSize * 0.3).toInt()
                if (alignLeft) {
                    rect.set(
                        imageInset,
                        imageTop,
                        imageSize + imageInset,
                        imageTop + imageSize
                    )
                } else {
                    rect.set(
                        width - imageSize - imageInset,
                        imageTop,
                        width - imageInset,
                        imageTop + imageSize
                    )
                }
                // A null source rect draws the whole bitmap, scaled into rect.
                canvas.drawBitmap(bitmap, null as Rect?, rect, null as Paint?)
            }
        }
    }

    /**
     * The gradient runs vertically from y 0 to the view's current height and clamps outside that
     * range.
     */
    private fun createGradient(startColorRes: Int, endColorRes: Int): Shader {
        return LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            intArrayOf(ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)),
            null,
            Shader.TileMode.CLAMP
        )
    }

    private fun drawLabel(canvas: Canvas, left: Boolean) {
        textPaint?.let { paint ->
            val label = if (left) "" else {
                (100 - (100 * 0f).toInt()).toString() + "%"
            }
            // The left label is empty. The right one is 100 minus (100 × 0) as an Int, which gives
            // "100%".
            val textLength = label.length
            paint.getTextBounds(label, 0, textLength, textBounds)
            val textWidth = textBounds?.width() ?: 0
            // Each label is centered in the free part of its segment, and integer halving of
            // textWidth truncates. With width 300, splitRatio 0.7 and icon right edge 39, the left
            // label centers at 39 + (210 - 39) / 2 = 124.5. With the icon on the left, the right
            // label centers at 210 + 90 / 2 = 255, so a 40 px wide label starts at x 235.
            val textX: Int = if (left) {
                if (!alignLeft) {
                    val midTextRight = (width * splitRatio) / 2
                    (midTextRight - textWidth / 2).toInt()
                } else {
                    // iconBounds stays all zeros when no bitmap was decoded. The center then falls
                    // back to the middle of the left segment.
                    val startX = iconBounds?.right?.toFloat() ?: 0f
                    val midLeftTextX =
                        startX + ((width * splitRatio - startX)) / 2
                    (midLeftTextX - textWidth / 2).toInt()
                }
            } else {
                if (alignLeft) {
                    val midRightTextX =
                        (width * splitRatio) + (width * (1 - splitRatio)) / 2
                    (midRightTextX - textWidth / 2).toInt()
                } else {
                    // Subtracting the icon's extent from the right segment's width moves that
                    // label's center left by half of imageSize + imageInset.
                    val iconRight = imageSize + imageInset
                    val midRightTextX =
                        (width * splitRatio) + ((width * (1 - splitRatio)) - iconRight) / 2
                    (midRightTextX - textWidth / 2).toInt()
                }
            }

            // Offset that centers the text vertically around the middle of the view
            val metrics = paint.fontMetrics
            // With top -20 and bottom 5 the offset is 12.5 - 5 = 7.5, truncated to 7, so the
            // baseline sits 7 px below the vertical center.
            val baselineOffset =
                ((metrics.bottom - metrics.top) / 2 - metrics.bottom).toInt()
            val baselineY = height / 2 + baselineOffset
            canvas.drawText(
                label,
                textX.toFloat(),
                baselineY.toFloat(),
                paint
            )
        }
    }
}
