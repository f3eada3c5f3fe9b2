package com.pridavo.oneplay.epg.repository

import androidx.room.InvalidationTracker
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.EpgProgram
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The in-process, bounded EPG working set for one session.
 *
 * Holds the channel PAGES for the loaded dimensions and the PROGRAMS for the
 * requested channels × time window, byte-bounded, so repeated reads of the
 * same page or window are served from memory instead of the database.
 */
class GuideSessionCache(private val database: AppDatabase) {

    private data class Page(val provider: String, val category: String?, val limit: Int, val offset: Int)
    private data class ChannelKey(val provider: String, val channel: String)
    // A windowed programs load, keyed on the requested channels and the
    // declared window bounds.
    internal data class Window(
        val provider: String,
        val channels: List<String>,
        val start: Long,
        val end: Long,
    )

    // Holds both channel pages and single-channel lookups, so keys are of
    // either type.
    private val channels = SessionMemoryCache<Any, Channel>(
        maxItems = 2_048,
        maxEntries = 128,
    )

    // Byte-bounded; each program is weighed by the characters it holds.
    private val programs = SessionMemoryCache<Window, EpgProgram>(
        maxItems = 8_192,
        maxEntries = 128,
        maxWeight = 8_388_608L,
        weigh = { program ->
            (program.title.length +
                (program.description?.length ?: 0) +
                (program.icon?.length ?: 0) +
                (program.category?.length ?: 0) +
                program.channelId.length) * 2L + 256L
        },
    )

    init {
        // A write anywhere in guide data voids what the cache believes.
        // Cleared, not patched — the next read refetches from Room.
        database.invalidationTracker.addObserver(object : InvalidationTracker.Observer(
            "channels", "channel_categories", "epg_programs",
        ) {
            override fun onInvalidated(tables: Set<String>) {
                // Category writes change which channels a page holds.
                if ("channels" in tables || "channel_categories" in tables) channels.clear()
                // Program windows are keyed per channel, so a channel write also voids them.
                if ("epg_programs" in tables || "channels" in tables) programs.clear()
            }
        })
    }

    /**
     * An empty category is treated as null, so both share one page key.
     */
    suspend fun channels(
        provider: String,
        category: String?,
        limit: Int,
        offset: Int,
        loader: suspend () -> List<Channel>,
    ): List<Channel> = channels.get(
        Page(provider, category?.takeIf { it.isNotEmpty() }, limit, offset),
        loader,
    )

    // A single channel is cached in the same store as the pages under its own
    // key; a missing channel is cached as an empty list.
    suspend fun channel(
        provider: String,
        id: String,
        loader: suspend () -> Channel?,
    ): Channel? = channels.get(ChannelKey(provider, id)) {
        // Absence is cached as an empty list, so a missing channel is not reloaded until
        // invalidation.
        listOfNotNull(loader())
    }.firstOrNull()

    suspend fun programs(
        provider: String,
        id: String,
        start: Long,
        end: Long,
        loader: suspend () -> List<EpgProgram>,
    ): List<EpgProgram> = programs.get(
        Window(provider, listOf(id), start, end),
        loader,
    )

    // One "now" per channel: the active program with the latest start,
    // tie-broken deterministically by id (overlapping feeds). The batch is read
    // through the same windowed program cache, keyed on the local day that
    // contains `now`.
    suspend fun currentPrograms(
        provider: String,
        ids: List<String>,
        now: Long,
    ): List<EpgProgram> = withContext(Dispatchers.IO) {
        // With no ids there is no query and no cache entry.
        if (ids.isEmpty()) emptyList() else {
            // Midnight in the default time zone, so the window follows the device's local day.
            val windowStart = Calendar.getInstance()
                .apply {
                    timeInMillis = now
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                .timeInMillis
            val windowEnd = Calendar.getInstance()
                .apply {
                    timeInMillis = now
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    // Adding a calendar day, not 24 hours, lands on the next local midnight across
                    // month or year ends and daylight-saving days (23 or 25 hours).
                    add(Calendar.DAY_OF_YEAR, 1)
                }
                .timeInMillis
            // Deduplicated and sorted so that any order of the same ids hits one cache entry. For
            // example, ["b","a","a"] and ["a","b"] both key on ["a","b"].
            val ordered = ids.distinct().sorted()
            // The whole local day is cached. Any `now` on that day reuses it, and the filter below
            // then treats `endTime` as exclusive.
            programs.get(Window(provider, ordered, windowStart, windowEnd)) {
                // Ids are queried 400 at a time so each batch query binds a bounded number of
                // arguments. Results from all chunks are joined into one cached list.
                ordered.chunked(400).flatMap { chunk ->
                    database.epgProgramDao().getProgramsForChannelsBatch(
                        provider, chunk, windowStart, windowEnd,
                    )
                }
            }
                .filter { it.startTime <= now && it.endTime > now }
                .groupBy { it.channelId }
                .mapNotNull { (_, active) ->
                    active.maxWithOrNull(
                        compareBy<EpgProgram> { it.startTime }.thenBy { it.id },
                    )
                }
        }
    }

    fun clear() {
        channels.clear()
        programs.clear()
    }
}
