package com.pridavo.oneplay.models

import java.util.Calendar

/**
 * Something with watch progress: a movie or an episode. A null watchHistory means no resume point.
 */
interface WatchItem {
    var isWatched: Boolean
    var watchedDate: Calendar?
    var watchHistory: WatchHistory?

    /**
     * Flattened into the lastEngagementTimeUtcMillis, lastPlaybackPositionMillis and durationMillis
     * columns; all three NULL reads back as no history.
     */
    data class WatchHistory(
        val lastEngagementTimeUtcMillis: Long,
        val lastPlaybackPositionMillis: Long,
        val durationMillis: Long
    )
}
