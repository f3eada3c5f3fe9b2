/*
 * Holds one movie's saved watch progress, read from and written back to its row.
 */
package com.pridavo.oneplay.database.dao

data class MovieWatchState(
    val id: String,
    val lastEngagementTimeUtcMillis: Long?,
    val lastPlaybackPositionMillis: Long?,
    val durationMillis: Long?,
    val isWatched: Boolean,
    val watchedDate: String?
)
