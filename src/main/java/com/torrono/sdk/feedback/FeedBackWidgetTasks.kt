/*
 * Both runnables count one field down once a second by reposting themselves; e.g. delayShow 3
 * shows the widget about three seconds later. A detached view has no handler, so the count then
 * stops without showing or removing it.
 */
package com.torrono.sdk.feedback

import com.torrono.sdk.core.domain.ui.widget.view.SmallFeedBackWidgetView

/**
 * Waits the widget's delayShow seconds, a second a run, then shows it.
 */
class DelayShowRunnable(private val view: SmallFeedBackWidgetView) : Runnable {
    override fun run() {
        if (view.delayShow > 0) {
            view.delayShow--
            view.handler?.postDelayed(this, 1000L)
        } else {
            view.show()
        }
    }
}

/**
 * Keeps the shown widget closeCountDown seconds, then removes it.
 */
class CloseCountdownRunnable(private val view: SmallFeedBackWidgetView) : Runnable {
    override fun run() {
        if (view.closeCountDown > 0) {
            view.closeCountDown--
            view.handler?.postDelayed(this, 1000L)
        } else {
            view.destroy()
        }
    }
}
