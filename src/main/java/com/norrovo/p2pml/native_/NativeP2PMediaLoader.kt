/*
 * Routes HLS playback of an ExoPlayer through a P2PMediaLoader engine, and falls back to the
 * direct authorized URL when the engine reports an error or the "p2p_enabled" preference turns
 * false. start builds a JSON engine config, picks a free local port, wires ready and error
 * callbacks plus event listeners, then starts the engine; shutdown tears everything down and may
 * restore direct playback. A generation counter is bumped by every start and shutdown, so
 * callbacks from a stopped or replaced engine do nothing. Event listeners update the peer set and
 * byte counters under the instance lock, and getStats reads them under that same lock to derive
 * rates and shares.
 */
package com.norrovo.p2pml.native_

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.norrovo.p2pml.CoreEventMap
import com.norrovo.p2pml.P2PMediaLoader
import com.norrovo.p2pml.interop.OnP2PReadyCallback
import com.norrovo.p2pml.interop.OnP2PReadyErrorCallback
import com.norrovo.p2pml.native_.models.P2PConfig
import com.norrovo.p2pml.native_.models.P2PStats
import com.norrovo.p2pml.server.ManifestRenewal
import com.norrovo.p2pml.utils.TrackerDiagnostics
import com.norrovo.p2pml.utils.TransferRateWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.ServerSocket

class NativeP2PMediaLoader(
    private val context: Context,
    private val config: P2PConfig,
) {
    /**
     * Holds the "p2p_enabled" flag, which counts as true when it is absent.
     */
    private val prefs = context.getSharedPreferences("${context.packageName}.preferences", Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    private var loader: P2PMediaLoader? = null
    private var activePlayer: SimpleExoPlayer? = null
    private var directUrl: String? = null
    private var running = false
    /**
     * Each start takes the next value and captures it; its callbacks act only while no later start
     * or shutdown has changed it.
     */
    private var generation = 0
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "p2p_enabled" && !prefs.getBoolean(key, true)) {
            // Only a switch to false reacts; turning the flag back on does not restart anything.
            // The teardown is posted to the main looper, the thread that start and stop also use.
            handler.post { shutdown(true) }
        }
    }
    private val peers = mutableSetOf<String>()
    /**
     * Maps a peer id to the elapsedRealtime of its last P2P chunk with data; entries are dropped
     * when the peer closes or the time is older than 30 s in getStats.
     */
    private val lastPeerDownload = mutableMapOf<String, Long>()
    /**
     * Replaced with a copy on every update, always while holding the instance lock.
     */
    private var stats = P2PStats()
    private val transferRates = TransferRateWindow()
    private val serverRates = TransferRateWindow()

    suspend fun start(player: SimpleExoPlayer, manifestUrl: String, authorizedManifestUrl: String = manifestUrl): Unit = withContext(Dispatchers.Main) {
        // Returns without error when P2P is disabled by config or preference, or an engine is
        // already running, so a second start never replaces the first.
        if (!config.enableP2P || !prefs.getBoolean("p2p_enabled", true) || running) return@withContext
        require(Uri.parse(manifestUrl).path?.endsWith(".m3u8", true) == true) { "P2P requires HLS" }
        activePlayer = player
        directUrl = authorizedManifestUrl
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
        val activeGeneration = ++generation

        // STUN entries carry only "urls"; TURN entries also carry username and credential.
        val ice = JSONArray().apply {
            config.stunServers.forEach { put(JSONObject().put("urls", it)) }
            config.turnServers.forEach {
                put(JSONObject().put("urls", it.urls).put("username", it.username).put("credential", it.credential))
            }
        }
        val engineConfig = JSONObject()
            .put("swarmId", config.swarmId)
            .put("announceTrackers", JSONArray(config.trackerUrls))
            .put("rtcConfig", JSONObject().put("iceServers", ice))
            .put("segmentMemoryStorageLimit", config.maxCacheSizeMB)
            .put("p2pNotReceivingBytesTimeoutMs", config.segmentTimeoutMs)
            .put("highDemandTimeWindow", 3)
            .put("httpDownloadTimeWindow", 30)
            .put("p2pDownloadTimeWindow", 60)
            .put("simultaneousP2PDownloads", 0)
            .put("simultaneousHttpDownloads", 1)
        // Grab a free local port for the engine's server
        val port = ServerSocket(0).use { it.localPort }
        // The callbacks are built before the engine exists and compare against created, which is
        // assigned before created.start runs.
        lateinit var created: P2PMediaLoader
        val onReady = OnP2PReadyCallback {
            // Ignore callbacks from an engine that was stopped or replaced meanwhile
            if (activeGeneration != generation || loader !== created) return@OnP2PReadyCallback
            // Saved and reapplied so swapping the media source keeps the current play or pause
            // state.
            val playWhenReady = player.playWhenReady
            val http = DefaultHttpDataSource.Factory().apply {
                config.userAgent?.let(::setUserAgent)
            }.setReadTimeoutMs(35000)
            // The player loads the URL that created.getManifestUrl returns for the manifest, with
            // a 35000 ms read timeout and the configured user agent if one is set.
            val mediaSource = HlsMediaSource.Factory(http).createMediaSource(
                MediaItem.fromUri(created.getManifestUrl(manifestUrl))
            )
            player.setMediaSource(mediaSource)
            player.prepare()
            player.playWhenReady = playWhenReady
        }
        val onError = OnP2PReadyErrorCallback {
            // A current engine's error triggers shutdown with restoreDirect set, which puts the
            // player back on the authorized URL.
            if (activeGeneration == generation && loader === created) shutdown(true)
        }
        created = P2PMediaLoader(
            onReady,
            onError,
            engineConfig.toString(),
            port,
            manifestRenewal = ManifestRenewal(manifestUrl, authorizedManifestUrl),
            secureTrackers = config.secureTrackers,
            userAgent = config.userAgent,
        )
        created.addEventListener(CoreEventMap.OnPeerConnect) {
            // Listeners lock the loader instance, the same monitor that getStats and shutdown use,
            // because the engine may call them on another thread.
            val count = synchronized(this@NativeP2PMediaLoader) {
                peers.add(it.peerId)
                peers.size
            }
            android.util.Log.i("P2PLink", "Connected; peers=$count")
        }
        created.addEventListener(CoreEventMap.OnPeerError) {
            android.util.Log.w("P2PLink", TrackerDiagnostics.message(it.error))
        }
        created.addEventListener(CoreEventMap.OnTrackerWarning) {
            android.util.Log.w("P2PTracker", TrackerDiagnostics.message(it.warning.message))
        }
        created.addEventListener(CoreEventMap.OnTrackerError) {
            android.util.Log.e("P2PTracker", TrackerDiagnostics.message(it.error.message))
        }
        android.util.Log.i("P2PTracker", "Connecting to ${config.trackerUrls.joinToString { TrackerDiagnostics.endpoint(it) }}")
        created.addEventListener(CoreEventMap.OnPeerClose) {
            val count = synchronized(this@NativeP2PMediaLoader) {
                peers.remove(it.peerId)
                lastPeerDownload.remove(it.peerId)
                peers.size
            }
            android.util.Log.i("P2PLink", "Closed; peers=$count")
        }
        created.addEventListener(CoreEventMap.OnChunkDownloaded) {
            synchronized(this@NativeP2PMediaLoader) {
                // Only P2P chunks with positive length from a peer id that is neither blank nor
                // the text "null" refresh that peer's timestamp.
                if (it.downloadSource == "p2p" && it.bytesLength > 0) it.peerId?.takeIf { peerId -> peerId.isNotBlank() && peerId != "null" }?.let { peerId -> lastPeerDownload[peerId] = SystemClock.elapsedRealtime() }
                // Any source other than "p2p" is counted as HTTP.
                stats = if (it.downloadSource == "p2p") stats.copy(bytesDownloadedFromPeers = stats.bytesDownloadedFromPeers + it.bytesLength)
                else stats.copy(bytesDownloadedFromHTTP = stats.bytesDownloadedFromHTTP + it.bytesLength)
            }
        }
        created.addEventListener(CoreEventMap.OnChunkUploaded) {
            synchronized(this@NativeP2PMediaLoader) { stats = stats.copy(bytesUploadedToPeers = stats.bytesUploadedToPeers + it.bytesLength) }
        }
        created.addEventListener(CoreEventMap.OnSegmentLoaded) {
            synchronized(this@NativeP2PMediaLoader) {
                stats = if (it.downloadSource == "p2p") stats.copy(segmentsFromP2P = stats.segmentsFromP2P + 1)
                else stats.copy(segmentsFromHTTP = stats.segmentsFromHTTP + 1)
            }
        }
        // Both are set before created.start so that a throwing start can be undone by
        // shutdown(false), which leaves the player's source alone before the error is rethrown.
        loader = created
        running = true
        try { created.start(context, player) } catch (error: Exception) {
            shutdown(false)
            throw error
        }
    }

    /**
     * For example, at elapsedRealtime 100000 the cutoff is 70000, so a peer last seen at 69999
     * stops being active; activePeers also skips ids no longer in peers. With 300 peer bytes and
     * 700 HTTP bytes, p2pSharePercent is 30.0, and 0.0 when nothing was downloaded.
     */
    suspend fun getStats(): P2PStats =
        synchronized(this@NativeP2PMediaLoader) {
            // Peers count as active only if they delivered data in the last 30 seconds
            val cutoff = SystemClock.elapsedRealtime() - 30_000
            lastPeerDownload.entries.removeAll { it.value < cutoff }
            // Cumulative byte totals are sampled at the current time; the server window gets 0 for
            // upload and its upload result is discarded.
            val (download, upload) = transferRates.sample(SystemClock.elapsedRealtime(), stats.bytesDownloadedFromPeers, stats.bytesUploadedToPeers)
            val (serverDownload, _) = serverRates.sample(SystemClock.elapsedRealtime(), stats.bytesDownloadedFromHTTP, 0)
            val totalDownload = stats.bytesDownloadedFromPeers + stats.bytesDownloadedFromHTTP
            stats.copy(
                connectedPeers = peers.size,
                activePeers = lastPeerDownload.keys.count { it in peers },
                p2pDownloadRate = download,
                p2pUploadRate = upload,
                httpDownloadRate = serverDownload,
                p2pSharePercent = if (totalDownload > 0) stats.bytesDownloadedFromPeers.toDouble() * 100 / totalDownload else 0.0,
            )
        }

    suspend fun clearCache() = Unit

    /**
     * NonCancellable lets teardown finish even if the caller's coroutine is cancelled, and no
     * direct-playback restore happens.
     */
    suspend fun stop() = withContext(NonCancellable + Dispatchers.Main.immediate) { shutdown(false) }

    val authorizedPlaybackUrl: String? get() = directUrl
    val isRunning: Boolean get() = running

    private fun shutdown(restoreDirect: Boolean) {
        // Invalidates any pending callback from the engine being stopped.
        generation++
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        loader?.stop()
        loader = null
        running = false
        synchronized(this) { peers.clear(); lastPeerDownload.clear() }
        // An IllegalStateException from the player is swallowed, and the fields below are cleared
        // either way.
        if (restoreDirect) try {
            val currentPlayer = activePlayer
            val currentUrl = directUrl
            if (currentPlayer != null && currentUrl != null) {
                val playWhenReady = currentPlayer.playWhenReady
                currentPlayer.setMediaItem(MediaItem.fromUri(currentUrl))
                currentPlayer.prepare()
                currentPlayer.playWhenReady = playWhenReady
            }
        } catch (_: IllegalStateException) {
        }
        // Cleared after the restore, so authorizedPlaybackUrl reads null after any shutdown.
        activePlayer = null
        directUrl = null
    }
}
