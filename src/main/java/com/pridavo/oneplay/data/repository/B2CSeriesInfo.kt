/*
 * Carries the descriptive fields of B2CSeries, without num and series_id.
 */
package com.pridavo.oneplay.data.repository

/**
 * It adds tmdb_id, which defaults to null so constructor calls may leave it out; every other
 * property has no default and must be passed.
 */
data class B2CSeriesInfo(
    val name: String,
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
    val categories: List<Int>,
    val tmdb_id: String? = null
)
