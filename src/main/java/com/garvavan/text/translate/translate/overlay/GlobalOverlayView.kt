/*
 * Draws an overlay over on-screen text nodes: while their texts are being translated it tints each
 * node's bounds, and once a result arrives it paints each node with a background, an outline and
 * translated text shrunk to fit, or a dimmed box with an error message. The constructor posts work
 * that measures the view's screen offset, shifts node bounds into view coordinates and starts
 * translation. translateNodes launches translateBlock on a background coroutine, which stores the
 * TranslateResult, sets translateFinished and calls postInvalidate so onDraw repaints.
 * Translations are matched to nodes by the set's iteration order. refreshNodes cancels a running
 * job and repeats this for a new set.
 */
package com.garvavan.text.translate.translate.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.util.dpToPx
import app.config.api.getBooleanProperty
import app.util.spToPx
import app.util.LanguageConfig
import app.util.cancelScope
import app.util.getResourceColor
import app.util.getStringRes
import app.nodes.ScreenNode
import app.main.lib.core.screen.node.NodeInfoPool
import app.main.lib.core.screen.remote.result.TranslateResult
import app.analytics.Analytics
import app.config.ConfigUtils
import app.config.ConfigManager
import com.garvavan.text.translate.R
import com.garvavan.text.translate.access.TextRecognizeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashSet

/**
 * The lint check is suppressed because the only constructor takes a node set and there is none
 * taking an AttributeSet.
 */
@SuppressLint("ViewConstructor")
class GlobalOverlayView : AppCompatTextView {
    /**
     * Its iteration order is the order in which texts go to translation and in which onDraw pairs
     * nodes with translations.
     */
    private var nodes: HashSet<ScreenNode>? = null
    /**
     * Written on the background coroutine and read by onDraw only once translateFinished is true.
     */
    private var translation: TranslateResult? = null
    private var translatedBgPaint: Paint
    private var translatingPaint: Paint
    private var linePaint: Paint
    private var textPaint: TextPaint
    private lateinit var targetLanguage: String
    private var packageName: String? = null
    /**
     * Set false by translateNodes and true by translateBlock, or at once when there are no texts;
     * it chooses between the tinting pass and the result pass in onDraw.
     */
    private var translateFinished: Boolean = false
    /**
     * Zero until the posted runnable measures the view, and subtracted from every node's top and
     * bottom.
     */
    private var screenTopOffset = 0
    /**
     * Base size in px for translated text; onDraw resets textPaint to it before each node.
     * Example: 18 × scaledDensity 3 = 54 px.
     */
    private var textSize = 0f
    private var transScopeJob: Job? = null
    private val cornerRadius = dpToPx(context, 4f).toFloat()
    /**
     * This and the next two rects stay null until the posted runnable runs, and onDraw skips
     * drawing each one while it is null.
     */
    private var viewBounds: RectF? = null
    private var messageBox: RectF? = null
    private var errorTextRect: RectF? = null
    private var whitePaint: Paint
    private var errorBgPaint: Paint
    private var errorTextPaint: TextPaint

    constructor(context: Context, nodes: HashSet<ScreenNode>) : super(context) {
        val location = intArrayOf(0, 0)
        // Runs after layout, so getLocationOnScreen, width and height return real values.
        post {
            getLocationOnScreen(location)
            screenTopOffset = location[1]
            // Must come after the offset is stored, because translateNodes shifts bounds by
            // screenTopOffset.
            translateNodes(nodes)
            viewBounds = RectF(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            )
            // The box is inset 30dp from each side and spans 35dp either side of the centre line.
            // The text rect is a further 16dp in. Example: width 1080 at density 3 gives 90..990,
            // and text 138..942.
            viewBounds?.let { v ->
                messageBox = RectF(
                    dpToPx(context, 30f).toFloat(),
                    v.centerY() + dpToPx(context, 35f),
                    (v.right - dpToPx(context, 30f)),
                    (v.centerY() - dpToPx(context, 35f))
                )
                messageBox?.let { m ->
                    errorTextRect =
                        RectF(
                            m.left + dpToPx(context, 16f),
                            m.top,
                            m.right - dpToPx(context, 16f),
                            m.bottom
                        )
                }
            }
        }

        translatedBgPaint = Paint()
        translatedBgPaint.color = resources.getResourceColor(R.color.translated_bg_color)
        // Alpha 250 of 255 makes the background nearly opaque.
        translatedBgPaint.alpha = 250
        translatedBgPaint.textAlign = Paint.Align.LEFT

        translatingPaint = Paint()
        translatingPaint.color = resources.getResourceColor(R.color.item_translate_color)
        // Alpha 26 gives only a faint tint while translation runs.
        translatingPaint.alpha = 26
        translatingPaint.style = Paint.Style.FILL

        linePaint = Paint()
        linePaint.color = resources.getResourceColor(R.color.item_translate_color)
        linePaint.isAntiAlias = true
        linePaint.alpha = 46
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 1f

        textPaint = TextPaint()
        textPaint.style = Paint.Style.FILL
        // textSize is still 0 here, since it is assigned at the end of the constructor; onDraw
        // sets the real size before drawing.
        textPaint.textSize = textSize
        textPaint.isAntiAlias = true
        textPaint.color = resources.getResourceColor(R.color.item_translate_color)

        errorBgPaint = Paint()
        errorBgPaint.color = resources.getResourceColor(R.color.black)
        // Alpha 150 dims the whole view behind the message box.
        errorBgPaint.alpha = 150
        errorBgPaint.textAlign = Paint.Align.LEFT

        whitePaint = Paint()
        whitePaint.color = resources.getResourceColor(R.color.white)
        whitePaint.alpha = 250
        whitePaint.textAlign = Paint.Align.LEFT

        errorTextPaint = TextPaint()
        errorTextPaint.style = Paint.Style.FILL
        errorTextPaint.textSize = context.spToPx(15f)
        errorTextPaint.isAntiAlias = true
        this.gravity = Gravity.CENTER
        errorTextPaint.textAlign = Paint.Align.LEFT
        errorTextPaint.color = resources.getResourceColor(R.color.color_black_1d)

        textSize = 18f * context.resources.displayMetrics.scaledDensity
    }

    /**
     * Cancels an unfinished translation so its result cannot replace the new one, then shifts and
     * translates the new set.
     */
    fun refreshNodes(nodes: HashSet<ScreenNode>) {
        transScopeJob?.let { s ->
            if (s.isActive) {
                s.cancelScope()
            }
        }

        translateNodes(nodes)
    }

    /**
     * The job is cancelled only when a node set exists.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        nodes?.let {
            NodeInfoPool.instance.recycle(it)
            transScopeJob?.let { s ->
                if (s.isActive) {
                    s.cancelScope()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        nodes?.let {
            // An empty or null set draws nothing, in either state.
            if (it.size <= 0) return
        }

        nodes ?: return

        if (!translateFinished) {
            nodes?.forEach { n ->
                canvas.drawRoundRect(
                    n.bounds,
                    cornerRadius,
                    cornerRadius,
                    translatingPaint
                )
            }
        } else {
            translation?.let { t ->
                val hasTranslation = t.hasTranslation()
                val translations = t.translations
                // No usable translations, including an error result, show the message box instead.
                if (hasTranslation && translations != null && translations.isNotEmpty()) {
                    nodes?.let {
                        it.forEachIndexed { index, node ->
                            textPaint.textSize = textSize
                            val rectF = node.bounds
                            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, translatedBgPaint)
                            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, linePaint)

                            // This return leaves onDraw entirely, so later nodes and the recycle
                            // step are skipped. Example: 5 nodes with 3 translations draw the 4th
                            // node's background and then stop.
                            if (index >= translations.size) return
                            var translation = translations[index] ?: ""
                            var staticLayout = buildLayout(rectF, translation, textPaint)
                            // Null only when the node is no wider than the 8dp padding.
                            if (staticLayout == null) return@forEachIndexed
                            // A node 3 px tall or less gets no text, before any text shrinking
                            // is tried; later nodes are still drawn.
                            if (rectF.height().toInt() <= 3) return@forEachIndexed

                            // Shrink the text until the layout fits into the node's height
                            while (staticLayout != null) {
                                if (staticLayout!!.height <= rectF.height().toInt()) {
                                    break
                                }
                                // Example: a 54 px layout of 126 px in a node 40 px tall loses 1
                                // px of text size per pass until its height is 40 or less.
                                textPaint.textSize = textPaint.textSize - 1
                                staticLayout = buildLayout(rectF, translation, textPaint)
                            }

                            canvas.save()
                            // 4dp is half of the 8dp that buildLayout takes off the width.
                            val dx: Float = rectF.left + dpToPx(context, 4f)
                            // Centres vertically. Example: top 100, height 60, layout 40 gives dy
                            // 110.
                            val dy: Float = rectF.top + (rectF.bottom - rectF.top - staticLayout!!.height) / 2
                            canvas.translate(dx, dy)
                            staticLayout!!.draw(canvas)
                            canvas.restore()
                        }
                    }
                } else {
                    viewBounds?.let { canvas.drawRect(it, errorBgPaint) }
                    messageBox?.let { canvas.drawRoundRect(it, cornerRadius, cornerRadius, whitePaint) }
                    errorTextRect?.let { e ->
                        val text =
                            when (t.errorCode) {
                                // 413 and -100 have their own messages, and every other code, 429
                                // included, gets the retry message.
                                413 -> R.string.content_too_large.getStringRes()
                                -100 -> R.string.network_bad.getStringRes()
                                429 -> R.string.pls_retry.getStringRes()
                                else -> R.string.pls_retry.getStringRes()
                            }
                        val layout = buildLayout(e, text, errorTextPaint)
                        val measureText = errorTextPaint.measureText(text)
                        //text is not one line
                        if (measureText > e.width()) {
                            // Wider text is drawn as a wrapped layout centred in the text rect.
                            layout?.let { l ->
                                val dx: Float = e.centerX() - l.width / 2
                                val dy: Float = e.top + (e.bottom - e.top - l.height) / 2
                                canvas.save()
                                canvas.translate(dx, dy)
                                l.draw(canvas)
                                canvas.restore()
                            }
                        } else {
                            // A single line is centred on its glyph bounds instead of its font
                            // metrics.
                            val rect = Rect()
                            errorTextPaint.getTextBounds(text, 0, text.length, rect)
                            val x = e.centerX() - measureText / 2
                            // Example: glyph bounds -14..4 give an offset of -5, so the baseline
                            // lies 5 px below the centre.
                            val y = e.centerY() - (rect.top + rect.bottom) / 2
                            canvas.drawText(text, x, y, errorTextPaint)
                        }
                    }
                }
                // Reached on each result pass that does not return early; the field still refers
                // to the set afterwards.
                nodes?.let { NodeInfoPool.instance.recycle(it) }
            }
        }
    }

    /**
     * Each call shifts bounds in place and starts a fresh translation; the caller cancels any
     * previous job first.
     */
    private fun translateNodes(nodes: HashSet<ScreenNode>) {
        translateFinished = false

        val contentList = ArrayList<String?>()
        // elementAt walks the set in iteration order, so texts line up with onDraw's
        // forEachIndexed as long as the set is unchanged.
        for (index in nodes.indices) {
            // Move the node bounds from screen coordinates into this view's coordinates
            val rectF = nodes.elementAt(index).bounds
            // Bounds are shifted in place on the shared ScreenNode objects, so a set must pass
            // through here only once. Example: a node top at 300 on screen with this view at 80
            // becomes 220.
            rectF.top -= screenTopOffset
            rectF.bottom -= screenTopOffset
            contentList.add(nodes.elementAt(index).text)
        }
        // Stored before the job starts so onDraw can tint the nodes meanwhile.
        this.nodes = nodes
        targetLanguage = LanguageConfig.getTargetLanguage()

        packageName = TextRecognizeService.instance?.getService()?.packageName

        // An empty set launches nothing and counts as finished at once.
        if (!contentList.isEmpty()) {
            ConfigUtils.checkNotNull(ConfigManager.getConfig(), "please call init method first")
            // Reads the changeMulti flag from the base/tran_conf properties; checkNotNull above is
            // called first.
            val enableChangeTrans =
                ConfigManager.getProperties("base", "tran_conf").getBooleanProperty("changeMulti")
            Analytics.track("translate_way", "whole_trans")
            // GlobalScope is not tied to this view, so only refreshNodes and onDetachedFromWindow
            // cancel it.
            transScopeJob = GlobalScope.launch(Dispatchers.Default) {
                translateBlock(enableChangeTrans, contentList)
            }
        } else {
            translateFinished = true
        }
    }

    /** Translates the texts in their order (blocking, off the main thread) and redraws with the result. */
    private fun translateBlock(enableChangeTrans: Boolean, contentList: ArrayList<String?>) {
        // Translations come back in the same order as contentList.
        translation = TranslateResult.of(contentList)
        translateFinished = true
        // postInvalidate is used because this runs on a Dispatchers.Default thread.
        postInvalidate()
    }

    /**
     * Returns a layout 8dp narrower than the rect, or null when that width is zero or less.
     * Example: 100 px at density 2 gives 84 px.
     */
    private fun buildLayout(rect: RectF, text: String, paint: TextPaint): StaticLayout? {
        val textWidth = rect.width().toInt() - dpToPx(context, 8f)
        if (textWidth <= 0) return null
        // Before API 23 the constructor is used with spacing multiplier 1, no extra spacing and
        // font padding included.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StaticLayout(
                text, paint,
                (rect.width() - dpToPx(context, 8f)).toInt(),
                Layout.Alignment.ALIGN_NORMAL, 1f,
                0f,
                true
            )
        } else {
            // From API 23 the builder adds high-quality line breaking and end ellipsizing.
            StaticLayout.Builder
                .obtain(text, 0, text.length, paint, (rect.width() - dpToPx(context, 8f)).toInt())
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()
        }
    }
}
