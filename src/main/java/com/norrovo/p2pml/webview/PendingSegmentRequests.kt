/*
 * Resolves segment requests by integer ID, each at most once. register stores a deferred under a
 * fresh ID and starts a timeout on the given scope. The first of complete, fail, the timeout or
 * clear to remove the entry settles the request, and later calls find no entry and return false.
 * All map access holds the instance lock.
 */
package com.norrovo.p2pml.webview

import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Matches asynchronous segment responses with bounded request lifetimes.
 *
 * Request IDs are supplied by [register] and remain unique among pending
 * requests even after the 32-bit sequence wraps around.
 */
internal class PendingSegmentRequests(
    private val scope: CoroutineScope,
    private val timeoutMs: Long = 20_000,
    private val onExpired: (id: Int) -> Unit = {},
) {
    internal data class Request(
        val id: Int,
        val result: CompletableDeferred<ByteArray>,
    )

    private val requests = mutableMapOf<Int, CompletableDeferred<ByteArray>>()
    private var nextId = 0

    fun register(): Request {
        val request = synchronized(this) {
            // Skips IDs that are still pending, so after the counter wraps from Int.MAX_VALUE to 0
            // a live ID is not handed out twice.
            while (requests.containsKey(nextId)) {
                nextId = if (nextId == Int.MAX_VALUE) 0 else nextId + 1
            }
            Request(nextId, CompletableDeferred()).also {
                requests[it.id] = it.result
                nextId = if (it.id == Int.MAX_VALUE) 0 else it.id + 1
            }
        }

        // onExpired runs only when the timeout itself removed the entry, not when a response or
        // failure arrived first.
        val timeoutJob = scope.launch {
            delay(timeoutMs)
            if (fail(request.id, TimeoutException("P2P segment response timed out"))) {
                onExpired(request.id)
            }
        }
        request.result.invokeOnCompletion {
            timeoutJob.cancel()
            synchronized(this) {
                // The identity check keeps an entry that belongs to a newer request which reused
                // this ID after take freed it.
                if (requests[request.id] === request.result) requests.remove(request.id)
            }
        }
        return request
    }

    fun complete(id: Int, bytes: ByteArray): Boolean {
        return take(id)?.complete(bytes) == true
    }

    fun fail(id: Int, error: Throwable): Boolean {
        return take(id)?.completeExceptionally(error) == true
    }

    private fun take(id: Int): CompletableDeferred<ByteArray>? {
        synchronized(this) {
            return requests.remove(id)
        }
    }

    fun clear() {
        synchronized(this) {
            val pending = requests.values.toList()
            requests.clear()
            // The deferreds are failed outside the lock, after the map is already empty.
            pending
        }.forEach { it.completeExceptionally(IllegalStateException("P2P session closed")) }
    }

    internal fun size(): Int = synchronized(this) { requests.size }
}
