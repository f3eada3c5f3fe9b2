/*
 * Exchanges media segments with peers over WebRTC data channels, using JSON messages of type
 * "request", "response" and "error" that share a random request id. Each outgoing request stores a
 * CompletableDeferred in a mutex-guarded map. Incoming messages come through the peer manager
 * callback and each is handled in a coroutine on the given scope; they complete or fail the
 * matching deferred by id. Incoming requests are answered from the segment cache, with the bytes
 * carried as Base64. requestSegmentFromPeers sends one request to several peers and keeps the
 * first non-null result in list order.
 */
package com.norrovo.p2pml.native_.webrtc

import android.util.Base64
import android.util.Log
import com.norrovo.p2pml.native_.cache.SegmentCacheManager
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class DataChannelHandler(private val peerManager: WebRTCPeerManager,
                         private val cacheManager: SegmentCacheManager,
                         private val scope: CoroutineScope
) {
    private val tag = "DataChannelHandler"

    /**
     * Keeps the segment URL only for log messages, beside the deferred that the requesting
     * coroutine awaits.
     */
    private data class PendingRequest(val url: String, val deferred: CompletableDeferred<ByteArray?>)

    /**
     * Keyed by request id. A response, an error, a timeout or a failed send removes the entry, and
     * the first of these to run wins. The map itself is not synchronized, so every access goes
     * through requestMutex.
     */
    private val pendingRequests = mutableMapOf<String, PendingRequest>()
    private val requestMutex = Mutex()

    // Transfer callbacks: bytes received from or sent to a peer
    var onSegmentReceived: ((String, Int) -> Unit)? = null
    var onSegmentSent: ((String, Int) -> Unit)? = null

    init {
        // Assigning this property replaces any handler set earlier. Each message is handled in its
        // own launched coroutine, so the transport callback returns without waiting.
        peerManager.onDataChannelMessage = { peerId, data ->
            scope.launch {
                handleIncomingMessage(peerId, data)
            }
        }
    }

    suspend fun requestSegment(
        peerId: String,
        segmentUrl: String,
        timeoutMs: Long = 5000
    ): ByteArray? {
        // A fresh random id lets concurrent requests to the same peer, even for the same URL, be
        // matched to their own responses.
        val requestId = UUID.randomUUID().toString()
        val deferred = CompletableDeferred<ByteArray?>()

        // The entry is registered before the send, so a response that arrives very quickly still
        // finds it.
        requestMutex.withLock {
            pendingRequests[requestId] = PendingRequest(segmentUrl, deferred)
        }

        val message = mapOf(
            "type" to "request",
            "id" to requestId,
            "url" to segmentUrl
        )

        val messageJson = org.json.JSONObject(message).toString()
        val sent = peerManager.sendData(peerId, messageJson.toByteArray())

        if (sent) {
            Log.i(tag, "📤 Sent segment request to $peerId: ${segmentUrl.substringAfterLast("/")}")

            return try {
                // Only a timeout is caught here. An error reply or a decode failure completes the
                // deferred exceptionally, and that exception reaches the caller. The finally block
                // still removes the entry.
                withTimeout(timeoutMs) {
                    deferred.await()
                }
            } catch (e: TimeoutCancellationException) {
                Log.w(tag, "Request timeout for $segmentUrl from $peerId")
                requestMutex.withLock {
                    pendingRequests.remove(requestId)
                }
                null
            } finally {
                // NonCancellable lets this cleanup take the mutex even when the caller was
                // cancelled, for example when requestSegmentFromPeers cancels the losing peers.
                withContext(NonCancellable) {
                    requestMutex.withLock {
                        pendingRequests.remove(requestId)
                    }
                }
            }
        } else {
            requestMutex.withLock {
                pendingRequests.remove(requestId)
            }
            Log.w(tag, "❌ Failed to send request to $peerId")
            return null
        }
    }

    suspend fun requestSegmentFromPeers(
        peerIds: List<String>,
        segmentUrl: String,
        timeoutMs: Long = 1000
    ): ByteArray? {
        if (peerIds.isEmpty()) return null

        // The same timeoutMs bounds both the whole fan-out and each per-peer request. When the
        // outer timeout fires, it returns null and cancels every child request.
        return withTimeoutOrNull(timeoutMs) {
            coroutineScope {
                val deferreds = peerIds.map { peerId ->
                    async {
                        // Turning each peer's exception into null means one failing peer does not
                        // abort the others.
                        try {
                            requestSegment(peerId, segmentUrl, timeoutMs)
                        } catch (e: Exception) {
                            Log.d(tag, "P2P request failed for $peerId: ${e.message}")
                            null
                        }
                    }
                }

                // Take the first peer answer in list order, then drop the rest
                for (deferred in deferreds) {
                    // Results are awaited in list order. With peers [A, B], if B answers at 100 ms
                    // and A at 400 ms, A's data is returned at 400 ms. If A yields null, B's
                    // result is used.
                    val result = deferred.await()
                    if (result != null) {
                        deferreds.forEach { it.cancel() }
                        return@coroutineScope result
                    }
                }
                null
            }
        }
    }

    private suspend fun handleIncomingMessage(peerId: String, data: ByteArray) {
        try {
            val messageStr = String(data)
            val message = org.json.JSONObject(messageStr)
            // A missing "type", "id" or other required field throws JSONException, which the catch
            // below logs, and the message is then dropped.
            val type = message.getString("type")

            when (type) {
                "request" -> handleSegmentRequest(peerId, message)
                "response" -> handleSegmentResponse(peerId, message)
                "error" -> handleError(message)
                else -> Log.w(tag, "Unknown message type: $type")
            }
        } catch (e: Exception) {
            Log.e(tag, "Error handling message from $peerId: ${e.message}", e)
        }
    }

    private suspend fun handleSegmentRequest(peerId: String, message: org.json.JSONObject) {
        // The requester's id is echoed back unchanged so its pending entry can be matched.
        val requestId = message.getString("id")
        val segmentUrl = message.getString("url")

        Log.i(tag, "📥 Received segment request from $peerId: ${segmentUrl.substringAfterLast("/")}")

        val cachedData = cacheManager.getSegment(segmentUrl)

        if (cachedData != null) {
            Log.i(tag, "✅ Segment found in cache, sending ${cachedData.size} bytes to $peerId")
            sendSegmentResponse(peerId, requestId, cachedData)
        } else {
            Log.w(tag, "❌ Segment NOT in cache: ${segmentUrl.substringAfterLast("/")}")
            sendErrorResponse(peerId, requestId, "Segment not found in cache")
        }
    }

    private suspend fun handleSegmentResponse(peerId: String, message: org.json.JSONObject) {
        val requestId = message.getString("id")
        val base64Data = message.getString("data")

        // remove returns null for an unknown id or one already removed by a timeout, so late or
        // duplicate responses are ignored.
        val pendingRequest = requestMutex.withLock {
            pendingRequests.remove(requestId)
        }

        if (pendingRequest != null) {
            try {
                // Base64.DEFAULT decoding accepts the NO_WRAP output produced by
                // sendSegmentResponse.
                val data = Base64.decode(base64Data, Base64.DEFAULT)
                Log.d(tag, "Received segment response: ${pendingRequest.url} (${data.size} bytes)")
                pendingRequest.deferred.complete(data)
                onSegmentReceived?.invoke(peerId, data.size)
            } catch (e: Exception) {
                Log.e(tag, "Error decoding segment data: ${e.message}", e)
                // Failing the deferred makes the requester's await throw at once instead of
                // waiting for the timeout.
                pendingRequest.deferred.completeExceptionally(e)
            }
        }
    }

    private suspend fun handleError(message: org.json.JSONObject) {
        val requestId = message.getString("id")
        val errorMsg = message.optString("error", "Unknown error")

        val pendingRequest = requestMutex.withLock {
            pendingRequests.remove(requestId)
        }

        if (pendingRequest != null) {
            Log.w(tag, "Received error for ${pendingRequest.url}: $errorMsg")
            pendingRequest.deferred.completeExceptionally(Exception(errorMsg))
        }
    }

    private suspend fun sendSegmentResponse(peerId: String, requestId: String, data: ByteArray) {
        // NO_WRAP keeps line breaks out of the encoded string inside the JSON value.
        val base64Data = Base64.encodeToString(data, Base64.NO_WRAP)
        val message = mapOf(
            "type" to "response",
            "id" to requestId,
            "data" to base64Data
        )

        val messageJson = org.json.JSONObject(message).toString()
        val sent = peerManager.sendData(peerId, messageJson.toByteArray())

        if (sent) {
            Log.d(tag, "Sent segment response to $peerId (${data.size} bytes)")
            // The transfer callback fires only when sendData reports success.
            onSegmentSent?.invoke(peerId, data.size)
        } else {
            Log.w(tag, "Failed to send segment response to $peerId")
        }
    }

    private suspend fun sendErrorResponse(peerId: String, requestId: String, error: String) {
        val message = mapOf(
            "type" to "error",
            "id" to requestId,
            "error" to error
        )

        val messageJson = org.json.JSONObject(message).toString()
        // The send result is ignored. If this reply is lost, the requester only notices through
        // its own timeout.
        peerManager.sendData(peerId, messageJson.toByteArray())
    }

    suspend fun cancelAllRequests() {
        requestMutex.withLock {
            // Cancelling each deferred makes every requestSegment call still waiting in await
            // throw CancellationException.
            pendingRequests.values.forEach { it.deferred.cancel() }
            pendingRequests.clear()
        }
        Log.d(tag, "Cancelled all pending requests")
    }
}
