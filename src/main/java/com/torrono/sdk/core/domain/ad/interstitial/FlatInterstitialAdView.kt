/*
 * Interstitial ad container that holds countdown state. setHalfCountDownTime clamps the requested
 * seconds, builds a Runnable that decrements the remaining count by one per run until zero, and
 * marks the countdown active. The Runnable is only created here; whoever runs it sets the pace.
 */
package com.torrono.sdk.core.domain.ad.interstitial

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import java.util.concurrent.atomic.AtomicBoolean

class FlatInterstitialAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected var countDownTask: Runnable? = null
    private var halfCountDownTime: Int = 0
    protected var countDownActive = AtomicBoolean(false)

    /**
     * Non-positive input changes nothing; 20 becomes 15, and 5 stays 5.
     */
    fun setHalfCountDownTime(second: Int) {
        if (second > 0) {
            // capped at 15 seconds
            this@FlatInterstitialAdView.halfCountDownTime = if (second > 15) {
                15
            } else {
                second
            }

            countDownTask = Runnable {
                if (halfCountDownTime > 0) {
                    this@FlatInterstitialAdView.halfCountDownTime--
                    if (countDownActive.get()) {
                    }
                }
            }
            countDownActive.set(true)
        }
    }

    /**
     * Always returns null.
     */
    fun getHalfContainer(): View? = null
}
