/*
 * Binds an event map and priority at construction; the suspend track call forwards both unchanged
 * to the repository.
 */
package com.torrono.sdk.core.data.collection

import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository

internal class TrackCoroutine(
    private val repository: EventTrackRepository,
    private val map: Map<String, String?>?,
    private val priority: Int?
) {
    suspend fun track() {
        repository.track(
            map,
            priority
        )
    }
}
