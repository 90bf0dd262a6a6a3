/*
 * Carries resend requests from callers such as ForegroundHandler to the one
 * TrackingLinkUploadRunner loop that waits on await.
 */
package com.torrono.sdk.trackinglink

import com.torrono.sdk.core.base.log.FLog
import kotlinx.coroutines.channels.Channel

/**
 * Requests to re-send the stored tracking links; several before the runner gets to them make one.
 */
class TrackingLinkQueue {
    /**
     * A conflated channel keeps only the latest reason, so send never suspends and a burst of
     * flushes wakes the runner once.
     */
    private val channel = Channel<String>(Channel.CONFLATED)

    suspend fun flush(reason: String) {
        FLog.trackingLink("flush: $reason")
        channel.send(reason)
    }

    /**
     * Suspends until a flush arrives, then returns its reason.
     */
    suspend fun await(): String = channel.receive()
}
