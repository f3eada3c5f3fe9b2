package com.norrovo.p2pml

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.exoplayer2.ExoPlayer
import com.norrovo.p2pml.interop.EventListener
import com.norrovo.p2pml.interop.OnP2PReadyCallback
import com.norrovo.p2pml.interop.OnP2PReadyErrorCallback
import com.norrovo.p2pml.native_.cache.SegmentCacheManager
import com.norrovo.p2pml.native_.loader.P2PSegmentLoader
import com.norrovo.p2pml.native_.models.P2PConfig
import com.norrovo.p2pml.native_.models.TurnServer
import com.norrovo.p2pml.native_.tracker.OfferData
import com.norrovo.p2pml.native_.tracker.PeerInfo
import com.norrovo.p2pml.native_.tracker.SecureTrackerConfig
import com.norrovo.p2pml.native_.tracker.TrackerClient
import com.norrovo.p2pml.native_.webrtc.DataChannelHandler
import com.norrovo.p2pml.native_.webrtc.WebRTCPeerManager
import com.norrovo.p2pml.server.LocalProxyServer
import com.norrovo.p2pml.server.ManifestFetcher
import com.norrovo.p2pml.server.ManifestRenewal
import com.norrovo.p2pml.utils.EventEmitter
import com.norrovo.p2pml.utils.SessionShutdown
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Entry of the P2P engine. [start] opens a local HTTP server on serverPort that serves the stream's
 * playlists with every segment routed back through the engine, which takes a segment from its
 * cache, from a connected peer or over HTTP. The trackers named in the engine config find peers,
 * and WebRTC data channels carry segments between them. Where WebRTC cannot start, everything
 * still plays over HTTP.
 *
 * The engine config is the JSON written by NativeP2PMediaLoader (swarmId, announceTrackers,
 * rtcConfig.iceServers, segmentMemoryStorageLimit in MB); its download-scheduling keys have no
 * counterpart here. Callbacks run on the main thread, events on background threads.
 */
class P2PMediaLoader internal constructor(
    private val onP2PReady: OnP2PReadyCallback,
    private val onP2PReadyError: OnP2PReadyErrorCallback,
    private val coreConfigJson: String,
    private val serverPort: Int,
    private val manifestRenewal: ManifestRenewal? = null,
    private val secureTrackers: List<SecureTrackerConfig> = emptyList(),
    private val userAgent: String? = null,
) {
    private val tag = "P2PMediaLoader"
    private val events = EventEmitter()
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var scope: CoroutineScope
    private val shutdown = SessionShutdown(CoroutineScope(Dispatchers.IO)) { Log.w(tag, "P2P shutdown step failed", it) }
    private var session: Job? = null
    private var closeSession: (suspend () -> Unit)? = null

    fun <T> addEventListener(event: CoreEventMap<T>, listener: EventListener<T>) = events.addEventListener(event, listener)

    /**
     * The local URL the player opens instead of manifestUrl.
     */
    fun getManifestUrl(manifestUrl: String): String = LocalProxyServer.localUrl(serverPort, "manifest", manifestUrl)

    /**
     * Throws if the local port cannot be bound. The player reads segments from the local server;
     * the engine needs nothing else from it.
     */
    fun start(context: Context, @Suppress("UNUSED_PARAMETER") player: ExoPlayer) {
        check(session == null) { "P2PMediaLoader already started" }
        // A stop cancels the scope of the session it ends, so each start runs in a scope of its own.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val config = parseConfig()
        val http = OkHttpClient.Builder().apply {
            userAgent?.let { agent -> addInterceptor { it.proceed(it.request().newBuilder().header("User-Agent", agent).build()) } }
        }.build()
        lateinit var loader: P2PSegmentLoader
        val server = LocalProxyServer(serverPort, ManifestFetcher(http, manifestRenewal)) { loader.loadSegment(it) }
        val cache = SegmentCacheManager(config.maxCacheSizeMB)
        val peers = try {
            WebRTCPeerManager(context.applicationContext, config, scope)
        } catch (e: Exception) {
            server.close()
            throw e
        }
        val channels = DataChannelHandler(peers, cache, scope)
        loader = P2PSegmentLoader(peers, cache, channels, config.enableP2P)
        val peerId = TrackerClient.generatePeerId()
        val trackers = config.trackerUrls.map { url ->
            TrackerClient(url, config.swarmId, peerId, scope, userAgent?.let { mapOf("User-Agent" to it) }.orEmpty())
        } + secureTrackers.map {
            TrackerClient(it.url, config.swarmId, peerId, scope, mapOf("User-Agent" to it.userAgent, "Authorization" to it.authorization))
        }

        peers.onPeerConnected = { events.emit(CoreEventMap.OnPeerConnect, PeerDetails(it)) }
        peers.onPeerDisconnected = { events.emit(CoreEventMap.OnPeerClose, PeerDetails(it)) }
        channels.onSegmentReceived = { peer, bytes -> events.emit(CoreEventMap.OnChunkDownloaded, ChunkDownloadedDetails(bytes, "p2p", peer)) }
        channels.onSegmentSent = { _, bytes -> events.emit(CoreEventMap.OnChunkUploaded, ChunkUploadedDetails(bytes)) }
        loader.onSegmentLoaded = { source, bytes ->
            // Peer bytes were counted per peer as they arrived
            if (source == "http") events.emit(CoreEventMap.OnChunkDownloaded, ChunkDownloadedDetails(bytes, source, null))
            events.emit(CoreEventMap.OnSegmentLoaded, SegmentLoadedDetails(source))
        }
        closeSession = {
            server.close()
            trackers.forEach { it.disconnect() }
            channels.cancelAllRequests()
            peers.closeAll()
            loader.shutdown()
            http.dispatcher.executorService.shutdown()
            cache.clear()
        }
        session = scope.launch {
            trackers.forEach { launch { runTracker(it, peers) } }
            try {
                server.serve(this)
            } catch (e: IOException) {
                Log.e(tag, "Local server failed: ${e.message}")
                mainHandler.post { onP2PReadyError.onError(e.message ?: "Local server failed") }
            }
        }
        mainHandler.post { onP2PReady.onReady() }
    }

    fun stop() {
        val job = session ?: return
        val close = closeSession
        val sessionScope = scope
        session = null
        closeSession = null
        shutdown.stop(
            job,
            releaseUi = { mainHandler.removeCallbacksAndMessages(null) },
            closeServer = { close?.invoke() },
            resetState = {
                sessionScope.cancel()
                events.removeAllListeners()
            },
        )
    }

    /**
     * Announces with fresh offers every interval the tracker asks for, and answers or completes
     * the connections of the peers it reports.
     */
    private suspend fun runTracker(tracker: TrackerClient, peers: WebRTCPeerManager) {
        tracker.onError = { events.emit(CoreEventMap.OnTrackerError, TrackerErrorDetails(TrackerIssue(it))) }
        tracker.onPeersDiscovered = { found -> found.forEach { scope.launch { connectPeer(tracker, peers, it) } } }
        if (!tracker.connect()) {
            events.emit(CoreEventMap.OnTrackerWarning, TrackerWarningDetails(TrackerIssue("Tracker connection failed")))
            return
        }
        var event: String? = "started"
        while (currentCoroutineContext().isActive) {
            // Offers nobody answered since the last announce are dropped before new ones are made
            peers.cleanupStalePeers()
            tracker.announce(createOffers(peers), event)
            event = null
            delay((tracker.lastAnnounceInterval ?: DEFAULT_ANNOUNCE_INTERVAL_S).coerceAtLeast(MIN_ANNOUNCE_INTERVAL_S) * 1000L)
        }
    }

    // Failed offers are left out; without WebRTC every one fails and the announce carries none.
    private suspend fun createOffers(peers: WebRTCPeerManager): List<OfferData> = coroutineScope {
        List(OFFERS_PER_ANNOUNCE) { async { runCatching { peers.createOffer() }.getOrNull() } }
            .awaitAll()
            .filterNotNull()
            .map { (offerId, sdp) -> OfferData(offerId, sdp) }
    }

    private suspend fun connectPeer(tracker: TrackerClient, peers: WebRTCPeerManager, peer: PeerInfo) {
        try {
            // Offer peers are keyed "peer_<offer id>"; the answer goes back under the bare id.
            peer.offer?.let { tracker.sendAnswer(peer.peerId.removePrefix("peer_"), peers.handleOffer(peer.peerId, it)) }
            peer.answer?.let { answer ->
                val target = if (peer.peerId == UNMATCHED_ANSWER) peers.findPeerWaitingForAnswer(answer.sdp) else peer.peerId
                target?.let { peers.handleAnswer(it, answer) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            events.emit(CoreEventMap.OnPeerError, PeerErrorDetails(e.message ?: e.toString()))
        }
    }

    private fun parseConfig(): P2PConfig {
        val json = JSONObject(coreConfigJson)
        val stun = mutableListOf<String>()
        val turn = mutableListOf<TurnServer>()
        val ice = json.optJSONObject("rtcConfig")?.optJSONArray("iceServers")
        for (i in 0 until (ice?.length() ?: 0)) {
            val server = ice!!.getJSONObject(i)
            if (server.has("username")) {
                turn += TurnServer(server.getString("urls"), server.getString("username"), server.optString("credential"))
            } else {
                stun += server.getString("urls")
            }
        }
        val trackers = json.optJSONArray("announceTrackers")
        return P2PConfig(
            swarmId = json.getString("swarmId"),
            trackerUrls = List(trackers?.length() ?: 0) { trackers!!.getString(it) },
            stunServers = stun,
            turnServers = turn,
            maxPeers = MAX_PEERS,
            secureTrackers = secureTrackers,
            userAgent = userAgent,
            maxCacheSizeMB = json.optInt("segmentMemoryStorageLimit", 50),
        )
    }

    private companion object {
        const val MAX_PEERS = 50
        const val OFFERS_PER_ANNOUNCE = 5
        const val DEFAULT_ANNOUNCE_INTERVAL_S = 120
        const val MIN_ANNOUNCE_INTERVAL_S = 10
        // TrackerClient's id for an answer that still has to be matched to one of our offers
        const val UNMATCHED_ANSWER = "unknown_peer_needs_matching"
    }
}
