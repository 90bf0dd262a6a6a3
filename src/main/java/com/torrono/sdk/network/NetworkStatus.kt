/*
 * Passes network changes from producers to a long-running consumer through an unbounded channel;
 * the consumer fans each change out to several callbacks in arrival order.
 */
package com.torrono.sdk.network

import com.torrono.sdk.startup.NetworkStatusCallback
import com.torrono.sdk.util.QueueRunner
import kotlinx.coroutines.channels.Channel

/**
 * Network changes (true = available) on their way to the runner.
 */
class NetworkStatusQueue {
    /**
     * Unlimited capacity, so trySend in offer never drops a change for lack of room and never
     * blocks the caller.
     */
    private val channel = Channel<Boolean>(Channel.UNLIMITED)

    fun offer(available: Boolean) {
        channel.trySend(available)
    }

    suspend fun await(): Boolean = channel.receive()
}

/**
 * Hands each change to [listener] and to the collector's own callback.
 */
class NetworkStatusCollector(val onChange: ((Boolean) -> Unit)?)

class NetworkStatusRunner(private val queue: NetworkStatusQueue) : QueueRunner<NetworkStatusCollector> {
    var listener: ((Boolean) -> Unit)? = null
    var statusCallback: NetworkStatusCallback? = null

    /**
     * Loops until the coroutine is cancelled, which receive honours; listener and statusCallback
     * are read for each change, so setting them later affects only later changes.
     */
    override suspend fun run(block: NetworkStatusCollector) {
        while (true) {
            val available = queue.await()
            listener?.invoke(available)
            block.onChange?.invoke(available)
            statusCallback?.let { if (available) it.onAvailable() else it.onLost() }
        }
    }
}
