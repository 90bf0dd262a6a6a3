/*
 * push never suspends and keeps at most one pending signal; await suspends until one arrives.
 */
package com.torrono.sdk.eventupload

import kotlinx.coroutines.channels.Channel

/**
 * Upload requests; several asked for before the runner gets to them make one upload.
 */
class EventTrackQueue {
    private val channel = Channel<Unit>(Channel.CONFLATED)

    fun push() {
        channel.trySend(Unit)
    }

    suspend fun await() = channel.receive()
}
