/*
 * Turns an ended live broadcast into a playable archive segment, and steps through a channel's
 * past catch-up programs in the fullscreen player. Both loaders read past programs for the active
 * provider from the offline EPG repository. They keep only programs with catch-up, sort them
 * newest first into catchupPrograms, and pass the chosen program to loadCatchupProgramDirectly.
 * The state they share is catchupPrograms, currentCatchupProgramIndex and catchupOffsetSeconds.
 * isLoadingCatchupProgram is raised before each async load and lowered on every exit that does not
 * hand off a program.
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
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

// Loads catch-up programs for a channel, navigates between them, and builds a calculated
// archive segment when live playback has ended.
class FullscreenPlayerActivity : BaseActivity() {
    /**
     * Builds a synthetic Program running from the end of the ended program up to now, rounded up
     * to whole minutes, so it can be played as catch-up instead of live.
     */
    private fun playCalculatedCatchupSegmentAfterEnd(
        channel: Channel,
        endedProgramStart: Long,
        endedProgramEnd: Long,
        now: Long,
        coveringProgram: Program?,
    ) {
        // The start is the ended program's end if its range is valid, otherwise its start,
        // otherwise one minute ago. It is capped at one second before now so the duration is never
        // zero or negative.
        val segmentStart = when {
            endedProgramEnd > endedProgramStart -> endedProgramEnd
            endedProgramStart > 0L -> endedProgramStart
            else -> now - TimeUnit.MINUTES.toMillis(1)
        }.coerceAtMost(now - 1000L)

        // Rounds up to whole minutes, with at least one. For example, now - segmentStart = 90_000
        // ms gives (90_000 + 59_999) / 60_000 = 2 minutes, so segmentEnd lies 120 s after
        // segmentStart.
        val durationMinutes = ((now - segmentStart + 59_999L) / 60_000L)
            .toInt()
            .coerceAtLeast(1)
        val segmentEnd = segmentStart + TimeUnit.MINUTES.toMillis(durationMinutes.toLong())
        val segment = Program(
            id = "${channel.id}_${segmentStart}_calculated_archive",
            channelId = channel.id,
            title = coveringProgram?.title
                ?: currentProgram?.title?.takeIf { it != "No Information" }
                ?: channel.name
                ?: "Archive",
            description = coveringProgram?.description ?: currentProgram?.description,
            startTime = Date(segmentStart),
            endTime = Date(segmentEnd),
            hasCatchup = true,
        )

        Log.d(
            TAG,
            "Playing calculated catchup segment instead of live: start=$segmentStart, duration=${durationMinutes}m, channel=${channel.name}, title=${segment.title}"
        )
        // Index -1 marks that this segment does not come from catchupPrograms. The offset is the
        // full segment length, e.g. 2 minutes gives 120 s.
        currentCatchupProgramIndex = -1
        catchupOffsetSeconds = TimeUnit.MINUTES.toSeconds(durationMinutes.toLong())
        loadCatchupProgramDirectly(segment)
    }


    /**
     * The list is sorted newest first, so the next newer program sits at the index just before the
     * current one.
     */
    private fun loadProgramsAndNavigateToNext(channel: Channel) {
        isLoadingCatchupProgram = true
        
        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                val allPrograms = epgRepository.getPastProgramsForCatchup(activeProvider.id, channel.id)
                
                catchupPrograms = allPrograms.filter { it.hasCatchup }.sortedByDescending { it.startTime }
                
                Log.d(TAG, "Loaded ${catchupPrograms.size} past catchup programs for next navigation")
                
                if (catchupPrograms.isNotEmpty()) {
                    val currentStartTime = programStartTime
                    var currentIndex: Int = -1
                    
                    if (currentStartTime > 0) {
                        // A program counts as the current one when its start is within one minute
                        // of programStartTime. If programStartTime is 0 or less, the index stays
                        // -1.
                        currentIndex = catchupPrograms.indexOfFirst { 
                            kotlin.math.abs(it.startTime.time - currentStartTime) < 60000L 
                        }
                        Log.d(TAG, "Found current program at index $currentIndex (startTime=$currentStartTime)")
                    }
                    
                    // Index 0 (already the newest) and -1 (not found) both end in the toast. Only
                    // a positive index has a newer neighbour.
                    if (currentIndex > 0) {
                        currentCatchupProgramIndex = currentIndex - 1
                        val nextProgram = catchupPrograms[currentCatchupProgramIndex]
                        Log.d(TAG, "Loading next (newer) program at index $currentCatchupProgramIndex: ${nextProgram.title}")
                        // Set catchupOffsetSeconds to program length
                        val programLengthSeconds = (nextProgram.endTime.time - nextProgram.startTime.time) / 1000
                        catchupOffsetSeconds = programLengthSeconds
                        loadCatchupProgramDirectly(nextProgram)
                    } else {
                        showToast("No newer programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    showToast("No newer programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for next navigation", e)
                isLoadingCatchupProgram = false
            }
        }
    }


    /**
     * With navigateBack and a non-empty list, this opens the newest past program at index 0 with a
     * 60-second offset. Otherwise it falls back to loadCatchupStream.
     */
    private fun loadCatchupProgramsAndNavigate(channel: Channel, navigateBack: Boolean) {
        isLoadingCatchupProgram = true
        
        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                val allPrograms = epgRepository.getPastProgramsForCatchup(activeProvider.id, channel.id)
                
                catchupPrograms = allPrograms.filter { it.hasCatchup }.sortedByDescending { it.startTime }
                
                Log.d(TAG, "Loaded ${catchupPrograms.size} catchup programs")
                
                if (catchupPrograms.isNotEmpty() && navigateBack) {
                    currentCatchupProgramIndex = 0
                    val firstProgram = catchupPrograms[0]
                    catchupOffsetSeconds = 60L
                    loadCatchupProgramDirectly(firstProgram)
                } else {
                    loadCatchupStream()
                    isLoadingCatchupProgram = false
                }
                
            } catch (e: Exception) {
                // A failed load also falls back to loadCatchupStream, so the player still gets a
                // stream.
                Log.e(TAG, "Error loading catchup programs", e)
                loadCatchupStream()
                isLoadingCatchupProgram = false
            }
        }
    }

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    /**
     * Length in seconds handed to loadCatchupProgramDirectly, either a whole program's duration or
     * a fixed 60 s.
     */
    private var catchupOffsetSeconds: Long = 0
    private var programStartTime: Long = 0
    private var currentProgram: Program? = null
    /**
     * Cleared on every early exit and on every failure. It stays set when a program is handed to
     * loadCatchupProgramDirectly.
     */
    private var isLoadingCatchupProgram = false

    private var currentCatchupProgramIndex = 0
    /**
     * Holds only catch-up programs, newest first. It is replaced on each load, and
     * currentCatchupProgramIndex points into it.
     */
    private var catchupPrograms: List<Program> = emptyList()
}
