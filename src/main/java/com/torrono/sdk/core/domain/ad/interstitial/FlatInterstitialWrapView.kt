/*
 * Container holding nullable references to an interstitial view and its listener, both set by
 * callers.
 */
package com.torrono.sdk.core.domain.ad.interstitial

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.torrono.sdk.interstitial.InterstitialListener

class FlatInterstitialWrapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var originalView: FlatInterstitialView? = null
    var mListener: InterstitialListener? = null

}
