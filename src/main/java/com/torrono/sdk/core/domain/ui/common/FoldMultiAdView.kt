/*
 * Configures the shared FlatMultiPicAdView carousel for the FOLD type. It uses a FoldMultiAdapter
 * and FoldPageTransformer pages, takes autoplay from the interstitial carousel config flag, and
 * reveals on the right, top and bottom but not the left. Move interception starts enabled and can
 * be toggled through setInterceptMoveValue. setData only stores the list in mList, and destroy
 * releases the adapter before the base class tears down.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager2.widget.ViewPager2
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.ProductItem
import com.torrono.sdk.core.domain.ui.adapter.BaseMultiAdapter
import com.torrono.sdk.core.domain.ui.base.FlatMultiPicAdView
import com.torrono.sdk.d1.FoldMultiAdapter
import com.torrono.sdk.e1.AdViewType
import com.torrono.sdk.j1.FoldPageTransformer

class FoldMultiAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlatMultiPicAdView(context, attrs, defStyleAttr) {
    override val type: AdViewType = AdViewType.FOLD
    /**
     * Read once when the view is constructed, so later config changes do not affect an existing
     * view.
     */
    override val autoPlay: Boolean = DataModule.config.interstitial_carousel_enable

    override val adapter: BaseMultiAdapter<ProductItem, *> = FoldMultiAdapter()

    override val pageMargin: Int
        get() = 0

    override val interval: Int = 2

    override val revealLeft: Int
        get() = 0

    override val revealRight: Int = 20

    override val revealTop: Int = 20

    override val revealBottom: Int = 20

    private var interceptMove = true

    override fun setInterceptMoveValue(value: Boolean) {
        interceptMove = value
    }

    override fun shouldInterceptMove(): Boolean {
        return interceptMove
    }

    override val transformer: ViewPager2.PageTransformer
        get() = FoldPageTransformer(3)

    override fun setData(list: List<ProductItem>) {
        mList = list
    }

    override fun destroy() {
        this.adapter.destroy()
        super.destroy()
    }
}
