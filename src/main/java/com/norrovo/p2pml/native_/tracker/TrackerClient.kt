package com.norrovo.p2pml.native_.tracker

import android.util.Log
import com.norrovo.p2pml.native_.utils.InfoHashGenerator
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Lightweight tracker-only client for WebTorrent peer discovery
 *
 * Responsibilities:
 * - Connect to WebTorrent tracker via WebSocket
 * - Discover peers via announce request/response
 * - Share offers and answers for WebRTC connections
 * - Report discovered peers through [onPeersDiscovered]
 */
class TrackerClient(
    private val trackerUrl: String,
    private val swarmId: String,
    private val peerId: String = generatePeerId(),
    private val scope: CoroutineScope,
    // Extra handshake headers (User-Agent, Authorization for secure trackers)
    private val headers: Map<String, String> = emptyMap(),
) {
    private val tag = "TrackerClient"

    private val mutex = Mutex()
    private val moshi: Moshi =
        Moshi
            .Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    /**
     * Adapters are built once and reused for every message.
     */
    private val announceRequestAdapter = moshi.adapter(AnnounceRequest::class.java)
    private val announceResponseAdapter = moshi.adapter(AnnounceResponse::class.java)
    private val trackerErrorAdapter = moshi.adapter(TrackerError::class.java)

    private var webSocket: WebSocket? = null
    @Volatile
    private var isConnected = false

    // Channel for receiving ONLY announce responses (no data messages)
    // Unlimited capacity so that senders never block
    private val responseChannel = Channel<AnnounceResponse>(capacity = Channel.UNLIMITED)

    // Store tracker metadata from announce responses
    // Exposed for debugging and monitoring connection health
    @Volatile
    var lastAnnounceInterval: Int? = null
        private set

    @Volatile
    var lastComplete: Int = 0 // Seeders count
        private set

    @Volatile
    var lastIncomplete: Int = 0 // Leechers count
        private set

    // Callbacks
    var onPeersDiscovered: ((List<PeerInfo>) -> Unit)? = null
    var onError: ((String) -> Unit)? = null

    // HTTP client for WebSocket connection
    private val okHttpClient =
        OkHttpClient
            .Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

    /**
     * Connect to the WebTorrent tracker
     * Establishes WebSocket connection for peer discovery
     */
    suspend fun connect(): Boolean =
        withContext(Dispatchers.IO) {
            // The lock serializes connect and disconnect only; announce and sendAnswer check
            // isConnected without it.
            mutex.withLock {
                if (isConnected) {
                    Log.d(tag, "Already connected to tracker")
                    return@withLock true
                }

                try {
                    val request =
                        Request
                            .Builder()
                            .url(trackerUrl)
                            .apply { headers.forEach { (name, value) -> header(name, value) } }
                            .build()

                    // newWebSocket returns at once; the handshake runs on OkHttp's threads and
                    // only onOpen sets isConnected.
                    webSocket = okHttpClient.newWebSocket(request, createWebSocketListener())

                    // Poll until the listener reports the connection as open
                    var attempts = 0
                    // At most 30 polls of 100 ms, so connect waits about 3 seconds before
                    // reporting a timeout.
                    while (!isConnected && attempts < 30) {
                        kotlinx.coroutines.delay(100)
                        attempts++
                    }

                    if (isConnected) {
                        Log.d(tag, "Connected to tracker: $trackerUrl")
                        return@withLock true
                    } else {
                        Log.w(tag, "WebSocket connection timeout for: $trackerUrl")
                        webSocket?.cancel()
                        webSocket = null
                        return@withLock false
                    }
                } catch (e: Exception) {
                    // Unlike the listener paths, this calls onError directly on the IO thread
                    // rather than through scope.
                    Log.e(tag, "Failed to connect to tracker: ${e.message}", e)
                    onError?.invoke("Connection failed: ${e.message}")
                    return@withLock false
                }
            }
        }

    /**
     * Announce presence to tracker and request peers
     * This triggers peer discovery
     *
     * @param offers Optional WebRTC offers to share for peer connections
     * @param event Optional event type
     */
    suspend fun announce(
        offers: List<OfferData> = emptyList(),
        event: String? = null,
    ): List<PeerInfo> {
        if (!isConnected) {
            Log.w(tag, "Not connected to tracker")
            return emptyList()
        }

        // Encoding to bytes and decoding as ISO-8859-1 maps each byte to one char in 0..255, so
        // the JSON string carries the raw bytes; a non-ASCII character in the hash becomes several
        // chars.
        val infoHash = InfoHashGenerator.generate(swarmId).toByteArray().let { String(it, Charsets.ISO_8859_1) }
        val peerIdStr = peerId.toByteArray().let { String(it, Charsets.ISO_8859_1) }

        val request =
            AnnounceRequest(
                action = "announce",
                infoHash = infoHash,
                peerId = peerIdStr,
                event = event,
                offers = if (offers.isEmpty()) null else offers,
                numwant = 10, // Request up to 10 peers
            )

        val message = announceRequestAdapter.toJson(request)
        Log.d(tag, "Announcing to tracker (event=$event)")

        return try {
            // Local copy so the null check and the send use the same socket even if disconnect
            // clears the field meanwhile.
            val ws = webSocket
            if (ws == null) {
                Log.w(tag, "WebSocket is null, cannot send announce")
                return emptyList()
            }

            ws.send(message)

            // Wait for response with timeout
            withTimeoutOrNull(5000) {
                // Any queued non-broadcast reply is taken here in arrival order, so a reply
                // arriving after an earlier announce timed out is consumed by the next call. After
                // disconnect closes the channel, receive throws and the catch returns an empty
                // list.
                val response = responseChannel.receive()
                // This also fires onPeersDiscovered, so the same peers are both returned and
                // delivered to the callback.
                parseAnnounceResponse(response)
            } ?: emptyList()
        } catch (e: Exception) {
            Log.e(tag, "Announce failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Send answer to a received offer
     * Completes the WebRTC connection handshake
     */
    suspend fun sendAnswer(
        offerId: String,
        answer: SdpData,
    ): Boolean {
        if (!isConnected) {
            Log.w(tag, "Not connected to tracker")
            return false
        }

        val infoHash = InfoHashGenerator.generate(swarmId).toByteArray().let { String(it, Charsets.ISO_8859_1) }
        val peerIdStr = peerId.toByteArray().let { String(it, Charsets.ISO_8859_1) }

        val request =
            AnnounceRequest(
                action = "announce",
                infoHash = infoHash,
                peerId = peerIdStr,
                offers = listOf(OfferData(offerId, answer)),
            )

        val message = announceRequestAdapter.toJson(request)
        Log.d(tag, "Sending answer for offer: $offerId")

        return try {
            // False when the socket is null, already closing, or its outgoing queue is full.
            webSocket?.send(message) ?: false
        } catch (e: Exception) {
            Log.e(tag, "Failed to send answer: ${e.message}", e)
            false
        }
    }

    /**
     * Disconnect from tracker
     * Sends "stopped" event before closing connection
     */
    suspend fun disconnect() {
        mutex.withLock {
            // Send "stopped" event before disconnecting
            if (isConnected) {
                try {
                    Log.d(tag, "Sending 'stopped' event to tracker before disconnect")
                    val infoHash = InfoHashGenerator.generate(swarmId).toByteArray().let { String(it, Charsets.ISO_8859_1) }
                    val peerIdStr = peerId.toByteArray().let { String(it, Charsets.ISO_8859_1) }

                    val request =
                        AnnounceRequest(
                            action = "announce",
                            infoHash = infoHash,
                            peerId = peerIdStr,
                            event = "stopped", // Critical: tells tracker we're leaving
                            offers = null,
                            numwant = 0,
                        )

                    val message = announceRequestAdapter.toJson(request)
                    webSocket?.send(message)

                    // Give a brief moment for the message to be sent
                    kotlinx.coroutines.delay(100)
                } catch (e: Exception) {
                    Log.w(tag, "Failed to send 'stopped' event: ${e.message}")
                    // Continue with disconnect even if stopped event fails
                }
            }

            // 1000 is the WebSocket normal-closure code.
            webSocket?.close(1000, "Client disconnecting")
            webSocket = null
            isConnected = false
            // After these steps the instance is single-use: the channel cannot be reopened, so a
            // later announce always gets an empty list.
            responseChannel.close()
            // The client and its dispatcher belong only to this instance, so the shutdown affects
            // no other connection.
            okHttpClient.dispatcher.executorService.shutdown()
            okHttpClient.connectionPool.evictAll()
            Log.d(tag, "Disconnected from tracker")
        }
    }

    private fun createWebSocketListener() =
        object : WebSocketListener() {
            override fun onOpen(
                webSocket: WebSocket,
                response: Response,
            ) {
                Log.d(tag, "WebSocket opened")
                isConnected = true
            }

            override fun onMessage(
                webSocket: WebSocket,
                text: String,
            ) {
                // Only the first 200 characters are logged to keep large SDP payloads out of the
                // log.
                Log.d(tag, "Received message: ${text.take(200)}") // Log first 200 chars
                handleMessage(text)
            }

            override fun onFailure(
                webSocket: WebSocket,
                t: Throwable,
                response: Response?,
            ) {
                Log.e(tag, "WebSocket failure: ${t.message}", t)
                isConnected = false
                // Callbacks are launched on scope so user code never runs on OkHttp's reader
                // thread.
                scope.launch {
                    onError?.invoke("WebSocket error: ${t.message}")
                }
            }

            override fun onClosed(
                webSocket: WebSocket,
                code: Int,
                reason: String,
            ) {
                Log.d(tag, "WebSocket closed: $code - $reason")
                isConnected = false
            }
        }

    /**
     * Handle incoming messages from tracker
     * Processes tracker errors and announce responses; other messages are only logged
     */
    private fun handleMessage(text: String) {
        try {
            // Check for error messages first
            val error = trackerErrorAdapter.fromJson(text)
            // The error adapter accepts almost any object, so a message counts as an error only
            // when one of the two fields is set.
            if (error != null && (error.failureReason != null || error.error != null)) {
                val errorMsg = error.failureReason ?: error.error ?: "Unknown error"
                Log.w(tag, "Tracker error: $errorMsg")
                scope.launch {
                    onError?.invoke(errorMsg)
                }
                return
            }

            // Parse as announce response
            val response = announceResponseAdapter.fromJson(text)
            if (response != null && response.action == "announce") {
                // Check if this is a real-time broadcast (has offers or answers)
                val hasRealTimeOffer = response.offer != null && response.offerId != null
                // Replies to our own announce carry a complete count, so an answer without one is
                // treated as a broadcast and kept out of the channel.
                val hasRealTimeAnswer = response.answer != null && response.complete == null

                if (hasRealTimeOffer || hasRealTimeAnswer) {
                    // This is a real-time broadcast - handle immediately, don't send through channel
                    Log.d(tag, "Real-time broadcast detected, handling immediately")
                    parseAnnounceResponse(response)
                } else {
                    // This is a response to our announce - send through channel
                    scope.launch {
                        try {
                            responseChannel.send(response)
                        } catch (e: Exception) {
                            Log.d(tag, "Response channel closed, ignoring late response")
                        }
                    }
                }
            } else {
                // Messages whose action is not "announce" are dropped after logging.
                Log.w(tag, "Unknown message format: $text")
            }
        } catch (e: Exception) {
            Log.e(tag, "Failed to parse message: ${e.message}", e)
        }
    }

    /**
     * Parse announce response and extract peer information
     * Handles three types of peer data:
     * 1. Batch offers (from announce response during initial discovery)
     * 2. Real-time offers (from other peers joining after us)
     * 3. Real-time answers (from peers responding to our offers)
     */
    private fun parseAnnounceResponse(response: AnnounceResponse): List<PeerInfo> {
        val peers = mutableListOf<PeerInfo>()

        // Update tracker metadata (if present - initial announce responses have this)
        // Real-time broadcasts (offers/answers) typically don't include this metadata
        response.complete?.let { lastComplete = it }
        response.incomplete?.let { lastIncomplete = it }
        response.interval?.let { lastAnnounceInterval = it }

        // Log tracker information for debugging
        Log.d(
            tag,
            "Tracker: complete=${response.complete}, incomplete=${response.incomplete}, " +
                "interval=${response.interval}s, offers=${response.offers?.size ?: 0}",
        )

        // Parse batch offers (initial discovery)
        response.offers?.forEach { offerData ->
            Log.d(tag, "📥 Received batch offer from: ${offerData.offerId}")
            peers.add(
                PeerInfo(
                    peerId = "peer_${offerData.offerId}",
                    offer = offerData.offer,
                ),
            )
        }

        // Parse real-time offer (new peer joined after us)
        response.offer?.let { offerSdp ->
            val offerIdStr = response.offerId ?: "unknown"
            // Used only in logs; the PeerInfo id below is always built from offerId.
            val peerIdStr = response.peerId ?: "peer_$offerIdStr"

            // The real-time offer field may also carry an answer SDP, told apart only by its type.
            when (offerSdp.type) {
                "offer" -> {
                    Log.i(tag, "📥 Received REAL-TIME OFFER from: $peerIdStr (offer_id: $offerIdStr)")
                    peers.add(
                        PeerInfo(
                            peerId = "peer_$offerIdStr",
                            offer = offerSdp,
                        ),
                    )
                }
                "answer" -> {
                    Log.i(tag, "📥 Received REAL-TIME ANSWER from: $peerIdStr (offer_id: $offerIdStr)")
                    peers.add(
                        PeerInfo(
                            peerId = "peer_$offerIdStr",
                            answer = offerSdp,
                        ),
                    )
                }
                else -> {
                    Log.w(tag, "⚠️  Unknown SDP type: ${offerSdp.type}")
                }
            }
        }

        // Parse real-time answer (peer responding to our offer)
        // Answers arrive in two forms:
        // Structured: offerId, peerId and a nested answer SDP
        // Direct: a bare SDP with type and sdp fields

        response.answer?.let { answer ->
            // Check if it's the structured format (has offerId)
            if (answer.offerId != null && answer.answer != null && answer.peerId != null) {
                Log.d(tag, "📥 Received structured answer from: ${answer.peerId} for offer: ${answer.offerId}")
                // Convert structured format to PeerInfo with answer
                peers.add(
                    PeerInfo(
                        peerId = answer.peerId,
                        answer = answer.answer,
                    ),
                )
            }
            // Direct answer without offer_id
            // SDP structure: { type: "answer", sdp: "v=0..." }
            // The receiver has to match it to a pending offer by SDP content
            else if (answer.type != null && answer.sdp != null) {
                Log.i(tag, "📥 Received direct answer (no offer_id) - type: ${answer.type}")
                Log.i(tag, "   Will attempt to match answer to pending peer connection using SDP")

                // Marker PeerInfo whose answer still needs to be matched to a pending offer
                peers.add(
                    PeerInfo(
                        peerId = "unknown_peer_needs_matching",
                        answer = SdpData(type = answer.type, sdp = answer.sdp),
                    ),
                )
            } else {
                Log.w(tag, "⚠️  Received answer in unknown format, ignoring")
            }
        }

        if (peers.isNotEmpty()) {
            Log.i(tag, "Discovered ${peers.size} peer(s) from tracker")
        }

        // Notify of all discovered peers (batch, offers, and answers)
        if (peers.isNotEmpty()) {
            scope.launch {
                onPeersDiscovered?.invoke(peers)
            }
        }

        return peers
    }

    companion object {
        private const val TRACKER_CLIENT_PREFIX = "-AN0001-"
        private const val PEER_ID_LENGTH = 20
        private const val HASH_SYMBOLS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        /**
         * Generate a unique peer ID for this client
         * Format: -AN0001-RANDOMSTRING (total 20 characters)
         */
        fun generatePeerId(): String {
            // 8-character prefix plus 12 random symbols from 62 gives the 20-character peer id.
            val random = (1..12).map { HASH_SYMBOLS.random() }.joinToString("")
            return "$TRACKER_CLIENT_PREFIX$random"
        }
    }
}
