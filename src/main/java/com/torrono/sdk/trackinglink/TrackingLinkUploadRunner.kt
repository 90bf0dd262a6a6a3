/*
 * Waits on the TrackingLinkQueue forever and runs one repository resend per wakeup, then tells the
 * block's callback whether everything went out.
 */
package com.torrono.sdk.trackinglink

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.source.trackingLink.runner.TrackingLinkReUploadRepository
import com.torrono.sdk.util.QueueRunner

/**
 * Called after each re-send with whether every stored link went out.
 */
class TrackingLinkUploadBlock(val onReUploaded: ((Boolean) -> Unit)?)

class TrackingLinkUploadRunner(
    private val queue: TrackingLinkQueue,
    private val repository: TrackingLinkReUploadRepository
) : QueueRunner<TrackingLinkUploadBlock> {
    /**
     * Never returns; the loop ends only when its coroutine is cancelled.
     */
    override suspend fun run(block: TrackingLinkUploadBlock) {
        while (true) {
            // Suspends until some caller flushes the queue.
            val reason = queue.await()
            val result = repository.doReUpload()
            FLog.trackingLink("re-upload after $reason: ${result.get()}")
            // A null result counts as false.
            block.onReUploaded?.invoke(result.get() == true)
        }
    }
}
