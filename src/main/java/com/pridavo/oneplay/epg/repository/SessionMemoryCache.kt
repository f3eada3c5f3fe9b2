package com.pridavo.oneplay.epg.repository

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Session-scoped memory cache with access-ordered (LRU) eviction.
 *
 * Bounding: a loaded result is only admitted if its own row count fits
 * [maxItems] and its caller-defined weight fits [maxWeight]; otherwise it is
 * returned unadmitted. After admission, least recently used entries are
 * evicted until the total row count, the number of keys ([maxEntries]) and the
 * total weight are within bounds. Fetch generation guards keep invalidation
 * authoritative even when a loader completes after [clear].
 */
class SessionMemoryCache<K, V>(
    private val maxItems: Int,
    private val maxEntries: Int,
    private val maxWeight: Long = Long.MAX_VALUE,
    private val weigh: (V) -> Long = { 1L }
) {
    // Misses are serialized by a single mutex while hits skip it; the
    // fetch-generation guard prevents a completed load from admitting
    // results that clear() invalidated while it was in flight.
    private val misses = Mutex()
    // Access order (the true flag) makes every lookup move its key to the end, so iteration starts
    // at the least recently used entry.
    private val entries = LinkedHashMap<K, List<V>>(16, 0.75f, true)
    private val weights = mutableMapOf<K, Long>()
    private var count = 0
    private var weight = 0L
    private var generation = 0L

    /** Returns the cached items for [key], or runs [loader] and caches the result. */
    suspend fun get(key: K, loader: suspend () -> List<V>): List<V> {
        // Even a hit reorders the access-ordered map, so the read needs the lock.
        synchronized(this) { entries[key] }?.let { return it }
        return misses.withLock {
            // Another miss may have loaded this key while we waited on the mutex.
            synchronized(this) { entries[key] }
                ?: run {
                    // clear() bumps the generation, so a mismatch after loading means this result
                    // is stale.
                    val startGeneration = synchronized(this) { generation }
                    val value = loader().toList()
                    // Negative weights count as zero, so they cannot shrink the total.
                    val valueWeight = value.sumOf { weigh(it).coerceAtLeast(0) }
                    synchronized(this) {
                        if (startGeneration != generation ||
                            value.size > maxItems ||
                            valueWeight > maxWeight
                        ) {
                            // Rejected results still go back to the caller but are not cached.
                            return@run value
                        }
                        entries[key] = value
                        count += value.size
                        weights[key] = valueWeight
                        weight += valueWeight
                        while (count > maxItems || entries.size > maxEntries || weight > maxWeight) {
                            val iterator = entries.entries.iterator()
                            val oldest = iterator.next()
                            count -= oldest.value.size
                            weight -= weights.remove(oldest.key) ?: 0L
                            iterator.remove()
                        }
                    }
                    value
                }
        }
    }

    /** Drops every cached entry (and any older in-flight fetch generation). */
    fun clear() = synchronized(this) {
        // In-flight loads that started before this call will skip admission.
        generation++
        entries.clear()
        weights.clear()
        count = 0
        weight = 0
    }
}
