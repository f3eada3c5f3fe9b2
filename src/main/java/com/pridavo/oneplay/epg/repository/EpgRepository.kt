package com.pridavo.oneplay.epg.repository

import android.util.Base64
import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.dao.ChannelDao
import com.pridavo.oneplay.database.dao.EpgProgramDao
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.epg.api.ApiClient
import com.pridavo.oneplay.epg.api.B2CPlayerApiService
import com.pridavo.oneplay.epg.api.models.EpgListing
import com.pridavo.oneplay.epg.api.models.TrackerServersData
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EpgRepository(
    internal val channelDao: ChannelDao? = null,
    internal val epgProgramDao: EpgProgramDao? = null,
    private val guideCache: GuideSessionCache? = null
) {

    private val apiService = ApiClient.apiService
    
    // Shared OkHttpClient for all custom providers - created lazily
    private val sharedOkHttpClient: OkHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // Level NONE makes the interceptor log nothing, neither headers nor bodies.
            level = HttpLoggingInterceptor.Level.NONE
        }
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    
    /**
     * Create a new B2CPlayerApiService instance for a custom provider
     * Reuses the same OkHttpClient for efficiency but uses provider's baseUrl
     */
    internal fun createEpgService(provider: CustomProvider): B2CPlayerApiService {
        // Retrofit rejects a base URL whose path does not end in "/", so one is appended when
        // missing.
        val normalizedBaseUrl = if (provider.baseUrl.endsWith("/")) {
            provider.baseUrl
        } else {
            "${provider.baseUrl}/"
        }
        
        return Retrofit.Builder()
            .baseUrl(normalizedBaseUrl)
            .client(sharedOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(B2CPlayerApiService::class.java)
    }

    internal data class CachedEpgData(
        val programs: List<Program>,
        val timestamp: Long,
        val startDate: String,
        val endDate: String
    )

    internal val epgCache = mutableMapOf<String, CachedEpgData>()
    /**
     * Maps a channel id to the archive id that generateCatchupUrl puts in the URL path.
     */
    internal val channelArchiveIds = mutableMapOf<String, String?>()

    private suspend fun ensureAuthenticated(): String? {
        val activeProvider = CustomProviderManager.getActiveProvider()
        /**
         * Returns null when there is no active provider or its token is null or empty. No request
         * is made.
         */
        return if (!activeProvider?.authToken.isNullOrEmpty() && activeProvider != null) {
            activeProvider.authToken
        } else {
            null
        }
    }


    
    /**
     * Holds one state per provider and category key. The load methods change it in place.
     */
    private data class PaginationState(
        var offset: Int = 0,
        var hasMore: Boolean = true
    )
    
    private val paginationStates = mutableMapOf<String, PaginationState>()
    
    private fun getPaginationKey(providerId: String, categoryId: String?): String {
        /**
         * A null category maps to "all", so provider "p1" with no category gives the key "p1_all".
         */
        return "${providerId}_${categoryId ?: "all"}"
    }
    
    fun resetPagination(providerId: String, categoryId: String?) {
        val key = getPaginationKey(providerId, categoryId)
        paginationStates[key] = PaginationState(0, true)
    }
    
    /**
     * Set pagination offset externally so future loadMoreChannels calls continue from it.
     */
    fun setPaginationOffset(providerId: String, categoryId: String?, offset: Int) {
        val key = getPaginationKey(providerId, categoryId)
        // hasMore is forced to true, so the next loadMoreChannels queries from offset even if the
        // previous state had ended.
        paginationStates[key] = PaginationState(offset = offset, hasMore = true)
    }
    
    // Constants for incremental loading
    companion object {
        private const val TAG = "EpgRepository"
        /**
         * A page shorter than these sizes ends pagination.
         */
        private const val INITIAL_CHANNEL_LOAD = 20
        private const val LOAD_MORE_BATCH_SIZE = 20
        // GAP filling thresholds - don't fill gaps less than 15 minutes
        private const val MAX_UNACCOUNTED_TIME_BEFORE_GAP_MS = 15 * 60 * 1000L
        // Minimum program duration
        private const val MIN_PROGRAM_DURATION_MS = 2 * 60 * 1000L

        /**
         * Repository backed by the local database and its guide session cache.
         */
        fun offline(database: AppDatabase) = EpgRepository(
            channelDao = database.channelDao(),
            epgProgramDao = database.epgProgramDao(),
            guideCache = database.guideSessionCache
        )
        // Gap chunk duration - 1 hour
        private const val GAP_CHUNK_DURATION_MS = 60 * 60 * 1000L
        // In-memory cache TTL - 15 minutes
        private const val CACHE_EXPIRY_MS = 15 * 60 * 1000L
    }

    /**
     * Load initial EPG data for the first 20 channels (incremental loading approach)
     * Resets pagination for the provider/category
     * 
     * @param providerId The custom provider ID
     * @param categoryId Optional category to filter channels
     */
    suspend fun loadInitialEpgData(
        providerId: String,
        categoryId: String?
    ): EpgLoadResult = withContext(Dispatchers.IO) {
        try {
            // Reset pagination for this provider/category
            resetPagination(providerId, categoryId)
            val key = getPaginationKey(providerId, categoryId)
            // The entry is present because resetPagination stored it just above.
            val state = paginationStates[key]!!
            
            Log.d(TAG, "Loading initial EPG data for provider=$providerId, category=$categoryId")
            
            val calendar = Calendar.getInstance()
            
            // Calculate time windows.
            // EPG queries start at the beginning of the local retention window.
            calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
            val catchupStartDate = calendar.timeInMillis
            
            // extended to 14 days
            calendar.add(Calendar.DAY_OF_YEAR, 14)
            val catchupEndDate = calendar.timeInMillis
            
            // Get channels from database for this provider
            val channels = getChannelsFromDatabase(providerId, categoryId, INITIAL_CHANNEL_LOAD, offset = 0)
            
            if (channels.isEmpty()) {
                Log.w(TAG, "No channels found for initial load")
                return@withContext EpgLoadResult(
                    channels = emptyList(),
                    programsMap = emptyMap(),
                    hasMoreChannels = false
                )
            }
            
            // Update pagination state
            state.offset = channels.size
            // hasMore stays true after a full page of 20. When the channel count is an exact
            // multiple of 20, the next loadMoreChannels call finds nothing and clears it.
            state.hasMore = channels.size >= INITIAL_CHANNEL_LOAD
            
            Log.d(TAG, "Loaded ${channels.size} initial channels, hasMore=${state.hasMore}")
            
            val programsMap = loadProgramsForChannels(providerId, channels, catchupStartDate, catchupEndDate)
            
            // Get catchup channel IDs for UI indicators
            val channelIds = channels.map { it.id }
            val catchupChannelIds = getChannelsWithCatchupFromDatabase(providerId, channelIds)
            
            EpgLoadResult(
                channels = channels,
                programsMap = programsMap,
                hasMoreChannels = state.hasMore,
                channelsWithCatchup = catchupChannelIds
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error loading initial EPG data", e)
            // Any failure yields an empty result with hasMoreChannels false. By then pagination
            // has already been reset to offset 0.
            EpgLoadResult(emptyList(), emptyMap(), hasMoreChannels = false)
        }
    }

    /**
     * Load more channels incrementally (pagination)
     * Only loads EPG for the newly loaded channels
     * 
     * @param providerId The custom provider ID
     * @param categoryId Optional category to filter channels
     * @param currentProgramsOnly If true, only fetch current program
     */
    suspend fun loadMoreChannels(
        providerId: String,
        categoryId: String?,
        currentProgramsOnly: Boolean = false
    ): LoadMoreResult = withContext(Dispatchers.IO) {
        try {
            val key = getPaginationKey(providerId, categoryId)
            // A call made before any initial load starts a fresh state at offset 0.
            val state = paginationStates.getOrPut(key) { PaginationState() }
            
            // Check if there are more channels to load
            if (!state.hasMore) {
                Log.d(TAG, "No more channels to load for $key")
                return@withContext LoadMoreResult(
                    channels = emptyList(),
                    programsMap = emptyMap(),
                    hasMore = false
                )
            }
            
            Log.d(TAG, "Loading more channels at offset=${state.offset}")
            
            val calendar = Calendar.getInstance()
            
            // Calculate time windows.
            // EPG queries start at the beginning of the local retention window.
            calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
            val catchupStartDate = calendar.timeInMillis
            
            // This is the same 14 day window as the initial load, so later pages cover the same
            // time span.
            calendar.add(Calendar.DAY_OF_YEAR, 14)
            val catchupEndDate = calendar.timeInMillis
            
            // Load next batch of channels
            val channels = getChannelsFromDatabase(providerId, categoryId, LOAD_MORE_BATCH_SIZE, state.offset)
            
            if (channels.isEmpty()) {
                Log.d(TAG, "No more channels found")
                // Recording false here makes later calls return at once without querying.
                state.hasMore = false
                return@withContext LoadMoreResult(
                    channels = emptyList(),
                    programsMap = emptyMap(),
                    hasMore = false
                )
            }
            
            val queryStartTime: Long
            val queryEndTime: Long
            if (currentProgramsOnly) {
                // Short range: only the program airing now
                queryStartTime = System.currentTimeMillis()
                // This is a 1 ms window, so only programs covering this instant are expected back.
                queryEndTime = queryStartTime + 1L // Minimal range - just to check for current
            } else {
                queryStartTime = catchupStartDate
                queryEndTime = catchupEndDate
            }
            
            // Gap filling is skipped when only current programs are requested
            val programsMap = loadProgramsForChannels(providerId, channels, queryStartTime, queryEndTime, fillGaps = !currentProgramsOnly)
            
            // Get catchup channel IDs
            val channelIds = channels.map { it.id }
            val catchupChannelIds = getChannelsWithCatchupFromDatabase(providerId, channelIds)
            
            // Update pagination state
            state.offset += channels.size
            state.hasMore = channels.size >= LOAD_MORE_BATCH_SIZE
            
            Log.d(TAG, "Loaded ${channels.size} more channels, new offset=${state.offset}, hasMore=${state.hasMore}")
            
            LoadMoreResult(
                channels = channels,
                programsMap = programsMap,
                hasMore = state.hasMore,
                channelsWithCatchup = catchupChannelIds
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error loading more channels", e)
            LoadMoreResult(emptyList(), emptyMap(), hasMore = paginationStates[getPaginationKey(providerId, categoryId)]?.hasMore ?: false)
        }
    }

    /**
     * Find the position of a channel in the channel list for a provider/category.
     */
    suspend fun getChannelPosition(providerId: String, categoryId: String?, channelId: String): Int = withContext(Dispatchers.IO) {
        // Without a ChannelDao the position is 0, the same value returned on error.
        val dao = channelDao ?: return@withContext 0
        try {
            if (!categoryId.isNullOrEmpty()) {
                dao.getChannelPositionInCategory(providerId, categoryId, channelId)
            } else {
                dao.getChannelPositionAll(providerId, channelId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting channel position", e)
            0
        }
    }

    /**
     * Load earlier channels - prepend to existing list
     * 
     * @param providerId The custom provider ID
     * @param categoryId Optional category to filter channels
     * @param currentStartOffset The current start offset in the adapter's position
     * @param currentProgramsOnly If true, only fetch current program
     * @return LoadMoreResult with channels to prepend
     */
    suspend fun loadEarlierChannels(
        providerId: String,
        categoryId: String?,
        currentStartOffset: Int,
        currentProgramsOnly: Boolean = false
    ): LoadMoreResult = withContext(Dispatchers.IO) {
        EpgRepositoryLoadEarlierChannels(currentStartOffset, this@EpgRepository, providerId, categoryId, currentProgramsOnly)(this)
    }

    internal suspend fun getChannelsWithCatchupFromDatabase(
        providerId: String,
        channelIds: List<String>
    ): Set<String> {
        // No DAO or no ids returns an empty set without running a query.
        if (channelDao == null || channelIds.isEmpty()) return emptySet()
        return try {
            channelDao.getChannelIdsWithCatchup(providerId, channelIds).toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Error getting channels with catchup from database", e)
            emptySet()
        }
    }

    internal suspend fun loadProgramsForChannels(
        providerId: String,
        channels: List<Channel>,
        queryStartTime: Long,
        queryEndTime: Long,
        fillGaps: Boolean = true
    ): Map<String, List<Program>> = withContext(Dispatchers.IO) {
        ChannelBatchLoader(channels, this@EpgRepository, providerId, queryStartTime, queryEndTime, fillGaps).load(this)
    }

    /**
     * Get channels from local database for a provider
     * @param providerId Provider ID
     * @param categoryId Optional category filter
     */
    suspend fun getChannelsFromDatabase(
        providerId: String,
        categoryId: String? = null,
        limit: Int = 100,
        offset: Int = 0
    ): List<Channel> = withContext(Dispatchers.IO) {
        try {
            if (channelDao == null) {
                Log.w(TAG, "ChannelDao not initialized for offline mode")
                return@withContext emptyList()
            }
            // Passed to the cache as its loader, so it can read the database on a miss.
            val loadChannels = suspend {
                loadChannels(
                    providerId = providerId,
                    categoryId = categoryId,
                    limit = limit,
                    offset = offset
                )
            }
            // Fall back to the database when the cache has no entry
            val entities = guideCache?.channels(providerId, categoryId, limit, offset, loadChannels)
                ?: loadChannels()
            entities.map { it.toModel() }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading channels from database", e)
            emptyList()
        }
    }
    
    /**
     * Get programs for a specific channel from local database
     * @param fillGaps If true, fills gaps in EPG data with timed placeholder programs.
     *                 Set to false to get only actual programs
     */
    suspend fun getProgramsForChannelFromDatabase(
        providerId: String,
        channelId: String,
        queryStartTime: Long? = null,
        queryEndTime: Long? = null,
        fillGaps: Boolean = true
    ): List<Program> = withContext(Dispatchers.IO) {
        try {
            if (epgProgramDao == null || channelDao == null) {
                Log.w(TAG, "DAOs not initialized for offline mode")
                return@withContext emptyList()
            }
            
            val channel = if (guideCache != null) {
                guideCache.channel(
                    provider = providerId,
                    id = channelId,
                    loader = {
                        ChannelLookup(this@EpgRepository, providerId, channelId)()
                    }
                )
            } else {
                channelDao.getByChannelId(providerId, channelId)
            }
            // Use epgChannelId for EPG lookup, not channelId
            // If epgChannelId is null, fall back to channelId
            val epgChannelIdToQuery = channel?.epgChannelId ?: channelId
            
            // Calculate the time window from EpgHistoryPolicy if params are null
            val effectiveStartTime: Long
            val effectiveEndTime: Long
            
            // Both bounds must be given. If either is null, both are replaced by the default
            // window.
            if (queryStartTime != null && queryEndTime != null) {
                // Use provided values
                effectiveStartTime = queryStartTime
                effectiveEndTime = queryEndTime
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
                effectiveStartTime = calendar.timeInMillis
                
                calendar.add(Calendar.DAY_OF_YEAR, 14) // 14 days later
                effectiveEndTime = calendar.timeInMillis
                
            }
            
            val loadPrograms = suspend {
                EpgProgramsLoader(this@EpgRepository, providerId, epgChannelIdToQuery, effectiveStartTime, effectiveEndTime)()
            }
            // Fall back to the database when the cache has no entry
            val programEntities = guideCache?.programs(
                provider = providerId,
                id = epgChannelIdToQuery,
                start = effectiveStartTime,
                end = effectiveEndTime,
                loader = loadPrograms
            ) ?: loadPrograms()

            // Convert EpgProgram to Program model
            // Generate catchup URLs for past programs if channel has archive support
            val activeProvider = CustomProviderManager.getActiveProvider()
            // ensureActive lets cancellation stop a long conversion between items.
            val programs = programEntities.map { epgProgram ->
                coroutineContext.ensureActive()
                // Generate catchup URL for past programs
                val catchupUrl = if (channel != null) {
                    generateCatchupUrlForOfflineProgram(channel, epgProgram, activeProvider)
                } else null
                
                // Convert EpgProgram to Program and update with channelId
                Program.fromEpgProgram(epgProgram, catchupUrl)
                    .copy(channelId = channelId) // Use original channelId, not epgChannelId
            }
            
            val channelHasCatchup = channel != null && channel.hasCatchup
            val tvArchiveId = channel?.tvArchiveId
            if (!fillGaps) {
                programs
            } else {
                // Normalizing first means gaps are measured against trimmed ends, not raw
                // overlapping ones.
                val normalized = normalizePrograms(programs)
                fillProgramGaps(
                    normalized,
                    channelId,
                    effectiveStartTime,
                    effectiveEndTime,
                    channelHasCatchup = channelHasCatchup,
                    tvArchiveId = tvArchiveId
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error loading programs from database for channel $channelId", e)
            emptyList()
        }
    }

    /**
     * Get programs for a channel from local database over the retention window
     */
    suspend fun getAllProgramsForChannelFromDatabase(
        providerId: String,
        channelId: String
    ): List<Program> = withContext(Dispatchers.IO) {
        try {
            if (epgProgramDao == null || channelDao == null) {
                Log.w(TAG, "DAOs not initialized for offline mode")
                return@withContext emptyList()
            }
            
            // Time range from the start of the retention window (on the hour) to 9 days later
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
            // Drops minutes and seconds, so a retention start of 03:47:12 becomes 03:00:00, and
            // the window runs 9 days from there.
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val startTime = calendar.timeInMillis
            
            calendar.add(Calendar.DAY_OF_YEAR, 9)
            val endTime = calendar.timeInMillis
            
            // Delegate to the version with gap filling
            getProgramsForChannelFromDatabase(providerId, channelId, startTime, endTime)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error loading all programs for channel from database", e)
            emptyList()
        }
    }
    
    /**
     * Get past programs for catchup playback
     * Returns programs that have already aired (endTime < now) from the beginning of the
     * shared EPG retention window.
     * Ordered by most recent first
     */
    suspend fun getPastProgramsForCatchup(
        providerId: String,
        channelId: String
    ): List<Program> = withContext(Dispatchers.IO) {
        try {
            if (epgProgramDao == null || channelDao == null) {
                Log.w(TAG, "DAOs not initialized for catchup")
                return@withContext emptyList()
            }
            
            // Get channel to resolve epgChannelId
            val channel = channelDao.getByChannelId(providerId, channelId)
            val epgChannelIdToQuery = channel?.epgChannelId ?: channelId
            
            val now = System.currentTimeMillis()
            
            // Start from the beginning of catchup history
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
            val startTime = calendar.timeInMillis
            
            // Get programs from database up to now
            val programEntities = epgProgramDao.getProgramsForChannel(providerId, epgChannelIdToQuery, startTime, now).first()

            // Convert to Program model
            val activeProvider = CustomProviderManager.getActiveProvider()
            val programs = programEntities.map { epgProgram ->
                coroutineContext.ensureActive()
                val catchupUrl = if (channel != null) {
                    generateCatchupUrlForOfflineProgram(channel, epgProgram, activeProvider)
                } else null
                Program.fromEpgProgram(epgProgram, catchupUrl).copy(channelId = channelId)
            }
            
            val channelHasCatchup = channel != null && channel.hasCatchup
            val tvArchiveId = channel?.tvArchiveId
            
            // Fill gaps up to current time
            val normalized = normalizePrograms(programs)
            // Gaps are filled only up to now, so placeholders here never extend into the future.
            val filledPrograms = fillProgramGaps(
                normalized, channelId, startTime, now,
                channelHasCatchup = channelHasCatchup,
                tvArchiveId = tvArchiveId
            )
            
            // Filter only past programs and sort to get most recent first
            filledPrograms
                .filter { it.endTime.time < now }
                .sortedByDescending { it.endTime.time }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error loading catchup programs for channel $channelId", e)
            emptyList()
        }
    }

    /**
     * Generate catchup URL for offline programs
     */
    private fun generateCatchupUrlForOfflineProgram(
        channel: com.pridavo.oneplay.database.entities.Channel,
        program: EpgProgram,
        provider: CustomProvider?
    ): String? {
        // Only generate catchup URL for past programs when channel has archive
        if (!channel.hasCatchup || program.startTime > System.currentTimeMillis() || program.endTime <= program.startTime) {
            // Reached for channels without catchup, for programs starting after now, and for
            // programs whose end is not after their start. A program that is airing now still gets
            // a URL.
            return null
        }
        
        return try {
            if (provider != null && !provider.authToken.isNullOrEmpty()) {
                val baseUrl = provider.baseUrl
                val authToken = provider.authToken!!
                    // Falls back to the internal channelId when the channel has no tvArchiveId.
                    val archiveId = channel.tvArchiveId ?: channel.channelId
                    // Counts whole minutes, truncated: 5,400,000 ms gives 90, and anything under a
                    // minute is raised to 1.
                    val durationMinutes = ((program.endTime - program.startTime) / (1000 * 60)).toInt().coerceAtLeast(1)
                    val startDateTime = ZonedDateTime.ofInstant(
                        Instant.ofEpochMilli(program.startTime),
                        ZoneOffset.UTC
                    )
                    // Formats the UTC start as year-month-day, then a colon, then hour and minute
                    // joined by a hyphen, so 14:05 UTC ends in "14-05". Locale.US keeps the digits
                    // ASCII.
                    val formattedDate = startDateTime.format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                    )
                    val finalBaseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
                    "${finalBaseUrl}play/link_archive/$archiveId/$authToken/$formattedDate/duration_$durationMinutes.m3u8"
                } else null
        } catch (e: Exception) {
            Log.e(TAG, "Error generating catchup URL for offline program", e)
            null
        }
    }
    
    /**
     * Normalize program list before storing/displaying:
     * 1. Cap maximum duration (6 hours max per program)
     * 2. Fix overlapping programs (trim to not overlap with next)
     * 3. Extend zero-duration or negative-duration programs to the minimum duration
     * 4. Ensure minimum duration (5 min min)
     */
    internal fun normalizePrograms(programs: List<Program>): List<Program> {
        if (programs.isEmpty()) return programs
        
        // Start times are never changed below, so each program's neighbour in this sorted list is
        // also its neighbour in the result.
        val sorted = programs.sortedBy { it.startTime }
        val result = mutableListOf<Program>()
        
        for (i in sorted.indices) {
            val program = sorted[i]
            val nextProgram = sorted.getOrNull(i + 1)
            
            val startTimeMs = program.startTime.time
            val endTimeMs = program.endTime.time
            val duration = endTimeMs - startTimeMs
            
            // Calculate normalized end time
            var normalizedEndTime = endTimeMs
            
            // Cap at 6 hours
            if (duration > 6 * 60 * 60 * 1000L) {
                normalizedEndTime = startTimeMs + 6 * 60 * 60 * 1000L
            }
            
            // Trim to not overlap with next program
            if (nextProgram != null && normalizedEndTime > nextProgram.startTime.time) {
                normalizedEndTime = nextProgram.startTime.time
            }
            
            // Ensure end is after start
            if (normalizedEndTime <= startTimeMs) {
                normalizedEndTime = startTimeMs + 5 * 60 * 1000L
            }
            
            // Ensure minimum duration
            if (normalizedEndTime - startTimeMs < 5 * 60 * 1000L) {
                normalizedEndTime = startTimeMs + 5 * 60 * 1000L
                if (nextProgram != null && nextProgram.startTime.time > startTimeMs) {
                    normalizedEndTime = normalizedEndTime.coerceAtMost(nextProgram.startTime.time)
                }
            }
            
            // Create normalized program if changed
            if (normalizedEndTime != program.endTime.time) {
                val normalized = Program(
                    id = program.id,
                    channelId = program.channelId,
                    title = program.title,
                    description = program.description,
                    startTime = Date(startTimeMs),
                    endTime = Date(normalizedEndTime),
                    thumbnailUrl = program.thumbnailUrl,
                    genre = program.genre,
                    hasCatchup = program.hasCatchup,
                    catchupUrl = program.catchupUrl
                )
                result.add(normalized)
            } else {
                result.add(program)
            }
        }
        
        return result
    }
    
    /**
     * Fills gaps in program list with placeholder "No Information" programs.
     * Only fills gaps that exceed the minimum threshold (15 min) to avoid noise.
     * 
     * Smaller gaps are closed by extending the previous program's endTime to the next program's start.
     * Gap programs are split at GAP_CHUNK_DURATION_MS (60 minutes) so that long gaps
     * become separate short segments.
     * 
     * @param programs List of programs to fill gaps in
     * @param channelId Channel ID for the gap programs
     * @param rangeStartMs Start of the time range
     * @param rangeEndMs End of the time range
     * @param gapTitle Title for gap programs (default: "No Information")
     * @return List with gap-filled programs
     */
    internal fun fillProgramGaps(
        programs: List<Program>,
        channelId: String,
        rangeStartMs: Long,
        rangeEndMs: Long,
        gapTitle: String = "No Information",
        channelHasCatchup: Boolean = false,
        tvArchiveId: String? = null
    ): List<Program> {
        // An empty or inverted range returns the input as is, without sorting and without
        // placeholders.
        if (rangeEndMs <= rangeStartMs) return programs
        
        val result = mutableListOf<Program>()
        
        // Sort programs by start time
        val sorted = programs.sortedBy { it.startTime }
        
        // Resolve the active provider once for all gap catchup URLs
        val activeProvider = if (channelHasCatchup) CustomProviderManager.getActiveProviderSync() else null
        
        // With no programs, the whole range is filled with hourly placeholders.
        if (sorted.isEmpty()) {
            addGapChunks(
                result, channelId, gapTitle,
                channelHasCatchup, activeProvider, tvArchiveId,
                rangeStartMs, rangeEndMs
            )
            return result
        }
        
        // Check gap at start
        val firstProgram = sorted.first()
        if (firstProgram.startTime.time > rangeStartMs) {
            val gapStart = rangeStartMs
            val gapEnd = firstProgram.startTime.time
            // A leading gap of 15 minutes (900,000 ms) or less is left open. It is not merged into
            // the first program.
            if (gapEnd - gapStart > MAX_UNACCOUNTED_TIME_BEFORE_GAP_MS) {
                addGapChunks(
                    result, channelId, gapTitle,
                    channelHasCatchup, activeProvider, tvArchiveId,
                    gapStart, gapEnd
                )
            }
        }
        
        // Check gaps between programs
        for (i in sorted.indices) {
            val currentProgram = sorted[i]
            // The current program is added before its trailing gap is examined. That way the
            // stretch below edits this program, and any placeholders land after it.
            result.add(currentProgram)
            
            if (i < sorted.size - 1) {
                val nextProgram = sorted[i + 1]
                val gapStart = currentProgram.endTime.time
                val gapEnd = nextProgram.startTime.time
                val gapDuration = gapEnd - gapStart
                
                // Fill gaps longer than the threshold
                if (gapDuration > MAX_UNACCOUNTED_TIME_BEFORE_GAP_MS) {
                    addGapChunks(
                        result, channelId, gapTitle,
                        channelHasCatchup, activeProvider, tvArchiveId,
                        gapStart, gapEnd
                    )
                } else if (gapDuration > 0L && result.isNotEmpty()) {
                    // Extend the program's endTime to the next program's start to close the small gap
                    val lastIndex = result.size - 1
                    val lastProgram = result[lastIndex]
                    val trimmedProgram = Program(
                        id = lastProgram.id,
                        channelId = lastProgram.channelId,
                        title = lastProgram.title,
                        description = lastProgram.description,
                        startTime = lastProgram.startTime,
                        endTime = Date(nextProgram.startTime.time),
                        thumbnailUrl = lastProgram.thumbnailUrl,
                        genre = lastProgram.genre,
                        hasCatchup = lastProgram.hasCatchup,
                        catchupUrl = lastProgram.catchupUrl
                    )
                    result[lastIndex] = trimmedProgram
                }
            }
        }
        
        // Check gap at end
        val lastProgram = sorted.last()
        if (lastProgram.endTime.time < rangeEndMs) {
            val gapStart = lastProgram.endTime.time
            val gapEnd = rangeEndMs
            if (gapEnd - gapStart > MAX_UNACCOUNTED_TIME_BEFORE_GAP_MS) {
                addGapChunks(
                    result, channelId, gapTitle,
                    channelHasCatchup, activeProvider, tvArchiveId,
                    gapStart, gapEnd
                )
            }
        }
        
        return result
    }
    
    /**
     * Generate catchup URL for gap programs (same logic as real programs)
     */
    private fun generateGapCatchupUrl(
        channelHasCatchup: Boolean,
        activeProvider: CustomProvider?,
        tvArchiveId: String?,
        channelId: String,
        gapStart: Long,
        gapEnd: Long
    ): String? {
        if (!channelHasCatchup) return null
        // Only gaps that start after now are excluded. A gap that began in the past but ends later
        // still gets a URL.
        if (gapStart > System.currentTimeMillis()) return null
        
        if (activeProvider == null || activeProvider.authToken.isNullOrEmpty()) return null
        
        val archiveId = tvArchiveId ?: channelId
        // Uses the same truncation as for programs, so a 30 second gap becomes duration_1.
        val durationMinutes = ((gapEnd - gapStart) / (1000 * 60)).toInt().coerceAtLeast(1)
        val startDateTime = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(gapStart),
            ZoneOffset.UTC
        )
        val formattedDate = startDateTime.format(
            DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
        )
        val baseUrl = if (activeProvider.baseUrl.endsWith("/")) activeProvider.baseUrl else "${activeProvider.baseUrl}/"
        return "${baseUrl}play/link_archive/$archiveId/${activeProvider.authToken}/$formattedDate/duration_$durationMinutes.m3u8"
    }
    
    /**
     * Splits a gap period into chunks of GAP_CHUNK_DURATION_MS (60 min) and adds
     * them to the result list. For example, a 4-hour gap becomes 4 separate 1-hour entries.
     * The provider is resolved once in fillProgramGaps() and passed in as a parameter.
     */
    private fun addGapChunks(
        result: MutableList<Program>,
        channelId: String,
        gapTitle: String,
        channelHasCatchup: Boolean,
        activeProvider: com.pridavo.oneplay.data.datastore.CustomProvider?,
        tvArchiveId: String?,
        gapStart: Long,
        gapEnd: Long
    ) {
        // The first chunk runs from the gap start to the next hour boundary.
        // This keeps chunks predictable: after the first they start at round hour offsets.
        var chunkStart = gapStart
        
        var index = 0
        while (chunkStart < gapEnd) {
            val cappedEnd = ((chunkStart / GAP_CHUNK_DURATION_MS + 1) * GAP_CHUNK_DURATION_MS).coerceAtMost(gapEnd)
            val chunkDuration = cappedEnd - chunkStart
            // A chunk of one minute or less is dropped, so a gap that runs 45 seconds past a
            // boundary adds nothing for that tail.
            if (chunkDuration > 60_000L) { // Only add chunks > 1 minute
                val gapProgram = Program(
                    id = "gap_${channelId}_${chunkStart}_${index}",
                    channelId = channelId,
                    title = gapTitle,
                    description = null,
                    startTime = Date(chunkStart),
                    endTime = Date(cappedEnd),
                    genre = null,
                    hasCatchup = channelHasCatchup,
                    catchupUrl = generateGapCatchupUrl(channelHasCatchup, activeProvider, tvArchiveId, channelId, chunkStart, cappedEnd)
                )
                result.add(gapProgram)
                index++
            }
            // Inside the loop cappedEnd is always greater than chunkStart, so every pass advances
            // and the loop stops once gapEnd is reached.
            chunkStart = cappedEnd
        }
    }
    
    /**
     * Generate catchup URL from timestamps (preferred method),
     * falling back to parsed start/end dates
     */
    internal fun generateCatchupUrl(
        channelId: String,
        epgListing: EpgListing,
        baseApiUrl: String,
        authToken: String
    ): String {
        // A channel with no stored archive id goes straight to generateFallbackCatchupUrl, which
        // puts channelId in the path instead.
        val optimalArchiveId = channelArchiveIds[channelId] ?: ""
        
        if (optimalArchiveId.isNotEmpty()) {
            val startTimestamp = epgListing.start_timestamp
            val endTimestamp = epgListing.end_timestamp
            
            val normalizedBaseUrl = if (baseApiUrl.endsWith("/")) {
                baseApiUrl
            } else {
                "$baseApiUrl/"
            }
            
            // Use timestamps if available
            if (startTimestamp > 0 && endTimestamp > 0) {
                try {
                    val durationSeconds = endTimestamp - startTimestamp
                    val durationMinutes = (durationSeconds / 60).toInt().coerceAtLeast(1)
                    
                    val startDateTime = ZonedDateTime.ofInstant(
                        Instant.ofEpochSecond(startTimestamp),
                        ZoneOffset.UTC
                    )
                    
                    val formattedDate = startDateTime.format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                    )
                    
                    return "${normalizedBaseUrl}play/link_archive/$optimalArchiveId/$authToken/$formattedDate/duration_$durationMinutes.m3u8"
                } catch (e: Exception) {
                    Log.e("EpgRepository", "Error generating catchup URL from timestamps: ${e.message}")
                    // Fall through to date parsing
                }
            }
            
            // Fall back to date parsing if timestamps didn't work
            try {
                // Both strings must carry an offset, as ISO_OFFSET_DATE_TIME requires. A missing
                // or malformed value throws and sends the call to the fallback.
                val startDateTime = ZonedDateTime.parse(epgListing.start, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                val endDateTime = ZonedDateTime.parse(epgListing.end, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                
                // Here the duration is truncated toward zero and is not raised to 1 minute as in
                // the timestamp path.
                val durationMinutes = Duration.between(startDateTime, endDateTime).toMinutes().toInt()
                
                // The start is converted to UTC before formatting, so a listing at 16:00+02:00
                // gives the same path as a timestamp of 14:00 UTC.
                val formattedDate = startDateTime.withZoneSameInstant(ZoneOffset.UTC).format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                )
                
                return "${normalizedBaseUrl}play/link_archive/$optimalArchiveId/$authToken/$formattedDate/duration_$durationMinutes.m3u8"
            } catch (e: Exception) {
                Log.e("EpgRepository", "Error parsing catchup dates: ${e.message}")
                // Ultimate fallback
                return generateFallbackCatchupUrl(channelId, epgListing, baseApiUrl, authToken)
            }
        }
        
        // Fallback if no optimalArchiveId
        return generateFallbackCatchupUrl(channelId, epgListing, baseApiUrl, authToken)
    }
    
    private fun generateFallbackCatchupUrl(
        channelId: String,
        epgListing: EpgListing,
        baseApiUrl: String,
        authToken: String
    ): String {
        val normalizedBaseUrl = if (baseApiUrl.endsWith("/")) {
            baseApiUrl
        } else {
            "$baseApiUrl/"
        }
        
        // Try timestamps first
        val startTimestamp = epgListing.start_timestamp
        val endTimestamp = epgListing.end_timestamp
        
        if (startTimestamp > 0 && endTimestamp > 0) {
            try {
                val durationSeconds = endTimestamp - startTimestamp
                val durationMinutes = (durationSeconds / 60).toInt().coerceAtLeast(1)
                
                val startDateTime = ZonedDateTime.ofInstant(
                    Instant.ofEpochSecond(startTimestamp),
                    ZoneOffset.UTC
                )
                
                val formattedDate = startDateTime.format(
                    DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                )
                
                return "${normalizedBaseUrl}play/link_archive/$channelId/$authToken/$formattedDate/duration_$durationMinutes.m3u8"
            } catch (e: Exception) {
                Log.e("EpgRepository", "Error in fallback with timestamps: ${e.message}")
            }
        }
        
        // Fall back to date parsing, then to a basic URL with archive
        try {
            val startDateTime = ZonedDateTime.parse(epgListing.start, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val endDateTime = ZonedDateTime.parse(epgListing.end, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            
            val durationMinutes = Duration.between(startDateTime, endDateTime).toMinutes().toInt()
            
            val formattedDate = startDateTime.withZoneSameInstant(ZoneOffset.UTC).format(
                DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
            )
            
            return "${normalizedBaseUrl}play/link_archive/$channelId/$authToken/$formattedDate/duration_$durationMinutes.m3u8"
        } catch (e: Exception) {
            Log.e("EpgRepository", "Error in fallback date parsing: ${e.message}")
            // When neither timestamps nor dates can be used, the start is fixed at the Unix epoch
            // and the duration at 60 minutes, so this function always returns a URL.
            return "${normalizedBaseUrl}play/link_archive/$channelId/$authToken/1970-01-01:00-00/duration_60.m3u8"
        }
    }

    suspend fun getChannels(
        limit: Int = 100, 
        offset: Int = 0, 
        categoryId: String? = null,
        customProvider: CustomProvider? = null
    ): List<Channel> = withContext(Dispatchers.IO) {
        fetchChannelsPage(
            limit = limit,
            offset = offset,
            customProvider = customProvider,
            categoryId = categoryId
        )
    }

    suspend fun getProgramsForChannel(
        channelId: String,
        customProvider: CustomProvider? = null
    ): List<Program> = withContext(Dispatchers.IO) {
        ChannelProgramsLoader(channelId, this@EpgRepository, customProvider)()
    }
    
    /**
     * Get the program guide for a specific channel within a time range
     */
    internal suspend fun getShortEpgForChannel(
        channelId: String,
        startDate: String,
        endDate: String,
        customProvider: CustomProvider? = null
    ): List<Program> = withContext(Dispatchers.IO) {
        EpgRepositoryShortEpgForChannel(
            channelId = channelId,
            startDate = startDate,
            endDate = endDate,
            customProvider = customProvider,
            repository = this@EpgRepository
        )(this)
    }

    internal fun decodeBase64(encoded: String): String {
        return try {
            // Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Input that fails to decode
            // is returned unchanged, so a caller cannot tell decoded text from the original.
            String(Base64.decode(encoded, Base64.DEFAULT))
        } catch (e: Exception) {
            encoded
        }
    }

    /**
     * The XXX pattern accepts offsets written as "+02:00" or "Z".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
    
    internal fun parseDate(dateString: String?): Date? {
        if (dateString == null) return null
        return try {
            // Returns null for a null or unparseable string. SimpleDateFormat.parse reads from the
            // start of the string and may ignore trailing text.
            dateFormat.parse(dateString)
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getTrackerServers(
        customProvider: CustomProvider? = null
    ): TrackerServersData? = withContext(Dispatchers.IO) {
        EpgRepositoryTrackerServers(customProvider, this@EpgRepository)(this)
    }
}
