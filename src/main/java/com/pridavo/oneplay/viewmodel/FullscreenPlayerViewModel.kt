package com.pridavo.oneplay.viewmodel

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import com.norrovo.p2pml.P2PMediaLoader
import com.norrovo.p2pml.native_.NativeP2PMediaLoader
import com.norrovo.p2pml.native_.models.P2PConfig
import com.norrovo.p2pml.native_.models.P2PStats
import com.pridavo.oneplay.epg.api.models.TrackerServersData
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.PlaybackDefaults
import com.pridavo.oneplay.player.PlaybackRedirectRegistry
import com.pridavo.oneplay.utils.ClientP2PSettings
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Manages playback state and lifecycle for a single [Channel] / VOD URL.
 *
 * Live channels start with direct playback; P2P uses [NativeP2PMediaLoader] and is only
 * activated once the HTTP redirect URL of the stream has been captured.
 */
class FullscreenPlayerViewModel(application: Application) : AndroidViewModel(application) {

    data class PlayerState(
        val isPlaying: Boolean = false,
        val isBuffering: Boolean = false,
        val error: String? = null,
        val contentType: ContentType = ContentType.VOD,
    )

    enum class ContentType {
        LIVE_CHANNEL,
        CATCHUP,
        VOD,
    }

    // Lazy-initialize the player
    // LoadControl: 50s max buffer, 15s min buffer, 2.5s for playback
    private val internalPlayer: Lazy<SimpleExoPlayer> = lazy {
        val renderersFactory =
            PlaybackDefaults.renderers(context)

        // The player needs 2.5 s buffered to start and 5 s after a rebuffer, and buffers between
        // 15 s and 50 s. With a back buffer of 0, no already-played media is kept for rewinding.
        val loadControl =
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    15000, // minBufferMs - 15 seconds minimum buffer
                    50000, // maxBufferMs - 50 seconds max buffer
                    2500, // bufferForPlaybackMs - 2.5 seconds to start/resume
                    5000, // bufferForPlaybackAfterRebufferMs - 5 seconds after rebuffer
                )
                .setBackBuffer(0, false)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()

        val newPlayer =
            SimpleExoPlayer.Builder(context, renderersFactory)
                .setLoadControl(loadControl)
                .build()

        // WAKE_MODE_NETWORK keeps the CPU and Wi-Fi awake while playing, so streaming survives
        // screen-off.
        newPlayer.setWakeMode(C.WAKE_MODE_NETWORK)
        Log.d(TAG, "[PLAYER-DEBUG] player lazy init: created player=${newPlayer.hashCode()}")
        newPlayer
    }

    // Player shared from another screen; when set it is used instead of the internal one
    private var externalPlayer: SimpleExoPlayer? = null

    /**
     * The first access creates the internal player, even when it is reached only through
     * activePlayer or a log line.
     */
    val player: SimpleExoPlayer
        get() = internalPlayer.value

    // Track if internal player was released (to prevent accessing it after release)
    private var isInternalPlayerReleased = false
    
    // Track if internal player is being shared back to preview (should not be released)
    private var isInternalPlayerShared = false
    
    // Track if P2P was transferred out of this ViewModel (should not be stopped)
    private var isP2PTransferredOut = false

    // The player to use for playback - external if available, otherwise internal
    private val activePlayer: SimpleExoPlayer
        get() {
            // externalPlayer is read on every access, so calling setExternalPlayer between steps
            // changes which player later steps act on.
            val active = externalPlayer ?: player
            Log.d(
                TAG,
                "[PLAYER-DEBUG] activePlayer getter: using ${if (externalPlayer != null) "EXTERNAL" else "INTERNAL"} " +
                    "player=${active.hashCode()}, isPlaying=${active.isPlaying}",
            )
            return active
        }

    private val _playerState = MutableLiveData<PlayerState>()
    val playerState: LiveData<PlayerState> = _playerState

    private val epgRepository = EpgRepository()


    private var currentContentType: ContentType = ContentType.VOD

    /** Set once ExoPlayer has followed redirects for the current stream. */
    @Volatile private var capturedRedirectUrl: String? = null

    /** Cancelled / overwritten when the user switches channels so P2P init does not keep spinning. */
    private var p2pActivationJob: Job? = null
    private var playChannelGeneration = 0L

    private val useNativeP2P = true


    private val P2P_REDIRECT_MAX_WAIT_MS = 10_000L

    private var nativeP2P: NativeP2PMediaLoader? = null

    // Legacy WebView-based P2P (kept for fallback)
    private var p2pml: P2PMediaLoader? = null

    private var isP2PInitialized = false
    private var isP2PInitializing = false
    private var currentP2PChannelId: String? = null
    private var fetchedTrackerConfig: TrackerServersData? = null
    private var resolvedManifestUrl: String? = null
    // Saved for direct HTTP fallback
    private var lastDirectStreamUrl: String? = null

    /**
     * Set external player reference BEFORE calling playLiveChannel/playCatchup.
     * This allows sharing a single player between preview and fullscreen screens.
     */
    fun setExternalPlayer(player: SimpleExoPlayer?) {
        Log.d(
            TAG,
            "[PLAYER-DEBUG] setExternalPlayer: old=${this.externalPlayer?.hashCode()}, " +
                "oldIsPlaying=${this.externalPlayer?.isPlaying}, " +
                "new=${player?.hashCode()}, newIsPlaying=${player?.isPlaying}",
        )
        this.externalPlayer = player
    }

    /**
     * Check if we're using an external player (shared with preview).
     */
    fun isUsingExternalPlayer(): Boolean = externalPlayer != null

    /**
     * Mark the internal player as shared - it will NOT be released on cleanup.
     * Use this when sharing the FullscreenPlayer's internal player back to the PreviewPlayer.
     */
    fun markInternalPlayerAsShared() {
        Log.d(TAG, "Marking internal player as shared - will not be released")
        // After this, cleanup neither stops nor releases the internal player.
        isInternalPlayerShared = true
    }

    private val context: Context get() = getApplication()

    /**
     * Play a live channel.
     * Flow:
     * 1. Play directly (HTTP stream) immediately
     * 2. If P2P is enabled, bring P2P in ONLY AFTER the player has followed
     *    HTTP redirects, so the redirected URL and its tokens can be used for P2P
     */
    fun playLiveChannel(channel: Channel, program: Program? = null) {
        currentContentType = ContentType.LIVE_CHANNEL

        // With no stream URL the method returns, but the content type is already set to
        // LIVE_CHANNEL.
        val url = channel.streamUrl ?: return
        // With P2P enabled the direct stream uses the P2P format. The same formatted URL is saved
        // below for fallback.
        val directUrl = if (UserPreferences.p2pEnabled) {
            UserPreferences.applyP2PStreamFormat(url)
        } else {
            UserPreferences.applyPreferredStreamFormat(url)
        }

        Log.d(
            TAG,
            "[PLAYER-DEBUG] playLiveChannel: channel=${channel.name}, " +
                "activePlayer=${activePlayer.hashCode()}, " +
                "isPlaying=${activePlayer.isPlaying}, " +
                "externalPlayer=${externalPlayer?.hashCode()}",
        )

        p2pActivationJob?.cancel()
        // Only this method bumps the generation. After its wait, the activation job compares the
        // value it captured and exits if another channel was started meanwhile, even when cancel()
        // has not stopped it.
        playChannelGeneration++
        val generation = playChannelGeneration

        // The previous channel's P2P is stopped in a coroutine because stopP2P suspends. Direct
        // playback of the new URL is not held back by it.
        if (isP2PInitialized || isP2PInitializing) {
            viewModelScope.launch {
                stopP2P()
            }
        }

        lastDirectStreamUrl = directUrl
        playDirectUrl(directUrl)

        if (UserPreferences.p2pEnabled) {
            p2pActivationJob = viewModelScope.launch {
                val intervalMs = 500L
                var waited = 0L
                // Polls every 500 ms for at most 10_000 ms, so there are at most 20 delays. waited
                // counts only delay time, not wall time.
                while (capturedRedirectUrl == null && waited < P2P_REDIRECT_MAX_WAIT_MS) {
                    delay(intervalMs)
                    waited += intervalMs
                }
                if (capturedRedirectUrl == null) {
                    Log.d(TAG, "Redirect URL not captured after ${P2P_REDIRECT_MAX_WAIT_MS}ms — skipping P2P")
                    return@launch
                }
                if (generation != playChannelGeneration) {
                    Log.d(TAG, "P2P activation cancelled — channel changed during wait")
                    return@launch
                }
                Log.d(TAG, "P2P redirect captured after ${waited}ms - activating P2P for channel=${channel.name}")
                // This gets the unformatted channel URL. Swarm id and tokens come later from the
                // redirect URL.
                initializeP2P(url, channel.id)
            }
        }
    }

    /**
     * Cancels a pending P2P start and stops a running loader, so the next stream plays directly.
     */
    private fun stopP2PForDirectStream() {
        p2pActivationJob?.cancel()
        if (isP2PInitialized || isP2PInitializing) {
            viewModelScope.launch {
                stopP2P()
            }
        }
    }

    /**
     * Play catchup content.
     */
    fun playCatchup(catchupUrl: String, startPositionMs: Long? = null) {
        currentContentType = ContentType.CATCHUP
        stopP2PForDirectStream()

        Log.d(
            TAG,
            "[PLAYER-DEBUG] playCatchup: activePlayer=${activePlayer.hashCode()}, " +
                "isPlaying=${activePlayer.isPlaying}, " +
                "externalPlayer=${externalPlayer?.hashCode()}",
        )

        playDirectUrl(catchupUrl, startPositionMs)
    }

    /**
     * Play VOD content.
     */
    fun playVOD(vodUrl: String) {
        currentContentType = ContentType.VOD
        stopP2PForDirectStream()

        Log.d(
            TAG,
            "[PLAYER-DEBUG] playVOD: activePlayer=${activePlayer.hashCode()}, " +
                "isPlaying=${activePlayer.isPlaying}, " +
                "externalPlayer=${externalPlayer?.hashCode()}",
        )

        playDirectUrl(vodUrl)
    }

    /**
     * Play a direct URL without P2P.
     */
    private fun playDirectUrl(url: String, startPositionMs: Long? = null) {
        viewModelScope.launch {
            try {
                Log.d(
                    TAG,
                    "[PLAYER-DEBUG] playDirectUrl BEFORE: activePlayer=${activePlayer.hashCode()}, " +
                        "isPlaying=${activePlayer.isPlaying}, " +
                        "playbackState=${activePlayer.playbackState}",
                )

                _playerState.value = PlayerState(isBuffering = true, contentType = currentContentType)
                // Cleared before the new source is set, so a redirect captured for the previous
                // stream cannot start P2P for this one.
                capturedRedirectUrl = null

                val baseDataSourceFactory = DefaultHttpDataSource.Factory()
                    .setUserAgent(UserAgentManager.getOrGenerateUserAgent())
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(
                        mapOf(
                            "Accept" to "*/*",
                            "Accept-Language" to "en-US,en;q=0.9",
                            "Connection" to "keep-alive",
                        ),
                    )

                // Read once so the callback refers to the player that was active when this load
                // started, even if setExternalPlayer changes it later.
                val redirectCaptureTarget = activePlayer
                // The callback updates capturedRedirectUrl only when the registry accepts the
                // capture for this player and this epoch.
                val redirectEpoch = PlaybackRedirectRegistry.begin(redirectCaptureTarget)
                val redirectCapturingFactory = RedirectCapturingDataSourceFactory(
                    baseDataSourceFactory,
                    onRedirectCaptured = { url ->
                        if (PlaybackRedirectRegistry.capture(redirectCaptureTarget, redirectEpoch, url)) {
                            capturedRedirectUrl = url
                            Log.d(TAG, "Captured playback redirect for P2P")
                        }
                    },
                )

                val dataSourceFactory = DefaultDataSource.Factory(context, redirectCapturingFactory)

                val mediaSourceFactory =
                    when {
                        // Local files use a plain DefaultDataSource, with no redirect capture and
                        // no custom headers. MPEG-TS goes progressive, and everything else is
                        // treated as HLS.
                        url.startsWith("/") || url.startsWith("file://") -> {
                            ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context))
                        }
                        UserPreferences.isMpegTsUrl(url) -> {
                            ProgressiveMediaSource.Factory(dataSourceFactory)
                        }
                        else -> {
                            HlsMediaSource.Factory(dataSourceFactory)
                        }
                    }

                val mediaItem = MediaItem.fromUri(url)
                val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)

                // Use activePlayer - either external (shared) or internal
                // Stop first so the prior stream does not keep playing on top of the fresh source.
                val targetPlayer = activePlayer
                // Stop and clear first, and keep playWhenReady false, so nothing plays until the
                // new source is set.
                targetPlayer.stop()
                targetPlayer.clearMediaItems()
                targetPlayer.playWhenReady = false
                if (startPositionMs != null) {
                    // Prepare paused at the requested position; playback is started after the seek
                    val startMs = startPositionMs.coerceAtLeast(0L)
                    targetPlayer.setMediaSource(mediaSource, startMs)
                    targetPlayer.prepare()
                    Log.d(TAG, "[PLAYER-DEBUG] playDirectUrl prepared paused for startup seek: ${startMs}ms")
                } else {
                    targetPlayer.setMediaSource(mediaSource)
                    targetPlayer.prepare()
                    targetPlayer.playWhenReady = true
                }
                // With a start position the player stays paused for the caller's seek, so it is
                // not reported as playing.
                _playerState.value = PlayerState(
                    isPlaying = startPositionMs == null,
                    contentType = currentContentType,
                )

                Log.d(TAG, "Playing direct URL (using ${if (externalPlayer != null) "external" else "internal"} player)")
            } catch (e: Exception) {
                Log.e(TAG, "Error playing direct URL: ${e.message}", e)
                _playerState.value =
                    PlayerState(
                        error = "Playback error",
                        contentType = currentContentType,
                    )
            }
        }
    }

    /**
     * Initialize P2P for live stream.
     *
     * @param streamUrl The live stream URL used to derive P2P swarm ID
     * @param channelId The unique channel ID for P2P isolation
     */
    private fun initializeP2P(streamUrl: String, channelId: String) {
        if (useNativeP2P) {
            initializeNativeP2P(streamUrl, channelId)
        } else {
            initializeWebViewP2P(streamUrl, channelId)
        }
    }

    /**
     * Initialize native P2P (no WebView).
     * Uses the redirected manifest URL for P2P tokens.
     */
    private fun initializeNativeP2P(streamUrl: String, channelId: String) {
        // If already initialized, stop and reinitialize
        if (isP2PInitialized) {
            Log.d(TAG, "Native P2P already initialized, stopping and reinitializing")
            // Stopping and reinitializing run in one coroutine, so the new loader starts only
            // after the old one has stopped.
            p2pActivationJob = viewModelScope.launch {
                stopP2P()
                continueInitializeNativeP2P(streamUrl, channelId)
            }
            return
        }

        p2pActivationJob = viewModelScope.launch {
            continueInitializeNativeP2P(streamUrl, channelId)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun continueInitializeNativeP2P(
        streamUrl: String,
        channelId: String,
    ) {
        // Guards against a second concurrent initialization. The early return leaves the running
        // one untouched.
        if (isP2PInitializing) {
            Log.d(TAG, "Native P2P initialization already in progress")
            return
        }

        try {
            isP2PInitializing = true
            Log.d(TAG, "Initializing P2P tracker connection")

            // This is a second wait measured with elapsedRealtime in 100 ms steps. It prefers the
            // registry's URL for the active player, then capturedRedirectUrl, and as a last resort
            // the original streamUrl.
            val deadline = SystemClock.elapsedRealtime() + P2P_REDIRECT_MAX_WAIT_MS
            var urlForTokens = PlaybackRedirectRegistry.resolvedUrl(activePlayer) ?: capturedRedirectUrl
            while (urlForTokens == null && SystemClock.elapsedRealtime() < deadline) {
                delay(100)
                urlForTokens = PlaybackRedirectRegistry.resolvedUrl(activePlayer) ?: capturedRedirectUrl
            }
            if (urlForTokens == null) {
                urlForTokens = streamUrl
            }
            // Store the resolved manifest URL - this is needed for p2pml segment processing
            resolvedManifestUrl = urlForTokens

            // This log looks only at capturedRedirectUrl, not at the registry value actually used.
            Log.d(TAG, "Using ${if (capturedRedirectUrl != null) "captured redirect" else "original"} URL for P2P tokens")

            // Parse stream URL to get swarm ID and tokens
            var streamId: String = channelId
            var liveToken: String? = null
            var pathToken: String? = null

            try {
                // Example: for "/a/b/X/live.m3u8?lvtoken=Y", liveToken is "Y", pathToken is "X"
                // and streamId is "live". With fewer than four path segments the swarm id stays
                // channelId. A parse failure leaves channelId and null tokens.
                val parsedUri = android.net.Uri.parse(resolvedManifestUrl)
                liveToken = parsedUri.getQueryParameter("lvtoken")
                val pathSegments = parsedUri.pathSegments
                pathToken = if (pathSegments.size > 2) pathSegments[2] else null
                streamId = if (pathSegments.size > 3) {
                    pathSegments[3].removeSuffix(".m3u8")
                } else {
                    channelId
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing URL: ${e.message}")
            }

            Log.d(TAG, "Native P2P tokens available: live=${!liveToken.isNullOrEmpty()}, path=${!pathToken.isNullOrEmpty()}")

            // Fetch tracker server configuration from backend
            try {
                // If this throws, fetchedTrackerConfig keeps whatever an earlier call stored.
                fetchedTrackerConfig = epgRepository.getTrackerServers()
                val trackerCount = fetchedTrackerConfig?.trackers?.size ?: 0
                val turnCount = fetchedTrackerConfig?.turn?.size ?: 0
                val stunCount = fetchedTrackerConfig?.stun?.size ?: 0
                Log.d(
                    TAG,
                    "Fetched tracker config: $trackerCount trackers, $turnCount TURN, $stunCount STUN",
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching tracker config: ${e.message}")
            }

            currentCoroutineContext().ensureActive()

            val trackersResponse = fetchedTrackerConfig

            // With no trackers P2P is skipped, and the direct stream started earlier keeps
            // playing.
            if (trackersResponse == null || trackersResponse.trackers.isNullOrEmpty()) {
                Log.d(TAG, "No tracker servers available, skipping P2P (direct playback already active)")
                isP2PInitializing = false
                return
            }

            // Build tracker URLs, appending tokens when available
            val trackerUrls =
                trackersResponse.trackers?.map { tracker ->
                    var trackerUrl = ClientP2PSettings.withClientMetadata(tracker.link)
                    // Tokens are appended only when both are present. They go after the client
                    // metadata as "lvtoken" and "token".
                    if (liveToken != null && pathToken != null) {
                        val uri = android.net.Uri.parse(trackerUrl)
                        val builder = uri.buildUpon()
                        builder.appendQueryParameter("lvtoken", liveToken)
                        builder.appendQueryParameter("token", pathToken)
                        trackerUrl = builder.build().toString()
                    }
                    trackerUrl
                } ?: emptyList()

            // Build STUN servers
            val stunServers = trackersResponse.stun?.map { it.link } ?: emptyList()

            // Build TURN servers for NAT traversal fallback
            val turnServers =
                trackersResponse.turn?.map { turn ->
                    com.norrovo.p2pml.native_.models.TurnServer(
                        urls = turn.link,
                        username = turn.username,
                        credential = turn.password,
                    )
                } ?: emptyList()

            Log.d(
                TAG,
                "P2P Config - Trackers: ${trackerUrls.size}, STUN: ${stunServers.size}, TURN: ${turnServers.size}",
            )

            // Create native P2P config
            val userAgent = UserAgentManager.getOrGenerateUserAgent()

            val p2pConfig =
                P2PConfig(
                    swarmId = streamId,
                    trackerAnnounceUrls = trackerUrls,
                    stunServers = stunServers,
                    turnServers = turnServers,
                    maxConns = 50,
                    p2pEnabled = true,
                    hlsSegmentRequestTimeoutMs = 2000, // 2 second timeout for segments
                    logLevel = 50,
                    secureTrackers = ClientP2PSettings.secureTrackers(streamId),
                    userAgent = userAgent,
                )

            Log.d(TAG, "Native P2P Config: swarmId=$streamId, trackers=${trackerUrls.size}")

            // Create and start native P2P loader
            val loader = NativeP2PMediaLoader(context, p2pConfig)
            // Assigned before start() so that, if start() throws, the catch block can stop the
            // partially started loader.
            nativeP2P = loader

            // Pass activePlayer so P2P runs on the correct player, and the resolved URL as manifest.
            loader.start(activePlayer, resolvedManifestUrl ?: streamUrl, streamUrl)

            // The flags are set only after start() returns. Every exit path of this method clears
            // isP2PInitializing.
            isP2PInitialized = true
            isP2PInitializing = false
            currentP2PChannelId = channelId

            Log.d(TAG, "P2P initialized - tracker connection only (no player restart)")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize P2P tracker: ${e.message}", e)
            isP2PInitializing = false
            isP2PInitialized = false
            nativeP2P?.let { partial ->
                nativeP2P = null
                try {
                    // NonCancellable lets stop() run even when this coroutine was cancelled.
                    // Failures during this cleanup are ignored.
                    withContext(NonCancellable) {
                        partial.stop()
                    }
                } catch (cleanup: Exception) {
                    // Best-effort release of the partially started loader
                }
            }
        }
    }

    /**
     * Initialize legacy WebView-based P2P (fallback).
     */
    private fun initializeWebViewP2P(streamUrl: String, channelId: String) {
        if (isP2PInitialized) {
            Log.d(TAG, "P2P already initialized, stopping and reinitializing")
            viewModelScope.launch {
                stopP2P()
            }
        }

        if (isP2PInitializing) {
            Log.d(TAG, "P2P initialization already in progress")
            return
        }

        viewModelScope.launch {
            try {
                isP2PInitializing = true
                resolvedManifestUrl = capturedRedirectUrl ?: streamUrl
                currentP2PChannelId = channelId
                playStreamWithP2P()
            } catch (e: Exception) {
                Log.e("FullscreenPlayerVM", "Error in P2P setup: ${e.message}", e)
            } finally {
                isP2PInitializing = false
            }
        }
    }

    /**
     * Load media source and start playback with P2P loader attached to player.
     */
    private fun playStreamWithP2P() {
        try {
            // Get processed manifest URL from WebView
            val manifestUrl = p2pml?.getManifestUrl(resolvedManifestUrl!!) ?: return

            val httpDataSourceFactory =
                DefaultHttpDataSource.Factory()
                    .setUserAgent(UserAgentManager.getOrGenerateUserAgent())
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(
                        mapOf(
                            "Accept" to "*/*",
                            "Accept-Language" to "en-US,en;q=0.9",
                            "Connection" to "keep-alive",
                        ),
                    )

            val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

            // Create HLS media source
            val hlsMediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory)
            val mediaItem = MediaItem.fromUri(manifestUrl)
            val mediaSource = hlsMediaSourceFactory.createMediaSource(mediaItem)

            // Stop current playback, then set media source, prepare, and play
            // Use activePlayer - either external (shared) or internal
            activePlayer.stop()
            activePlayer.clearMediaItems()
            activePlayer.setMediaSource(mediaSource)
            activePlayer.prepare()
            activePlayer.playWhenReady = true

            _playerState.value = PlayerState(isPlaying = true, contentType = currentContentType)

            Log.d("FullscreenPlayerVM", "Playing stream with P2P (using ${if (externalPlayer != null) "external" else "internal"} player)")
        } catch (e: Exception) {
            Log.e("FullscreenPlayerVM", "Error playing stream with P2P: ${e.message}", e)
            _playerState.value = PlayerState(error = "Playback error", contentType = currentContentType)
        }
    }

    /**
     * Transfer the P2P loader out of this ViewModel so it can be kept running elsewhere.
     * After calling this, cleanup() will NOT stop the P2P loader.
     * Returns a Triple of (loader, resolvedUrl, channelId), or null fields if no P2P is active.
     */
    fun transferP2POut(): Triple<NativeP2PMediaLoader?, String?, String?> {
        // The resolved URL is taken from the registry, then capturedRedirectUrl, then
        // resolvedManifestUrl. When no loader exists nothing is cleared, but the URL and channel
        // id are still returned.
        val loader = nativeP2P
        // Use resolvedUrl from registry so transferred loader has correct manifestUrl for reactivation
        val resolvedUrl =
            PlaybackRedirectRegistry.resolvedUrl(activePlayer)
                ?: capturedRedirectUrl
                ?: resolvedManifestUrl
        val channelId = currentP2PChannelId

        if (loader != null) {
            Log.d(TAG, "Transferring P2P loader out (not stopping), channelId=$channelId")
            // cleanup checks this flag and skips stopP2P entirely, not just the loader.
            isP2PTransferredOut = true
            // Prevent cleanup from stopping the transferred loader
            nativeP2P = null
            resolvedManifestUrl = null
            currentP2PChannelId = null
        }

        return Triple(loader, resolvedUrl, channelId)
    }

    /**
     * Accept a P2P loader transferred from another screen.
     * Called when reopening fullscreen to continue using the existing P2P swarm.
     */
    fun acceptP2PLoader(loader: NativeP2PMediaLoader, manifestUrl: String, channelId: String? = null) {
        Log.d(TAG, "Accepting P2P loader from transition, channelId=$channelId")
        nativeP2P = loader
        currentContentType = ContentType.LIVE_CHANNEL
        // Gives fallbackToDirectPlayback a direct URL for a loader this ViewModel never started
        // itself.
        lastDirectStreamUrl = loader.authorizedPlaybackUrl
        resolvedManifestUrl = manifestUrl
        currentP2PChannelId = channelId
        isP2PInitialized = true
        isP2PInitializing = false
        // An accepted loader is owned here again, so cleanup will stop it.
        isP2PTransferredOut = false
    }

    /**
     * Upgrade to P2P on-demand if not already active (preview restored on fullscreen).
     * No-op when P2P is disabled in config or already initializing.
     */
    fun upgradeToP2P(channel: Channel) {
        if (!UserPreferences.p2pEnabled) {
            Log.d(TAG, "upgradeToP2P: P2P disabled in config, skipping")
            return
        }
        if (isP2PInitialized || isP2PInitializing) {
            Log.d(TAG, "upgradeToP2P: P2P already initialized or initializing, skipping")
            return
        }
        val streamUrl = channel.streamUrl ?: return

        Log.d(TAG, "Upgrading to P2P for channel=${channel.name}")

        currentContentType = ContentType.LIVE_CHANNEL
        lastDirectStreamUrl = UserPreferences.applyP2PStreamFormat(streamUrl)

        // Unlike playLiveChannel, there is no redirect wait here. continueInitializeNativeP2P does
        // its own wait of up to 10 s.
        initializeP2P(streamUrl, channel.id)
    }

    /**
     * Check if P2P is active.
     */
    val isP2PActive: Boolean
        get() = isP2PInitialized && nativeP2P?.isRunning == true

    /** P2P statistics, or null when P2P is not active. */
    suspend fun getP2PStats(): P2PStats? {
        return nativeP2P?.takeIf { it.isRunning }?.getStats()
    }

    /**
     * Fall back to direct HTTP stream playback.
     * If P2P fails, drop it entirely but keep playing.
     */
    fun fallbackToDirectPlayback(): Boolean {
        if (!isP2PInitialized && nativeP2P == null) return false

        // The loader's authorized URL is preferred over the saved direct URL. Blank or null means
        // there is nothing to fall back to.
        val directUrl = nativeP2P?.authorizedPlaybackUrl ?: lastDirectStreamUrl
        if (directUrl.isNullOrBlank()) return false

        Log.w("FullscreenPlayerVM", "Falling back to direct HTTP playback (stopping P2P)")
        p2pActivationJob?.cancel()
        // playDirectUrl is called only after stopP2P has returned, so the direct source never runs
        // alongside the loader.
        viewModelScope.launch {
            stopP2P()
            playDirectUrl(directUrl)
        }
        return true
    }

    fun stopPlayback() {
        try {
            // Cancelled first so a pending activation cannot start P2P after playback stops.
            p2pActivationJob?.cancel()

            Log.d(
                TAG,
                "[PLAYER-DEBUG] stopPlayback: activePlayer=${activePlayer.hashCode()}, " +
                    "isPlaying=${activePlayer.isPlaying}, " +
                    "externalPlayer=${externalPlayer?.hashCode()}",
            )

            // Use activePlayer - either external (shared) or internal
            activePlayer.stop()
            activePlayer.clearMediaItems()
            viewModelScope.launch {
                stopP2P()
            }
            _playerState.value = PlayerState(contentType = currentContentType)
        } catch (e: Exception) {
            Log.e("FullscreenPlayerVM", "Error stopping playback: ${e.message}")
        }
    }

    /**
     * Stop P2P cleanly.
     */
    private suspend fun stopP2P() {
        nativeP2P?.let {
            Log.d(TAG, "Stopping Native P2P")
            try {
                it.stop()
                Log.d(TAG, "Native P2P stopped successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping Native P2P: ${e.message}", e)
            }
            nativeP2P = null
        }

        p2pml?.let {
            Log.d("FullscreenPlayerVM", "Stopping WebView P2P")
            it.stop()
            p2pml = null
        }

        // The flags are reset even when no loader existed, so a half-finished initialization is
        // forgotten too.
        isP2PInitialized = false
        isP2PInitializing = false
        currentP2PChannelId = null
    }

    /**
     * Seek to live edge (for time-shifted content / DVR).
     */
    fun seekToLiveEdge() {
        try {
            Log.d("FullscreenPlayerVM", "Seeking to live edge")
            // Use activePlayer - either external (shared) or internal
            activePlayer.seekToDefaultPosition()
            // prepare() brings a stopped or failed player back from idle. seekToDefaultPosition
            // alone would not restart it.
            activePlayer.prepare()
            activePlayer.playWhenReady = true
        } catch (e: Exception) {
            Log.e("FullscreenPlayerVM", "Error seeking to live edge: ${e.message}")
        }
    }

    /**
     * Clean up resources.
     */
    fun cleanup() {
        try {
            p2pActivationJob?.cancel()
            // Only access internalPlayer if it was actually initialized (lazy)
            val currentInternalPlayer = if (internalPlayer.isInitialized()) internalPlayer.value else null
            Log.d(
                TAG,
                "[PLAYER-DEBUG] cleanup: externalPlayer=${externalPlayer?.hashCode()}, " +
                    "externalIsPlaying=${externalPlayer?.isPlaying}, " +
                    "internalPlayer=${currentInternalPlayer?.hashCode()}, " +
                    "internalIsPlaying=${currentInternalPlayer?.isPlaying}, " +
                    "isShared=$isInternalPlayerShared, " +
                    "isP2PTransferredOut=$isP2PTransferredOut",
            )

            // Stop P2P loader (unless it was transferred out)
            if (isP2PTransferredOut) {
                Log.d(TAG, "cleanup: P2P was transferred out, skipping stopP2P")
            } else {
                // cleanup runs from onCleared, and viewModelScope is already cancelled by then, so
                // a launched stopP2P would never run. It is run on the calling thread instead.
                runBlocking {
                    stopP2P()
                }
            }

            // Release the internal player unless it was already released, is shared back
            // to preview, or is the same instance as the external player
            if (currentInternalPlayer != null &&
                !isInternalPlayerReleased &&
                !isInternalPlayerShared &&
                currentInternalPlayer !== externalPlayer
            ) {
                Log.d("FullscreenPlayerVM", "[PLAYER-DEBUG] cleanup: releasing internal player ${currentInternalPlayer.hashCode()}")
                currentInternalPlayer.stop()
                currentInternalPlayer.release()
                isInternalPlayerReleased = true
                Log.d("FullscreenPlayerVM", "[PLAYER-DEBUG] cleanup: internal player released")
            } else if (isInternalPlayerShared) {
                Log.d("FullscreenPlayerVM", "[PLAYER-DEBUG] cleanup: SKIPPING release - internal player ${currentInternalPlayer?.hashCode()} being shared back to preview")
            } else {
                Log.d("FullscreenPlayerVM", "[PLAYER-DEBUG] cleanup: SKIPPING release - using external player ${externalPlayer?.hashCode()} (belongs to preview)")
            }

            // The external player is dropped but never stopped or released here. Its owner
            // releases it.
            externalPlayer = null

            Log.d("FullscreenPlayerVM", "Cleaned up ViewModel")
        } catch (e: Exception) {
            Log.e("FullscreenPlayerVM", "Error during cleanup: ${e.message}")
        }
    }

    /**
     * DataSource factory whose sources report the final URI after redirects, once.
     */
    internal class RedirectCapturingDataSourceFactory(
        private val delegate: DefaultHttpDataSource.Factory,
        internal val onRedirectCaptured: (String) -> Unit,
    ) : DataSource.Factory {
        /**
         * Each playDirectUrl call builds a new factory, so the capture happens once per load.
         */
        @Volatile internal var captured = false

        override fun createDataSource(): DataSource {
            val source = delegate.createDataSource()
            // Once a redirect has been captured, new sources are returned unwrapped, so the
            // capture costs nothing for the rest of the stream.
            return if (captured) {
                source
            } else {
                // Sources created before the first capture are wrapped, so the flag is checked
                // again inside open(): several of them may open, but only the first one with a
                // non-null uri reports it.
                object : DataSource by source {
                    override fun open(dataSpec: DataSpec): Long {
                        val length = source.open(dataSpec)
                        if (!captured) {
                            // After open() has returned, uri holds the final address reached after
                            // any redirects, not the one in dataSpec.
                            source.uri?.let { finalUri ->
                                captured = true
                                onRedirectCaptured(finalUri.toString())
                            }
                        }
                        return length
                    }
                }
            }
        }
    }

    /**
     * The ViewModel's own teardown goes through cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        cleanup()
    }

    companion object {
        private const val TAG = "FullscreenPlayerVM"
    }
}
