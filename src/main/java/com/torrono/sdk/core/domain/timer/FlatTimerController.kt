/*
 * Counts down in steps on TimerUtil's handler and tells a listener about each tick and the finish.
 * start posts a task that decrements countDownTime, reports the new value and reposts itself every
 * intervalMillis until the count reaches zero. stop removes the pending task. destroy stops the
 * timer and drops both the listener and the task, so any later start posts nothing.
 */
package com.torrono.sdk.core.domain.timer

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.timer.CountDownListener
import com.torrono.sdk.timer.TimerUtil
import java.util.concurrent.atomic.AtomicBoolean

class FlatTimerController(
    id: String,
    listener: CountDownListener?
) {

    private var listener: CountDownListener? = listener
    private var running : AtomicBoolean? = AtomicBoolean(false)
    /**
     * Set by the caller before start(); start() does nothing while this is negative.
     */
    var countDownTime = -1
    private var tickTask: Runnable? = object : Runnable {
        override fun run() {
            // A run that comes after stop() has cleared the flag returns here without ticking or
            // reposting.
            if (running?.get() != true) return
            // Example: countDownTime 3 gives onTick(2) at once, then onTick(1) and onTick(0) a
            // second apart, then onFinish a second later. A start at 0 finishes on the first run.
            if (countDownTime <= 0) {
                running?.set(false)
                this@FlatTimerController.listener?.onFinish()
            } else {
                --countDownTime
                this@FlatTimerController.listener?.onTick(countDownTime)
                TimerUtil.handler.postDelayed(this, intervalMillis)
            }
        }
    }
    private var intervalMillis: Long = 1000L

    fun start() {
        FLog.exposure("isRunning : ${running?.get()} , countDownTime : $countDownTime")
        // Calling start again while running, or with a negative count, does nothing.
        if (running?.get() != true && countDownTime >= 0) {
            running?.set(true)
            tickTask?.let {
                TimerUtil.handler.post(it)
            }
        }
    }

    fun stop() {
        if (!(running?.get() ?: return)) return
        running?.set(false)
        tickTask?.let {
            TimerUtil.handler.removeCallbacks(it)
        }
    }

    @Keep
    fun destroy() {
        stop()
        listener = null
        tickTask = null

    }
}
