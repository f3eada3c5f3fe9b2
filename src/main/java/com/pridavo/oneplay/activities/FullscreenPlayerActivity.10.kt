/*
 * Handles seeking and favorite lookup for a fullscreen player that plays live, on-demand and
 * catchup content. Every seek handler follows the same path. It reads the active player, works out
 * a target in milliseconds and clamps it to the display duration. It then either hands off to
 * returnToLive or seeks the player. In catchup it also stores the target in
 * catchupDisplayPositionOverrideMs, refreshes the catchup progress and finally reschedules the
 * control auto-hide. The catchup fields are shared state: the program list with its index, the
 * pending-seek pair, the live reference snapshot and the override sentinel.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * Mode flags isLiveContent and isStandaloneCatchup gate what the seek handlers may do.
 * isLiveContent blocks all three plain seek methods outright.
 */
class FullscreenPlayerActivity : BaseActivity() {
    
    // Current channel information

    var currentChannel: Channel? = null

    // Timeline views
    private lateinit var seekBar: SeekBar
    /**
     * Nullable and written through a safe call, unlike seekBar and tvDurationCombined. Those two
     * are lateinit, so the non-catchup branch of seekByAmount throws if it runs before they are
     * assigned.
     */
    private var tvCurrentTime: TextView? = null
    private lateinit var tvDurationCombined: TextView
    
    // Standalone catchup mode - when true, LEFT at the start does not navigate to older programs
    private var isStandaloneCatchup: Boolean = false
    
    // Single-button catchup seeking
    private var catchupOffsetSeconds: Long = 0  // Tracks how far back from "now" we've seeked
    /**
     * seekCatchupBack only ever moves toward older entries by incrementing
     * currentCatchupProgramIndex.
     */
    private var catchupPrograms: MutableList<Program> = mutableListOf()  // Ordered from newest to oldest (higher index = older program)
    /**
     * -1 means the list was never loaded, so LEFT at the start calls loadPastProgramsAndNavigate.
     * A value of 0 or more with an empty list is treated as a restored index and triggers
     * reloadCatchupProgramsAndContinue.
     */
    private var currentCatchupProgramIndex: Int = -1  // Current program being watched (for catchup mode)
    /**
     * When false, seekCatchupBack never seeks and instead calls loadCurrentProgramCatchup.
     */
    private var isCatchupFromLive: Boolean = false  // True if catchup was started from live TV
    
    // Seek During Preparation flags
    var isLoadingCatchupProgram = false  // True while a catchup program is being loaded
    /**
     * Written only together with hasPendingCatchupSeek and the display override.
     * setPendingCatchupSeek sets all three, and clearPendingCatchupSeek resets them to 0, false
     * and the sentinel.
     */
    var pendingCatchupSeekPositionMs: Long = 0        // Target seek position (ms) to apply after player is ready
    var hasPendingCatchupSeek = false                  // True when a catchup seek is pending player preparation
    /**
     * A value of 0 or less counts as unset. startOrKeepCatchupLiveReference only fills it then, so
     * repeated seeks keep the first snapshot.
     */
    private var catchupLiveReferenceTimeMs: Long = 0  // "Now" snapshot used while browsing inside catchup
    /**
     * When set, seekCatchupBack uses this in preference to player.currentPosition as its starting
     * point.
     */
    private var catchupDisplayPositionOverrideMs: Long = Long.MIN_VALUE  // Custom catchup UI position; Long.MIN_VALUE when unset
    
    // Live/VOD mode flag
    var isLiveContent = false

    companion object

    /**
     * Looks up the channel by the active provider id and the channel id, then hands the row to
     * applyFavoriteStatus. It does nothing when currentChannel is null. It skips the update when
     * no provider is active, and only logs if the lookup throws.
     */
    private fun loadFavoriteStatus() {
        currentChannel?.let { channel ->
            lifecycleScope.launch {
                try {
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val channelDao = database.channelDao()
                    val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
                    val favoriteChannel = channelDao.getByProviderAndChannelId(providerId, channel.id)
                    // Switches to the main dispatcher so applyFavoriteStatus runs on the main
                    // thread after the DAO call.
                    withContext(Dispatchers.Main) {
                        applyFavoriteStatus(favoriteChannel)
                    }
                } catch (e: Exception) {
                    Log.e("FullscreenPlayerActivity", "Error loading favorite status: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Moves back 30 seconds, never below 0. For example, 20000 ms becomes 0 and 95000 ms becomes
     * 65000. Live content returns before the hide timer is rescheduled.
     */
    private fun seekBackward() {
        if (isLiveContent) return // No seeking for live streams
        
        val player = getActivePlayer()
        val currentPosition = player.currentPosition
        val newPosition = max(0L, currentPosition - 30000) // 30 seconds backward
        Log.d("FullscreenPlayerActivity", "Seeking backward to: ${formatTime(newPosition)}")
        player.seekTo(newPosition)
        // Catchup records the target as the display override and refreshes progress, so the UI
        // reflects the seek before the player reports the new position.
        if (isCatchupPlayback()) {
            catchupDisplayPositionOverrideMs = newPosition
            logCatchupTimeshiftSeek(newPosition, "seekBackward")
            updateCatchupProgress()
        }
        scheduleHideControls()
    }
    
    /**
     * Moves forward 30 seconds, capped at the duration. With a 3600000 ms duration, 3590000
     * becomes 3600000. It does not seek when the duration is 0 or less, but it still reschedules
     * hiding.
     */
    private fun seekForward() {
        if (isLiveContent) return // No seeking for live streams
        
        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        if (duration > 0) {
            // In catchup the reference is clamped into the display window first, so a player
            // position past the display duration can't produce a target beyond it.
            val currentReference = if (isCatchupPlayback()) {
                player.currentPosition.coerceIn(0L, duration)
            } else {
                player.currentPosition
            }
            val newPosition = min(duration, currentReference + 30000) // 30 seconds forward
            Log.d("FullscreenPlayerActivity", "Seeking forward to: ${formatTime(newPosition)}")
            // The live-edge check comes before seekTo. If it passes, returnToLive replaces the
            // seek and the method returns early, after scheduling the hide itself.
            if (shouldReturnToLiveForCatchupSeek(newPosition)) {
                Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekForward: target reached live edge, returning to live: target=${newPosition}ms")
                returnToLive()
                scheduleHideControls()
                return
            }
            player.seekTo(newPosition)
            if (isCatchupPlayback()) {
                catchupDisplayPositionOverrideMs = newPosition
                logCatchupTimeshiftSeek(newPosition, "seekForward")
                updateCatchupProgress()
            }
        }
        scheduleHideControls()
    }

    /**
     * amountMs may be negative, and the target is clamped on both sides. For example, -10000 from
     * 5000 gives 0, and +30000 from 3590000 with a 3600000 duration gives 3600000.
     */
    private fun seekByAmount(amountMs: Long) {
        if (isLiveContent) return // No seeking for live streams

        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        // The reference is clamped only when a positive duration exists, because coerceIn with a 0
        // or negative upper bound would be an invalid range here.
        val currentReference = if (isCatchupPlayback() && duration > 0) {
            player.currentPosition.coerceIn(0L, duration)
        } else {
            player.currentPosition
        }
        if (duration > 0) {
            val newPosition = (currentReference + amountMs).coerceIn(0L, duration)
            Log.d("FullscreenPlayerActivity", "Seeking by ${amountMs/1000}s to: ${formatTime(newPosition)}")
            if (shouldReturnToLiveForCatchupSeek(newPosition)) {
                Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekByAmount: target reached live edge, returning to live: target=${newPosition}ms")
                returnToLive()
            } else {
                player.seekTo(newPosition)
                if (isCatchupPlayback()) {
                    catchupDisplayPositionOverrideMs = newPosition
                    logCatchupTimeshiftSeek(newPosition, "seekByAmount")
                    updateCatchupProgress()
                } else {
                    // The seek bar runs on a 0–1000 scale. Position 900000 of 3600000 gives (0.25
                    // × 1000) = 250.
                    seekBar.progress = ((newPosition.toFloat() / duration) * 1000).toInt()
                    tvCurrentTime?.text = formatTime(newPosition)
                    tvDurationCombined.text = "${formatTime(newPosition)} / ${formatTime(duration)}"
                }
            }
        }
        scheduleHideControls()
    }

    /**
     * A negative target is stored as 0. It is also copied into the display override, so the UI
     * shows the target while the player is still preparing.
     */
    private fun setPendingCatchupSeek(positionMs: Long) {
        val clampedTarget = positionMs.coerceAtLeast(0L)
        pendingCatchupSeekPositionMs = clampedTarget
        hasPendingCatchupSeek = true
        catchupDisplayPositionOverrideMs = clampedTarget
    }

    /**
     * Restores the unset state, including the Long.MIN_VALUE sentinel, so later seeks fall back to
     * player.currentPosition.
     */
    private fun clearPendingCatchupSeek() {
        pendingCatchupSeekPositionMs = 0L
        hasPendingCatchupSeek = false
        catchupDisplayPositionOverrideMs = Long.MIN_VALUE
    }

    private fun startOrKeepCatchupLiveReference(reason: String) {
        if (catchupLiveReferenceTimeMs <= 0L) {
            catchupLiveReferenceTimeMs = System.currentTimeMillis()
        }
    }

    /**
     * Unlike startOrKeepCatchupLiveReference, this always overwrites the existing snapshot.
     */
    private fun resetCatchupLiveReferenceToNow(reason: String) {
        catchupLiveReferenceTimeMs = System.currentTimeMillis()
    }

    /**
     * Zero marks the reference unset, so the next timeshift seek takes a fresh snapshot.
     */
    private fun clearCatchupLiveReference(reason: String) {
        catchupLiveReferenceTimeMs = 0L
    }

    /**
     * Outside catchup it does nothing. Inside catchup it makes sure a live reference exists once
     * any timeshift seek has happened.
     */
    private fun logCatchupTimeshiftSeek(positionMs: Long, reason: String) {
        if (!isCatchupPlayback()) return
        startOrKeepCatchupLiveReference(reason)
    }

    /**
     * LEFT button = seek backward 1 minute, or go to an older catchup program
     * when already at the start of the current one.
     */
    private fun seekCatchupBack() {
        val channel = currentChannel ?: run {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - currentChannel is null")
            return
        }
        if (!channel.hasCatchup) {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - hasCatchup=false")
            return
        }
        // Ignores LEFT while a program load is in flight, so presses can't stack loads or move the
        // index twice.
        if (isLoadingCatchupProgram) {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - already loading")
            return
        }

        val player = getActivePlayer()
        val duration = getCatchupDisplayDuration(player.duration)
        // The reference is taken in this order: the override clamped to the window, else the
        // player position clamped, else the raw position when the duration is unknown.
        val rawReference = if (catchupDisplayPositionOverrideMs != Long.MIN_VALUE) {
            if (duration > 0) catchupDisplayPositionOverrideMs.coerceIn(0L, duration) else catchupDisplayPositionOverrideMs.coerceAtLeast(0L)
        } else if (duration > 0) {
            player.currentPosition.coerceIn(0L, duration)
        } else {
            player.currentPosition
        }

        Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: position=${rawReference}ms, duration=${duration}ms, programIndex=$currentCatchupProgramIndex, isCatchupFromLive=$isCatchupFromLive")

        // If catchup wasn't started from live TV,
        // LEFT should load current catchup program instead of seeking back within it
        if (!isCatchupFromLive) {
            // Returns without scheduleHideControls, unlike the other paths.
            loadCurrentProgramCatchup(channel)
            return
        }

        // Try seeking back 1 minute (60 seconds)
        val seekAmount = 60 * 1000L // 1 minute in ms
        // From 45000 ms the target is -15000. That is below 0 and the reference is above 1000, so
        // it falls to the final clamp-to-0 branch. From 800 ms, outside standalone catchup, it
        // navigates to an older program instead.
        val targetPos = rawReference - seekAmount

        // A target of exactly 0 is taken here as an in-program seek, not a move to the previous
        // program.
        if (targetPos >= 0) {
            // Can still seek back within current program
            catchupDisplayPositionOverrideMs = targetPos
            player.seekTo(targetPos)
            logCatchupTimeshiftSeek(targetPos, "seekCatchupBack")
            Log.d("FullscreenPlayerActivity", "Player seek back to ${targetPos}ms")
            updateCatchupProgress()
        } else if (!isStandaloneCatchup && rawReference <= 1000L) {
            // At the start of the program - navigate to older catchup program

            if (currentCatchupProgramIndex == -1) {
                // Catchup list has not been loaded yet
                loadPastProgramsAndNavigate(channel)
            } else if (catchupPrograms.isEmpty() && currentCatchupProgramIndex >= 0) {
                // After a state restore the list can be empty while the index is still set;
                // re-fetch the list before navigating.
                Log.d("FullscreenPlayerActivity", "Catchup programs list empty after state restore (index=$currentCatchupProgramIndex), reloading...")
                // This branch must come before the plain empty-list branch; otherwise the restored
                // index would be lost by loading from the beginning.
                reloadCatchupProgramsAndContinue(channel)
            } else if (catchupPrograms.isEmpty()) {
                // List is empty - load from the beginning
                Log.d("FullscreenPlayerActivity", "Catchup programs list empty, loading from beginning...")
                loadPastProgramsAndNavigate(channel)
            } else if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
                // Navigate to older program (index + 1 because list is newest→oldest)
                currentCatchupProgramIndex++
                val olderProgram = catchupPrograms[currentCatchupProgramIndex]
                // The guard on size - 1 ensures the incremented index is still valid before it is
                // read.
                Log.d("FullscreenPlayerActivity", "Loading older program at index $currentCatchupProgramIndex: ${olderProgram.title}")

                // Start the older program with a 60s offset
                catchupOffsetSeconds = 60
                // The offset is set before loadCatchupProgramDirectly is called, so it is already
                // in place when that call starts.
                loadCatchupProgramDirectly(olderProgram)
            } else {
                // Already at oldest program - clamp to start
                catchupDisplayPositionOverrideMs = 0L
                player.seekTo(0)
                logCatchupTimeshiftSeek(0L, "seekCatchupBack-oldest-start")
                Log.d("FullscreenPlayerActivity", "At oldest program, seeking to start")
            }
        } else {
            // Clamp to start of program
            catchupDisplayPositionOverrideMs = 0L
            // This branch covers standalone catchup and references between 1000 and 59999 ms. Both
            // jump straight to the program start.
            player.seekTo(0)
            logCatchupTimeshiftSeek(0L, "seekCatchupBack-clamp-start")
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: clamped to start")
            updateCatchupProgress()
        }

        // This also runs after a program load has started, so the controls still auto-hide while
        // loading.
        scheduleHideControls()
    }
    
}
