/*
 * Handles catchup navigation in the fullscreen player: it seeks one minute forward within a
 * catchup stream and steps between past programs of the current channel. Past programs with
 * catchup come from the offline EPG repository for the active provider and are kept newest first.
 * As a result, currentCatchupProgramIndex grows toward older programs and shrinks toward newer
 * ones. isLoadingCatchupProgram is set before each asynchronous load and blocks seeks and
 * previous-program requests until it is cleared. A forward seek past the end of the effective
 * duration falls through to loading a newer program, auto-advancing, or returning to live.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.launch

class FullscreenPlayerActivity : BaseActivity() {
    /**
     * A null channel, or one without catchup, makes seekCatchupForward return early; a null
     * channel also stops navigateToPreviousCatchupProgram.
     */
    internal var currentChannel: Channel? = null

    /**
     * Set from the chosen program before each loadCatchupProgramDirectly call: its full length in
     * seconds when stepping between programs, or 60 when a reload continues to an older one.
     */
    private var catchupOffsetSeconds: Long = 0
    // Past catchup programs, newest first
    private var catchupPrograms: List<Program> = emptyList()
    /**
     * Position in catchupPrograms: 0 is the most recent past program and larger values are older;
     * -1 is handled as its own case at the forward boundary.
     */
    private var currentCatchupProgramIndex: Int = 0
    /**
     * Epoch milliseconds compared with program start times to find the playing program in a
     * freshly loaded list; a value of 0 or less skips that search.
     */
    internal var programStartTime: Long = 0
    /**
     * While true, forward seeks and previous-program requests return without doing anything.
     */
    internal var isLoadingCatchupProgram: Boolean = false

    /**
     * Long.MIN_VALUE means no override, so the player's own position is used; any other value
     * takes precedence over player.currentPosition.
     */
    private var catchupDisplayPositionOverrideMs: Long = Long.MIN_VALUE
    private var isStandaloneCatchup = false
    private var isCatchupFromLive = false
    private var isCurrentLiveProgramCatchup = false

    /**
     * Rebuilds the list and moves one program older, reusing the existing index against the fresh
     * list. Example: with five programs, index 3 becomes 4 and that program loads; at index 4 a
     * toast is shown instead.
     */
    private fun reloadCatchupProgramsAndContinue(channel: Channel) {
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    // Every early exit clears the flag so that later requests are not blocked.
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val offlineRepo = EpgRepository.offline(db)
                val programs = offlineRepo.getPastProgramsForCatchup(provider.id, channel.id)
                catchupPrograms = programs.filter { it.hasCatchup }.sortedByDescending { it.startTime }

                Log.d(TAG, "Reloaded ${catchupPrograms.size} past catchup programs, current index=$currentCatchupProgramIndex")

                if (catchupPrograms.isNotEmpty()) {
                    if (currentCatchupProgramIndex + 1 < catchupPrograms.size) {
                        currentCatchupProgramIndex++
                        val program = catchupPrograms[currentCatchupProgramIndex]
                        Log.d(TAG, "Continuing to older program at index $currentCatchupProgramIndex: ${program.title}")
                        catchupOffsetSeconds = 60
                        // The loading flag stays set on this path; only the dead-end and failure
                        // branches in this method clear it.
                        loadCatchupProgramDirectly(program)
                    } else {
                        Log.d(TAG, "Already at oldest program after reload")
                        showToast("No earlier programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reloading catchup programs", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    private fun seekCatchupForward() {
        val channel = currentChannel
        if (channel == null) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - currentChannel is null")
            return
        }

        if (!channel.hasCatchup) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - hasCatchup=false")
            return
        }

        if (isLoadingCatchupProgram) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - already loading")
            return
        }

        val player = getActivePlayer()
        val playerDuration = player.duration
        val fullProgramDurationMs = getCatchupFullProgramDuration()
        val effectiveDurationMs = getCatchupDisplayDuration(playerDuration)
        val displayOverrideMs = catchupDisplayPositionOverrideMs
        // Example: an override of 90 000 ms with an effective duration of 60 000 ms yields 60 000.
        // Without an override, the player position is clamped the same way. With no known
        // duration, the value is used as is, and a negative override becomes 0.
        val position = when {
            displayOverrideMs != Long.MIN_VALUE && effectiveDurationMs > 0 -> {
                displayOverrideMs.coerceIn(0, effectiveDurationMs)
            }
            displayOverrideMs != Long.MIN_VALUE -> displayOverrideMs.coerceAtLeast(0)
            effectiveDurationMs > 0 -> player.currentPosition.coerceIn(0, effectiveDurationMs)
            else -> player.currentPosition
        }

        Log.d(
            TAG,
            "[CATCHUP-DEBUG] seekCatchupForward: " +
                "position=${position}ms, playerDuration=${playerDuration}ms, " +
                "fullDuration=${fullProgramDurationMs}ms, effectiveDuration=${effectiveDurationMs}ms, " +
                "programIndex=$currentCatchupProgramIndex, isCurrentLiveProgramCatchup=$isCurrentLiveProgramCatchup"
        )

        // Only catchup started from live goes on to seek; every other mode stops here after
        // logging.
        if (!isCatchupFromLive) return

        // Each forward step is one minute past the position chosen above.
        val targetPositionMs = position + 60_000L
        if (shouldReturnToLiveForCatchupSeek(targetPositionMs)) {
            Log.d(
                TAG,
                "[CATCHUP-DEBUG] seekCatchupForward: target reached live edge, returning to live: target=${targetPositionMs}ms"
            )
            returnToLive()
            scheduleHideControls()
            return
        }

        // Leaves a one-second margin before the end. Example: an effective duration of 3 600 000
        // ms and a position of 3 500 000 give a target of 3 560 000, which is below 3 599 000, so
        // it seeks. From 3 550 000, the target 3 610 000 falls through to the boundary handling.
        val canSeekWithinEffectiveDuration = effectiveDurationMs > 0 && targetPositionMs < (effectiveDurationMs - 1_000)

        if (canSeekWithinEffectiveDuration) {
            val targetClamped = targetPositionMs
            // Writing the override before seeking means the next forward seek starts from this
            // target rather than from player.currentPosition.
            catchupDisplayPositionOverrideMs = targetClamped
            player.seekTo(targetClamped)
            logCatchupTimeshiftSeek(targetClamped, "seekCatchupForward")
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: SEEKED to ${targetClamped}ms")
            updateCatchupProgress()
            scheduleHideControls()
            return
        }

        // A standalone catchup never leaves its own stream: it parks one second before the end, or
        // stays where it is when the duration is 1 000 ms or less.
        if (isStandaloneCatchup) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: standalone catchup clamped to end")
            if (effectiveDurationMs > 1_000) {
                val targetClamped = effectiveDurationMs - 1_000
                catchupDisplayPositionOverrideMs = targetClamped
                player.seekTo(targetClamped)
                logCatchupTimeshiftSeek(targetClamped, "seekCatchupForward-clamp-end")
                updateCatchupProgress()
            }
            scheduleHideControls()
            return
        }

        Log.d(
            TAG,
            "[CATCHUP-DEBUG] seekCatchupForward: at boundary - effectiveDuration=$effectiveDurationMs, " +
                "newPosition=$targetPositionMs, programIndex=$currentCatchupProgramIndex"
        )

        // Past the end of the current program, index -1 and index 0 either auto-advance while
        // still in archive playback or return to live, and a higher index steps to the next newer
        // program. Any index below -1 also takes the last branch.
        when {
            currentCatchupProgramIndex == -1 -> {
                if (isPastArchivePlayback(System.currentTimeMillis())) {
                    Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: archive boundary reached, auto-advancing instead of returning live")
                    autoAdvanceCatchupAfterEnd()
                } else {
                    returnToLive()
                }
            }
            currentCatchupProgramIndex > 0 -> {
                currentCatchupProgramIndex--
                val program = catchupPrograms[currentCatchupProgramIndex]

                Log.d(TAG, "Loading more recent program at index $currentCatchupProgramIndex: ${program.title}")

                // Full program length in seconds; for example, a 30-minute program gives 1 800.
                catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                loadCatchupProgramDirectly(program)
            }
            else -> {
                if (isPastArchivePlayback()) {
                    Log.d(TAG, "At most recent indexed archive, auto-advancing instead of returning live")
                    autoAdvanceCatchupAfterEnd()
                } else {
                    Log.d(TAG, "At most recent past program, returning to live")
                    returnToLive()
                }
            }
        }
        scheduleHideControls()
    }

    /**
     * Moves one program older. Unlike the loaders, it does not set isLoadingCatchupProgram itself.
     * From index -1 it goes to 0, the most recent past program.
     */
    private fun navigateToPreviousCatchupProgram() {
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Already loading catchup program, ignoring previous request")
            return
        }

        val channel = currentChannel ?: return

        Log.d(TAG, "Navigate to previous catchup program: currentIndex=$currentCatchupProgramIndex, programsCount=${catchupPrograms.size}")

        // With no list in memory, the programs are fetched and the playing program is located
        // before stepping back.
        if (catchupPrograms.isEmpty()) {
            Log.d(TAG, "Catchup programs list empty, loading and navigating to previous...")
            loadProgramsAndNavigateToPrevious(channel)
            return
        }

        if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
            currentCatchupProgramIndex++
            val program = catchupPrograms[currentCatchupProgramIndex]

            Log.d(TAG, "Loading previous (older) program at index $currentCatchupProgramIndex: ${program.title}")

            catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
            loadCatchupProgramDirectly(program)
        } else {
            showToast("No earlier programs available")
            Log.d(TAG, "At oldest catchup program, no earlier programs available")
        }
    }

    /**
     * Loads the list, finds the playing program by its start time, then steps one program older;
     * if the playing program is not found, the most recent past program is played instead.
     */
    private fun loadProgramsAndNavigateToPrevious(channel: Channel) {
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val offlineRepo = EpgRepository.offline(db)
                val programs = offlineRepo.getPastProgramsForCatchup(provider.id, channel.id)
                catchupPrograms = programs.filter { it.hasCatchup }.sortedByDescending { it.startTime }

                Log.d(TAG, "Loaded ${catchupPrograms.size} past catchup programs for navigation")

                if (catchupPrograms.isEmpty()) {
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                    return@launch
                }

                // Locate the currently playing program by its start time (within one minute)
                var foundIndex = -1
                // The first match in newest-first order wins. Example: a programStartTime of
                // 10:00:30 matches a program starting at 10:00, a 30 000 ms difference.
                if (programStartTime > 0) {
                    for (i in catchupPrograms.indices) {
                        val prog = catchupPrograms[i]
                        val timeDiff = Math.abs(prog.startTime.time - programStartTime)
                        if (timeDiff < 60_000) {
                            foundIndex = i
                            break
                        }
                    }
                    Log.d(TAG, "Found current program at index $foundIndex (startTime=$programStartTime)")
                }

                if (foundIndex >= 0) {
                    currentCatchupProgramIndex = foundIndex
                    // At the oldest entry there is nothing earlier, so the flag is cleared and a
                    // toast is shown.
                    if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
                        currentCatchupProgramIndex++
                        val program = catchupPrograms[currentCatchupProgramIndex]

                        Log.d(TAG, "Loading previous (older) program at index $currentCatchupProgramIndex: ${program.title}")

                        catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                        loadCatchupProgramDirectly(program)
                    } else {
                        showToast("No earlier programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    Log.d(TAG, "Couldn't find current program, going to most recent past program")
                    currentCatchupProgramIndex = 0
                    val program = catchupPrograms[currentCatchupProgramIndex]
                    catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                    loadCatchupProgramDirectly(program)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for navigation", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    companion object {
        /**
         * Log tag used by every message in this class, including the CATCHUP-DEBUG traces.
         */
        private const val TAG = "FullscreenPlayerActivity"
    }
}
