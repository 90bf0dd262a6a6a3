/*
 * Configures the shared FlatMultiPicAdView carousel for the SMOOTH type, with a
 * SmoothMultiAdapter, SmoothPageTransformer pages and autoplay from the native carousel config
 * flag. The left and right reveals are recomputed from the parent's measured size on every read,
 * top and bottom stay zero, and move interception starts disabled. destroy releases the adapter,
 * then the base class, and then logs.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.ProductItem
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter
import com.torrono.sdk.core.domain.ui.base.FlatMultiPicAdView
import com.torrono.sdk.d1.SmoothMultiAdapter
import com.torrono.sdk.e1.AdViewType
import com.torrono.sdk.j1.SmoothPageTransformer

class SmoothMultiAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlatMultiPicAdView(context, attrs, defStyleAttr) {
    override val type: AdViewType = AdViewType.SMOOTH
    override val autoPlay: Boolean = DataModule.config.native_carousel_enable

    override val adapter: BaseMultiAdapter<ProductItem, *> = SmoothMultiAdapter()

    override val pageMargin: Int
        get() = 0

    override val interval: Int = 2

    override val revealLeft: Int
        get() = getRevealValue()

    override val revealRight: Int
        get() = getRevealValue()

    override val revealTop: Int
        get() = 0

    override val revealBottom: Int
        get() = 0

    private var interceptMove = false

    override fun setInterceptMoveValue(value: Boolean) {
        interceptMove = value
    }

    /**
     * Derives the side reveal from a parent that is wider than tall and divides the pixel result
     * by screen density. For example, a 1080x540 parent at density 2.0 gives 1080 * (1 - 0.5) / 2
     * / 2 = 135. It returns 0 with no parent, before the parent is measured, or when the parent is
     * not wider than tall. It also returns 0 when the parent is not a ViewGroup, because the
     * failed cast is caught and logged.
     */
    private fun getRevealValue(): Int {
        var revealValue = 0
        try {
            val parent = parent as ViewGroup?
            val parentWidth = parent?.measuredWidth ?: 0
            val parentHeight = parent?.measuredHeight ?: 0
            val density = context.resources.displayMetrics.density

            if (parentHeight != 0 && parentWidth != 0 && parentWidth > parentHeight) {
                revealValue = (parentWidth * (1 - parentHeight / parentWidth.toFloat()) / 2 / density).toInt()
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
        }
        return revealValue
    }

    override fun shouldInterceptMove(): Boolean {
        return interceptMove
    }

    override val transformer: ViewPager2.PageTransformer
        get() = SmoothPageTransformer(3)

    override fun setData(list: List<ProductItem>) {
        mList = list
    }

    override fun destroy() {
        this.adapter.destroy()
        super.destroy()
        FLog.destroyLog("SmoothMultiAdView")
    }
}
