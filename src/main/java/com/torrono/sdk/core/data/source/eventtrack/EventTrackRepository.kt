/*
 * Contract for storing tracked events and uploading them: an immediate path, a batched path, a
 * startup push and the batch upload.
 */
package com.torrono.sdk.core.data.source.eventtrack

import androidx.annotation.Keep

@Keep
interface EventTrackRepository {
    /**
     * Saves the event and asks for an upload at once.
     */
    suspend fun track(params: Map<String, String?>?, priority: Int?)

    /**
     * Saves the event; an upload is asked for once a batch is full.
     */
    suspend fun saveEventTrack(params: Map<String, String?>, priority: Int?)

    suspend fun pushWhenInit()

    /**
     * Sends the stored events in batches and deletes each batch the server took.
     */
    suspend fun upload(): Boolean
}
