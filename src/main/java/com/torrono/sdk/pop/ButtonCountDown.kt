/*
 * Drives a countdown on a button by reposting itself on the given handler, which must run on the
 * thread that owns btn.
 */
package com.torrono.sdk.pop

import android.os.Handler
import android.widget.TextView

/**
 * Counts secondsLeft down on btn as "text (n)", a second a run, then runs onDone.
 */
class ButtonCountDown(private val handler: Handler, private val onDone: () -> Unit) : Runnable {
    var btn: TextView? = null
    var text = ""
    var secondsLeft = 0

    /**
     * With text Go and 3 seconds it shows Go (3), Go (2) and Go (1), then calls onDone a second
     * later; 0 or less calls onDone at once. The owner stops it with removeCallbacks.
     */
    override fun run() {
        if (secondsLeft <= 0) {
            onDone()
        } else {
            btn?.text = "$text ($secondsLeft)"
            secondsLeft--
            handler.postDelayed(this, 1000L)
        }
    }
}
