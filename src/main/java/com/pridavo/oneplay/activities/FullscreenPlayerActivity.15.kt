/*
 * Switches a fullscreen player between live playback and catchup playback of an archived program
 * on the current channel. Starting catchup builds an archive playlist URL from the active
 * provider's base URL, auth token and the program's UTC start and length. It also records the
 * program times and a seek point, and flips the content flags to catchup. Returning to live resets
 * those flags and restores the live program saved earlier; without one it uses the channel's own
 * current program or queries the offline EPG. A coroutine then checks the saved live program
 * against the EPG and updates the title if they differ.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * All state lives in plain fields changed from lifecycleScope coroutines. Those run on and resume
 * on the main thread by default, so the fields and tvTitle are only touched from that thread, and
 * the coroutines are cancelled when the activity is destroyed.
 */
class FullscreenPlayerActivity : BaseActivity() {
    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    private lateinit var tvTitle: TextView
    /**
     * Holds "live" or "catchup"; loadCatchupProgramDirectly and returnToLive set it together with
     * isLiveContent.
     */
    private var contentType: String? = null

    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null

    // Content type flags
    private var isLiveContent = false
    private var isLoadingCatchupProgram = false
    private var isCatchupFromLive = false
    /**
     * True when the catchup program loaded is the one still on air, which is the half-open check
     * against the clock in loadCatchupProgramDirectly.
     */
    private var isCurrentLiveProgramCatchup = false

    // Program time tracking
    private var programStartTime: Long = 0L
    /**
     * Epoch milliseconds of the program now shown, taken from whichever program was last loaded,
     * restored or fetched.
     */
    private var programEndTime: Long = 0L

    // Catchup duration, offset from the program end and index in the program list
    private var catchupDurationMinutes: Int = 0
    /**
     * Seconds back from the program end where catchup playback should start; 0 means the very end,
     * and returnToLive resets it to 0.
     */
    private var catchupOffsetSeconds: Long = 0L
    /**
     * -1 means no catchup program is selected; returnToLive puts it back to -1.
     */
    private var currentCatchupProgramIndex: Int = -1

    /**
     * Apply a just-fetched EPG program to the title label.
     */
    private fun applyFetchedProgram(program: Program) {
        // The fetch that calls this may finish after the activity began closing, so the label is
        // left alone in that case.
        if (isFinishing || isDestroyed) return
        tvTitle.text = program.title
    }

    /**
     * Load catchup playback for the given program.
     */
    private fun loadCatchupProgramDirectly(
        program: Program
    ) {
        // The flag is cleared on each early exit and in the catch block below.
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    Log.e(TAG, "No active provider for catchup")
                    isLoadingCatchupProgram = false
                    return@launch
                }

                // Use tvArchiveId if available, fallback to channel id
                val channel = currentChannel ?: run {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                // Prefers the archive id when the channel has one, otherwise the plain channel id
                // goes into the URL path.
                val streamIdToUse = channel.tvArchiveId ?: channel.id
                val token = activeProvider.authToken ?: run {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                // Ensures exactly one slash before "play/", whether or not the provider's base URL
                // already ends with one.
                val baseUrl = if (activeProvider.baseUrl.endsWith("/")) {
                    activeProvider.baseUrl
                } else {
                    activeProvider.baseUrl + "/"
                }

                // Calculate duration in minutes (API uses minutes)
                val durationMs = program.endTime.time - program.startTime.time
                // Integer division truncates, so 89.5 minutes becomes 89; a span under one minute,
                // or an end before the start, gives 0 or less and is raised to 1.
                val durationMinutes = (durationMs / 60000).toInt().coerceAtLeast(1)
                // For a 19:00–20:30 program this is 90 × 60 × 1000 = 5,400,000 ms, the same length
                // the URL asks for.
                val durationMsNormalized = durationMinutes * 60 * 1000L // Normalize to minute boundary
                catchupDurationMinutes = durationMinutes

                // Format start time for the catchup URL: /play/link_archive/{streamId}/{token}/{start}/duration_{min}.m3u8
                val startTimeStr = ZonedDateTime.ofInstant(
                    Instant.ofEpochMilli(program.startTime.time),
                    ZoneOffset.UTC
                ).format(
                    DateTimeFormatter
                        .ofPattern("yyyy-MM-dd:HH-mm")
                        .withLocale(Locale.US)
                )

                // The start is formatted in UTC with a US locale, so a 19:05 UTC start appears as
                // "19-05" in the time part no matter the device zone or language.
                val catchupUrl = "${baseUrl}play/link_archive/$streamIdToUse/$token/" +
                    "$startTimeStr/duration_$durationMinutes.m3u8"
                // Same URL with the auth token masked, for logging
                val loggedUrl = "${baseUrl}play/link_archive/$streamIdToUse/***/" +
                    "$startTimeStr/duration_$durationMinutes.m3u8"

                // Seek position: catchupOffsetSeconds before the end of the program, clamped to the program
                val seekPositionMs = (durationMsNormalized - catchupOffsetSeconds * 1000L)
                    .coerceIn(0L, durationMsNormalized)
                // Example: a 90-minute program with a 600 s offset gives 5,400,000 − 600,000 =
                // 4,800,000 ms, which is 80 minutes. An offset longer than the program clamps to
                // 0, and a negative one clamps to the full length.
                val seekPositionMin = seekPositionMs / 1000 / 60

                Log.d(TAG, "=== LOADING CATCHUP PROGRAM ===")
                Log.d(TAG, "Program: ${program.title}")
                Log.d(TAG, "Start: $startTimeStr, Duration: ${durationMinutes}m")
                Log.d(TAG, "Offset: ${catchupOffsetSeconds}s, SeekPosition: ${seekPositionMs}ms (${seekPositionMin}m)")
                Log.d(TAG, "Index: $currentCatchupProgramIndex")
                Log.d(TAG, "URL: $loggedUrl")

                // Update current time tracking to program times
                programStartTime = program.startTime.time
                // These fields now describe the catchup program, which is why returnToLive relies
                // on the separately saved original times.
                programEndTime = program.endTime.time

                // Update currentProgram
                currentProgram = program

                // Preserve current live program if not already saved (for return to live)
                startOrKeepCatchupLiveReference("loadCatchupProgramDirectly")

                // Check if this program is currently airing
                val now = System.currentTimeMillis()
                // The start is inclusive and the end exclusive, so a program ending exactly now
                // counts as finished.
                val isCurrentlyAiring = programStartTime <= now && programEndTime > now
                isCurrentLiveProgramCatchup = isCurrentlyAiring

                // Update player with catchup URL
                isCatchupFromLive = true
                isLiveContent = false
                contentType = "catchup"

                // Remember the seek position for this program
                setPendingCatchupSeek(seekPositionMs)

                // Play the catchup URL
                playCatchupUrl(catchupUrl)

                // lifecycleScope already runs on the main thread, so this only makes the thread
                // for the view write explicit.
                withContext(Dispatchers.Main) {
                    tvTitle.text = program.title
                }

                // Show toast notification with program info
                showToast(program.title ?: "Catchup")
            } catch (e: Exception) {
                Log.e(TAG, "Error loading catchup program", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /**
     * Helper: Sync the stored live program with EPG data on return to live
     * Called asynchronously - updates the stored live program info if it changed
     */
    private suspend fun syncLiveReturn(
        currentChannel: Channel
    ) {
        try {
            // With no active provider the check is skipped and the stored live program stays as it
            // is.
            val activeProvider = CustomProviderManager.getActiveProvider() ?: return
            val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
            val epgRepo = EpgRepository.offline(db)

            val now = System.currentTimeMillis()

            // Fetch program data for the channel
            val programs = epgRepo.getProgramsForChannel(currentChannel.id, activeProvider)
            // Takes the first entry in list order whose interval contains now; if entries overlap,
            // the earlier one in the list wins.
            val freshProgram = programs.firstOrNull { program ->
                program.startTime.time <= now && program.endTime.time > now
            }

            if (freshProgram != null) {
                // Check if live program data differs from stored data
                val currentStoredProgram = originalLiveProgram
                // A missing stored program always counts as a change, so the first sync fills it.
                // Times are compared as epoch milliseconds rather than as Date objects.
                val hasChanges = currentStoredProgram == null ||
                    currentStoredProgram.id != freshProgram.id ||
                    currentStoredProgram.title != freshProgram.title ||
                    currentStoredProgram.startTime.time != freshProgram.startTime.time ||
                    currentStoredProgram.endTime.time != freshProgram.endTime.time

                if (hasChanges) {
                    // Program info changed - update stored values
                    originalLiveProgram = freshProgram
                    originalProgramStartTime = freshProgram.startTime.time
                    originalProgramEndTime = freshProgram.endTime.time
                    // A null EPG title is stored as an empty string, which returnToLive treats as
                    // "no title to restore".
                    originalProgramTitle = freshProgram.title ?: ""

                    // Update UI if the activity is still alive
                    withContext(Dispatchers.Main) {
                        if (!isFinishing && !isDestroyed) {
                            val programTitle = freshProgram.title ?: ""
                            tvTitle.text = programTitle

                            Log.d(TAG, "LIVE return sync: Updated program info - '${freshProgram.title}'")
                        }
                    }

                    Log.d(TAG, "=== LIVE RETURN SYNC COMPLETE ===")
                } else {
                    Log.d(TAG, "LIVE return validation: Program '${freshProgram.title}' (ID: ${freshProgram.id}) matches stored data")
                }
            } else {
                Log.d(TAG, "LIVE return validation: No current program at $now")
            }
        } catch (e: Exception) {
            // Failures are only logged at debug level, so a failed sync leaves the saved program
            // and the label unchanged.
            Log.d(TAG, "LIVE return validation failed", e)
        }
    }

    // Original program times for catchup/play-back return
    private var originalProgramStartTime: Long = 0L
    /**
     * Zero means nothing is saved; returnToLive restores from these only when the start is
     * positive and the end is later.
     */
    private var originalProgramEndTime: Long = 0L

    // Preserve current live program when starting catchup to use for accurate return
    private var originalLiveProgram: Program? = null
    private var originalProgramTitle: String = ""

    /**
     * Fetch current program from EPG when it's null
     *
     * Called from returnToLive when no original program was saved and the channel has no current program
     */
    private fun fetchCurrentProgramFromEpg(channel: Channel) {
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider() ?: return@launch
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepo = EpgRepository.offline(db)
                val now = System.currentTimeMillis()

                // Query EPG for the program airing now
                val programs = epgRepo.getProgramsForChannel(channel.id, provider)
                val currentProgram = programs.firstOrNull {
                    it.startTime.time <= now && it.endTime.time > now
                }

                if (currentProgram != null) {
                    // Qualified because the local val of the same name shadows the field.
                    this@FullscreenPlayerActivity.currentProgram = currentProgram
                    programStartTime = currentProgram.startTime.time
                    programEndTime = currentProgram.endTime.time

                    // Calculate duration
                    val durationMs = programEndTime - programStartTime
                    // Same minute rounding as catchup: 59,999 ms or less becomes 1 minute.
                    catchupDurationMinutes = (durationMs / 60000).toInt().coerceAtLeast(1)

                    withContext(Dispatchers.Main) {
                        applyFetchedProgram(currentProgram)
                    }

                    Log.d(TAG, "Fetched current program from EPG: ${currentProgram.title}, duration=${catchupDurationMinutes}m")
                } else {
                    Log.d(TAG, "No current program found in EPG for channel ${channel.id}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching current program from EPG", e)
            }
        }
    }

    /**
     * Switch back to live mode and clear all catchup state
     */
    private fun returnToLive() {
        // Without a channel nothing is reset, so the player keeps its catchup state.
        val currentChannel = this.currentChannel ?: return

        Log.d(TAG, "=== RETURN TO LIVE ===")
        Log.d(TAG, "Channel: ${currentChannel.name}, streamUrl: ${currentChannel.streamUrl}")
        Log.d(TAG, "originalProgramStartTime=$originalProgramStartTime, originalProgramEndTime=$originalProgramEndTime")

        isCatchupFromLive = false
        catchupOffsetSeconds = 0L
        // Catchup leftovers are cleared before the live program is chosen, so a pending seek or
        // index cannot carry into live playback.
        clearPendingCatchupSeek()
        clearCatchupLiveReference("returnToLive")
        isCurrentLiveProgramCatchup = false
        currentCatchupProgramIndex = -1
        isLiveContent = true
        contentType = "live"
        updateCatchupTimeshiftIndicator()

        val savedStartTime = originalProgramStartTime
        val savedEndTime = originalProgramEndTime
        // Example: a saved 20:00–21:00 program passes this check and gives a 60-minute duration; a
        // start of 0 falls through to the channel's program.
        if (savedStartTime > 0L && savedEndTime > savedStartTime) {
            // Restore the live program saved when catchup started
            programStartTime = savedStartTime
            programEndTime = savedEndTime
            catchupDurationMinutes = ((savedEndTime - savedStartTime) / 60000).toInt().coerceAtLeast(1)
            // currentProgram is only replaced when a live program object was saved; otherwise it
            // keeps the last catchup program while the times are restored.
            originalLiveProgram?.let { currentProgram = it }
            // An empty saved title leaves the label showing its previous text.
            if (originalProgramTitle.isNotEmpty()) {
                tvTitle.text = originalProgramTitle
            }
            Log.d(TAG, "Restored original live program: title=$originalProgramTitle, duration=${catchupDurationMinutes}m")
        } else {
            Log.d(TAG, "No original program saved - will fetch current program")
            val channelProgram = currentChannel.currentProgram
            if (channelProgram != null) {
                currentProgram = channelProgram
                programStartTime = channelProgram.startTime.time
                programEndTime = channelProgram.endTime.time
                catchupDurationMinutes = ((programEndTime - programStartTime) / 60000).toInt().coerceAtLeast(1)
                tvTitle.text = channelProgram.title
                Log.d(TAG, "Using channel.currentProgram: ${channelProgram.title}, start=${channelProgram.startTime}, end=${channelProgram.endTime}")
            } else {
                Log.d(TAG, "channel.currentProgram is null, fetching from EPG...")
                // This fetch is asynchronous, so the fields and title update later, after the
                // toast below.
                fetchCurrentProgramFromEpg(currentChannel)
            }
        }

        // The sync starts after the immediate restore, so the UI first shows saved data. The sync
        // then corrects it if the EPG now reports a different current program.
        lifecycleScope.launch {
            syncLiveReturn(currentChannel)
        }
        showToast("Live")
    }
}
