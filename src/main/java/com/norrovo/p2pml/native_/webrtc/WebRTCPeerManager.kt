package com.norrovo.p2pml.native_.webrtc

import android.content.Context
import android.util.Log
import com.norrovo.p2pml.native_.models.P2PConfig
import com.norrovo.p2pml.native_.tracker.SdpData
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription

/**
 * WebRTCPeerManager manages WebRTC peer connections for P2P data transfer.
 *
 * Key responsibilities:
 * - Create and manage PeerConnection instances via PeerConnectionFactory
 * - Handle SDP offer/answer exchange
 * - Manage ICE candidates
 * - Handle datachannel lifecycle
 * - Enforce max peers limit
 */
class WebRTCPeerManager(
    private val context: Context,
    private val config: P2PConfig,
    internal val scope: CoroutineScope
) {
    private val TAG = "WebRTCPeerManager"
    internal val tag get() = TAG

    private lateinit var peerConnectionFactory: PeerConnectionFactory
    private lateinit var iceServers: List<PeerConnection.IceServer>
    /**
     * Every read and write of this map goes through mutex. Offers are keyed "peer_<uuid>", while
     * answers use the peerId passed in by the caller.
     */
    internal val peers = mutableMapOf<String, PeerConnectionWrapper>()
    internal val mutex = Mutex()

    // Flag to prevent operations after disposal
    @Volatile
    private var isDisposed = false

    // Callbacks
    var onDataChannelMessage: ((String, ByteArray) -> Unit)? = null
    var onPeerConnected: ((String) -> Unit)? = null
    var onPeerDisconnected: ((String) -> Unit)? = null

    /**
     * Internal wrapper for PeerConnection and DataChannel.
     */
    internal data class PeerConnectionWrapper(
        val peerConnection: PeerConnection,
        var dataChannel: DataChannel?,
        var iceGatheringComplete: Boolean = false,
        var iceGatheringContinuation: CancellableContinuation<Unit>? = null,
        /** Timestamp when this peer was created — used by cleanupStalePeers(). */
        val createdAtMs: Long = System.currentTimeMillis()
    )

    init {
        // Without the native library (e.g. on a plain JVM) the manager stays disposed: it makes no
        // peers, so segments come over HTTP.
        try {
            initializeWebRTC()
        } catch (e: LinkageError) {
            isDisposed = true
            Log.w(TAG, "WebRTC unavailable, P2P transfers disabled: $e")
        }
    }

    /**
     * Initialize WebRTC PeerConnectionFactory.
     * Sets up ICE servers from configuration.
     *
     * PeerConnectionFactory.initialize() is called only once per process.
     */
    private fun initializeWebRTC() {
        ensureWebRTCInitialized(context)

        Log.d(TAG, "Creating PeerConnectionFactory (data-channel-only, no video/audio codecs)")

        val options = PeerConnectionFactory.Options()
        // Each manager builds its own factory, and closeAll disposes it.
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .createPeerConnectionFactory()

        Log.d(TAG, "PeerConnectionFactory created successfully: $peerConnectionFactory")

        // Convert P2PConfig ICE servers to WebRTC format
        iceServers = buildIceServers()

        Log.i(TAG, "WebRTC initialized: factory=$peerConnectionFactory, ICE servers=${iceServers.size} (STUN=${config.stunServers.size}, TURN=${config.turnServers.size})")
    }

    /**
     * Build ICE server list from configuration.
     */
    private fun buildIceServers(): List<PeerConnection.IceServer> {
        val servers = mutableListOf<PeerConnection.IceServer>()

        Log.i(TAG, "Building ICE servers: ${config.stunServers.size} STUN, ${config.turnServers.size} TURN")

        // STUN servers
        config.stunServers.forEachIndexed { index, url ->
            Log.d(TAG, "  STUN[$index]: '$url'")
            // Blank or invalid entries are skipped and logged, so one bad URL does not stop the
            // rest. If the list ends up empty, only local host candidates can be gathered.
            if (url.isBlank()) {
                Log.w(TAG, "  STUN[$index] SKIPPED: blank URL")
            } else {
                try {
                    servers.add(PeerConnection.IceServer.builder(url).createIceServer())
                } catch (e: Exception) {
                    Log.e(TAG, "  STUN[$index] FAILED to build: '$url' - ${e.message}", e)
                }
            }
        }

        // TURN servers with authentication
        config.turnServers.forEachIndexed { index, turnConfig ->
            Log.d(TAG, "  TURN[$index]: urls='${turnConfig.urls}', user='${turnConfig.username}', cred='***'")

            if (turnConfig.urls.isBlank()) {
                Log.w(TAG, "  TURN[$index] SKIPPED: blank URL")
                return@forEachIndexed
            }
            // A TURN entry is used only when both username and credential are present.
            if (turnConfig.username.isBlank() || turnConfig.credential.isBlank()) {
                Log.w(TAG, "  TURN[$index] SKIPPED: empty username or password")
                return@forEachIndexed
            }
            try {
                servers.add(
                    PeerConnection.IceServer.builder(turnConfig.urls)
                        .setUsername(turnConfig.username)
                        .setPassword(turnConfig.credential)
                        .createIceServer()
                )
            } catch (e: Exception) {
                Log.e(TAG, "  TURN[$index] FAILED to build: '${turnConfig.urls}' - ${e.message}", e)
            }
        }

        Log.i(TAG, "ICE servers built: ${servers.size} valid out of ${config.stunServers.size + config.turnServers.size} total")
        return servers
    }

    /**
     * Create a new WebRTC peer connection as an offerer.
     * This is for when we initiate the connection.
     *
     * @return Pair of (offerId, SDP offer containing datachannel and ICE candidates)
     */
    suspend fun createOffer(): Pair<String, SdpData> {
        Log.d(TAG, "createOffer() called, isDisposed=$isDisposed, totalPeers=${peers.size}")

        // Check if we've reached max peers limit
        val currentPeerCount = mutex.withLock {
            // Only FAILED, CLOSED and DISCONNECTED peers are left out of the count. NEW and
            // CHECKING peers, including offers still waiting for an answer, count toward maxPeers.
            // For example, with maxPeers = 3, two CONNECTED peers plus one CHECKING peer cause
            // this call to be rejected.
            peers.values.count { wrapper ->
                val iceState = wrapper.peerConnection.iceConnectionState()
                iceState != PeerConnection.IceConnectionState.FAILED &&
                iceState != PeerConnection.IceConnectionState.CLOSED &&
                iceState != PeerConnection.IceConnectionState.DISCONNECTED
            }
        }

        Log.d(TAG, "Active peer count: $currentPeerCount/${config.maxPeers}")

        if (currentPeerCount >= config.maxPeers) {
            Log.w(TAG, "createOffer() REJECTED: max peer limit reached ($currentPeerCount/${config.maxPeers})")
            throw RuntimeException("Max peer limit reached: ${config.maxPeers}")
        }

        val offerId = UUID.randomUUID().toString()
        // The map key carries a "peer_" prefix. The first value returned is the bare offerId,
        // without the prefix.
        val peerId = "peer_${offerId}"
        Log.d(TAG, "Creating new offer: offerId=$offerId, peerId=$peerId")

        var offerWrapper: PeerConnectionWrapper? = null
        try {
            // Create peer connection
            val wrapper = createPeerConnection(peerId)
            offerWrapper = wrapper
            Log.d(TAG, "PeerConnection created for $peerId, creating data channel...")

            // Create datachannel before creating the offer
            // so the SDP offer includes the datachannel m-line
            val dataChannelInit = DataChannel.Init().apply {
                ordered = true // Reliable, ordered delivery
                maxRetransmits = -1 // Infinite retransmits for reliability
            }
            val dataChannel = wrapper.peerConnection.createDataChannel("data", dataChannelInit)
            if (dataChannel == null) {
                Log.e(TAG, "createDataChannel() returned null for $peerId!")
            } else {
                Log.d(TAG, "Data channel created for $peerId: label=${dataChannel.label()}, id=${dataChannel.id()}")
            }
            wrapper.dataChannel = dataChannel

            // Set up data channel observer
            setupDataChannel(peerId, dataChannel!!)

            // Create offer
            val offerConstraints = MediaConstraints().apply {
                // This is a data-only session, so no audio or video is requested and the SDP
                // carries only the data channel section.
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
            }

            val offer = wrapper.peerConnection.createOffer(offerConstraints)

            // Set local description - this triggers ICE gathering automatically
            wrapper.peerConnection.setLocalDescription(offer)

            // Store peer connection with mutex protection
            mutex.withLock {
                // The wrapper must be in the map before waitForIceGathering, which looks it up by
                // peerId. If the entry is missing, the wait ends immediately.
                peers[peerId] = wrapper
            }

            Log.d(TAG, "Created offer for peer: $peerId, waiting for ICE gathering...")

            // Wait for ICE gathering to complete before returning
            waitForIceGathering(peerId)

            // Return the offer with ICE candidates included
            // Use localDescription from PeerConnection (includes ICE candidates after gathering)
            val localDesc = wrapper.peerConnection.localDescription
            // If localDescription is null, this falls back to the offer created before gathering,
            // which holds no gathered candidates.
            val sdpWithCandidates = localDesc?.description ?: offer.description
            Log.d(TAG, "Offer ready with complete ICE candidates for peer: $peerId")
            return Pair(offerId, SdpData("offer", sdpWithCandidates))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create offer: ${e.message}", e)
            // Clean up partially-created resources to avoid leaking native peer connections
            offerWrapper?.dataChannel?.close()
            offerWrapper?.peerConnection?.close()
            throw e
        }
    }

    /**
     * Handle an incoming SDP offer from another peer and create an answer.
     *
     * @param peerId Peer identifier
     * @param offer SDP offer from remote peer
     * @return SDP answer to send back
     */
    suspend fun handleOffer(peerId: String, offer: SdpData): SdpData {
        Log.d(TAG, "handleOffer() called for $peerId, isDisposed=$isDisposed, sdpLength=${offer.sdp.length}")

        // Check peer doesn't already exist
        mutex.withLock {
            // The caller supplies peerId, so a second offer under the same id is refused rather
            // than replacing a live connection.
            if (peers.containsKey(peerId)) {
                Log.w(TAG, "handleOffer() REJECTED: peer $peerId already exists")
                throw RuntimeException("Peer already exists")
            }
        }

        // Check max peers limit
        val currentPeerCount = mutex.withLock {
            peers.values.count { wrapper ->
                val iceState = wrapper.peerConnection.iceConnectionState()
                iceState != PeerConnection.IceConnectionState.FAILED &&
                iceState != PeerConnection.IceConnectionState.CLOSED &&
                iceState != PeerConnection.IceConnectionState.DISCONNECTED
            }
        }

        Log.d(TAG, "handleOffer() active peer count: $currentPeerCount/${config.maxPeers}")

        if (currentPeerCount >= config.maxPeers) {
            Log.w(TAG, "handleOffer() REJECTED: max peer limit reached ($currentPeerCount/${config.maxPeers})")
            throw RuntimeException("Max peer limit reached: ${config.maxPeers}")
        }

        var answerWrapper: PeerConnectionWrapper? = null
        try {
            // Create peer connection (will receive datachannel from offer)
            val wrapper = createPeerConnection(peerId)
            answerWrapper = wrapper
            Log.d(TAG, "PeerConnection created for $peerId, setting remote description...")

            // Set remote description (the offer)
            val remoteDescription = SessionDescription(
                SessionDescription.Type.OFFER,
                offer.sdp
            )
            // The offer must be the remote description before createAnswer can run. The answerer
            // gets its data channel later through onDataChannel instead of creating one.
            wrapper.peerConnection.setRemoteDescription(remoteDescription)
            Log.d(TAG, "Remote description set for $peerId, creating answer...")

            // Create answer
            val answerConstraints = MediaConstraints().apply {
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
                mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
            }
            val answer = wrapper.peerConnection.createAnswer(answerConstraints)

            // Set local description (the answer)
            wrapper.peerConnection.setLocalDescription(answer)

            // Store peer connection with mutex protection
            mutex.withLock {
                peers[peerId] = wrapper
            }

            Log.d(TAG, "Created answer for peer: $peerId, waiting for ICE gathering...")

            // Wait for ICE gathering to complete before returning
            waitForIceGathering(peerId)

            // Return the answer with ICE candidates included
            val localDesc = wrapper.peerConnection.localDescription
            val sdpWithCandidates = localDesc?.description ?: answer.description
            Log.d(TAG, "Answer ready with complete ICE candidates for peer: $peerId")
            return SdpData(
                type = "answer",
                sdp = sdpWithCandidates
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to handle offer from $peerId: ${e.message}", e)
            // Clean up partially-created resources to avoid leaking native peer connections
            answerWrapper?.dataChannel?.close()
            answerWrapper?.peerConnection?.close()
            throw e
        }
    }

    /**
     * Handle an incoming SDP answer for a previously created offer.
     *
     * @param peerId Peer identifier (from offer ID)
     * @param answer SDP answer from remote peer
     */
    suspend fun handleAnswer(peerId: String, answer: SdpData) {
        Log.d(TAG, "handleAnswer() called for $peerId, sdpLength=${answer.sdp.length}")

        val wrapper = mutex.withLock {
            peers[peerId]
        }

        // An answer for an unknown peer is logged and dropped without throwing.
        if (wrapper == null) {
            val peerKeys: List<String>
            mutex.withLock { peerKeys = peers.keys.toList() }
            Log.w(TAG, "handleAnswer() FAILED: no peer connection for $peerId. Known peers: $peerKeys")
            return
        }

        val signalingState = wrapper.peerConnection.signalingState()
        val iceState = wrapper.peerConnection.iceConnectionState()
        Log.d(TAG, "handleAnswer() peer $peerId state: signaling=$signalingState, ice=$iceState")

        try {
            val remoteDescription = SessionDescription(
                SessionDescription.Type.ANSWER,
                answer.sdp
            )
            wrapper.peerConnection.setRemoteDescription(remoteDescription)
            Log.i(TAG, "Set answer for peer: $peerId, now waiting for ICE connectivity...")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set answer for $peerId: ${e.message}", e)
            // Close the orphaned peer connection
            closePeer(peerId)
            throw e
        }
    }

    /**
     * Send data to a peer via WebRTC DataChannel.
     */
    suspend fun sendData(peerId: String, data: ByteArray): Boolean {
        val wrapper = mutex.withLock { peers[peerId] }
        val dataChannel = wrapper?.dataChannel

        // Data is only sent on an OPEN channel. Any other state, or no channel at all, returns
        // false without calling send.
        if (dataChannel == null || dataChannel.state() != DataChannel.State.OPEN) {
            val state = dataChannel?.state()
            val channelExists = if (dataChannel == null) "null" else "exists"
            Log.w(TAG, "sendData() FAILED for $peerId: dataChannel=$channelExists, state=$state, dataSize=${data.size}")
            return false
        }

        // The true flag sends the payload as binary. The receiver gets it as raw bytes in
        // onMessage.
        val buffer = DataChannel.Buffer(
            ByteBuffer.wrap(data),
            true // binary
        )

        // send can still return false on an open channel. The buffered amount is logged to help
        // tell these cases apart.
        val sent = dataChannel.send(buffer)
        if (!sent) {
            Log.e(TAG, "sendData() dataChannel.send() returned false for $peerId, size=${data.size}, bufferedAmount=${dataChannel.bufferedAmount()}")
        } else {
            Log.d(TAG, "sendData() OK: $peerId, ${data.size} bytes")
        }
        return sent
    }

    /**
     * Close a specific peer connection.
     */
    suspend fun closePeer(peerId: String) {
        mutex.withLock {
            // Removing the entry under the lock makes closePeer idempotent. peerConnection.close()
            // below can itself raise the CLOSED state, and FAILED also calls closePeer. Both of
            // those later calls find no entry and return early.
            val wrapper = peers.remove(peerId)
            if (wrapper == null) {
                Log.d(TAG, "closePeer($peerId): already removed or never existed")
                return
            }

            val iceState = wrapper.peerConnection.iceConnectionState()
            val channelState = wrapper.dataChannel?.state()

            // Complete any pending ICE gathering continuation to avoid hanging coroutines
            wrapper.iceGatheringContinuation?.let { cont ->
                if (cont.isActive) {
                    // This releases a createOffer or handleOffer that is still waiting for
                    // gathering on this peer.
                    cont.resume(Unit)
                }
            }
            wrapper.iceGatheringContinuation = null

            wrapper.dataChannel?.close()
            wrapper.peerConnection.close()
            val remaining = peers.size
            Log.d(TAG, "Closed peer: $peerId (was ice=$iceState, channel=$channelState), remaining peers=$remaining")
        }
    }

    /**
     * Close all peer connections and clean up resources.
     * Should be called when the manager is no longer needed.
     */
    suspend fun closeAll() {
        Log.i(TAG, "closeAll() called, setting isDisposed=true, current peers=${peers.size}")

        // Set disposed flag first to prevent new peer creation during shutdown
        isDisposed = true

        mutex.withLock {
            Log.d(TAG, "closeAll() acquired mutex, closing ${peers.size} peers...")
            for ((peerId, wrapper) in peers) {
                val iceState = wrapper.peerConnection.iceConnectionState()
                val channelState = wrapper.dataChannel?.state()
                Log.d(TAG, "closeAll() closing peer $peerId (ice=$iceState, channel=$channelState)")
                // Resume any pending ICE gathering continuation to prevent hung coroutines
                wrapper.iceGatheringContinuation?.let { cont ->
                    if (cont.isActive) {
                        Log.d(TAG, "closeAll() resuming pending ICE continuation for $peerId")
                        cont.resume(Unit)
                    }
                }
                wrapper.iceGatheringContinuation = null
                wrapper.dataChannel?.close()
                wrapper.peerConnection.close()
            }
            peers.clear()
        }

        // Dispose of the factory
        Log.d(TAG, "closeAll() disposing PeerConnectionFactory...")
        // The factory is disposed only after every connection is closed. isDisposed is never
        // reset, so this manager cannot create peers again.
        if (::peerConnectionFactory.isInitialized) peerConnectionFactory.dispose()
        Log.i(TAG, "closeAll() DONE: all peers closed and factory disposed")
    }

    /**
     * Get list of connected peer IDs.
     * Returns peers whose data channel is OPEN.
     */
    suspend fun getConnectedPeers(): List<String> {
        return mutex.withLock {
            // Connected here means the data channel is OPEN, whatever the ICE state is.
            val connected = peers.filter { (peerId, wrapper) ->
                wrapper.dataChannel?.state() == DataChannel.State.OPEN
            }.keys.toList()
            // Log peer state summary for debugging (only when there are peers)
            if (peers.isNotEmpty()) {
                val summary = peers.entries.joinToString { (id, wrapper) ->
                    val ice = wrapper.peerConnection.iceConnectionState()
                    val dc = wrapper.dataChannel?.state()
                    "${id.takeLast(8)}:ice=$ice,ch=$dc"
                }
                Log.d(TAG, "getConnectedPeers(): ${connected.size}/${peers.size} open [$summary]")
            }
            connected
        }
    }

    /**
     * Clean up stale peers that have been in a non-connected ICE state for too long.
     * This prevents "zombie" peers from blocking new connections when the remote peer
     * has closed its WebRTC connection without notifying us.
     *
     * @param maxAgeMs Time in milliseconds after which a non-CONNECTED peer is considered stale
     */
    suspend fun cleanupStalePeers(maxAgeMs: Long = 15000): Unit {
        val now = System.currentTimeMillis()
        // Stale peers are only collected while the lock is held and are closed after it is
        // released. closePeer takes the same Mutex, and kotlinx Mutex is not reentrant, so calling
        // it inside this block would suspend forever.
        val toClose = mutex.withLock {
            peers.entries.mapNotNull { (peerId, wrapper) ->
                val iceState = wrapper.peerConnection.iceConnectionState()
                val channelState = wrapper.dataChannel?.state()
                // Age is measured from wrapper creation, not from when the current state began.
                // With maxAgeMs = 15000, a peer created 16000 ms ago that is still CHECKING is
                // closed.
                val ageMs = now - wrapper.createdAtMs

                // Peer is stale if:
                // 1. Stuck in non-connected state for too long (NEW or CHECKING)
                // 2. ICE connected but data channel closed (zombie)
                val isStuck = (iceState == PeerConnection.IceConnectionState.NEW ||
                               iceState == PeerConnection.IceConnectionState.CHECKING) && ageMs > maxAgeMs

                // A zombie is closed regardless of age. A peer with no data channel yet is never
                // treated as a zombie.
                val isZombie = (iceState == PeerConnection.IceConnectionState.CONNECTED ||
                               iceState == PeerConnection.IceConnectionState.COMPLETED) &&
                              channelState == DataChannel.State.CLOSED

                if (isStuck || isZombie) {
                    peerId to "ice=$iceState,ch=$channelState"
                } else null
            }
        }

        for ((peerId, reason) in toClose) {
            Log.w(TAG, "Closing zombie peer $peerId ($reason)")
            closePeer(peerId)
        }

        if (toClose.isNotEmpty()) {
            Log.i(TAG, "Cleaned up ${toClose.size} zombie peers")
        }
    }

    /**
     * Find which peer is waiting for an answer by extracting the ICE ufrag from the answer SDP.
     * This helps match answers to the correct pending offer when multiple peers are in-flight.
     */
    suspend fun findPeerWaitingForAnswer(answerSdp: String): String? {
        Log.d(TAG, "findPeerWaitingForAnswer() searching ${peers.size} peers...")

        mutex.withLock {
            // Extract ICE ufrag from the answer SDP (a=ice-ufrag:xxxx)
            val answerUfrag = extractRemoteIceUfrag(answerSdp)
            if (answerUfrag != null) {
                Log.d(TAG, "findPeerWaitingForAnswer() answer ice-ufrag=$answerUfrag")

                // Find the peer with matching local ufrag that hasn't received an answer yet
                for ((peerId, wrapper) in peers) {
                    val localDesc = wrapper.peerConnection.localDescription
                    val remoteDesc = wrapper.peerConnection.remoteDescription

                    if (localDesc != null && remoteDesc == null) {
                        // Extract local ufrag from our offer
                        val localUfrag = extractLocalIceUfrag(localDesc.description)
                        Log.d(TAG, "  checking $peerId: localUfrag=$localUfrag, match=${answerUfrag == localUfrag}")

                        if (answerUfrag == localUfrag) {
                            Log.d(TAG, "findPeerWaitingForAnswer() result: $peerId")
                            return peerId
                        }
                    } else {
                        Log.d(TAG, "  skipping $peerId: localDesc=${localDesc != null}, remoteDesc=${remoteDesc != null}")
                    }
                }
                Log.d(TAG, "findPeerWaitingForAnswer() result: NO MATCH")
            } else {
                Log.w(TAG, "findPeerWaitingForAnswer() FAILED: could not extract ice-ufrag from answer SDP")
            }
        }
        return null
    }

    /**
     * Extract ICE ufrag from SDP (a=ice-ufrag:xxxx)
     */
    private fun extractLocalIceUfrag(sdp: String): String? {
        // Takes the first a=ice-ufrag line only, up to the next whitespace. For example,
        // "a=ice-ufrag:abcd\r\n" gives "abcd".
        val pattern = "a=ice-ufrag:([^\\s]+)".toRegex()
        return pattern.find(sdp)?.groupValues?.get(1)
    }

    /**
     * Extract remote ICE ufrag from SDP answer
     */
    private fun extractRemoteIceUfrag(sdp: String): String? {
        val pattern = "a=ice-ufrag:([^\\s]+)".toRegex()
        return pattern.find(sdp)?.groupValues?.get(1)
    }

    /**
     * Wait for ICE gathering to complete with timeout (max 5 seconds).
     * Suspends until the ICE gathering callbacks resume the stored continuation.
     */
    private suspend fun waitForIceGathering(peerId: String) {
        try {
            // Any exception thrown inside the 5000 ms window is caught below, and the wait returns
            // normally. The caller then sends whatever candidates localDescription holds by then.
            withTimeout(5000) { // 5 second timeout
                // Check if already complete
                var alreadyComplete = false
                mutex.withLock {
                    val wrapper = peers[peerId]
                    alreadyComplete = wrapper?.iceGatheringComplete == true
                }

                if (alreadyComplete) {
                    Log.d(TAG, "ICE gathering already complete for $peerId")
                    return@withTimeout
                }

                // Suspend until the ICE gathering callback resumes the continuation
                suspendCancellableCoroutine<Unit> { continuation ->
                    // Store the continuation under the mutex so the callbacks can resume it
                    runCatching {
                        // The block given to suspendCancellableCoroutine cannot suspend, so
                        // runBlocking is used to take the mutex. The entry is checked again here
                        // because gathering may have finished after the earlier check. If it has
                        // finished, or the peer has been removed, the continuation is resumed at
                        // once instead of being stored.
                        runBlocking {
                            mutex.withLock {
                                val wrapper = peers[peerId]
                                if (wrapper == null || wrapper.iceGatheringComplete) {
                                    continuation.resume(Unit)
                                } else {
                                    wrapper.iceGatheringContinuation = continuation
                                }
                            }
                        }
                    }
                }
            }
            Log.i(TAG, "✓ ICE gathering wait complete for $peerId")
        } catch (e: Exception) {
            Log.w(TAG, "ICE gathering wait timeout for $peerId (5s) - proceeding with partial candidates")
            // Clean up continuation on timeout/cancellation
            mutex.withLock {
                // Once the continuation is cleared, a late completion callback only sets
                // iceGatheringComplete and has nothing to resume.
                peers[peerId]?.iceGatheringContinuation = null
            }
            // Not a fatal error - we can still proceed with whatever candidates we got
        }
    }

    /**
     * Create a PeerConnection with observer callbacks.
     */
    private fun createPeerConnection(peerId: String): PeerConnectionWrapper {
        if (isDisposed) {
            throw RuntimeException("PeerConnectionFactory is disposed")
        }

        // Create RTCConfiguration with ICE servers
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            // MAXBUNDLE together with required RTCP mux puts everything on one transport, so each
            // peer gathers a single set of candidates.
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE

            // Enable TCP candidate gathering
            tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED

            // Continual gathering policy - gather candidates once
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE

            // SDP semantics - use Unified Plan (standard)
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        }

        // Create PeerConnection.Observer with all callbacks
        val observer = object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate?) {
                // Candidates are never signalled on their own. They reach the remote side only
                // inside the final local description, which is why both offer and answer wait for
                // gathering.
                if (candidate != null) {
                    Log.d(TAG, "🧊 ICE candidate for $peerId: ${candidate.sdpMLineIndex} ${candidate.sdp.take(50)}...")
                    // ICE candidates are included in the SDP, no need to send separately
                } else {
                    // null candidate = ICE gathering complete (standard WebRTC signal)
                    Log.i(TAG, "🧊 ICE gathering complete (null candidate) for $peerId")
                    // Observer callbacks run outside any coroutine, so the suspending mutex is
                    // taken in a launched coroutine. The same resume logic runs in
                    // onIceGatheringChange. Whichever signal comes first resumes the continuation;
                    // the second finds it null and only sets the flag again.
                    scope.launch {
                        mutex.withLock {
                            peers[peerId]?.let { wrapper ->
                                wrapper.iceGatheringComplete = true
                                wrapper.iceGatheringContinuation?.let { cont ->
                                    if (cont.isActive) {
                                        cont.resume(Unit)
                                    }
                                }
                                wrapper.iceGatheringContinuation = null
                            }
                        }
                    }
                }
            }

            override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>?) {
                Log.d(TAG, "🧊 ICE candidates removed for $peerId: ${candidates?.size ?: 0}")
            }

            override fun onDataChannel(dataChannel: DataChannel?) {
                if (dataChannel != null) {
                    // The observer is registered right away so that early messages are not lost.
                    // The channel is stored in the map later, from a coroutine; until then
                    // sendData sees no channel and returns false.
                    setupDataChannel(peerId, dataChannel)
                    scope.launch {
                        mutex.withLock {
                            peers[peerId]?.dataChannel = dataChannel
                        }
                    }
                }
            }

            override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
                Log.i(TAG, "🌐 ICE CONNECTION STATE for $peerId: $newState")

                when (newState) {
                    PeerConnection.IceConnectionState.NEW -> {
                        Log.d(TAG, "   ↳ ICE gathering starting for $peerId")
                    }
                    PeerConnection.IceConnectionState.CHECKING -> {
                        Log.d(TAG, "   ↳ ICE checking connectivity for $peerId")
                    }
                    PeerConnection.IceConnectionState.CONNECTED -> {
                        Log.i(TAG, "   ✓ ICE CONNECTED for $peerId!")
                        // onPeerConnected fires on CONNECTED only; a later COMPLETED does not fire
                        // it again.
                        scope.launch {
                            onPeerConnected?.invoke(peerId)
                        }
                    }
                    PeerConnection.IceConnectionState.COMPLETED -> {
                        Log.i(TAG, "   ✓ ICE COMPLETED for $peerId!")
                    }
                    PeerConnection.IceConnectionState.FAILED -> {
                        Log.e(TAG, "   ✗ ICE FAILED for $peerId - connection cannot be established")
                        // FAILED closes the peer before notifying. DISCONNECTED only notifies and
                        // keeps the connection open, although it no longer counts toward maxPeers.
                        scope.launch {
                            closePeer(peerId)
                            onPeerDisconnected?.invoke(peerId)
                        }
                    }
                    PeerConnection.IceConnectionState.DISCONNECTED -> {
                        Log.w(TAG, "   ✗ ICE DISCONNECTED for $peerId")
                        scope.launch {
                            onPeerDisconnected?.invoke(peerId)
                        }
                    }
                    PeerConnection.IceConnectionState.CLOSED -> {
                        Log.d(TAG, "   ✗ ICE CLOSED for $peerId")
                        // This is also raised by the close() calls in closePeer and closeAll. In
                        // that case the entry is already gone and closePeer does nothing.
                        scope.launch {
                            closePeer(peerId)
                        }
                    }
                    else -> {
                        // Ignore other states
                    }
                }
            }

            override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
                Log.d(TAG, "SIGNALING STATE for $peerId: $newState")
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
                Log.d(TAG, "ICE receiving change for $peerId: receiving=$receiving")
            }

            override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {
                Log.d(TAG, "🧊 ICE GATHERING STATE for $peerId: $newState")
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    Log.i(TAG, "   ✓ ICE gathering complete for $peerId")
                    scope.launch {
                        mutex.withLock {
                            peers[peerId]?.let { wrapper ->
                                wrapper.iceGatheringComplete = true
                                wrapper.iceGatheringContinuation?.let { cont ->
                                    if (cont.isActive) {
                                        cont.resume(Unit)
                                    }
                                }
                                wrapper.iceGatheringContinuation = null
                            }
                        }
                    }
                }
            }

            override fun onAddStream(stream: MediaStream?) {
                // Not used for data-only connections
                Log.d(TAG, "onAddStream for $peerId (unexpected in data-channel-only mode)")
            }

            override fun onRemoveStream(stream: MediaStream?) {
                Log.d(TAG, "onRemoveStream for $peerId")
            }

            override fun onRenegotiationNeeded() {
                Log.d(TAG, "Renegotiation needed for $peerId")
            }

            override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
                // Not used for data-only connections
                Log.d(TAG, "onAddTrack for $peerId (unexpected in data-channel-only mode)")
            }
        }

        Log.d(TAG, "Calling peerConnectionFactory.createPeerConnection() for $peerId (factory=$peerConnectionFactory)")
        val peerConnection = peerConnectionFactory.createPeerConnection(
            rtcConfig,
            observer
        )
        if (peerConnection == null) {
            Log.e(TAG, "peerConnectionFactory.createPeerConnection() returned NULL for $peerId! factory=$peerConnectionFactory, isDisposed=$isDisposed, iceServers=${iceServers.size}")
            throw RuntimeException("Failed to create peer connection")
        }

        Log.i(TAG, "PeerConnection created OK for $peerId: signalingState=${peerConnection.signalingState()}")

        return PeerConnectionWrapper(peerConnection, null)
    }

    /**
     * Set up data channel callbacks and observers.
     */
    private fun setupDataChannel(peerId: String, dataChannel: DataChannel) {
        dataChannel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previousAmount: Long) {
            }

            override fun onStateChange() {
                Log.d(TAG, "DataChannel state for $peerId: ${dataChannel.state()}")
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                // Copy the received bytes out of the native buffer
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                onDataChannelMessage?.invoke(peerId, bytes)
            }
        })
    }

    /**
     * Process-wide WebRTC initialization state.
     */
    companion object {
        @Volatile
        private var webrtcInitialized = false

        /**
         * Initialize PeerConnectionFactory exactly once per process.
         */
        private fun ensureWebRTCInitialized(context: Context) {
            // PeerConnectionFactory.initialize must run before any factory is built. The flag
            // lives in the companion object, so managers created later skip this block.
            if (!webrtcInitialized) {
                val initOptions = PeerConnectionFactory.InitializationOptions.builder(context)
                    .setEnableInternalTracer(false)
                    .createInitializationOptions()

                PeerConnectionFactory.initialize(initOptions)

                // Sends native WebRTC logs at INFO level and above to logcat.
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO)

                webrtcInitialized = true
                Log.i("WebRTCPeerManager", "WebRTC native library initialized (one-time)")
            }
        }
    }
}
