/*
 * Holds cache entry count and byte totals, and derives a whole-number fill percentage and megabyte
 * sizes from them.
 */
package com.norrovo.p2pml.native_.cache

/**
 * Statistics about the cache.
 */
data class CacheStats(
    val entryCount: Int,
    val totalSizeBytes: Int,
    val maxSizeBytes: Int,
) {
    /**
     * Widens to Long before multiplying so large sizes cannot overflow; a non-positive max gives
     * 0.
     */
    val usagePercent: Int
        get() = if (maxSizeBytes > 0) (totalSizeBytes.toLong() * 100 / maxSizeBytes).toInt() else 0

    /**
     * Uses binary megabytes, so 524288 bytes gives 0.5.
     */
    val totalSizeMB: Float
        get() = totalSizeBytes / (1024f * 1024f)

    val maxSizeMB: Float
        get() = maxSizeBytes / (1024f * 1024f)
}
