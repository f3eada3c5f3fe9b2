/*
 * Switches the fullscreen player from a live channel to archive (catchup) playback, and builds the
 * list of earlier programs the viewer can step through. loadCurrentProgramCatchup saves the live
 * program's title and times, builds an archive URL for the program now airing, and asks for a seek
 * one minute behind live before starting playback. A nested coroutine then fills catchupPrograms
 * from the offline EPG. loadPastProgramsAndNavigate fills the same list and plays its first entry
 * directly. Both loaders keep only catchup-enabled programs that ended no later than the live
 * start, sorted newest first, and clear isLoadingCatchupProgram on every early exit or caught
 * failure.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val CATCHUP_CONTENT_TYPE = "catchup"
    }

    
    /**
     * Set to true when either loader begins; cleared on each early return and in the catch blocks.
     */
    private var isLoadingCatchupProgram = false
    
    /**
     * Position in catchupPrograms: -1 means the live program's own archive is playing, and 0 is
     * the most recent earlier program.
     */
    private var currentCatchupProgramIndex = 0
    private var catchupDurationMinutes = 0
    /**
     * Seconds between now and the end of the first listed program, capped at 86400 by the live
     * path; the past-program path sets a fixed 60.
     */
    private var catchupOffsetSeconds: Long = 0L
    private var catchupPrograms: List<Program> = emptyList()

    private var currentProgram: Program? = null
    private var programStartTime: Long = 0L
    private var programEndTime: Long = 0L
    
    /**
     * Snapshot taken before leaving live; originalProgramStartTime later acts as the cutoff for
     * which programs count as earlier.
     */
    private var originalLiveProgram: Program? = null
    private var originalProgramStartTime: Long = 0L
    private var originalProgramEndTime: Long = 0L
    private var originalProgramTitle: String = ""
    
    private var isCurrentLiveProgramCatchup = false
    private var isCatchupFromLive = false

    private lateinit var tvTitle: TextView
    private var isLiveContent = false
    private var contentType: String? = null

    /**
     * Saves the live state, then plays the current program from its archive start with a pending
     * seek near the live edge.
     */
    private fun loadCurrentProgramCatchup(channel: Channel) {
        isLoadingCatchupProgram = true
        originalLiveProgram = currentProgram
        originalProgramStartTime = programStartTime
        originalProgramEndTime = programEndTime
        originalProgramTitle = tvTitle.text?.toString() ?: currentProgram?.title ?: ""

        Log.d(
            "FullscreenPlayerActivity",
            "Saved original live program: title=$originalProgramTitle, start=$originalProgramStartTime, end=$originalProgramEndTime"
        )

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val currentTime = System.currentTimeMillis()
                
                // Example: a start of 10:00 and an end of 11:00 give 3,600,000 ms; missing or
                // inverted times fall back to one hour.
                val fullProgramDuration = if (programStartTime > 0 && programEndTime > programStartTime) {
                    programEndTime - programStartTime
                } else {
                    60 * 60 * 1000L
                }
                
                // If the start is unknown or in the future, elapsed becomes the whole duration, so
                // the seek lands one minute before the end.
                val elapsedSinceStart = if (programStartTime > 0 && programStartTime < currentTime) {
                    currentTime - programStartTime
                } else {
                    fullProgramDuration
                }
                
                // Integer division floors, so a 90-second program gives 1; coerceAtLeast keeps a
                // 20-second program from producing duration_0.
                val durationMinutes = (fullProgramDuration / (60 * 1000)).toInt().coerceAtLeast(1)
                catchupDurationMinutes = durationMinutes
                // Uses the channel id when the channel has no separate archive id.
                val archiveId = channel.tvArchiveId ?: channel.id
                val authToken = provider.authToken
                if (authToken == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val baseUrl = if (provider.baseUrl.endsWith("/")) provider.baseUrl else "${provider.baseUrl}/"
                // Minute precision in UTC: a start at 10:00:45 UTC renders with hour and minute
                // 10-00, and the seconds are dropped.
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                // When programStartTime is 0, elapsedSinceStart equals the one-hour fallback, so
                // the start becomes one hour before now.
                val startTime = if (programStartTime > 0) programStartTime else currentTime - elapsedSinceStart
                val zonedStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneOffset.UTC)
                val formattedStart = zonedStart.format(formatter)

                val catchupUrl = "${baseUrl}play/link_archive/$archiveId/$authToken/$formattedStart/duration_${durationMinutes}.m3u8"

                // The archive starts at the program start; seek to one minute behind the live position.
                val startPositionMs = (elapsedSinceStart - 60_000L).coerceAtLeast(0L)

                Log.d("FullscreenPlayerActivity", "=== LOADING CURRENT PROGRAM CATCHUP ===")
                Log.d("FullscreenPlayerActivity", "Program start: $formattedStart")
                Log.d("FullscreenPlayerActivity", "Full program duration: ${durationMinutes}m")
                Log.d("FullscreenPlayerActivity", "Elapsed: ${elapsedSinceStart / 60000}m")
                Log.d("FullscreenPlayerActivity", "Seek to: ${startPositionMs}ms (${startPositionMs / 1000 / 60}m from start)")
                // The token is masked so it never appears in the log.
                Log.d("FullscreenPlayerActivity", "URL: ${catchupUrl.replace(authToken, "***")}")

                // Stays -1 until the nested list load below finds earlier programs.
                currentCatchupProgramIndex = -1
                // Example: 25 minutes elapsed gives a seek of 1,440,000 ms (24 min); under one
                // minute elapsed gives 0.
                setPendingCatchupSeek(startPositionMs)
                startOrKeepCatchupLiveReference("loadCurrentProgramCatchup")
                isCurrentLiveProgramCatchup = true
                isCatchupFromLive = true
                
                // These flags are set before updateCatchupProgress and playCatchupUrl run.
                isLiveContent = false
                contentType = CATCHUP_CONTENT_TYPE
                updateCatchupProgress()
                playCatchupUrl(catchupUrl)
                
                withContext(Dispatchers.Main) {
                    // Stops if this activity has been replaced, destroyed or is finishing.
                    if (activityRef.get() != this@FullscreenPlayerActivity || isDestroyed || isFinishing) return@withContext
                    // Reads currentChannel rather than the channel argument; if it is null, the
                    // list is not loaded.
                    val ch = currentChannel ?: run {
                        isLoadingCatchupProgram = false
                        return@withContext
                    }

                    launch {
                        try {
                            val provider = CustomProviderManager.getActiveProvider()
                            // Activity state is checked again because getActiveProvider suspends.
                            if (provider != null && activityRef.get() == this@FullscreenPlayerActivity && !isDestroyed && !isFinishing) {
                                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                                val epgRepository = EpgRepository.offline(db)
                                val channelPrograms = epgRepository.getPastProgramsForCatchup(provider.id, ch.id)
                                val allProgramsWithCatchup =
                                    channelPrograms.filter { p -> p.hasCatchup }
                                val originalStart = originalProgramStartTime
                                
                                // Keeps programs that ended at or before the saved live start. A
                                // program ending exactly at that start is included, and a start of
                                // 0 or less keeps every catchup program.
                                catchupPrograms = allProgramsWithCatchup
                                    .filter { p ->
                                        if (originalStart <= 0) true
                                        else p.endTime.time <= originalStart
                                    }
                                    .sortedByDescending { it.endTime.time }
                                
                                if (catchupPrograms.isNotEmpty()) {
                                    val firstProgram = catchupPrograms[0]
                                    // Example: a first program that ended 30 minutes ago gives
                                    // 1800; anything older than a day is capped at 86400.
                                    val offsetSeconds = ((System.currentTimeMillis() - firstProgram.endTime.time) / 1000).coerceAtMost(86400)
                                    catchupOffsetSeconds = offsetSeconds
                                    currentCatchupProgramIndex = 0
                                } else {
                                    currentCatchupProgramIndex = -1
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

                showToast("-1m from live")
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading current program catchup", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /**
     * Loads earlier catchup programs for the given channel and immediately plays the newest one,
     * or shows a toast when there are none.
     */
    private fun loadPastProgramsAndNavigate(channel: Channel) {
        isLoadingCatchupProgram = true
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                // Prefers the saved live start, then the current program start; 0 turns off the
                // end-time filter.
                val originalStart = if (originalProgramStartTime > 0) originalProgramStartTime else if (programStartTime > 0) programStartTime else 0L
                catchupPrograms = epgRepository.getPastProgramsForCatchup(provider.id, channel.id)
                    .filter { it.hasCatchup }
                    .filter { originalStart <= 0 || it.endTime.time <= originalStart }
                    .sortedByDescending { it.endTime.time }
                Log.d("FullscreenPlayerActivity", "Loaded ${catchupPrograms.size} past catchup programs before current live start=$originalStart")
                if (catchupPrograms.isNotEmpty()) {
                    currentCatchupProgramIndex = 0
                    val firstProgram = catchupPrograms[0]
                    // A fixed 60 seconds here, unlike the live path, which measures the gap from
                    // now.
                    catchupOffsetSeconds = 60
                    // Plays index 0, the program with the latest end time before the cutoff.
                    loadCatchupProgramDirectly(firstProgram)
                } else {
                    // The loading flag is cleared here because nothing will be played.
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading past programs", e)
                isLoadingCatchupProgram = false
            }
        }
    }

}
