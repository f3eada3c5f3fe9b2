/*
 * Holds one series entry: its number, name and id, plus optional cover, trailer, genre, dates,
 * plot, cast, ratings and director, and lists of backdrop paths and category ids.
 */
package com.pridavo.oneplay.data.repository

/**
 * Only num, name, series_id, backdrop_path, last_modified and categories are non-null.
 */
data class B2CSeries(
    val num: Int,
    val name: String,
    val series_id: String,
    val cover: String?,
    val youtube_trailer: String?,
    val genre: String?,
    val release_date: String?,
    val plot: String?,
    val cast: String?,
    val rating: String?,
    val rating_5based: Double?,
    val director: String?,
    val backdrop_path: List<String>,
    val last_modified: String,
    val episode_run_time: String?,
    val categories: List<Int>
)
