/*
 * Loops forever on one coroutine: each queue signal triggers one upload of everything stored, and
 * the result, false on any exception, goes to onUploaded.
 */
package com.torrono.sdk.eventupload

import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository
import com.torrono.sdk.util.QueueRunner

/**
 * Called after each upload with whether everything stored went out.
 */
class UploadRunnerBlock(val onUploaded: ((Boolean) -> Unit)?)

class UploadRunner(private val queue: EventTrackQueue, private val repository: EventTrackRepository) : QueueRunner<UploadRunnerBlock> {
    override suspend fun run(block: UploadRunnerBlock) {
        while (true) {
            // Suspends here between uploads; pushes made during an upload merge into a single
            // further pass.
            queue.await()
            val done = try {
                repository.upload()
            } catch (e: Exception) {
                FLog.errorLog(e)
                false
            }
            block.onUploaded?.invoke(done)
        }
    }
}
