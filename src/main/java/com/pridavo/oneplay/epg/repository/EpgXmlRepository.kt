/*
 * Downloads a gzipped XMLTV guide for a provider, parses it as a stream, matches its channels to
 * the provider's stored channels, and stores only the programs of matched channels. It also
 * answers guide queries and decides when a new sync is due. syncEpgData sets the sync state to
 * "syncing" first and to "success" or "error" at the end. needsEpgSync reads that state and its
 * lastSyncTime back. The query methods turn a local channel id into its stored epgChannelId before
 * asking the program DAO, and use the given id when none is found. Every sync on one instance
 * shares the same OkHttpClient and parser.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.database.dao.ChannelDao
import com.pridavo.oneplay.database.dao.EpgProgramDao
import com.pridavo.oneplay.database.dao.SyncStateDao
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.epg.api.B2CPlayerApiService
import com.pridavo.oneplay.epg.parser.FastEpgSaxParser
import com.pridavo.oneplay.utils.RemoteLogger
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Repository for EPG (Electronic Program Guide) data from XMLTV endpoint
 */
class EpgXmlRepository(
    private val channelDao: ChannelDao,
    private val epgProgramDao: EpgProgramDao,
    private val syncStateDao: SyncStateDao
) {
    /**
     * One parser per repository, reused by every syncEpgData call on it.
     */
    private val saxParser = FastEpgSaxParser()

    companion object {
        private const val TAG = "EpgXmlRepository"

        // 12 × 60 × 60 × 1000 = 43,200,000 ms, used as needsEpgSync's default threshold.
        const val DEFAULT_EPG_STALENESS_THRESHOLD_MS = 12 * 60 * 60 * 1000L  // 12 hours
    }

    /**
     * Create configured API service with the shared OkHttpClient
     */
    private fun createApiService(baseUrl: String): B2CPlayerApiService {
        val normalizedBaseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

        // Reads the property declared below. It is initialized during construction, before any
        // call can reach this method.
        val client = okHttpClient
        val retrofit = Retrofit.Builder()
            .baseUrl(normalizedBaseUrl)
            .client(client)
            .build()

        // A new Retrofit instance and service are built on each sync, but all of them use the one
        // client.
        return retrofit.create(B2CPlayerApiService::class.java)
    }

    /**
     * Every request through this client gets ten-minute connect, read and write timeouts, so a
     * stalled guide download fails only after a long wait.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.MINUTES)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(10, TimeUnit.MINUTES)
        .build()

    /**
     * Sync EPG data from XMLTV endpoint
     * SAX parsing + filtering to mapped channels + timing logs
     *
     * NOTE: The response body is decompressed with a GZIPInputStream
     *
     * @param onProgress Progress callback (processed, total)
     */
    suspend fun syncEpgData(
        providerId: String,
        baseUrl: String,
        authToken: String?,
        onProgress: (Int, Int) -> Unit = { _, _ -> }
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Skip EPG sync for licensed demo profile
        if (providerId == "oneplay-licensed-demo-v1" && baseUrl == "https://demo.invalid/") {
            // The demo profile returns success without touching sync state, the network or the
            // database. Progress is reported once as (0, 0).
            onProgress(0, 0)
            return@withContext Result.success(Unit)
        }

        // Taken before the try so the catch can also report the elapsed time.
        val startTime = System.currentTimeMillis()

        try {
            RemoteLogger.sync("epg_sync_started", providerId, "epg", "started")
            RemoteLogger.memory("epg_sync_started", mapOf(
                "sync_type" to "epg"
            ))

            // Written before any network work. It is later overwritten with "success" at the end
            // of the try, or with "error" in the catch.
            syncStateDao.createOrUpdateSyncState(providerId, "epg", "syncing")

            // 1. Download the gzipped XMLTV file
            val apiService = createApiService(baseUrl)
            val downloadStart = System.currentTimeMillis()
            Log.d(TAG, "\u23ec Downloading EPG...")

            // A null token is sent as an empty string.
            val response = apiService.getEpgXml(authToken ?: "")

            val downloadDuration = System.currentTimeMillis() - downloadStart
            // OkHttp returns -1 when the length is unknown, so the log below then shows 0KB (-1 /
            // 1024 truncates to 0).
            val compressedSize = response.contentLength()

            Log.d(TAG, "Downloaded: ${compressedSize / 1024}KB compressed")

            RemoteLogger.network("epg_xml_download", null, downloadDuration, mapOf(
                "compressed_size_bytes" to compressedSize
            ))

            RemoteLogger.sync("epg_download_completed", providerId, "epg", "downloaded", mapOf(
                "compressed_size_bytes" to compressedSize
            ))

            // 2. SAX parse - no progress callback, parsing happens silently
            val parseStart = System.currentTimeMillis()
            Log.d(TAG, "\u26a1 SAX parsing EPG (streaming)...")

            // Wrap in GZIP stream
            val parsed = response.use {
                // The body must be gzip. Otherwise GZIPInputStream throws while reading the
                // header, and the catch records an "error" state.
                val gzipStream = GZIPInputStream(response.byteStream())
                val result = saxParser.parseEpgXml(
                    inputStream = gzipStream,
                    providerId = providerId
                )

                gzipStream.close()
                result
            }

            val parseDuration = System.currentTimeMillis() - parseStart
            Log.d(TAG, "\u2705 Parsed ${parsed.channels.size} channels, ${parsed.programs.size} programs in ${parseDuration}ms")

            RemoteLogger.memory("epg_parse_completed", mapOf(
                "sync_type" to "epg",
                "epg_channels_count" to parsed.channels.size,
                "epg_programs_count" to parsed.programs.size
            ))

            RemoteLogger.sync("epg_parse_completed", providerId, "epg", "parsed", mapOf(
                "epg_channels_count" to parsed.channels.size,
                "epg_programs_count" to parsed.programs.size,
                "parse_duration_ms" to parseDuration
            ))

            // 3. Channel mapping
            val mappingStart = System.currentTimeMillis()
            Log.d(TAG, "\ud83d\uddfa\ufe0f  Fast mapping channels...")

            // first() takes a single snapshot of the provider's channels from the flow.
            val providerChannels = channelDao.getAllByProvider(providerId).first()

            // Build lookup maps once
            val channelIdMap = providerChannels.associateBy { it.channelId.lowercase() }
            val nameMap = providerChannels.associateBy {
                // Lowercases, then strips everything but a–z and 0–9, so "BBC One HD" keys as
                // "bbconehd". Accented letters are removed too.
                it.name.lowercase().replace(Regex("[^a-z0-9]"), "")
            }

            // Only get EPG channels that have programs
            val epgChannelsWithPrograms = parsed.programs
                .map { it.channelId }
                .toSet()

            val epgChannels = parsed.channels
                .filter { it.id in epgChannelsWithPrograms }

            val mappings = mutableMapOf<String, String>()

            // First pass: direct ID matches
            providerChannels.forEach { providerChannel ->
                val epgChannelId = providerChannel.epgChannelId
                if (!epgChannelId.isNullOrEmpty() && epgChannelId in epgChannelsWithPrograms) {
                    mappings[providerChannel.channelId] = epgChannelId
                }
            }

            // Second pass: matched by name/ID
            epgChannels.forEach { epgChannel ->
                val matchedChannel = channelIdMap[epgChannel.id.lowercase()]
                    ?: nameMap[epgChannel.displayName.lowercase().replace(Regex("[^a-z0-9]"), "")]

                if (matchedChannel != null && matchedChannel.channelId !in mappings) {
                    mappings[matchedChannel.channelId] = epgChannel.id
                }
            }

            val mappingDuration = System.currentTimeMillis() - mappingStart
            Log.d(TAG, "\u2705 Mapped ${mappings.size} channels in ${mappingDuration}ms")

            RemoteLogger.sync("epg_mapping_completed", providerId, "epg", "mapped", mapOf(
                "provider_channels_count" to providerChannels.size,
                "mapped_channels_count" to mappings.size,
                "map_duration_ms" to mappingDuration
            ))

            // Update channel mappings
            val updateStart = System.currentTimeMillis()
            // Keys are provider channelIds, so they are lowercased to look them up in
            // channelIdMap. The DAO is called with the row's id, and only when the mapping
            // actually changed.
            mappings.forEach { (channelId, epgChannelId) ->
                val channel = channelIdMap[channelId.lowercase()]
                if (channel != null && channel.epgChannelId != epgChannelId) {
                    channelDao.updateEpgMapping(channel.id, epgChannelId)
                }
            }
            val updateDuration = System.currentTimeMillis() - updateStart
            Log.d(TAG, "\u2705 Updated mappings in ${updateDuration}ms")

            // 4. Write to database (filtered to mapped channels)
            val dbStart = System.currentTimeMillis()
            Log.d(TAG, "\ud83d\udcbe Writing to database...")

            // Pre-filter: only store programs for mapped channels
            val mappedEpgChannelIds = mappings.values.toSet()
            // Programs whose guide channel matched no provider channel are dropped. Several
            // provider channels may share one guide id, whose programs are kept once.
            val filteredPrograms = parsed.programs.filter { it.channelId in mappedEpgChannelIds }

            val savedPrograms = filteredPrograms.size
            Log.d(TAG, "Filtered ${savedPrograms}/${parsed.programs.size} programs")

            // Save in batches with progress
            epgProgramDao.replaceAllProgramsBatched(
                providerId = providerId,
                programs = filteredPrograms,
                onProgress = onProgress
            )

            val dbDuration = System.currentTimeMillis() - dbStart
            Log.d(TAG, "\u2705 Database write took ${dbDuration}ms")

            RemoteLogger.memory("epg_db_write_completed", mapOf(
                "sync_type" to "epg",
                "mapped_programs_count" to savedPrograms
            ))

            RemoteLogger.sync("epg_db_write_completed", providerId, "epg", "written", mapOf(
                "mapped_programs_count" to savedPrograms,
                "total_programs_count" to parsed.programs.size,
                "db_duration_ms" to dbDuration
            ))

            // 5. Mark as success
            syncStateDao.createOrUpdateSyncState(providerId, "epg", "success")

            val totalDuration = System.currentTimeMillis() - startTime
            Log.d(TAG, "\ud83c\udf89 EPG sync completed in ${totalDuration}ms (${totalDuration / 1000.0}s)")

            RemoteLogger.memory("epg_sync_completed", mapOf(
                "sync_type" to "epg"
            ))

            RemoteLogger.sync("epg_sync_completed", providerId, "epg", "success", mapOf(
                "duration_ms" to totalDuration
            ))

            // Log breakdown
            Log.d(TAG, "   \u23ec Download: ${parseStart - downloadStart}ms")
            Log.d(TAG, "   \u26a1 SAX Parse: ${parseDuration}ms")
            Log.d(TAG, "   \ud83d\uddfa\ufe0f  Map: ${mappingDuration}ms")
            Log.d(TAG, "   \ud83d\udcbe DB: ${dbDuration}ms")

            Result.success(Unit)

        } catch (e: Exception) {
            val duration = System.currentTimeMillis() - startTime
            Log.e(TAG, "\u274c EPG sync failed after ${duration}ms", e)

            RemoteLogger.error("EPG sync failed", e, mapOf(
                "sync_type" to "epg",
                "duration_ms" to duration
            ))

            syncStateDao.createOrUpdateSyncState(
                providerId = providerId,
                syncType = "epg",
                status = "error",
                errorMessage = e.message
            )

            Result.failure(e)
        }
    }

    /**
     * Get EPG programs for a channel in a time range
     * NOTE: Uses xmltvChannelId internally for database queries
     */
    suspend fun getEpgProgramsForChannel(
        providerId: String,
        channelId: String,
        startTime: Long,
        endTime: Long
    ): Flow<List<EpgProgram>> {
        // Resolve local channelId to xmltvChannelId
        val channel = channelDao.getByChannelId(providerId, channelId)
        // Uses the given channelId when no channel row is found or its epgChannelId is null.
        val xmltvChannelId = channel?.epgChannelId ?: channelId
        return epgProgramDao.getProgramsForChannel(providerId, xmltvChannelId, startTime, endTime)
    }

    /**
     * Get current program for a channel
     * NOTE: Uses xmltvChannelId internally for database queries
     */
    suspend fun getCurrentProgram(
        providerId: String,
        channelId: String
    ): EpgProgram? {
        // Resolve local channelId to xmltvChannelId
        val channel = channelDao.getByChannelId(providerId, channelId)
        val xmltvChannelId = channel?.epgChannelId ?: channelId
        // The DAO receives device wall-clock milliseconds, so what counts as "current" follows the
        // device clock.
        val currentTime = System.currentTimeMillis()
        return epgProgramDao.getCurrentProgram(providerId, xmltvChannelId, currentTime)
    }

    /**
     * Get upcoming programs for a channel
     * NOTE: Uses xmltvChannelId internally for database queries
     */
    suspend fun getUpcomingPrograms(
        providerId: String,
        channelId: String,
        limit: Int = 10
    ): List<EpgProgram> {
        // Resolve local channelId to xmltvChannelId
        val channel = channelDao.getByChannelId(providerId, channelId)
        val xmltvChannelId = channel?.epgChannelId ?: channelId
        val currentTime = System.currentTimeMillis()
        // limit defaults to 10 and is passed through unchanged.
        return epgProgramDao.getUpcomingPrograms(providerId, xmltvChannelId, currentTime, limit)
    }

    /**
     * Search EPG programs
     */
    fun searchPrograms(
        providerId: String,
        query: String,
        limit: Int = 50
    ): Flow<List<EpgProgram>> {
        // Captured once, when this is called. The returned Flow keeps using this same moment for
        // as long as it is collected.
        val currentTime = System.currentTimeMillis()
        return epgProgramDao.searchPrograms(providerId, query, currentTime, limit)
    }

    /**
     * Check if EPG needs sync
     */
    suspend fun needsEpgSync(
        providerId: String,
        stalenessThresholdMs: Long = DEFAULT_EPG_STALENESS_THRESHOLD_MS
    ): Boolean {
        val syncState = syncStateDao.getSyncState(providerId, "epg")

        // No stored state means the guide was never synced, so a sync is due.
        if (syncState == null) {
            Log.d(TAG, "EPG never synced for provider $providerId")
            return true
        }

        val now = System.currentTimeMillis()
        val timeSinceSync = now - syncState.lastSyncTime

        // An "error" status forces a sync however recent it was. A "syncing" status falls through
        // to the age check.
        if (syncState.syncStatus == "error") {
            Log.d(TAG, "Last EPG sync failed, needs refresh")
            return true
        }

        // Strictly greater, so an age exactly equal to the threshold still counts as fresh. With
        // the 12h default, 13h since the last sync is stale.
        if (timeSinceSync > stalenessThresholdMs) {
            Log.d(TAG, "EPG data is stale (${formatDuration(timeSinceSync)} old), needs refresh")
            return true
        }

        // With a 12h threshold and 5h since the last sync, 7h remain, logged as "7h".
        Log.d(TAG, "EPG data is fresh, ${formatDuration(stalenessThresholdMs - timeSinceSync)} until next refresh")
        return false
    }

    private fun formatDuration(durationMs: Long): String {
        // Integer division truncates: 119,999 ms gives 1 minute ("1m"), and 150 minutes gives "2h"
        // because the remaining 30 minutes are dropped.
        val minutes = durationMs / (60 * 1000)
        return if (minutes < 60) {
            "${minutes}m"
        } else {
            val hours = minutes / 60
            "${hours}h"
        }
    }
}
