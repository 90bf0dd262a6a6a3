/*
 * Callbacks for the finger guide: a countdown task that reposts itself each second and then
 * finishes the view, and an end handler that marks the long image's guide as shown.
 */
package com.torrono.sdk.callback

import com.torrono.sdk.core.domain.ui.widget.view.FingerAnimationView
import com.torrono.sdk.core.domain.ui.widget.view.LongImageWidget

/**
 * Keeps the finger guide delay seconds, a second a run, then ends it: the owner hears
 * onAnimationFinish and the guide goes.
 */
class FingerRepeatTask(private val view: FingerAnimationView) : Runnable {
    override fun run() {
        if (view.released.get()) return
        // Example: delay 2 posts twice, and the third run, a second after the last post, calls
        // onAnimationFinish.
        if (view.delay > 0) {
            view.delay--
            view.handler?.postDelayed(this, 1000L)
        } else {
            view.onAnimationFinish?.invoke()
            view.release()
        }
    }
}

/**
 * The long image's guide ended: it counts as shown, once.
 */
class FingerFinishHandler(private val widget: LongImageWidget) : () -> Unit {
    override fun invoke() {
        if (!widget.guideShown.getAndSet(true)) widget.listener?.onGuideShown()
    }
}
