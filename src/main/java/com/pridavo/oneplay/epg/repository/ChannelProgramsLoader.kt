/*
 * Loads a channel's programme guide in two ways. invoke() fetches fourteen days of listings from
 * the provider's EPG service and turns them into Program objects, then normalizes and gap-fills
 * them and caches the result for fifteen minutes. load() reads the channel's programs from the
 * local database into a map that other loaders may also hold. invoke() uses only the
 * primary-constructor values, while load() needs the lateinit fields that only the secondary
 * constructor sets. Both rethrow cancellation and turn other failures into empty results.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

internal class ChannelProgramsLoader(
    private val channelId: String,
    private val repository: EpgRepository,
    private val customProvider: CustomProvider?,
) {
    private lateinit var providerId: String
    private lateinit var channel: Channel
    private var queryStartTime: Long = 0L
    private var queryEndTime: Long = 0L
    private var fillGaps: Boolean = false
    private lateinit var programsMap: MutableMap<String, List<Program>>

    /**
     * Sets every lateinit field, so instances built this way can call load(); the custom provider
     * is left null.
     */
    constructor(
        repository: EpgRepository,
        providerId: String,
        channel: Channel,
        queryStartTime: Long,
        queryEndTime: Long,
        fillGaps: Boolean,
        programsMap: MutableMap<String, List<Program>>
    ) : this(channel.id, repository, null) {
        this.providerId = providerId
        this.channel = channel
        this.queryStartTime = queryStartTime
        this.queryEndTime = queryEndTime
        this.fillGaps = fillGaps
        this.programsMap = programsMap
    }

    suspend operator fun invoke(): List<Program> {
        return try {
        // Truncates the retention start to the whole hour in the device time zone, so 10:37:12.5
        // becomes 10:00:00.000.
        val nowCal = Calendar.getInstance()
        nowCal.timeInMillis = EpgHistoryPolicy.retentionStart()
        nowCal.set(Calendar.MINUTE, 0)
        nowCal.set(Calendar.SECOND, 0)
        nowCal.set(Calendar.MILLISECOND, 0)
        
        // Use app-wide retention policy
        val startTime = nowCal.timeInMillis

        // Both day strings use the default time zone; the end is fourteen days after the start, so
        // a window starting on day D ends on day D+14.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val start = dateFormat.format(nowCal.time)
        nowCal.add(Calendar.DAY_OF_YEAR, 14)
        val endTime = nowCal.timeInMillis
        val end = dateFormat.format(nowCal.time)

        // Calls whose retention start falls on the same day share one cache entry.
        val cacheKey = "${channelId}_${start}_${end}"
        val cachedData = repository.epgCache[cacheKey]
        val currentTime = System.currentTimeMillis()

        // Return cached data if valid (15 minute TTL)
        if (cachedData != null && currentTime - cachedData.timestamp < 900000L) {
            return cachedData.programs
        }

        // Get auth token for query-based authentication
        val provider = customProvider ?: CustomProviderManager.getActiveProvider()
        val authToken = provider?.authToken
        // Without a token the call returns an empty list before any network request, and nothing
        // is cached.
        if (authToken.isNullOrEmpty()) return emptyList()

        // Create service with appropriate base URL
        val service = repository.createEpgService(provider)

        // Use query-based authentication for EPG endpoints
        val response = service.getEpgForChannelWithQueryAuth(channelId, authToken, start, end)

        if (response.isSuccessful) {
            val epgResponse = response.body()
            val listings = epgResponse?.epg_listings ?: emptyList()

            // Fallback to short EPG if full EPG is empty
            if (listings.isEmpty()) {
                // The short-EPG result is returned directly and is not stored in the cache here.
                return repository.getShortEpgForChannel(channelId, start, end, provider)
            }

            val baseUrl = provider?.baseUrl ?: "http://default.domain.com"

            val programs = listings.mapNotNull { listing ->
                try {
                    val title = repository.decodeBase64(listing.title)
                    val description = listing.description?.let { repository.decodeBase64(it) }

                    // Parse dates - try timestamp first, then the date string
                    val startDate = if (listing.start_timestamp > 0) {
                        Date(listing.start_timestamp * 1000)
                    } else {
                        repository.parseDate(listing.start) ?: Date()
                    }

                    val endDate = if (listing.end_timestamp > 0) {
                        Date(listing.end_timestamp * 1000)
                    } else {
                        // A missing or unparsable end becomes one hour after the start.
                        repository.parseDate(listing.end) ?: Date(startDate.time + 60 * 60 * 1000)
                    }

                    // Ensure valid duration
                    val finalEndDate = if (endDate.time > startDate.time) endDate else Date(startDate.time + 60 * 60 * 1000)

                    // Generate catchup URL if available
                    val catchupUrl = if (listing.has_archive == 1) {
                        repository.generateCatchupUrl(channelId, listing, baseUrl, authToken)
                    } else null

                    Program(
                        id = "${channelId}_${listing.id}",
                        channelId = channelId,
                        title = title,
                        description = description,
                        startTime = startDate,
                        endTime = finalEndDate,
                        hasCatchup = listing.has_archive == 1,
                        catchupUrl = catchupUrl
                    )
                } catch (e: Exception) {
                    // A listing that throws while being decoded is dropped instead of failing the
                    // whole list.
                    null
                }
            }

            val normalizedPrograms = repository.normalizePrograms(programs)
            // Gaps are filled across the full hour-aligned fourteen-day window computed above, not
            // just the span the listings cover.
            val programsWithGaps = repository.fillProgramGaps(normalizedPrograms, channelId, startTime, endTime)

            // Cache the result
            repository.epgCache[cacheKey] = EpgRepository.CachedEpgData(
                programs = programsWithGaps,
                timestamp = currentTime,
                startDate = start,
                endDate = end
            )

            programsWithGaps
        } else {
            // The error body is closed after logging, and the failure yields an empty list that is
            // not cached.
            response.errorBody()?.use {
                Log.e("EpgRepository", "Error fetching EPG: ${it.string()}")
            }
            emptyList()
        }
    } catch (e: CancellationException) {
        // Rethrown so the coroutine's cancellation still propagates instead of being swallowed by
        // the generic catch below.
        throw e
    } catch (e: Exception) {
        emptyList()
    }
    }

    suspend fun load() {
        try {
            val programs = repository.getProgramsForChannelFromDatabase(
                providerId, channel.id, queryStartTime, queryEndTime, fillGaps
            )
            // Writes lock on the map itself, so loaders that share one map never write to it at
            // the same time.
            synchronized(programsMap) {
                programsMap[channel.id] = programs
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("EpgRepository", "Error loading programs for channel ${channel.id}", e)
            // A failed channel still gets an entry, so the map holds a key for every channel that
            // was attempted.
            synchronized(programsMap) {
                programsMap[channel.id] = emptyList()
            }
        }
    }
}
