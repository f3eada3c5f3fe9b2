/*
 * Runs a live or catch-up channel preview on a lazily built ExoPlayer and then, if the user has
 * P2P enabled, attaches a native P2P loader once the stream's post-redirect URL is known.
 * playChannel starts plain HTTP playback through playDirectStream, whose data source reports the
 * resolved URL into capturedRedirectUrl, and a polling job later hands that URL to initializeP2P.
 * When the screen moves to fullscreen, transferP2POut and swapPlayer hand the player and loader
 * across, and flags record what this object no longer owns. stopPlayback, cleanup and stopP2P
 * consult those flags before stopping or releasing anything.
 */
package com.pridavo.oneplay.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.norrovo.p2pml.native_.NativeP2PMediaLoader
import com.norrovo.p2pml.native_.models.P2PConfig
import com.pridavo.oneplay.epg.api.models.TrackerServersData
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.PlaybackDefaults
import com.pridavo.oneplay.player.PlaybackRedirectRegistry
import com.pridavo.oneplay.utils.ClientP2PSettings
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The fields below are read and written from coroutines in viewModelScope and from the public
 * methods, with no locking; only capturedRedirectUrl is written from another thread.
 */
class ChannelPreviewViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Application context, so the player and P2P loader never hold an Activity.
     */
    private val context: Context
        get() = getApplication()

    // Lazy player — only created on first access
    private var _player: SimpleExoPlayer? = null
    /**
     * Any read of player, including inside playChannel and playDirectStream, creates a player when
     * none is held; a new player is owned here, so the transferred-out flag is cleared with it.
     */
    val player: SimpleExoPlayer
        get() {
            if (_player == null) {
                _player = createPlayer().also { isPlayerTransferredOut = false }
            }
            return _player!!
        }
    /**
     * Unlike player, this never creates one, so callers can check for a player without side
     * effects.
     */
    val existingPlayer: SimpleExoPlayer? get() = _player

    /**
     * Atomically accept a fullscreen-owned player after transition.
     * The transient initial preview player is disposed because fullscreen owns
     * the only player instance from this point onward.
     */
    fun swapPlayer(newPlayer: SimpleExoPlayer) {
        // Three cases: a different player replaces an owned one (old one is torn down first), the
        // same player comes back (only ownership is restored), or the old player was transferred
        // out or absent (the new one is simply taken, since fullscreen released or still holds the
        // old one).
        val oldPlayer = _player
        // P2P is stopped before the old player is released because the loader was started with
        // that player; a loader that was transferred out belongs to fullscreen and is left alone.
        if (oldPlayer != null && oldPlayer !== newPlayer && !isPlayerTransferredOut) {
            Log.d(TAG, "[PLAYER-DEBUG] swapPlayer: releasing old player=${oldPlayer.hashCode()}, accepting new player=${newPlayer.hashCode()}")
            try {
                p2pActivationJob?.cancel()
                if (!isP2PTransferredOut) {
                    runBlocking { stopP2P() }
                }
                oldPlayer.stop()
                oldPlayer.release()
            } catch (e: Exception) {
                Log.e(TAG, "[PLAYER-DEBUG] swapPlayer: error releasing old player: ${e.message}")
            }
        } else if (oldPlayer === newPlayer) {
            Log.d(TAG, "[PLAYER-DEBUG] swapPlayer: same player, ownership returned")
            isPlayerTransferredOut = false
            return
        }
        _player = newPlayer
        isPlayerTransferredOut = false
        Log.d(TAG, "[PLAYER-DEBUG] swapPlayer: now using player=${newPlayer.hashCode()}, isPlaying=${newPlayer.isPlaying}")
    }
    
    /**
     * P2P state: nativeP2P and isP2PInitialized are set together on success and cleared together
     * by stopP2P, playChannel and the failure path; isP2PInitializing guards against a second
     * concurrent initializeP2P.
     */
    private var nativeP2P: NativeP2PMediaLoader? = null
    private var isP2PInitialized = false
    private var isP2PInitializing = false
    private var currentP2PChannelId: String? = null
    /**
     * URL that P2P was configured with, preferring the captured redirect; handed out by
     * transferP2POut.
     */
    private var resolvedManifestUrl: String? = null
    /**
     * True while a loader handed out by transferP2POut is owned by fullscreen; cleared when a new
     * loader is created or one is accepted back.
     */
    private var isP2PTransferredOut = false
    /**
     * True while fullscreen owns the player; stopPlayback and cleanup then skip stopping or
     * releasing it.
     */
    private var isPlayerTransferredOut = false

    private val epgRepository = EpgRepository()
    private var fetchedTrackerConfig: TrackerServersData? = null
    
    /**
     * Written from the ExoPlayer loader thread by the redirect callback and polled from the
     * main-thread activation job.
     */
    @Volatile
    private var capturedRedirectUrl: String? = null
    /**
     * Kept so fallbackToDirectPlayback has a URL when the loader gives none.
     */
    private var lastDirectStreamUrl: String? = null
    private var p2pActivationJob: Job? = null
    /**
     * Bumped on each playChannel; an activation job compares its own copy so a job from an earlier
     * channel never starts P2P.
     */
    private var playChannelGeneration: Long = 0L
    /**
     * With the 500 ms tick in playChannel this allows at most 20 polls before giving up on P2P.
     */
    private val P2P_REDIRECT_MAX_WAIT_MS = 10_000L
    
    companion object {
        private const val TAG = "ChannelPreviewViewModel"
    }
    
    /**
     * Builds the preview player; only the player getter calls this.
     */
    private fun createPlayer(): SimpleExoPlayer {
        val renderersFactory = PlaybackDefaults.renderers(context)
        
        // Playback starts once 2 s is buffered (5 s after a stall), buffering aims for 15 s and
        // stops at 50 s, and no back buffer is kept, so seeking backward refetches data.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15_000,   // minBufferMs
                50_000,   // maxBufferMs
                2_000,    // bufferForPlaybackMs
                5_000     // bufferForPlaybackAfterRebufferMs
            )
            .setBackBuffer(0, false)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val exoPlayer = SimpleExoPlayer.Builder(context, renderersFactory)
            .setLoadControl(loadControl)
            .build()
        // Holds a Wi-Fi lock and wake lock while playing so network streaming survives screen-off.
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK)
        Log.d(TAG, "[PLAYER-DEBUG] player lazy init: created player=${exoPlayer.hashCode()}")
        return exoPlayer
    }
    
    /**
     * Returns at once; all work runs in a main-thread coroutine, so two quick calls queue in order
     * and the later one's generation wins.
     */
    fun playChannel(channel: Channel, program: Program? = null, seekToPositionMs: Long = 0L) {
        // If player was transferred out to fullscreen, the preview must no longer
        // touch or own that player instance. Drop the reference so the player getter
        // creates a different preview player for the channel shown after returning.
        if (isPlayerTransferredOut) {
            _player = null
            isPlayerTransferredOut = false
        }
        viewModelScope.launch {
            try {
                // Reading player here creates a fresh player if the transferred one was just
                // dropped above.
                Log.d(TAG, "[PLAYER-DEBUG] playChannel: channel=${channel.name}, player=${player.hashCode()}, isPlaying=${player.isPlaying}, playbackState=${player.playbackState}, seekToPositionMs=$seekToPositionMs")

                val streamUrl = getStreamUrl(channel, program)
                
                if (streamUrl == null) {
                    Log.e(TAG, "[PLAYER-DEBUG] playChannel: No stream URL available for channel: ${channel.name}")
                    return@launch
                }
                
                // Check if this is a catchup/archive stream, which should NOT be converted to MPEG-TS
                val now = System.currentTimeMillis()
                // Same test getStreamUrl uses, so when true streamUrl is the catch-up URL.
                // Example: a program that ended earlier with hasCatchup and a non-empty catchupUrl
                // gives isCatchup = true and skips both format rewrites and P2P.
                val isCatchup = program != null &&
                        program.endTime != null &&
                        program.endTime.time < now &&
                        program.hasCatchup &&
                        !program.catchupUrl.isNullOrEmpty()
                
                // Apply stream format preference if not already set
                // SKIP MPEG-TS conversion for catchup streams (they won't have MPEG-TS URLs)
                // Use P2P format if P2P is enabled (HLS required for P2P)
                val finalStreamUrl = if (!isCatchup) {
                    // When P2P is on, the URL is rewritten with the P2P format preference instead
                    // of the general stream format preference.
                    if (UserPreferences.p2pEnabled) {
                        UserPreferences.applyP2PStreamFormat(streamUrl)
                    } else {
                        UserPreferences.applyPreferredStreamFormat(streamUrl)
                    }
                } else {
                    streamUrl
                }

                // Cancel any pending P2P activation from previous channel
                p2pActivationJob?.cancel()

                // Increment channel change generation to prevent stale P2P activations
                playChannelGeneration++
                val myGeneration = playChannelGeneration

                // Stop current playback
                player.stop()
                // Clearing here stops the previous channel before the old P2P loader is detached
                // below.
                player.clearMediaItems()

                // Stop P2P in background — don't block UI
                val p2pToStop = nativeP2P
                // Fields are cleared synchronously so no later call sees the old loader, while the
                // possibly slow stop runs on the IO dispatcher and its errors are ignored.
                if (isP2PInitialized && p2pToStop != null) {
                    nativeP2P = null
                    isP2PInitialized = false
                    isP2PInitializing = false
                    currentP2PChannelId = null
                    viewModelScope.launch(Dispatchers.IO) {
                        try {
                            p2pToStop.stop()
                        } catch (_: Exception) {}
                    }
                } else {
                    // No running loader, but an initialization may be under way; clearing the flag
                    // lets the next initializeP2P proceed.
                    isP2PInitialized = false
                    isP2PInitializing = false
                }

                // Phase 1: Start direct stream immediately so playback begins instantly
                lastDirectStreamUrl = finalStreamUrl
                // This also resets capturedRedirectUrl to null, so the wait loop below waits for
                // this channel's redirect and not a stale one.
                playDirectStream(finalStreamUrl, seekToPositionMs)

                // Phase 2: Wait for redirect URL to be captured before activating P2P
                // P2P only works reliably after the HTTP request resolves (via 302 redirects)
                // Skip P2P for catchup/archive streams — they won't work with P2P
                if (!isCatchup && UserPreferences.p2pEnabled) {
                    // Polls every 500 ms; a cancel from the next playChannel, fallback, transfer
                    // or stop interrupts delay, and the generation check covers the case where it
                    // already passed the loop.
                    p2pActivationJob = viewModelScope.launch {
                        val tickMs = 500L
                        var waited = 0L
                        while (capturedRedirectUrl == null && waited < P2P_REDIRECT_MAX_WAIT_MS) {
                            delay(tickMs)
                            waited += tickMs
                        }
                        // Example: if the first open never reports a URI within 10,000 ms, waited
                        // reaches 10,000 and P2P is skipped while direct playback continues.
                        if (capturedRedirectUrl == null) {
                            Log.d(TAG, "Redirect URL not captured after ${P2P_REDIRECT_MAX_WAIT_MS}ms — skipping P2P")
                            return@launch
                        }
                        // Check generation — if channel changed while waiting, abort
                        if (myGeneration != playChannelGeneration) {
                            Log.d(TAG, "P2P activation cancelled — channel changed during wait")
                            return@launch
                        }
                        Log.d(TAG, "P2P redirect captured after ${waited}ms - activating P2P for channel=${channel.name}")
                        // Receives the original streamUrl, not finalStreamUrl; initializeP2P
                        // prefers capturedRedirectUrl anyway and only uses this one when no
                        // redirect exists.
                        initializeP2P(streamUrl, channel.id, seekToPositionMs)
                    }
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error playing channel: ${e.message}", e)
            }
        }
    }
    
    /**
     * Only logs and delegates; playChannel launches its own coroutine, so the try here only sees
     * errors thrown before that launch.
     */
    fun switchChannel(channel: Channel, program: Program? = null) {
        viewModelScope.launch {
            try {
                Log.d(TAG, "Switching to channel: ${channel.name}")
                playChannel(channel, program)
            } catch (e: Exception) {
                Log.e(TAG, "Error switching channel: ${e.message}", e)
            }
        }
    }
    
    /**
     * Catch-up URL only for a program that has fully ended and offers catch-up; otherwise the
     * channel's live URL, which may be null.
     */
    private fun getStreamUrl(channel: Channel, program: Program?): String? {
        val now = System.currentTimeMillis()
        
        // Check if program is past and has catchup
        if (program != null &&
            program.endTime != null &&
            program.endTime.time < now &&
            program.hasCatchup &&
            !program.catchupUrl.isNullOrEmpty()) {
            return program.catchupUrl
        }
        
        // Use live stream
        return channel.streamUrl
    }
    
    /**
     * Parses tokens from the resolved manifest URL, fetches tracker, STUN and TURN servers, and
     * starts the loader against the current player; any failure leaves direct playback running.
     */
    private suspend fun initializeP2P(streamUrl: String, channelId: String, seekToPositionMs: Long = 0L) {
        // A second call while one is running returns without doing anything.
        if (isP2PInitializing) {
            Log.d(TAG, "P2P initialization already in progress")
            return
        }

        try {
            isP2PInitializing = true
            Log.d(TAG, "Initializing P2P tracker connection")

            // capturedRedirectUrl is non-null when called from playChannel, so the fallback to
            // streamUrl applies only if it was reset in between.
            resolvedManifestUrl = capturedRedirectUrl ?: streamUrl
            Log.d(TAG, "Using ${if (capturedRedirectUrl != null) "captured redirect" else "original"} URL for P2P tokens")
            
            // Parse tokens from resolved manifest URL
            var liveToken: String? = null
            var pathToken: String? = null
            var swarmId = channelId
            
            resolvedManifestUrl?.let { url ->
                try {
                    // Example: a path /s0/s1/s2/s3.m3u8?lvtoken=L gives liveToken L, pathToken s2
                    // and swarmId s3; with three or fewer segments swarmId stays the channel id,
                    // and with two or fewer there is no path token.
                    val parsedUri = Uri.parse(url)
                    liveToken = parsedUri.getQueryParameter("lvtoken")
                    val pathSegments = parsedUri.pathSegments
                    pathToken = if (pathSegments.size > 2) pathSegments[2] else null
                    swarmId = if (pathSegments.size > 3) pathSegments[3].removeSuffix(".m3u8") else channelId
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing URL: ${e.message}")
                }
            }
            
            Log.d(TAG, "P2P tokens available: live=${!liveToken.isNullOrEmpty()}, path=${!pathToken.isNullOrEmpty()}")

            // Fetch tracker servers from API (required - no fallback)
            try {
                fetchedTrackerConfig = epgRepository.getTrackerServers()
                Log.d(TAG, "Fetched tracker config: ${fetchedTrackerConfig?.trackers?.size ?: 0} trackers, ${fetchedTrackerConfig?.turn?.size ?: 0} TURN, ${fetchedTrackerConfig?.stun?.size ?: 0} STUN")
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled activation job ends instead of carrying
                // on to build a loader.
                if (e is CancellationException) throw e
                Log.e(TAG, "Error fetching tracker config: ${e.message}")
            }

            val trackerConfig = fetchedTrackerConfig
            // The last successfully fetched config stays in fetchedTrackerConfig, so a failed
            // fetch reuses it; only a never-fetched or tracker-less config skips P2P.
            if (trackerConfig == null || trackerConfig.trackers.isNullOrEmpty()) {
                Log.d(TAG, "No tracker servers available, skipping P2P (direct playback already active)")
                isP2PInitializing = false
                return
            }

            // Both tokens must be present to be appended; with only one, trackers get the client
            // metadata alone.
            val trackerServers = trackerConfig.trackers.map { tracker ->
                var trackerLink = ClientP2PSettings.withClientMetadata(tracker.link)
                
                // Append auth tokens if available
                if (liveToken != null && pathToken != null) {
                    trackerLink = Uri.parse(trackerLink)
                        .buildUpon()
                        .appendQueryParameter("lvtoken", liveToken)
                        .appendQueryParameter("token", pathToken)
                        .build()
                        .toString()
                }
                
                trackerLink
            }

            // Build STUN and TURN servers from API config
            val stunServers = trackerConfig.stun?.map { it.link } ?: emptyList()
            // Missing STUN or TURN lists become empty lists rather than failing.
            val turnServers = trackerConfig.turn?.map {
                com.norrovo.p2pml.native_.models.TurnServer(
                    urls = it.link,
                    username = it.username,
                    credential = it.password
                )
            } ?: emptyList()
            
            Log.d(TAG, "P2P Config - Trackers: ${trackerServers.size}, STUN: ${stunServers.size}, TURN: ${turnServers.size}")

            val userAgent = UserAgentManager.getOrGenerateUserAgent()
            // Trackers allowed for this swarm come from ClientP2PSettings, separately from the
            // fetched tracker links.
            val secureTrackerServers = ClientP2PSettings.secureTrackers(swarmId)
            val p2pConfig = P2PConfig(
                swarmId = swarmId,
                trackerServers = trackerServers,
                stunServers = stunServers,
                turnServers = turnServers,
                maxPeerConns = 50,
                rtcDownloadIpv6 = true,
                connectionTimeoutMs = 2000L,
                sampleIntervalPeriodInSeconds = 50,
                allowedTrackers = secureTrackerServers,
                userAgent = userAgent
            )

            Log.d(TAG, "P2P Config: swarmId=$swarmId, trackers=${trackerServers.size}")

            // Assigned before start so the catch block can find and stop a loader whose start
            // threw.
            nativeP2P = NativeP2PMediaLoader(context, p2pConfig)
            
            // Use resolved URL (with auth tokens from redirect) if available, for the tracker.
            // The original stream URL is passed alongside it.
            val trackerUrl = resolvedManifestUrl ?: streamUrl
            // Attaches to the preview player from the getter, which creates one if none is held.
            nativeP2P?.start(player, trackerUrl, streamUrl)
            isP2PInitialized = true
            isP2PInitializing = false
            // Reset ownership flags — a fresh P2P loader has been created.
            isP2PTransferredOut = false
            currentP2PChannelId = channelId
            
            Log.d(TAG, "P2P tracker connected (tracker-only, player untouched)")
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize P2P tracker: ${e.message}", e)
            isP2PInitializing = false
            isP2PInitialized = false
            // The loader stop runs in NonCancellable so it completes even when the activation job
            // was cancelled mid-initialization.
            nativeP2P?.let { loader ->
                nativeP2P = null
                try {
                    withContext(NonCancellable) {
                        loader.stop()
                    }
                } catch (_: Exception) {}
            }
        }
    }
    
    /**
     * Transfer P2P state to fullscreen screen when entering fullscreen.
     * This allows P2P to continue working during the transition.
     */
    fun transferP2POut(): Triple<NativeP2PMediaLoader?, String?, String?> {
        // Marks the player as fullscreen's whenever one exists, even if no loader is handed out.
        isPlayerTransferredOut = _player != null
        p2pActivationJob?.cancel()
        val loader = nativeP2P
        // Prefers the URL PlaybackRedirectRegistry holds for this player, then this object's
        // captured redirect, then the configured manifest URL.
        val manifestUrl = (_player?.let { PlaybackRedirectRegistry.resolvedUrl(it) }
            ?: capturedRedirectUrl
            ?: resolvedManifestUrl)
        val channelId = currentP2PChannelId
        
        // With no loader, P2P flags are untouched and the caller gets a null loader with whatever
        // URL and channel id are known.
        if (loader != null) {
            Log.d(TAG, "Transferring P2P loader out (not stopping), channelId=$channelId")
            isP2PTransferredOut = true
            nativeP2P = null
            resolvedManifestUrl = null
            currentP2PChannelId = null
        }
        
        // Caller receives loader, manifest URL and channel id in that order.
        return Triple(loader, manifestUrl, channelId)
    }
    
    /**
     * Accept a P2P loader handed back from a transition without touching the player.
     */
    fun acceptP2PLoader(loader: NativeP2PMediaLoader, manifestUrl: String, channelId: String? = null) {
        Log.d(TAG, "Accepting P2P loader from transition, channelId=$channelId")
        nativeP2P = loader
        // The loader's authorized URL becomes the fallback URL so a later fallbackToDirectPlayback
        // plays what the loader was using.
        lastDirectStreamUrl = loader.authorizedPlaybackUrl
        resolvedManifestUrl = manifestUrl
        currentP2PChannelId = channelId
        isP2PInitialized = true
        isP2PInitializing = false
        isP2PTransferredOut = false
    }
    
    /**
     * Requires both the flag and the loader, so a half-finished or transferred-out loader reports
     * inactive.
     */
    fun isP2PActive(): Boolean = isP2PInitialized && nativeP2P != null
    
    /**
     * Fallback to direct HTTP playback when P2P fails.
     */
    fun fallbackToDirectPlayback(): Boolean {
        // Returns false when no P2P was ever set up, leaving the current playback alone.
        if (!isP2PInitialized && nativeP2P == null) {
            return false
        }

        // Example: with a loader whose authorizedPlaybackUrl is null and lastDirectStreamUrl set,
        // the last direct URL is replayed; with both empty nothing happens and false is returned.
        val directUrl = nativeP2P?.authorizedPlaybackUrl ?: lastDirectStreamUrl
        if (directUrl.isNullOrBlank()) {
            return false
        }
        
        Log.w(TAG, "Falling back to direct HTTP playback (stopping P2P)")
        
        // Cancel pending P2P activation
        p2pActivationJob?.cancel()
        
        // Stop P2P and switch to direct
        viewModelScope.launch {
            // P2P is stopped before the direct stream is prepared, and playback restarts from the
            // default position since no seek is passed.
            stopP2P()
            playDirectStream(directUrl)
        }
        
        return true
    }
    
    /**
     * Rebuilds the whole media pipeline for one URL and starts playing; errors are logged and
     * playback is left stopped.
     */
    private fun playDirectStream(streamUrl: String, seekToPositionMs: Long = 0L) {
        try {
            Log.d(TAG, "[PLAYER-DEBUG] playDirectStream: player=${player.hashCode()}, isPlaying=${player.isPlaying} BEFORE prepare, seekToPositionMs=$seekToPositionMs")

            // Reset captured redirect for fresh capture
            capturedRedirectUrl = null
            
            // Create dataSourceFactory that captures the final resolved URL via 302 redirects.
            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(UserAgentManager.getOrGenerateUserAgent())
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(mapOf(
                    "Accept" to "*/*",
                    "Accept-Language" to "en-US,en;q=0.9",
                    "Connection" to "keep-alive"
                ))

            // Wrap the DataSource.Factory to capture the connection's final resolved URL.
            // The onRedirectCaptured callback fires from the Loader thread, so use @Volatile.
            val ownerPlayer = player
            // The entitlement id ties later captures to this start, so PlaybackRedirectRegistry
            // can reject a URL from an earlier start on the same player.
            val entitlementId = PlaybackRedirectRegistry.begin(ownerPlayer)
            // Only a capture the registry accepts updates capturedRedirectUrl, which is what the
            // P2P wait loop in playChannel polls.
            val capturingFactory = RedirectCapturingDataSourceFactory(httpDataSourceFactory) { resolvedUrl ->
                val accepted = PlaybackRedirectRegistry.capture(ownerPlayer, entitlementId, resolvedUrl)
                if (accepted) {
                    capturedRedirectUrl = resolvedUrl
                    Log.d(TAG, "Captured playback redirect for P2P")
                }
            }

            // DefaultDataSource routes network URIs through capturingFactory, so the first HTTP
            // open of this stream is what gets captured.
            val dataSourceFactory = DefaultDataSource.Factory(context, capturingFactory)
            
            val mediaItem = MediaItem.fromUri(streamUrl)
            // URLs recognised as MPEG-TS are played as a progressive stream; every other URL is
            // treated as HLS.
            val mediaSource = if (UserPreferences.isMpegTsUrl(streamUrl)) {
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            } else {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            }
            
            // Stop and clear again even after playChannel did, since fallbackToDirectPlayback
            // calls this on a playing player.
            player.stop()
            player.clearMediaItems()
            player.setMediaSource(mediaSource)
            player.prepare()
            // A zero or negative position leaves the source's default start point, which for live
            // HLS is the live edge.
            if (seekToPositionMs > 0) {
                player.seekTo(seekToPositionMs)
            }
            player.playWhenReady = true
        } catch (e: Exception) {
            Log.e(TAG, "Error playing direct stream: ${e.message}", e)
        }
    }
    
    /**
     * Stops playback but keeps the player for reuse; playChannel can start again on it.
     */
    fun stopPlayback() {
        // If the player has been transferred to the fullscreen activity,
        // the preview must NOT stop it — fullscreen now exclusively owns it.
        if (isPlayerTransferredOut) {
            Log.d(TAG, "stopPlayback: player belongs to fullscreen; leaving it running")
            return
        }
        // Never creates a player just to stop it.
        val p = _player ?: return
        try {
            p2pActivationJob?.cancel()
            Log.d(TAG, "[PREVIEW-NAV] stopPlayback: player=${p.hashCode()}, isPlaying=${p.isPlaying}, playbackState=${p.playbackState}, mediaItems=${p.mediaItemCount}")
            p.stop()
            p.clearMediaItems()
            // Use runBlocking so stopP2P finishes before returning.
            if (!isP2PTransferredOut) {
                // Blocks the calling thread until stopP2P returns; a loader owned by fullscreen is
                // skipped.
                runBlocking { stopP2P() }
            }
            Log.d(TAG, "[PREVIEW-NAV] stopPlayback: AFTER stop - isPlaying=${p.isPlaying}, playbackState=${p.playbackState}, mediaItems=${p.mediaItemCount}")
        } catch (e: Exception) {
            Log.e(TAG, "[PREVIEW-NAV] stopPlayback ERROR: ${e.message}")
        }
    }
    
    fun seekToLiveEdge() {
        try {
            Log.d(TAG, "Seeking to live edge")
            
            // Jumps to the default position and prepares again, which also recovers a player left
            // idle after stop or an error.
            player.seekToDefaultPosition()
            player.prepare()
            player.playWhenReady = true
        } catch (e: Exception) {
            Log.e(TAG, "Error seeking to live edge: ${e.message}")
        }
    }
    
    /**
     * Clears all P2P fields before stopping, so concurrent callers see no loader even while stop
     * is in progress; calling it with no loader only resets flags.
     */
    private suspend fun stopP2P() {
        val p2p = nativeP2P
        nativeP2P = null
        isP2PInitialized = false
        isP2PInitializing = false
        currentP2PChannelId = null
        if (p2p == null) return
        
        Log.d(TAG, "Stopping P2P")
        try {
            p2p.stop()
            Log.d(TAG, "P2P stopped successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping P2P: ${e.message}", e)
        }
    }
    
    /**
     * Synchronous cleanup.
     * Uses runBlocking internally to ensure P2P stop completes.
     */
    fun cleanup() {
        // When the player has been handed to fullscreen, this ViewModel must NOT stop
        // or release it. Simply drop the reference so this ViewModel stops managing it.
        if (isPlayerTransferredOut) {
            // The activation job is still cancelled so it cannot start P2P against a player
            // fullscreen now owns.
            p2pActivationJob?.cancel()
            _player = null
            Log.d(TAG, "cleanup: relinquished preview reference; fullscreen owns the player")
            return
        }

        try {
            p2pActivationJob?.cancel()
            // P2P is stopped before the player is released, because the loader was started with
            // this player.
            val p = _player
            if (p != null) {
                Log.d(TAG, "[PLAYER-DEBUG] cleanup: player=${p.hashCode()}, isPlaying=${p.isPlaying}, playbackState=${p.playbackState}, isP2PTransferredOut=$isP2PTransferredOut")
                // Skip P2P stop when it has been transferred out — the loader is
                // still in use by fullscreen.
                if (isP2PTransferredOut) {
                    Log.d(TAG, "cleanup: P2P was transferred out, skipping stopP2P")
                } else {
                    runBlocking { stopP2P() }
                }
                p.stop()
                p.release()
                // Nulling the reference makes a second cleanup, such as the one from onCleared,
                // skip straight to the no-player path.
                _player = null
                Log.d(TAG, "[PLAYER-DEBUG] cleanup: player released")
                return
            }
            Log.d(TAG, "[PLAYER-DEBUG] cleanup: no player to release")
            // With no player, a loader still held here is stopped unless fullscreen owns it.
            if (!isP2PTransferredOut) {
                runBlocking { stopP2P() }
            }
        } catch (e: Exception) {
            Log.e(TAG, "[PLAYER-DEBUG] cleanup ERROR: ${e.message}")
        }
    }
    
    /**
     * After an explicit cleanup this repeats harmlessly: no player is held and stopP2P finds no
     * loader.
     */
    override fun onCleared() {
        super.onCleared()
        // Fallback — ensure P2P is stopped if cleanup wasn't called explicitly
        cleanup()
    }
    
    /**
     * DataSource.Factory wrapper that captures the final resolved URL after 302 redirects.
     * Uses the data source's actual URI after open() (not the requesting dataSpec URI)
     * to get the true post-redirect target URL.
     */
    private class RedirectCapturingDataSourceFactory(
        private val delegate: DefaultHttpDataSource.Factory,
        val onRedirectCaptured: (String) -> Unit
    ) : DataSource.Factory {
        
        /**
         * Written on the loader thread and read by createDataSource on whatever thread requests a
         * source.
         */
        @Volatile
        var captured = false
        
        /**
         * One factory is built per playDirectStream call, so at most one URL is reported per
         * playback start, from the first open that yields a URI.
         */
        override fun createDataSource(): DataSource {
            val wrappedDataSource = delegate.createDataSource()
            // Once captured, later sources are returned unwrapped and add no overhead.
            if (captured) return wrappedDataSource
            
            // Wrap the DataSource to intercept open() calls
            return object : DataSource {
                /**
                 * Opening first means the redirects have already been followed, so the data
                 * source's URI is the final target rather than the requested one.
                 */
                override fun open(dataSpec: DataSpec): Long {
                    val result = wrappedDataSource.open(dataSpec)
                    
                    if (!captured) {
                        // After open(), getUri() returns the final resolved URI
                        val resolvedUri = wrappedDataSource.uri
                        if (resolvedUri != null) {
                            val resolvedUrl = resolvedUri.toString()
                            // The flag is set before the callback so later opens on other sources
                            // skip reporting even while the callback runs.
                            captured = true
                            onRedirectCaptured(resolvedUrl)
                        }
                    }
                    
                    return result
                }
                
                override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
                    return wrappedDataSource.read(buffer, offset, length)
                }
                
                override fun getUri(): Uri? = wrappedDataSource.uri
                override fun getResponseHeaders(): Map<String, List<String>> = wrappedDataSource.responseHeaders
                override fun close() = wrappedDataSource.close()
                override fun addTransferListener(transferListener: TransferListener) {
                    wrappedDataSource.addTransferListener(transferListener)
                }
            }
        }
    }
}
