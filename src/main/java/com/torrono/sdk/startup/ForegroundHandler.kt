/*
 * Pushes the waiting events first, then queues a tracking-link resend. Both steps run in the
 * caller's coroutine.
 */
package com.torrono.sdk.startup

import com.torrono.sdk.core.data.koin.DataModule

/**
 * Back in the foreground: send what waited meanwhile.
 */
object ForegroundHandler {
    suspend fun onForeground() {
        DataModule.eventTrackRepository.pushWhenInit()
        // Only queues a request; TrackingLinkUploadRunner does the resending.
        DataModule.trackingLinkQueue.flush("onForeground")
    }
}
