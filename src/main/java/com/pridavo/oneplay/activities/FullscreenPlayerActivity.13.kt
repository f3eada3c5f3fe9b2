/*
 * Decides where catchup (archive) playback goes next in the fullscreen player: to a newer archived
 * programme, back to live, or nowhere, and converts programme times into durations and live-edge
 * positions for display and seeking. Manual navigation walks catchupPrograms, which is kept
 * newest-first, by lowering currentCatchupProgramIndex. When an archive ends,
 * autoAdvanceCatchupAfterEnd queries the offline EPG database for the channel, rebuilds that list
 * and picks the next programme. Both paths set catchupOffsetSeconds to the target programme's
 * length in seconds before calling loadCatchupProgramDirectly. isLoadingCatchupProgram is set
 * before the asynchronous lookup and checked at both entry points, so overlapping requests are
 * dropped.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.launch

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    /**
     * lateinit, so updateCatchupTimeshiftIndicator checks isInitialized before touching it and
     * does nothing until the view has been assigned.
     */
    private lateinit var ivCatchupTimeshiftClock: ImageView

    // Content type of the current playback, e.g. "catchup"
    internal var contentType: String? = null

    // True when catchup was entered from live playback
    private var isCatchupFromLive: Boolean = false

    // Track if current catchup program covers the live program the user was watching when catchup entered.
    // If so, program seeks can return to live at the live-program edge instead of entering future catchup.
    private var isCurrentLiveProgramCatchup: Boolean = false

    // True when the current content is live
    internal var isLiveContent: Boolean = false

    // Track if recording is currently playing
    internal var isRecordingPlayback = false

    // Current channel and program tracking
    internal var currentChannel: Channel? = null // Track current channel
    internal var currentProgram: com.pridavo.oneplay.models.Program? = null // Track current program

    // TimeShift functionality
    internal var programStartTime: Long = 0L // Unix timestamp in milliseconds
    internal var programEndTime: Long = 0L   // Unix timestamp in milliseconds
    /**
     * Holds the target programme's length in seconds whenever a programme is picked; for example,
     * a 10:00–10:30 programme gives 1800.
     */
    private var catchupOffsetSeconds: Long = 0L      // Current catchup offset from live
    /**
     * getCatchupFullProgramDuration turns this into milliseconds; 0 makes that fallback duration 0
     * as well.
     */
    private var catchupDurationMinutes: Int = 0      // Catchup duration in minutes
    /**
     * When true, an ended archive with no newer archive just shows the controls, and seeks never
     * snap back to live.
     */
    private var isStandaloneCatchup: Boolean = false // True for standalone catchup playback

    // Catchup program navigation
    private var catchupPrograms: List<com.pridavo.oneplay.models.Program> = emptyList()
    /**
     * Index 0 is the newest archive; auto-advance sets -1 when the target is still airing or has
     * no match in the list.
     */
    private var currentCatchupProgramIndex: Int = 0  // Current index in catchupPrograms

    // Guard against newer-program requests while a catchup target program is already loading.
    internal var isLoadingCatchupProgram: Boolean = false

    /**
     * Steps one programme newer. With the index at 2, it becomes 1 and that programme loads; at 0
     * it either returns to live, auto-advances or shows a toast.
     */
    private fun navigateToNextCatchupProgram() {
        // Prevent spam-clicking: if already loading, ignore this request
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Already loading catchup program, ignoring next request")
            return
        }

        // Without a channel nothing can be loaded, so the request is dropped silently.
        val channel = currentChannel ?: return

        Log.d(
            TAG,
            "Navigate to next catchup program: currentIndex=$currentCatchupProgramIndex, programsCount=${catchupPrograms.size}, isCatchupFromLive=$isCatchupFromLive"
        )

        // If we don't have catchup programs loaded, try to load them
        if (catchupPrograms.isEmpty()) {
            Log.d(TAG, "Catchup programs list empty, loading and navigating to next...")
            loadProgramsAndNavigateToNext(channel)
            return
        }

        // List is sorted by startTime DESC (newest first), so "NEWER" = lower index in the list
        if (currentCatchupProgramIndex > 0) {
            // Decrement before reading, so the last reachable entry is index 0; the index never
            // goes below 0 on this path.
            currentCatchupProgramIndex--
            val nextProgram = catchupPrograms[currentCatchupProgramIndex]
            Log.d(TAG, "Loading next (newer) program at index $currentCatchupProgramIndex: ${nextProgram.title}")

            // Catchup offset covers the whole program duration
            catchupOffsetSeconds = (nextProgram.endTime.time - nextProgram.startTime.time) / 1000

            loadCatchupProgramDirectly(nextProgram)
        } else if (isCatchupFromLive) {
            // A finished archive at index 0 is handed to auto-advance, which searches the EPG for
            // any later programme that has started, instead of jumping straight to live.
            if (isPastArchivePlayback()) {
                Log.d(TAG, "At most recent archive, auto-advancing instead of returning live")
                autoAdvanceCatchupAfterEnd()
                return
            }
            Log.d(TAG, "At most recent program, returning to live")
            returnToLive()
        } else {
            // At the most recent catchup program - already at newest
            showToast("No newer programs available")
            Log.d(TAG, "At most recent catchup program, no newer programs available")
        }
    }

    /**
     * Uses the same condition as isCatchupPlayback but always answers false during recording
     * playback, so an ended recording never chains into archives.
     */
    internal fun shouldAutoAdvanceCatchupOnEnded(): Boolean {
        if (isRecordingPlayback) {
            return false
        }
        return contentType == "catchup" || isCatchupFromLive
    }

    private fun isCatchupPlayback(): Boolean {
        return contentType == "catchup" || isCatchupFromLive
    }

    private fun updateCatchupTimeshiftIndicator() {
        if (!::ivCatchupTimeshiftClock.isInitialized) {
            return
        }
        // Shown only for catchup that is neither live nor a recording; every other state hides it
        // with GONE, which frees its layout space.
        ivCatchupTimeshiftClock.visibility =
            if (isCatchupPlayback() && !isLiveContent && !isRecordingPlayback) View.VISIBLE else View.GONE
    }

    private fun getCatchupFullProgramDuration(): Long {
        // For example, 120 minutes gives 7,200,000 ms.
        return catchupDurationMinutes * 60 * 1000L
    }

    // EPG program length in milliseconds, or 0 when the program times are unknown
    private fun getCatchupEpgProgramDuration(): Long {
        // takeIf yields null when the start is unknown or the span is not positive, and the elvis
        // turns that into 0; 10:00–10:30 gives 1,800,000.
        return (programEndTime - programStartTime).takeIf { programStartTime > 0L && it > 0L } ?: 0L
    }

    /**
     * Non-recordings, and recordings without a known player length, prefer the EPG length, then
     * the full catchup duration. If both are 0, a catchup of the current live programme still
     * returns 0, and anything else falls back to the player's duration. The default argument reads
     * the active player on each call.
     */
    private fun getCatchupDisplayDuration(playerDuration: Long = getActivePlayer().duration): Long {
        if (!isRecordingPlayback || playerDuration <= 0L) {
            var epgDuration = getCatchupEpgProgramDuration()
            if (epgDuration <= 0L) {
                epgDuration = getCatchupFullProgramDuration()
            }
            if (isCurrentLiveProgramCatchup || epgDuration > 0L) {
                return epgDuration
            }
        }
        return playerDuration
    }

    // Position of the live edge within the current live program, or 0 when not applicable
    private fun getCurrentLiveProgramEdgePosition(now: Long = System.currentTimeMillis()): Long {
        if (isCurrentLiveProgramCatchup && programStartTime > 0L) {
            // Clamped to the programme span: with a start at 10:00, a time of 10:20 and a
            // 60-minute duration it gives 1,200,000; before the start it gives 0, and past the end
            // it gives the full duration.
            return (now - programStartTime).coerceIn(0L, getCatchupFullProgramDuration())
        }
        return 0L
    }

    // Seeking to within a second of the live edge of the current live program returns to live
    private fun shouldReturnToLiveForCatchupSeek(targetPositionMs: Long): Boolean {
        if (isRecordingPlayback) {
            return false
        }
        if (isCurrentLiveProgramCatchup && !isStandaloneCatchup) {
            val liveEdge = getCurrentLiveProgramEdgePosition()
            if (liveEdge <= 0L) {
                return false
            }
            // One second of slack: with a live edge of 1,200,000, any target from 1,199,000 upward
            // returns to live.
            if (targetPositionMs >= liveEdge - 1000L) {
                return true
            }
        }
        return false
    }

    private fun isPastArchivePlayback(now: Long = System.currentTimeMillis()): Boolean {
        // An unknown end time (0) never counts as past, so such programmes are not treated as
        // finished archives.
        return contentType == "catchup" && programEndTime > 0L && programEndTime <= now
    }

    internal fun autoAdvanceCatchupAfterEnd() {
        // Shares the loading flag with manual navigation, so an end event during a manual load is
        // ignored.
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Catchup ended while another catchup program is loading; ignoring auto-advance")
            return
        }

        val channel = currentChannel
        if (channel == null) {
            Log.d(TAG, "Cannot auto-advance catchup: currentChannel is null")
            showControls()
            return
        }

        // Prefers the activity's own timestamps and falls back to currentProgram's; both are
        // needed to place the ended programme on the timeline.
        val endedStart = if (programStartTime > 0L) programStartTime else currentProgram?.startTime?.time ?: 0L
        val endedEnd = if (programEndTime > 0L) programEndTime else currentProgram?.endTime?.time ?: 0L

        if (endedStart <= 0L) {
            Log.d(TAG, "Cannot auto-advance catchup: no current program start time")
            showControls()
            return
        }

        // Set before the coroutine starts so a second end event during the database lookup hits
        // the guard above.
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.d(TAG, "Cannot auto-advance catchup: no active provider")
                    showControls()
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val repository = EpgRepository.offline(db)
                val metadataChannelId = channel.id
                val now = System.currentTimeMillis()

                // The window runs from one hour before the ended programme's start (never below 0)
                // to 12 hours after now.
                val timelineWindowStart = (endedStart - java.util.concurrent.TimeUnit.HOURS.toMillis(1)).coerceAtLeast(0L)
                val timelineWindowEnd = now + java.util.concurrent.TimeUnit.HOURS.toMillis(12)

                val programs = repository.getProgramsForChannelFromDatabase(
                    provider.id,
                    metadataChannelId,
                    timelineWindowStart,
                    timelineWindowEnd
                )

                // Only EPG entries with catchup that have already ended count as archives.
                catchupPrograms = programs
                    .filter { it.hasCatchup }
                    .filter { it.endTime.time < now }
                    .sortedByDescending { it.startTime.time }

                // Earliest real programme that starts after the ended one, has already begun, and
                // starts no more than a minute before the ended end. For an archive from 10:00 to
                // 10:30, a programme starting at 10:29:30 qualifies and one starting at 10:15 does
                // not.
                val nextProgram = programs
                    .filter { it.title != "No Information" }
                    .filter { it.startTime.time > endedStart }
                    .filter { it.startTime.time <= now }
                    .filter { endedEnd <= 0L || it.startTime.time >= endedEnd - 60_000L }
                    .minByOrNull { it.startTime.time }

                // EPG programme covering the point where the ended archive stopped; used when no newer
                // archive is found.
                val coveringProgram = programs
                    .filter { it.title != "No Information" }
                    .filter {
                        // Uses the end time when it is known, otherwise the start; the programme
                        // must contain that instant, with its start included and its end excluded.
                        val compareAt = maxOf(endedEnd, endedStart)
                        it.startTime.time <= compareAt && it.endTime.time > compareAt
                    }
                    .minByOrNull { it.startTime.time }

                Log.d(
                    TAG,
                    "Catchup auto-advance candidates=${programs.size}, endedStart=$endedStart, endedEnd=$endedEnd, now=$now, next=${nextProgram?.title}, covering=${coveringProgram?.title}"
                )

                if (nextProgram != null) {
                    // A programme still airing cannot be in catchupPrograms, which holds only
                    // ended entries, so it gets -1. Otherwise the match allows up to 60 s of drift
                    // in the start time, and indexOfFirst also yields -1 when nothing matches.
                    val isCurrent = nextProgram.startTime.time <= now && nextProgram.endTime.time > now
                    currentCatchupProgramIndex = if (!isCurrent) {
                        catchupPrograms.indexOfFirst {
                            kotlin.math.abs(it.startTime.time - nextProgram.startTime.time) < 60_000L
                        }
                    } else {
                        -1
                    }
                    // Clamped so that EPG rows with reversed times give an offset of 0 rather than
                    // a negative one.
                    val archiveDuration = ((nextProgram.endTime.time - nextProgram.startTime.time) / 1000).coerceAtLeast(0L)
                    catchupOffsetSeconds = archiveDuration

                    Log.d(
                        TAG,
                        "Auto-advancing catchup to next archive: ${nextProgram.title}, index=$currentCatchupProgramIndex, isCurrent=$isCurrent, archiveDuration=${archiveDuration}s, offset=${catchupOffsetSeconds}s"
                    )
                    loadCatchupProgramDirectly(nextProgram)
                } else {
                    Log.d(TAG, "No next archive found after ended program; standalone=$isStandaloneCatchup")
                    // Standalone playback has no live context to fall back on, so it stops here
                    // and clears the flag. Otherwise the computed segment after the ended
                    // programme is played, with the covering programme if one was found.
                    if (isStandaloneCatchup) {
                        isLoadingCatchupProgram = false
                        showControls()
                    } else {
                        playCalculatedCatchupSegmentAfterEnd(channel, endedStart, endedEnd, now, coveringProgram)
                    }
                }
            } catch (e: Exception) {
                // Any failure in the lookup clears the flag so later requests are not blocked, and
                // shows the controls.
                Log.e(TAG, "Error auto-advancing catchup after program end", e)
                isLoadingCatchupProgram = false
                showControls()
            }
        }
    }

}
