/*
 * Two self-reposting one-second tickers on a BannerWidgetView. One counts delayShow down and then
 * shows the banner; the other counts closeCountDown down and then marks the banner finished and
 * destroys it.
 */
package com.torrono.sdk.widget

import com.torrono.sdk.core.domain.ui.widget.view.BannerWidgetView

/**
 * Waits the banner's delayShow seconds, a second a run, then shows it.
 */
class DelayShowTask(private val view: BannerWidgetView) : Runnable {
    override fun run() {
        // With delayShow at 3 the banner shows on the fourth run, about three seconds after the
        // first.
        if (view.delayShow > 0) {
            view.delayShow--
            view.handler?.postDelayed(this, 1000L)
        } else {
            view.show()
        }
    }
}

/**
 * Keeps the shown banner closeCountDown seconds, then removes it.
 */
class CloseCountDownTask(private val view: BannerWidgetView) : Runnable {
    override fun run() {
        if (view.closeCountDown > 0) {
            view.closeCountDown--
            view.handler?.postDelayed(this, 1000L)
        } else {
            view.state = view.stateFinished
            view.destroy()
        }
    }
}
