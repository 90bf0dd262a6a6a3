/*
 * Function object used as the close action. When the splash view has no finishCallback, invoking
 * it does nothing.
 */
package com.torrono.sdk.splash

import com.torrono.sdk.core.domain.ad.splash.FlatSplashView

/**
 * Closes the open-screen ad: runs the splash view's finish callback.
 */
internal class SplashFallbackCallback(private val view: FlatSplashView) : () -> Unit {
    override fun invoke() {
        view.finishCallback?.invoke()
    }
}
