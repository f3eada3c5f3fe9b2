package com.pridavo.oneplay.player

import android.util.Log
import com.google.android.exoplayer2.SimpleExoPlayer
import com.norrovo.p2pml.native_.NativeP2PMediaLoader
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Singleton for passing the ExoPlayer instance between screens during an Activity transition.
 *
 * This singleton:
 * - Holds the single shared player instance.
 * - Keeps channel, program, catchup and P2P state across an Activity transition.
 * - Centralizes channel change notification.
 */
object ActivePlayerManager {

    private const val TAG = "ActivePlayerManager"

    // ===== Listener Management =====

    /**
     * Interface for listening to channel change events
     */
    interface OnChannelChangeListener {
        fun onChannelChanged(channel: Channel, program: Program?)
    }

    // List of current listeners
    private val channelChangeListeners = mutableListOf<OnChannelChangeListener>()

    /**
     * Register a channel change listener
     */
    fun addChannelChangeListener(listener: OnChannelChangeListener) {
        // Equality uses equals(), so registering the same listener twice has no effect. Each
        // listener gets one callback per change.
        if (!channelChangeListeners.contains(listener)) {
            channelChangeListeners.add(listener)
            Log.d(TAG, "Added channel change listener, count: ${channelChangeListeners.size}")
        }
    }

    /**
     * Unregister a channel change listener
     */
    fun removeChannelChangeListener(listener: OnChannelChangeListener) {
        // Removing a listener that was never added is a no-op.
        channelChangeListeners.remove(listener)
        Log.d(TAG, "Removed channel change listener, count: ${channelChangeListeners.size}")
    }

    /**
     * Notify all listeners of a channel change
     */
    private fun notifyChannelChanged(channel: Channel, program: Program?) {
        Log.d(TAG, ">>> notifyChannelChanged: Notifying ${channelChangeListeners.size} listeners of channel change: ${channel.name}")
        if (channelChangeListeners.isEmpty()) {
            Log.w(TAG, ">>> notifyChannelChanged: NO LISTENERS REGISTERED!")
        }
        // Listeners are called synchronously on the caller's thread, in registration order. Each
        // call is wrapped so one throwing listener does not stop the rest. The list is iterated
        // directly, so a listener must not add or remove listeners during its callback.
        channelChangeListeners.forEach { listener ->
            try {
                Log.d(TAG, ">>> notifyChannelChanged: Calling listener $listener")
                listener.onChannelChanged(channel, program)
                Log.d(TAG, ">>> notifyChannelChanged: Listener $listener completed")
            } catch (e: Exception) {
                Log.e(TAG, "Error notifying channel change listener", e)
            }
        }
    }

    // Store the shared player instance
    private var sharedPlayer: SimpleExoPlayer? = null

    // Track the currently playing channel and program
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null

    // Track transition state to prevent premature cleanup
    // True while the player is being handed off between Activities
    private var isTransitioning: Boolean = false

    // Track catchup/EPG state across View Mode <-> Full Screen transitions
    // This preserves the position within the EPG timeline (program and offset).
    private var isCatchupMode: Boolean = false
    private var catchupDurationMinutes: Int = 60

    /**
     * -1 means no catchup program index is selected. It is also the value restored on every reset.
     */
    private var catchupProgramIndex: Int = -1
    /**
     * Playback position within the catchup program, in seconds. It is kept across a same-channel
     * prepareForTransition() so Full Screen resumes where View Mode was.
     */
    private var catchupOffsetSeconds: Long = 0
    private var programStartTime: Long = 0L
    private var programEndTime: Long = 0L

    // Native P2P loader handed off between View Mode and Full Screen.
    private var nativeP2PLoader: NativeP2PMediaLoader? = null

    // Resolved manifest URL used with the native P2P loader.
    private var p2pResolvedManifestUrl: String? = null

    // Channel ID of the P2P loader
    private var p2pChannelId: String? = null

    /**
     * Get the current shared player instance
     */
    fun getSharedPlayer(): SimpleExoPlayer? {
        return sharedPlayer
    }

    /**
     * Get the current channel being played
     */
    fun getCurrentChannel(): Channel? {
        return currentChannel
    }

    /**
     * Get the current program being played
     */
    fun getCurrentProgram(): Program? {
        return currentProgram
    }

    /**
     * Check if a player transition is currently in progress
     * Use this to avoid cleaning up the player during Activity switches
     */
    fun isTransitioning(): Boolean {
        return isTransitioning
    }

    /**
     * Get whether catchup mode is active
     */
    fun isCatchupMode(): Boolean {
        return isCatchupMode
    }

    /**
     * Get the catchup duration (in minutes)
     */
    fun getCatchupDurationMinutes(): Int {
        return catchupDurationMinutes
    }

    /**
     * Get the catchup program index
     */
    fun getCatchupProgramIndex(): Int {
        return catchupProgramIndex
    }

    /**
     * Get the catchup offset (playback position in seconds)
     */
    fun getCatchupOffsetSeconds(): Long {
        return catchupOffsetSeconds
    }

    /**
     * Get the program start time
     */
    fun getProgramStartTime(): Long {
        return programStartTime
    }

    fun getProgramEndTime(): Long {
        return programEndTime
    }

    /**
     * Get the stored native P2P loader.
     * Returns null if none is stored.
     */
    fun getNativeP2PLoader(): NativeP2PMediaLoader? {
        return nativeP2PLoader
    }

    /**
     * Get the resolved manifest URL associated with the P2P loader.
     * Returns null if none is stored.
     */
    fun getP2pResolvedManifestUrl(): String? {
        return p2pResolvedManifestUrl
    }

    /**
     * Get the channel ID associated with the P2P loader.
     * Returns null if none is stored.
     */
    fun getP2pChannelId(): String? {
        return p2pChannelId
    }

    /**
     * Prepare for transition - call this BEFORE starting the new Activity
     * This marks that we're in the middle of a transition to prevent
     * the old Activity from cleaning up the player
     *
     * @param player The ExoPlayer instance to transfer
     * @param channel The channel being played
     * @param program The current program
     * @param p2pLoader Active native P2P loader (if any) for handoff
     * @param p2pManifestUrl Resolved manifest URL for the P2P loader
     * @param p2pChannel Channel ID for the P2P loader
     */
    fun prepareForTransition(
        player: SimpleExoPlayer,
        channel: Channel,
        program: Program?,
        p2pLoader: NativeP2PMediaLoader? = null,
        p2pManifestUrl: String? = null,
        p2pChannel: String? = null
    ) {
        Log.d(TAG, "[PLAYER-DEBUG] prepareForTransition: player=${player.hashCode()}, isPlaying=${player.isPlaying}, channel=${channel.name}, p2pLoader=${p2pLoader != null}, wasTransitioning=$isTransitioning, prevSharedPlayer=${sharedPlayer?.hashCode()}")

        // Check if this is a different channel than before
        // If same channel: preserve catchup state (offset, EPG settings, etc.)
        // If different channel: clear catchup state (fresh start for new channel)
        val isDifferentChannel = currentChannel?.id != channel.id

        if (isDifferentChannel) {
            Log.d(TAG, "Different channel (${currentChannel?.id} -> ${channel.id}) - clearing catchup state")
            isCatchupMode = false
            // These reset values must match the field initializers, updateChannelInfo() and
            // clear(). Otherwise a "fresh" channel would start with stale catchup settings.
            catchupDurationMinutes = 60
            catchupProgramIndex = -1
            catchupOffsetSeconds = 0
            programStartTime = 0L
            programEndTime = 0L
        } else {
            Log.d(TAG, "Same channel (${channel.id}) - preserving catchup state (isCatchupMode=$isCatchupMode)")
        }

        // Replaces any previously stored player and P2P values without checking whether they were
        // consumed.
        sharedPlayer = player
        currentChannel = channel
        currentProgram = program
        nativeP2PLoader = p2pLoader

        // Store p2p metadata for the new Activity.
        p2pResolvedManifestUrl = p2pManifestUrl
        p2pChannelId = p2pChannel

        // Set last, after all handoff state is stored. The old Activity checks isTransitioning()
        // to skip tearing down the player.
        isTransitioning = true
    }

    /**
     * Take the player from the singleton (used by destination Activity)
     */
    fun consumeSharedPlayer(): SimpleExoPlayer? {
        val player = sharedPlayer
        if (player != null) {
            Log.d(TAG, "[PLAYER-DEBUG] consumeSharedPlayer: player=${player.hashCode()}, isPlaying=${player.isPlaying}, isTransitioning=$isTransitioning")
        }
        // Hands ownership to the caller, and a second call returns null. isTransitioning stays
        // true until endTransition(), so the old Activity's cleanup is still held off.
        sharedPlayer = null
        return player
    }

    /**
     * End the transition - call this AFTER destination activity is fully set up
     */
    fun endTransition() {
        Log.d(TAG, "[PLAYER-DEBUG] endTransition: sharedPlayer=${sharedPlayer?.hashCode()}, sharedPlayerIsPlaying=${sharedPlayer?.isPlaying}, wasTransitioning=$isTransitioning")
        // Only lowers the flag. A player that was never consumed stays in sharedPlayer.
        isTransitioning = false
    }

    /**
     * Get the currently playing channel in the shared player
     */
    fun getChannel(): Channel? {
        return currentChannel
    }

    /**
     * Get the currently playing program in the shared player
     */
    fun getProgram(): Program? {
        return currentProgram
    }

    /**
     * Update the current channel and program info
     *
     * Resets all catchup state because this is a live channel change, not a catchup navigation.
     * Notifies all registered listeners so they can update their UI
     */
    fun updateChannelInfo(channel: Channel, program: Program?) {
        Log.d(TAG, "[PLAYER-DEBUG] updateChannelInfo: channel=${channel.name}, program=${program?.title}, sharedPlayer=${sharedPlayer?.hashCode()}, sharedPlayerIsPlaying=${sharedPlayer?.isPlaying}, isTransitioning=$isTransitioning")
        // A live channel change resets catchup even when the channel id is unchanged. The player,
        // the P2P fields and isTransitioning are left as they are.
        currentChannel = channel
        currentProgram = program

        // Reset all catchup state when entering live channel mode
        isCatchupMode = false
        catchupDurationMinutes = 60
        catchupProgramIndex = -1
        catchupOffsetSeconds = 0
        programStartTime = 0L
        programEndTime = 0L

        // Notify all listeners of the channel change
        notifyChannelChanged(channel, program)
    }

    /**
     * Check if a shared player is available and should be used
     */
    fun hasSharedPlayer(): Boolean {
        return sharedPlayer != null
    }

    /**
     * Consume the P2P loader and its metadata for handoff to the new Activity.
     * Clears the values from the singleton.
     * Returns a Triple of (loader, manifestUrl, channelId); its values are null if nothing was stored.
     */
    fun consumeP2PLoader(): Triple<NativeP2PMediaLoader?, String?, String?> {
        // All three values are read before any is cleared, so they are returned as one consistent
        // set. A second call returns (null, null, null). After this, clear() no longer stops the
        // loader, because the caller owns it.
        val loader = nativeP2PLoader
        val url = p2pResolvedManifestUrl
        val channel = p2pChannelId
        nativeP2PLoader = null
        p2pResolvedManifestUrl = null
        p2pChannelId = null
        if (loader != null) {
            Log.d(TAG, "consumeP2PLoader: returning P2P loader for channel=$channel")
        }
        return Triple(loader, url, channel)
    }

    /**
     * Prepare for a return to View Mode from Full Screen.
     * This overwrites the current state, including the catchup state,
     * with the state from Full Screen.
     *
     * @param player The ExoPlayer instance to transfer
     * @param channel The channel being played in full screen
     * @param program The current program in full screen
     * @param isCatchup Whether catchup mode was active
     * @param catchupDuration Catchup duration setting
     * @param catchupIndex Catchup program index
     * @param catchupOffset Catchup offset in seconds
     * @param progStartTime Program start time
     * @param progEndTime Program end time
     * @param p2pLoader Active native P2P loader for handoff (if any)
     * @param p2pManifestUrl Resolved manifest URL for P2P
     * @param p2pChannel Channel ID for P2P
     */
    fun prepareForReturnTransition(
        player: SimpleExoPlayer,
        channel: Channel?,
        program: Program?,
        isCatchup: Boolean = false,
        catchupDuration: Int = 60,
        catchupIndex: Int = -1,
        catchupOffset: Long = 0,
        progStartTime: Long = 0L,
        progEndTime: Long = 0L,
        p2pLoader: NativeP2PMediaLoader? = null,
        p2pManifestUrl: String? = null,
        p2pChannel: String? = null
    ) {
        Log.d(TAG, "[PLAYER-DEBUG] prepareForReturnTransition: player=${player.hashCode()}, isPlaying=${player.isPlaying}, channel=${channel?.name}, isCatchup=$isCatchup, p2pLoader=${p2pLoader != null}, wasTransitioning=$isTransitioning, prevSharedPlayer=${sharedPlayer?.hashCode()}")

        sharedPlayer = player
        // Unlike prepareForTransition(), channel may be null here. A later prepareForTransition()
        // then treats any channel as different and resets catchup.
        currentChannel = channel
        currentProgram = program
        // Every catchup field is overwritten from Full Screen, even on the same channel. Callers
        // that omit arguments get the defaults, which means live mode.
        isCatchupMode = isCatchup
        catchupDurationMinutes = catchupDuration
        catchupProgramIndex = catchupIndex
        catchupOffsetSeconds = catchupOffset
        programStartTime = progStartTime
        programEndTime = progEndTime
        nativeP2PLoader = p2pLoader
        p2pResolvedManifestUrl = p2pManifestUrl
        p2pChannelId = p2pChannel

        isTransitioning = true
    }

    /**
     * Clear all state
     * Stops a stored P2P loader and clears all cached data in the singleton
     */
    fun clear() {
        Log.d(TAG, "[PLAYER-DEBUG] clear: sharedPlayer=${sharedPlayer?.hashCode()}, sharedPlayerIsPlaying=${sharedPlayer?.isPlaying}, isTransitioning=$isTransitioning, hasP2P=${nativeP2PLoader != null}")
        
        // Stop any active P2P loader before clearing
        nativeP2PLoader?.let { loader ->
            Log.d(TAG, "clear: stopping orphaned P2P loader")
            try {
                // Blocks the calling thread until loader.stop() returns, running it on the IO
                // dispatcher. Any exception is logged and swallowed, so the fields below are reset
                // even when stopping fails.
                runBlocking(Dispatchers.IO) {
                    loader.stop()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping P2P loader in clear: ${e.message}", e)
            }
        }
        
        // Only the reference is dropped here. The player object itself is not released by this
        // method.
        sharedPlayer = null
        currentChannel = null
        currentProgram = null
        // Cleared along with the rest, so a clear() during a handoff also ends the transition.
        isTransitioning = false
        isCatchupMode = false
        catchupDurationMinutes = 60
        catchupProgramIndex = -1
        catchupOffsetSeconds = 0
        programStartTime = 0L
        programEndTime = 0L
        nativeP2PLoader = null
        p2pResolvedManifestUrl = null
        p2pChannelId = null
    }
}
