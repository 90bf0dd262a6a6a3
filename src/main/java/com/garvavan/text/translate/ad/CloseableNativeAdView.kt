/*
 * Wraps the mediator's native ad view so that every constructor installs the same listener. When
 * the listener's callback receives false it hides the view. When it receives true it leaves
 * visibility untouched, so this class never makes a hidden view visible again.
 */
package com.garvavan.text.translate.ad

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.heflash.feature.ad.mediator.publish.NativeAdView

/**
 * 原生广告 View
 * 广告回调参数为 false 时，会把 View【自动】关闭(setVisibility(View.GONE))
 */
class CloseableNativeAdView : NativeAdView {

    constructor(context: Context) : super(context) {
        setOnAdActionListener(AdVisibilityListener(this))
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        setOnAdActionListener(AdVisibilityListener(this))
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        setOnAdActionListener(AdVisibilityListener(this))
    }

    class AdVisibilityListener(val owner: CloseableNativeAdView) : NativeAdView.a {
        override fun a(show: Boolean) {
            if (show) {

            } else {
                // GONE rather than INVISIBLE, so the ad also gives up its space in the layout.
                owner.visibility = View.GONE
            }
        }
    }

}
