/*
 * Loads the page of up to 20 channels just before the current start offset, together with their
 * programme listings and the subset that has catch-up, for scrolling a paged EPG upwards. The
 * database supplies the channels, the repository loads programmes for them, and any exception
 * collapses into an empty result with hasMore false.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the batch of channels before the current start offset.
 */
internal class EpgRepositoryLoadEarlierChannels(
    private val currentStartOffset: Int,
    private val repository: EpgRepository,
    private val providerId: String,
    private val categoryId: String?,
    private val currentProgramsOnly: Boolean
) {

    suspend operator fun invoke(scope: CoroutineScope): LoadMoreResult {
        return try {
            // At the top of the list nothing precedes the offset, so no database call is made.
            if (currentStartOffset <= 0) {
                return LoadMoreResult(emptyList(), emptyMap(), hasMore = false)
            }

            val previousBatchSize = 20
            // The start is clamped at zero so the first page may be short: offset 30 gives start
            // 10 and size 20, while offset 12 gives start 0 and size 12.
            val actualStart = (currentStartOffset - previousBatchSize).coerceAtLeast(0)
            val actualBatchSize = currentStartOffset - actualStart

            Log.d("EpgRepository", "Loading earlier channels: offset=$actualStart, limit=$actualBatchSize")

            // Calculate EPG time range
            val calendar = Calendar.getInstance().apply {
                // The full guide window runs from the retention start to 14 days later.
                timeInMillis = EpgHistoryPolicy.retentionStart()
            }
            val startTimestamp = calendar.timeInMillis

            calendar.add(Calendar.DAY_OF_YEAR, 14)
            val endTimestamp = calendar.timeInMillis

            // Load channels from database
            val channels = repository.getChannelsFromDatabase(providerId, categoryId, actualBatchSize, actualStart)

            // An empty page also ends paging upward.
            if (channels.isEmpty()) {
                return LoadMoreResult(emptyList(), emptyMap(), hasMore = false)
            }

            // Load programs - only the currently airing ones when currentProgramsOnly is set.
            val nowTimestamp = System.currentTimeMillis()
            // In current-only mode the window shrinks to one millisecond at now, so only
            // programmes airing at that instant are requested, and gap filling is turned off so no
            // placeholders fill the rest.
            val adjustedStart = if (currentProgramsOnly) nowTimestamp else startTimestamp
            val adjustedEnd = if (currentProgramsOnly) nowTimestamp + 1 else endTimestamp

            val programsMap = repository.loadProgramsForChannels(
                providerId,
                channels,
                adjustedStart,
                adjustedEnd,
                fillGaps = !currentProgramsOnly
            )
            val channelIds = channels.map { it.id }
            val channelsWithCatchup = repository.getChannelsWithCatchupFromDatabase(providerId, channelIds)

            // More pages exist above only while the start has not reached zero.
            LoadMoreResult(channels, programsMap, hasMore = actualStart > 0, channelsWithCatchup)

        } catch (e: Exception) {
            Log.e("EpgRepository", "Error loading earlier channels", e)
            LoadMoreResult(emptyList(), emptyMap(), hasMore = false)
        }
    }
}
