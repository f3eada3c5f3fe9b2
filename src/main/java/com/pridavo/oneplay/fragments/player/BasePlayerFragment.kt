/*
 * Shared ExoPlayer playback for TV player screens. Subclasses supply the view model, ids and
 * control hooks; this base attaches the view model's long-lived player to a PlayerView, builds an
 * HLS or progressive source with subtitles, and resumes from stored watch history. One
 * Player.Listener drives the rest. Ready and playing states clear the error overlay and apply the
 * resize mode, and pausing saves progress. An end of stream is checked against the duration, then
 * either marks the item watched and navigates up or starts seek-based recovery, while errors step
 * through servers before restarting the current source. initializeExoPlayer must run once the view
 * exists and before displayVideo or any listener callback, because it assigns playerView and
 * registers the listener.
 */
package com.pridavo.oneplay.fragments.player

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.utils.CronetDataSourceHelper
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.UserAgentManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.WakeLockManager
import java.util.Calendar
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Subclasses provide the view model, title, ids, video type and custom control hooks. The player
 * and current source live in the view model and outlive the view, while the retry and recovery
 * counters are fields of this fragment.
 */
abstract class BasePlayerFragment : BaseTvFragment() {

    companion object {
        const val TAG = "BasePlayerFragment"
    }

    /**
     * Assigned in initializeExoPlayer; any use before that call, such as applyAspectRatio or a
     * listener callback, throws UninitializedPropertyAccessException.
     */
    protected lateinit var playerView: PlayerView
    /**
     * Created on first access, which needs the fragment to be attached because requireContext
     * throws otherwise.
     */
    protected val database by lazy { AppDatabase.getInstance(requireContext()) }
    /**
     * Kept so the listener can be removed when it is set up again and in onDestroyView. Since the
     * player outlives the view, a listener left attached would keep firing against an old
     * playerView.
     */
    private var mainEventListener: Player.Listener? = null
    /**
     * Set once playback really starts, whether in onIsPlayingChanged or for a player already
     * playing at init. updateWatchProgress writes nothing until then, so a pause before the first
     * frame saves no position.
     */
    protected var isPlaybackStarted = false
    /**
     * Cleared and logged in the STATE_READY handler once playback is ready and set to play.
     */
    protected var isRecoveringFromError = false
    /**
     * Counts false ends since the last reset. It is incremented before the limit check, so with a
     * limit of 3 the first two false ends are recovered and the third shows the final error
     * overlay.
     */
    protected var falseEndRecoveryAttempts = 0
    /**
     * Position of the most recent false end. The counter resets only after a ready state at a
     * later position, so landing back on the same spot does not reset it.
     */
    private var falseEndPositionMs = 0L
    protected val maxFalseEndRecoveryAttempts = 3
    /**
     * Any pending post of this runnable is removed from the handler in onDestroyView, and the
     * field is cleared.
     */
    protected var trackLoadingRunnable: Runnable? = null

    // Server switching
    protected var servers: List<Video.Server> = emptyList()
    /**
     * Index into servers. A new server list resets it to 0, and handlePlaybackError advances it by
     * one per error until the last server is reached.
     */
    protected var currentServerIndex = 0

    // Error handling and retry mechanism
    protected var errorRetryAttempts = 0
    /**
     * Main-looper handler, so delayed retries and seek recovery run on the thread the player is
     * used from. All of its pending posts are dropped in onDestroyView.
     */
    protected val handler = Handler(Looper.getMainLooper())
    /**
     * errorRetryAttempts is incremented before comparing with > this value. Errors 1 to 3 retry,
     * and the 4th shows the final overlay.
     */
    protected val maxErrorRetryAttempts = 3

    // Playback state held by the ViewModel
    protected val playbackProviderId: String get() = viewModel.providerId
    /**
     * Read through the view model on every access, so a recreated view gets the same player
     * instance.
     */
    protected val exoPlayer: ExoPlayer get() = viewModel.exoPlayer
    /**
     * The !! throws if the view model holds no track selector.
     */
    protected val trackSelector: DefaultTrackSelector get() = viewModel.trackSelector!!
    /**
     * Backed by the view model. collectPlayerEvents uses it to skip showing a video that is
     * already loaded, and restartStreamFromCurrentSource uses it to decide whether a restart is
     * possible.
     */
    protected var currentVideoSource: String
        get() = viewModel.currentVideoSource
        set(value) { viewModel.updateCurrentVideoSource(value) }

    // ViewModel - to be implemented by subclasses
    protected abstract val viewModel: PlayerViewModel

    // Abstract properties that subclasses must implement
    protected abstract val title: String
    protected abstract val subtitle: String
    /**
     * Used only in log output here; persistence keys come from videoType.
     */
    protected abstract val videoId: String
    /**
     * Chooses which DAO holds the watch state, and supplies the id and the data saved for a movie
     * that is not yet stored.
     */
    protected abstract val videoType: Video.Type
    /**
     * Resource id of the PlayerView looked up in initializeExoPlayer.
     */
    protected abstract val playerViewId: Int

    protected abstract fun setupControls()
    protected abstract fun showCustomControls()
    protected abstract fun hideCustomControls()

    // Optional callbacks for subclasses to implement
    protected open fun onVideoEnd() {}
    /**
     * Called each time isPlaying becomes true, after the screen is kept on and the wake lock is
     * held.
     */
    protected open fun onPlayerPlaying() {}
    /**
     * Called each time isPlaying becomes false, after progress is saved; this also happens on
     * buffering stalls and at the end.
     */
    protected open fun onPlayerPaused() {}
    /**
     * Called on every STATE_READY, before the playWhenReady check, so it also runs when ready
     * while paused.
     */
    protected open fun onPlayerReady() {}


    /**
     * Initialize ExoPlayer using ViewModel (common for all player fragments)
     */
    protected fun initializeExoPlayer() {
        // Initialize player from ViewModel if not already done
        if (!viewModel.isExoPlayerInitialized) {
            Log.d(TAG, "Initializing ExoPlayer via ViewModel")
            // The quality lambda is only applied when the view model first creates the player. A
            // reused player keeps the limits chosen back then.
            viewModel.initializeExoPlayer(requireContext(), getMemoryAwareQualitySettings())
        } else {
            // Happens when the view is recreated while the view model survives, for example after
            // a configuration change.
            Log.d(TAG, "ExoPlayer already initialized in ViewModel, reusing instance")
        }

        // Attach the ViewModel's player to the view
        playerView = requireView().findViewById(playerViewId)
        // Binds the new view to the shared player; the earlier view, if any, has already been
        // destroyed.
        playerView.player = exoPlayer
        // The built-in controller is off; subclasses draw their own through showCustomControls and
        // hideCustomControls.
        playerView.useController = false // We handle controls separately

        // Removes any earlier listener before adding a new one, so repeated calls never stack
        // listeners.
        setupMainEventListener()

        // If video is already playing, set up the UI immediately
        if (exoPlayer.isPlaying) {
            // A player that is already playing fires no new onIsPlayingChanged, so the playing
            // state, screen-on flag and wake lock are set here directly.
            isPlaybackStarted = true
            playerView.keepScreenOn = true
            acquireWakeLock()
        }
    }

    /**
     * Get memory-aware quality settings based on available memory
     */
    protected fun getMemoryAwareQualitySettings(): (DefaultTrackSelector.Parameters.Builder) -> Unit {
        // Returns a lambda rather than applying limits now, so memory is read when the lambda is
        // invoked. That needs the fragment attached, and the catch below handles failure.
        return { builder ->
            try {
                val memInfo = ActivityManager.MemoryInfo()
                val activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(memInfo)

                // Fraction of total RAM currently free. For example, 500 MB free of about 3,000 MB
                // gives about 0.167.
                val availableRatio = memInfo.availMem.toFloat() / memInfo.totalMem
                // 1048576 bytes is one mebibyte, so this is free memory in whole MB.
                val availableMB = memInfo.availMem / 1048576

                Log.d(TAG, "Memory check - Available: ${availableMB}MB (${(availableRatio * 100).let { "%.1f".format(it) }}%)")

                // Tiers are tested from strictest to loosest, and either condition alone selects a
                // tier. With 0.167 and 500 MB the first tier fails (not below 0.15 and not below
                // 200) and the second matches, giving 720p at 3 Mbps.
                when {
                    availableRatio < 0.15f || availableMB < 200 -> {
                        // Critical memory pressure - limit to 480p
                        Log.w(TAG, "Critical memory detected, limiting to 480p")
                        builder.setMaxVideoSize(854, 480).setMaxVideoBitrate(1500000)
                    }
                    availableRatio < 0.25f || availableMB < 400 -> {
                        // Low memory - limit to 720p
                        Log.w(TAG, "Low memory detected, limiting to 720p")
                        builder.setMaxVideoSize(1280, 720).setMaxVideoBitrate(3000000)
                    }
                    availableRatio < 0.35f || availableMB < 600 -> {
                        // Moderate memory - limit to 1080p
                        Log.i(TAG, "Moderate memory detected, limiting to 1080p")
                        builder.setMaxVideoSize(1920, 1080).setMaxVideoBitrate(8000000)
                    }
                    else -> {
                        // Good memory - allow 4K
                        Log.i(TAG, "Good memory available, allowing 4K quality")
                        builder.setMaxVideoSize(3840, 2160).setMaxVideoBitrate(25000000)
                    }
                }
            } catch (e: Exception) {
                // Any failure, including requireContext throwing when detached, gives the middle
                // 1080p and 8 Mbps limits.
                Log.e(TAG, "Error checking memory, defaulting to 1080p", e)
                // Fallback to 1080p
                builder.setMaxVideoSize(1920, 1080).setMaxVideoBitrate(8000000)
            }
        }
    }

    /**
     * Display video with subtitles (common implementation)
     */
    protected fun displayVideo(video: Video) {
        // The source is stored in the view model before anything else, so a later restart or
        // duplicate-event check sees this video even if building the source fails.
        Log.d(TAG, "displayVideo called - source: ${video.source}")

        // Store current video source for potential restart
        currentVideoSource = video.source

        // Extract User Agent from headers if available
        val userAgent = video.headers?.entries?.firstOrNull {
            // The header name is matched case-insensitively and the first match wins. Without one,
            // UserAgentManager supplies the user agent, and the full header map is still passed
            // on.
            it.key.equals("User-Agent", ignoreCase = true)
        }?.value

        // Create data source factory with Cronet support for HTTP/3 QUIC
        val dataSourceFactory =
            CronetDataSourceHelper.createDataSourceFactory(
                context = requireContext(),
                userAgent = userAgent ?: UserAgentManager.getOrGenerateUserAgent(),
                headers = video.headers
            )

        // Only used for the log line; the factory helper makes its own choice.
        val isQuicAvailable = CronetDataSourceHelper.isQuicAvailable(requireContext())
        Log.d(TAG, "Using ${if (isQuicAvailable) "Cronet (HTTP/3 QUIC)" else "DefaultHttp"} data source")

        // Build media item with subtitles
        val mediaItemBuilder = MediaItem.Builder()
            .setUri(video.source)

        // Add embedded subtitles configuration with error handling
        val subtitleConfigurations = mutableListOf<MediaItem.SubtitleConfiguration>()
        // A subtitle whose configuration throws is logged and skipped, so one bad entry does not
        // stop the video.
        video.subtitles.forEach { subtitle ->
            try {
                // Every track is marked SubRip and flagged as default, and the label stands in for
                // the language, falling back to "en" when it is null.
                val subtitleConfig = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.file))
                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                    .setLanguage(subtitle.label ?: "en")
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
                subtitleConfigurations.add(subtitleConfig)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to add embedded subtitle: ${subtitle.file}", e)
            }
        }

        // Subtitle configurations are set only when at least one was built.
        if (subtitleConfigurations.isNotEmpty()) {
            mediaItemBuilder.setSubtitleConfigurations(subtitleConfigurations)
        }

        // The choice of source below is made by substring: "m3u" also matches ".m3u8", so
        // ".../index.m3u8?t=1" goes to HLS and ".../film.mp4" goes to progressive. Any URL
        // containing "m3u" anywhere is treated as HLS.
        val mediaItem = mediaItemBuilder.build()

        // Create appropriate media source
        val mediaSource = if (video.source.contains(".m3u8") || video.source.contains("m3u")) {
            // For HLS streams
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
        } else {
            // For regular video files (MP4, etc.)
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
        }

        // Setting a new source replaces whatever the shared player held before.
        exoPlayer.setMediaSource(mediaSource)

        // Prepare first
        exoPlayer.prepare()

        // Resume from watch history with a 10-second offset
        val savedItem = when (val type = videoType) {
            is Video.Type.Movie -> database.movieDao().getById(type.id, playbackProviderId)
            is Video.Type.Episode -> database.episodeDao().getById(type.id, playbackProviderId)
        }

        // Resumes 10 seconds early. A saved 95,000 ms gives 85,000 ms, while a saved 4,000 ms
        // gives -6,000 ms, which fails the > 0 check below, so playback starts at 0. A missing
        // item or a cleared history also gives 0.
        val savedPosition = savedItem?.watchHistory?.let {
            // Rewind 10 seconds from the saved position
            (it.lastPlaybackPositionMillis - 10.seconds.inWholeMilliseconds)
        } ?: 0L

        // Set position before starting playback
        if (savedPosition > 0) {
            // The seek comes after prepare and before play, so playback starts at the resume
            // point.
            exoPlayer.seekTo(savedPosition)
        }

        // Start playback
        exoPlayer.play()
    }

    /**
     * Setup main event listener for playback state changes
     */
    private fun setupMainEventListener() {
        // Remove previous listener if exists
        mainEventListener?.let { exoPlayer.removeListener(it) }

        // One listener for the whole player; it is the only one this class adds.
        mainEventListener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                Log.d(TAG, "ExoPlayer: Tracks changed, available tracks: ${tracks.groups.size}")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // STATE_ENDED can also come from a broken stream that stops early, so the
                    // position is checked before treating it as the real end.
                    Player.STATE_ENDED -> {
                        Log.d(TAG, "ExoPlayer: End reached")

                        // Check if this is a legitimate end or a false end
                        if (isLegitimateVideoEnd()) {
                            Log.d(TAG, "Legitimate video end confirmed, navigating back")

                            // Safe cleanup
                            releaseWakeLock()
                            // Order matters here. The wake lock is released, then the item is
                            // saved while the view is still attached (markAsWatched returns early
                            // otherwise), then the subclass hook runs, then navigation.
                            markAsWatched()
                            onVideoEnd()

                            // Safe navigation back
                            safeNavigateUp()
                        } else {
                            Log.w(TAG, "False end reached detected, attempting recovery")
                            // Increments the false-end counter and either seeks around the stop
                            // point or shows the final overlay.
                            handleFalseEndReached()
                        }
                    }

                    // Fires on first load and again after each seek or rebuffer.
                    Player.STATE_READY -> {
                        Log.d(TAG, "ExoPlayer: STATE_READY reached")

                        // Call subclass ready handler first
                        onPlayerReady()

                        // Then handle playback state
                        if (exoPlayer.playWhenReady == true) {
                            // Only when the player is set to play; a ready-but-paused player
                            // leaves the overlay and counters as they are.
                            Log.d(TAG, "ExoPlayer: Playing")

                            // Apply aspect ratio when player is ready and playing
                            applyAspectRatio()

                            // Clear any error state
                            hideErrorOverlay()
                            if (isRecoveringFromError) {
                                isRecoveringFromError = false
                                Log.i(TAG, "Recovery successful, playback ready")
                            }

                            // Reset false end recovery attempts once playback is ready past the last false end
                            if (falseEndRecoveryAttempts > 0 && exoPlayer.currentPosition > falseEndPositionMs) {
                                // For example, with a false end at 600,000 ms, ready states at
                                // 599,000 ms or 600,000 ms do not reset the counter; a ready state
                                // at 600,001 ms or later does.
                                falseEndRecoveryAttempts = 0
                                Log.i(TAG, "False end recovery attempts reset to 0")
                            }
                        }
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    // Playback counts as started from here, which enables progress saving in
                    // updateWatchProgress.
                    isPlaybackStarted = true

                    playerView.keepScreenOn = true
                    acquireWakeLock()
                    onPlayerPlaying()

                } else {
                    Log.d(TAG, "ExoPlayer: Paused")
                    // isPlaying also turns false on buffering and at the end, so progress is saved
                    // on every stall as well as on user pauses.
                    playerView.keepScreenOn = false
                    releaseWakeLock()
                    updateWatchProgress()
                    onPlayerPaused()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "ExoPlayer: Error encountered - ${error.message}")
                // Sent to the remote log with the error code before retry handling starts.
                RemoteLogger.playerError(error.message ?: "BasePlayerFragment playback error", error, mapOf("player_component" to TAG, "error_code" to error.errorCode))
                handlePlaybackError()
            }
        }

        mainEventListener?.let { exoPlayer.addListener(it) }
    }

    /**
     * Acquire wake lock during playback
     */
    protected open fun acquireWakeLock() {
        // The flag makes acquire and release idempotent, so repeated playing events take the lock
        // once and repeated pauses release it once.
        if (holdsWakeLock) return
        
        // The same "BasePlayer" tag is passed to release, pairing the two calls.
        WakeLockManager.acquireWakeLock(requireContext(), "BasePlayer")
        holdsWakeLock = true
    }
    
    /**
     * Declared after its first use, which Kotlin allows for properties; it tracks whether this
     * fragment currently holds the lock.
     */
    private var holdsWakeLock = false

    /**
     * Release wake lock when playback stops
     */
    protected open fun releaseWakeLock() {
        // Does nothing unless this fragment acquired the lock, so onDestroyView can call it after
        // a pause without a double release.
        if (!holdsWakeLock) return
        
        WakeLockManager.releaseWakeLock("BasePlayer")
        holdsWakeLock = false
    }

    /**
     * Plays the first server the view model loads and shows its video; a view recreated
     * mid-playback keeps the video the view model already plays. [afterDisplay] runs after a new
     * video is shown, [onFailed] after the error toast.
     */
    protected fun collectPlayerEvents(onFailed: () -> Unit, afterDisplay: () -> Unit = {}) {
        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again with the new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { state ->
                when (state) {
                    is PlayerViewModel.State.SuccessLoadingServers -> {
                        servers = state.servers
                        currentServerIndex = 0
                        // A new server list restarts at index 0 and requests the first server;
                        // first() throws NoSuchElementException if the list is empty.
                        viewModel.getVideo(state.servers.first())
                    }
                    is PlayerViewModel.State.SuccessLoadingVideo -> {
                        // Skips a video that the player already holds and has not left idle, which
                        // is the case when the view is recreated mid-playback. After a stop() the
                        // player is idle, so the same source is shown again.
                        if (state.video.source == currentVideoSource && exoPlayer.playbackState != Player.STATE_IDLE) return@collect
                        displayVideo(state.video)
                        // Runs only when a video was actually shown, not when it was skipped
                        // above.
                        afterDisplay()
                    }
                    PlayerViewModel.State.FailedLoadingServers,
                    PlayerViewModel.State.FailedLoadingVideo -> {
                        Toast.makeText(requireContext(), getString(R.string.toast_error_playing), Toast.LENGTH_LONG).show()
                        // Both failure states share this path: the toast comes first, then the
                        // subclass callback.
                        onFailed()
                    }
                }
            }
        }
    }

    /** Moves to the next resize mode, applies it and names it in a toast. */
    protected fun cycleAspectRatio() {
        val modes = UserPreferences.PlayerResize.entries
        // ordinal + 1 modulo the entry count wraps from the last mode back to the first.
        UserPreferences.playerResize = modes[(UserPreferences.playerResize.ordinal + 1) % modes.size]
        applyAspectRatio()
        // Reads the preference after it was updated, so the toast names the new mode.
        Toast.makeText(requireContext(), getString(UserPreferences.playerResize.stringRes), Toast.LENGTH_SHORT).show()
    }

    /**
     * Apply aspect ratio from user preferences to the player
     */
    protected fun applyAspectRatio() {
        // Skip if player is not initialized
        if (!viewModel.isExoPlayerInitialized) return

        Log.d(TAG, "Applying aspect ratio: ${UserPreferences.playerResize}")

        // The when covers every PlayerResize entry, and each maps to the AspectRatioFrameLayout
        // mode of the same name.
        when (UserPreferences.playerResize) {
            UserPreferences.PlayerResize.Fit -> {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                Log.d(TAG, "Applied FIT mode")
            }

            UserPreferences.PlayerResize.Fill -> {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                Log.d(TAG, "Applied FILL mode")
            }

            UserPreferences.PlayerResize.Zoom -> {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                Log.d(TAG, "Applied ZOOM mode")
            }
        }
    }

    /**
     * Update watch progress for movies and episodes
     */
    protected fun updateWatchProgress() {
        // Nothing is saved before playback has begun, even if the player reports a position.
        if (!isPlaybackStarted) return

        val currentPosition = exoPlayer.currentPosition
        val duration = exoPlayer.duration

        Log.d(
            TAG,
            "updateWatchProgress: currentPosition=${currentPosition}ms, duration=${duration}ms"
        )

        // An unknown duration (C.TIME_UNSET is negative) or a live stream cannot give a
        // percentage, so nothing is saved.
        if (duration <= 0) return

        val watchItem = when (val type = videoType) {
            is Video.Type.Movie -> {
                val movie = database.movieDao().getById(type.id, playbackProviderId)
                // When the movie row is missing, a save is launched in the background while this
                // call continues with null. This call therefore writes no progress, and a later
                // call finds the saved row.
                if (movie == null) {
                    // Try to save the movie first if it doesn't exist
                    Log.w(
                        TAG,
                        "Movie not found in database, trying to save it first"
                    )
                    viewLifecycleOwner.lifecycleScope.launch {
                        val provider = CustomProviderManager.getActiveProvider()
                        database.movieDao().save(
                            Movie(
                                id = type.id,
                                title = type.title,
                                providerId = playbackProviderId,
                                poster = type.poster,
                                isAdult = type.isAdult
                            )
                        )
                    }
                }
                movie
            }

            is Video.Type.Episode -> database.episodeDao().getById(type.id, playbackProviderId)
        }

        // Check if we should mark as watched
        if (currentPosition > duration * 0.9) {
            // Thresholds, taking a 3,600,000 ms duration: past 3,240,000 (90%) marks it watched.
            // Past 108,000 (3%) or 120,000 (two minutes) saves the position, and here 3% is
            // reached first. Anything earlier saves nothing.
            markAsWatched()
        } else if (currentPosition > duration * 0.03 || (currentPosition > 2.minutes.inWholeMilliseconds)) {
            // Update watch position if watched for more than 3% or 2 minutes
            watchItem?.let { item ->
                Log.d(
                    TAG,
                    "Saving watch progress: position=${currentPosition}ms, duration=${duration}ms"
                )
                item.apply {
                    // Saving a position clears any earlier watched flag and date, so a rewatched
                    // item shows as in progress again.
                    isWatched = false
                    watchedDate = null
                    // Stores the time of saving, the position and the duration. displayVideo later
                    // reads the position, minus 10 seconds, to resume.
                    watchHistory = WatchItem.WatchHistory(
                        System.currentTimeMillis(),
                        currentPosition,
                        duration
                    )
                }

                // Update database using coroutine
                if (view == null) {
                    Log.d(TAG, "View destroyed, skipping watch progress save")
                    // viewLifecycleOwner throws when there is no view, so the coroutine is
                    // launched only while the view exists.
                    return
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    val provider = CustomProviderManager.getActiveProvider()
                    when (val type = videoType) {
                        is Video.Type.Movie -> {
                            // The cast matches the DAO used above for the same videoType branch.
                            val m = item as Movie

                            // The provider id is set from the view model before writing, so the
                            // row is stored under the playing provider.
                            m.providerId = playbackProviderId
                            database.movieDao().update(m)
                        }

                        is Video.Type.Episode -> {
                            val e = item as Episode

                            e.providerId = playbackProviderId
                            database.episodeDao().update(e)
                            // After an episode is saved, its show, if present in the database, is
                            // stored again with isWatching set and the current provider.
                            e.tvShow?.let {
                                val tvShow = database.tvShowDao().getById(
                                    it.id, playbackProviderId
                                )

                                if (tvShow != null) {
                                    database.tvShowDao().save(tvShow.copy().apply {
                                        merge(tvShow)
                                        this.isWatching = true
                                        this.providerId = playbackProviderId
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mark current item as watched
     */
    protected fun markAsWatched() {
        // Returns before any work when detached, since launching on viewLifecycleOwner needs a
        // view.
        if (!isAdded || view == null) return

        val watchItem = when (val type = videoType) {
            is Video.Type.Movie -> database.movieDao().getById(type.id, playbackProviderId)
            is Video.Type.Episode -> database.episodeDao().getById(type.id, playbackProviderId)
        }

        watchItem?.let { item ->
            item.apply {
                isWatched = true
                watchedDate = Calendar.getInstance()
                // Clearing the history makes the next displayVideo for this item start at 0.
                watchHistory = null
            }

            // Update database using coroutine
            viewLifecycleOwner.lifecycleScope.launch {
                val provider = CustomProviderManager.getActiveProvider()
                when (val type = videoType) {
                    is Video.Type.Movie -> {
                        val m = item as Movie

                        m.providerId = playbackProviderId
                        database.movieDao().update(m)
                    }

                    is Video.Type.Episode -> {
                        val e = item as Episode

                        e.providerId = playbackProviderId
                        // This runs before the update, so this episode's watched state is written
                        // after whatever the reset changes.
                        database.episodeDao().resetProgressionFromEpisode(
                            type.id, playbackProviderId
                        )

                        database.episodeDao().update(e)
                        e.tvShow?.let {
                            val tvShow = database.tvShowDao().getById(it.id, playbackProviderId)

                            if (tvShow != null) {
                                // Same show update as in updateWatchProgress: the stored show is
                                // written back with isWatching set.
                                database.tvShowDao().save(tvShow.copy().apply {
                                    merge(tvShow)
                                    this.isWatching = true
                                    this.providerId = playbackProviderId
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle playback errors with retry mechanism and server switching
     */
    private fun handlePlaybackError() {
        // Incremented before the check. With two servers: error 1 moves to server 2, errors 2 and
        // 3 restart the current source, and error 4 shows the final overlay.
        errorRetryAttempts++

        Log.d(TAG, "Playback error - retry attempt $errorRetryAttempts/$maxErrorRetryAttempts")

        if (errorRetryAttempts > maxErrorRetryAttempts) {
            // Max attempts reached, show error and exit
            showErrorOverlay(false)
            // No more retries are scheduled; the overlay tells the user to press back.
            return
        }

        // Show error overlay for retry
        showErrorOverlay(true)

        // Try switching server
        if (servers.isNotEmpty() && currentServerIndex < servers.size - 1) {
            // The next server is requested one second later. A SuccessLoadingVideo event then
            // reaches displayVideo with the new source.
            currentServerIndex++
            handler.postDelayed({
                viewModel.getVideo(servers[currentServerIndex])
            }, 1000)
            return
        }

        // If no more servers, try restarting from current source
        handler.postDelayed({
            // Used when the server list is empty or its last server is already in use.
            restartStreamFromCurrentSource()
        }, 1000)
    }

    /**
     * Restart stream from current source
     */
    protected fun restartStreamFromCurrentSource() {
        try {
            // With no stored source this does nothing.
            if (currentVideoSource.isNotEmpty()) {
                // Store current position for seamless restart
                val currentPosition = exoPlayer.currentPosition

                // Stop and re-prepare the current source
                exoPlayer.stop()
                // The position is read before stop() so it can be restored after prepare()
                // rebuilds the same source.
                exoPlayer.prepare()

                // Resume from current position for seamless experience
                if (currentPosition > 0) {
                    exoPlayer.seekTo(currentPosition)
                }

                exoPlayer.play()
            }
        } catch (e: Exception) {
            // Any exception while restarting shows the final error overlay instead of a retry.
            Log.e(TAG, "Failed to restart stream", e)
            // Show the error overlay
            showErrorOverlay(false)
        }
    }

    /**
     * Show error overlay with retry or exit message
     */
    protected fun showErrorOverlay(isRetrying: Boolean) {
        // Does nothing once the view is gone.
        val overlay = view?.findViewById<View>(R.id.error_overlay) ?: return
        val progressBar = overlay.findViewById<ProgressBar>(R.id.error_progress)
        val iconView = overlay.findViewById<ImageView>(R.id.error_icon)
        val statusText = overlay.findViewById<TextView>(R.id.error_status_text)
        val messageText = overlay.findViewById<TextView>(R.id.error_message_text)

        overlay.visibility = View.VISIBLE

        if (isRetrying) {
            progressBar.visibility = View.VISIBLE
            iconView.visibility = View.GONE
            // Shows the current and maximum attempt numbers, for example 2 of 3.
            statusText.text = getString(R.string.player_retrying_format, errorRetryAttempts, maxErrorRetryAttempts)
            messageText.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            iconView.visibility = View.VISIBLE
            statusText.text = getString(R.string.player_playback_error)
            messageText.text = getString(R.string.player_press_back_to_exit)
            // The final state replaces the spinner with an icon and adds the exit hint.
            messageText.visibility = View.VISIBLE
        }
    }

    /**
     * Hide error overlay
     */
    protected fun hideErrorOverlay() {
        val overlay = view?.findViewById<View>(R.id.error_overlay)
        overlay?.visibility = View.GONE
        // Clearing the overlay also resets the error counter, which happens on each
        // ready-and-playing state.
        errorRetryAttempts = 0
    }

    /**
     * Check if video end is legitimate or false
     */
    private fun isLegitimateVideoEnd(): Boolean {
        return try {
            // Check if ExoPlayer is valid
            if (!viewModel.isExoPlayerInitialized) {
                Log.w(TAG, "ExoPlayer not initialized, treating as false end")
                // Without a player the end cannot be checked, so recovery is attempted instead.
                return false
            }

            // Get current position and duration
            val currentPosition = exoPlayer.currentPosition
            val duration = exoPlayer.duration
            val isPlaying = exoPlayer.isPlaying

            Log.d(
                TAG,
                "End reached check - Position: ${currentPosition}ms, Duration: ${duration}ms, Playing: $isPlaying"
            )

            // If duration is invalid (unknown/live stream), treat as false end
            if (duration <= 0) {
                Log.w(TAG, "Invalid duration (${duration}ms), treating as false end")
                // Unknown or live durations never count as a real end.
                return false
            }

            // Check if we're close to the actual end (within 5 seconds)
            val timeRemaining = duration - currentPosition
            // For example, with a 5,400,000 ms duration, a stop at 5,397,000 leaves 3,000 ms,
            // which is within 5,000, so it is a real end; a stop at 1,200,000 leaves 4,200,000 ms,
            // a false end.
            val closeToEnd = timeRemaining <= 5000

            if (closeToEnd) {
                Log.d(TAG, "Close to actual end (${timeRemaining}ms remaining), legitimate end")
                true
            } else {
                Log.w(
                    TAG,
                    "Far from end (${timeRemaining}ms remaining), false end detected"
                )
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking video end legitimacy", e)
            // Any exception is treated as a false end, which sends the player into recovery rather
            // than navigating away.
            false
        }
    }

    /**
     * Handle false end reached
     */
    private fun handleFalseEndReached() {
        try {
            // The counter is reset only in the STATE_READY handler, once the position passes
            // falseEndPositionMs.
            falseEndRecoveryAttempts++
            Log.d(
                TAG,
                "Attempting to recover from false end (attempt $falseEndRecoveryAttempts/$maxFalseEndRecoveryAttempts)"
            )

            // If we've exhausted recovery attempts, show error and stay on current screen
            if (falseEndRecoveryAttempts >= maxFalseEndRecoveryAttempts) {
                // Reached on the third false end without a reset in between; the user stays on the
                // screen with the final overlay.
                Log.w(TAG, "Max false end recovery attempts reached")
                showErrorOverlay(isRetrying = false)
                return
            }

            val currentPosition = exoPlayer.currentPosition
            val duration = exoPlayer.duration
            // Recorded for the reset check in STATE_READY. Without a valid position and duration,
            // the else branch restarts the current source instead of seeking.
            falseEndPositionMs = currentPosition

            // If we have a valid position, try to seek to it again (simple recovery)
            if (currentPosition > 0 && duration > 0) {
                Log.d(
                    TAG,
                    "Attempting seek-based recovery from position ${currentPosition}ms"
                )

                // Force ExoPlayer to reload by seeking slightly before current position
                val recoveryPosition = maxOf(0L, currentPosition - 1000)
                // Seeks one second back to make the player reload, for example 1,200,000 to
                // 1,199,000 ms, then 500 ms later seeks to the captured 1,200,000 and resumes. The
                // delayed block uses the position captured here, not the position at that later
                // moment.
                exoPlayer.seekTo(recoveryPosition)

                // After a short delay, seek back to original position with validation
                handler.postDelayed({
                    try {
                        // The check is repeated because the post runs 500 ms later, when the state
                        // may have changed.
                        if (viewModel.isExoPlayerInitialized) {
                            exoPlayer.seekTo(currentPosition)
                            if (!exoPlayer.isPlaying) {
                                exoPlayer.play()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Seek recovery failed", e)
                    }
                }, 500)
            } else {
                // Fallback: restart stream from current source
                restartStreamFromCurrentSource()
            }

        } catch (e: Exception) {
            // Any exception during recovery shows the final overlay.
            Log.e(TAG, "False end recovery failed", e)
            showErrorOverlay(isRetrying = false)
        }
    }

    /**
     * Format time in milliseconds to readable string
     */
    protected fun formatTime(timeMs: Long): String {
        // Whole seconds, split into hours, minutes and seconds. 3,725,000 ms gives 3,725 s and
        // "01:02:05", while 125,000 ms gives "02:05" because the hour field is dropped when zero.
        val totalSeconds = timeMs / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        // Clean up ExoPlayer listener before destroying view hierarchy
        if (viewModel.isExoPlayerInitialized) {
            // The player is touched only if the view model created it, and the listener is removed
            // so it cannot reach the destroyed playerView.
            mainEventListener?.let { exoPlayer.removeListener(it) }
        }
        // All pending handler posts, such as server switches, restarts and seek-back recovery, are
        // dropped next, so none of them runs without a view.
        mainEventListener = null

        // Clean up handler callbacks
        handler.removeCallbacksAndMessages(null)

        super.onDestroyView()

        // Releases the lock if playback was still running when the view went away, since no pause
        // event arrived first.
        releaseWakeLock()
        
        // Clean up handler callbacks to prevent memory leaks
        trackLoadingRunnable?.let { handler.removeCallbacks(it) }
        // This runnable was already removed by the clear-all above; the field is cleared so a
        // later view starts without it.
        trackLoadingRunnable = null

        // ExoPlayer is intentionally not released here; the ViewModel keeps it alive
        Log.d(TAG, "onDestroyView - keeping ExoPlayer alive in ViewModel")
    }

    /**
     * Safe navigation helper that checks if fragment is attached before calling navigateUp()
     */
    protected fun safeNavigateUp() {
        try {
            if (isAdded && view != null) {
                // Runs only while attached with a view. Any exception from the navigation
                // controller is caught and logged, so an end of playback never crashes the screen.
                findNavController().navigateUp()
            } else {
                Log.w(TAG, "Fragment not attached, skipping navigation")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Safe navigation failed", e)
        }
    }
}
