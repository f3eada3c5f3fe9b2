package com.pridavo.oneplay.activities

import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the fullscreen player. setupPlayer either takes over the player held by
 * ActivePlayerManager when the intent names the same channel, together with its catchup state and
 * P2P loader, or plays through the view model's player, then wires that player into playerView.
 * Overlay program lists are loaded lazily per channel through an offline-created EpgRepository.
 */
class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
        /**
         * Intent extra key whose value setupPlayer compares with the channel id stored in
         * ActivePlayerManager to decide whether the shared player can be reused.
         */
        const val EXTRA_CHANNEL_ID = "channel_id"
        /**
         * Intent extra key; when it is false or absent, setupPlayer never touches
         * ActivePlayerManager and plays through the view model's player.
         */
        const val EXTRA_USE_SHARED_PLAYER = "use_shared_player"
    }

    // Views
    private lateinit var playerView: PlayerView

    // State
    private lateinit var viewModel: FullscreenPlayerViewModel
    // Pagination repository for overlay lazy loading
    private var channelsPaginationRepository: com.pridavo.oneplay.epg.repository.EpgRepository? = null
    /**
     * Holds the latest overlay load so that each new request cancels the one before it.
     */
    private var overlayProgramsJob: kotlinx.coroutines.Job? = null

    // Whether a preview is playing behind that we can return to
    private var hasPreviewToReturnTo: Boolean = false

    // Program time bounds
    private var programStartTime: Long = 0
    /**
     * Epoch milliseconds; together with programStartTime it bounds the catchup program, and both
     * stay 0 unless restored from ActivePlayerManager.
     */
    private var programEndTime: Long = 0

    // Current channel
    private var currentChannel: com.pridavo.oneplay.models.Channel? = null

    // Whether this activity uses the shared player
    private var isUsingSharedPlayer: Boolean = false

    // Listener for player state changes
    private var playerListener: Player.Listener? = null

    // Shared player from ActivePlayerManager
    private var sharedPlayer: com.google.android.exoplayer2.SimpleExoPlayer? = null

    // Catchup state
    private var isCatchupFromLive: Boolean = false
    /**
     * These defaults (60 minutes, index -1, offset 0) are also what the different-channel branch
     * of setupPlayer resets to.
     */
    private var catchupDurationMinutes: Int = 60
    private var currentCatchupProgramIndex: Int = -1
    private var catchupOffsetSeconds: Long = 0

    // Whether the catchup replay is for the currently airing live program.
    private var isCurrentLiveProgramCatchup: Boolean = false

    // Content type of the current stream
    internal var contentType: String? = null

    // Whether we're watching live content
    private var isLiveContent: Boolean = false

    // Current aspect ratio mode state
    private var currentAspectRatio: Int = 0

    /**
     * Attach current programs to channels based on the current time.
     */
    private fun attachCurrentProgramsToChannels(
        channels: List<com.pridavo.oneplay.models.Channel>,
        programsMap: Map<String, List<com.pridavo.oneplay.models.Program>>
    ): List<com.pridavo.oneplay.models.Channel> {
        // One timestamp is taken for all channels so every channel is judged against the same
        // instant.
        val now = java.util.Date()

        channels.forEach { channel ->
            val programs = programsMap[channel.id]
            // A channel with no entry in the map, or with nothing airing now, gets currentProgram
            // set to null, which clears any earlier value.
            channel.currentProgram = programs?.find { it.isCurrentlyAiring(now) }
        }

        // The channel objects are changed in place and the same list is returned.
        return channels
    }

    /**
     * Load programs for the overlay using lazy loading.
     */
    private fun loadProgramsForOverlay(channel: com.pridavo.oneplay.models.Channel, callback: (List<com.pridavo.oneplay.models.Program>) -> Unit) {
        // Cancel any ongoing program loading
        overlayProgramsJob?.cancel()

        // lifecycleScope ties the load to the activity's lifecycle, and the coroutine runs on the
        // main thread except inside withContext.
        overlayProgramsJob = lifecycleScope.launch {
            try {
                // Initialize repository if needed
                if (channelsPaginationRepository == null) {
                    // The repository is created on the first overlay load and kept for later ones.
                    val database = com.pridavo.oneplay.database.AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    channelsPaginationRepository = com.pridavo.oneplay.epg.repository.EpgRepository
                        .offline(database)
                }

                // This is non-null here because the block above assigns it whenever it was null.
                val repository = channelsPaginationRepository!!
                val provider = com.pridavo.oneplay.utils.CustomProviderManager.getActiveProvider()
                // Without an active provider there is nothing to look up, so the callback gets an
                // empty list and the repository is never queried.
                if (provider == null) {
                    callback(emptyList())
                    return@launch
                }

                // Fetch programs in background
                val programs = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    // The mode picks the source. Online mode first makes sure a time window is
                    // loaded, offline mode reads stored programs directly, and any other mode
                    // yields nothing.
                    when (repository.getMode()) {
                        com.pridavo.oneplay.epg.repository.EpgRepositoryMode.ONLINE -> {
                            // The window runs from 7 days before now (604,800,000 ms) to 2 days
                            // after now (172,800,000 ms), for this one channel only.
                            repository.ensureEpgWindowLoaded(
                                providerId = provider.id,
                                channelIds = listOf(channel.id),
                                windowStartMs = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L),
                                windowEndMs = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000L),
                                chunkSize = 1
                            )
                            // If the map has no entry for the channel, the result is an empty
                            // list.
                            repository.getProgramsForChannels(listOf(channel.id))[channel.id].orEmpty()
                        }
                        com.pridavo.oneplay.epg.repository.EpgRepositoryMode.OFFLINE -> {
                            repository.getPrograms(channel.id)
                        }
                        else -> emptyList()
                    }
                }

                // Call callback on main thread
                callback(programs)

                // This is logged after the callback, so the count matches the list the callback
                // received.
                android.util.Log.d(TAG, "Loaded ${programs.size} programs for ${channel.name}")
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrow CancellationException to properly cancel
                throw e
            } catch (e: Exception) {
                // Other failures are logged and the overlay still receives an empty list.
                android.util.Log.e(TAG, "Error loading programs for overlay", e)
                callback(emptyList())
            }
        }
    }

    /**
     * Reads intent extras, chooses the player, attaches it to playerView and starts progress
     * updates. viewModel and playerView are lateinit and are used here, so both must be set before
     * this runs.
     */
    private fun setupPlayer() {
        // Check if a preview is playing behind us
        hasPreviewToReturnTo = intent.getBooleanExtra("has_preview", false)

        // Check if we should use the shared player from ActivePlayerManager
        val useSharedPlayer = intent.getBooleanExtra(EXTRA_USE_SHARED_PLAYER, false)
        // Null when the extra is absent, which fails the same-channel check and sends a
        // shared-player request down the different-channel branch.
        val intentChannelId = intent.getStringExtra(EXTRA_CHANNEL_ID)

        // DEBUG: Log player state at start of setupPlayer
        val hasSharedPlayerBefore = ActivePlayerManager.hasSharedPlayer()
        // Captured only for the debug log below.
        val sharedPlayerHashBefore = ActivePlayerManager.getSharedPlayer()?.hashCode()
        android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: useSharedPlayer=$useSharedPlayer, " +
                "intentChannelId=$intentChannelId, hasSharedPlayer=$hasSharedPlayerBefore, " +
                "sharedPlayerHash=$sharedPlayerHashBefore")

        if (useSharedPlayer) {
            // Null when ActivePlayerManager has no current channel, which is also treated as a
            // different channel.
            val storedChannelId = ActivePlayerManager.getCurrentChannel()?.id
            
            // Only use shared player if we're returning to the SAME channel
            // If entering a DIFFERENT channel, we should create a new player
            if (intentChannelId != null && storedChannelId != null && 
                intentChannelId == storedChannelId) {
                // Same channel - use the shared player for seamless transition
                sharedPlayer = ActivePlayerManager.consumeSharedPlayer()
                // If the consumed player is null, sharedPlayer stays null and getActivePlayer
                // falls back to the view model's player.
                if (sharedPlayer != null) {
                    android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: SAME channel - using sharedPlayer=${sharedPlayer.hashCode()}, isPlaying=${sharedPlayer?.isPlaying}")
                    // Marks that playback runs on the player taken from ActivePlayerManager rather
                    // than on the view model's own player.
                    isUsingSharedPlayer = true
                    // Pass shared player to ViewModel so it knows which player to use
                    viewModel.setExternalPlayer(sharedPlayer)

                    // Consume P2P loader if available — only accept if it's for the
                    // same channel we're playing.
                    val (p2pLoader, p2pUrl, p2pChannelId) = ActivePlayerManager.consumeP2PLoader()
                    // The loader is accepted only when its url is present and its channel matches
                    // the intent. For example, a loader for channel "a" with intent "a" is
                    // accepted, while a loader for "b" is stopped.
                    if (p2pLoader != null && p2pUrl != null && p2pChannelId == intentChannelId) {
                        android.util.Log.d(TAG, "setupPlayer: accepting P2P loader from transition for channel=$p2pChannelId")
                        viewModel.acceptP2PLoader(p2pLoader, p2pUrl, p2pChannelId)
                    } else if (p2pLoader != null) {
                        // P2P loader for a different channel - stop it
                        android.util.Log.d(TAG, "setupPlayer: P2P loader is for different channel ($p2pChannelId vs $intentChannelId), stopping")
                        // The stop call runs on the IO dispatcher in a scope not tied to this
                        // activity, so setup does not wait for it.
                        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                            p2pLoader.stop()
                        }
                    }

                    // Check if we're in catchup mode (must be same channel)
                    if (ActivePlayerManager.isCatchupMode()) {
                        android.util.Log.d(TAG, "Restoring catchup state from shared player")
                        isCatchupFromLive = true
                        catchupDurationMinutes = ActivePlayerManager.getCatchupDurationMinutes()
                        currentCatchupProgramIndex = ActivePlayerManager.getCatchupProgramIndex()
                        catchupOffsetSeconds = ActivePlayerManager.getCatchupOffsetSeconds()
                        programStartTime = ActivePlayerManager.getProgramStartTime()
                        programEndTime = ActivePlayerManager.getProgramEndTime()
                        // Determine if this catchup is for the current live program
                        val now = System.currentTimeMillis()
                        // True only when now lies in [start, end). With start 10:00 and end 11:00,
                        // now 10:30 gives true and now 11:00 gives false. A start of 0 always
                        // gives false.
                        isCurrentLiveProgramCatchup = programStartTime > 0 &&
                            programStartTime <= now &&
                            programEndTime > now
                        // Restored catchup counts as non-live content with contentType "catchup".
                        isLiveContent = false
                        contentType = "catchup"

                        android.util.Log.d(TAG, "Restored: duration=${catchupDurationMinutes}m, index=$currentCatchupProgramIndex, start=$programStartTime, end=$programEndTime, isCurrentLiveProgramCatchup=$isCurrentLiveProgramCatchup")
                    }
                } else {
                    // Shouldn't happen, but fallback to ViewModel player
                    android.util.Log.w(TAG, "Shared player flag set but no player available, falling back to ViewModel")
                }
            } else {
                // Different channel - release old player and create new one
                android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: DIFFERENT channel ($intentChannelId vs $storedChannelId) - NOT using shared player")
                // Even on a channel change, any leftover shared player is taken out of
                // ActivePlayerManager, then stopped and released because this activity will not
                // use it.
                val oldPlayer = ActivePlayerManager.consumeSharedPlayer()
                if (oldPlayer != null) {
                    android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: releasing old sharedPlayer=${oldPlayer.hashCode()}, wasPlaying=${oldPlayer.isPlaying}")
                    oldPlayer.stop()
                    oldPlayer.release()
                }
                ActivePlayerManager.clear()
                
                // Reset catchup state so the new channel starts fresh
                isCatchupFromLive = false
                catchupDurationMinutes = 60
                currentCatchupProgramIndex = -1
                catchupOffsetSeconds = 0
                clearPendingCatchupSeek()
                isCurrentLiveProgramCatchup = false
                
                // Ensure we are NOT using the shared player
                isUsingSharedPlayer = false
                // With sharedPlayer null, getActivePlayer returns the view model's player.
                sharedPlayer = null
            }
        }

        // Get the active player (shared player if available, otherwise ViewModel's player)
        val player = getActivePlayer()

        // Add listener to track player state changes
        playerListener = object : Player.Listener {}
        // The listener overrides nothing, so it reacts to no events. The reference is kept in
        // playerListener.
        player.addListener(playerListener!!)

        playerView.player = player
        // The built-in controls and the buffering indicator are both turned off, leaving all
        // on-screen UI to this activity.
        playerView.useController = false // Hide default controls
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)

        // Keep last frame visible when switching channels
        playerView.setKeepContentOnPlayerReset(true)

        // Load saved aspect ratio mode from user preferences
        currentAspectRatio = UserPreferences.getFullscreenPlayerAspectRatioMode()
        // The saved mode is an Int that getResizeModeForAspectRatio turns into a PlayerView resize
        // mode. It is also kept in currentAspectRatio.
        playerView.resizeMode = getResizeModeForAspectRatio(currentAspectRatio)

        // Always keep screen on while fullscreen player is visible,
        // even when UI overlay is hidden.
        playerView.keepScreenOn = true

        // Ensure surface is ready for video rendering
        playerView.post {
            // Posted so the layout request runs on the UI thread after the current work, once the
            // player has been attached to the view.
            playerView.requestLayout()
        }

        // Start progress update 
        startProgressUpdates()
    }

    /**
     * Get the active player - shared player from ActivePlayerManager if available,
     * otherwise ViewModel's player.
     */
    private fun getActivePlayer(): Player {
        // A non-null sharedPlayer, which only the same-channel branch of setupPlayer sets, always
        // takes precedence over the view model's player.
        return sharedPlayer ?: viewModel.getPlayer()
    }

}
