/*
 * Holds detail metadata for one video-on-demand title; text fields may be null, while lists,
 * duration seconds and the adult flag are always present.
 */
package com.pridavo.oneplay.data.repository

/**
 * Kotlin derives equals, hashCode and copy from all fifteen properties.
 */
data class B2CVodInfo(
    val movie_image: String?,
    val tmdb_id: String?,
    val backdrop: String?,
    val youtube_trailer: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val rating: String?,
    val director: String?,
    val release_date: String?,
    val backdrop_path: List<String>,
    val duration_secs: Int,
    val duration: String?,
    val categories: List<Int>,
    val is_adult: Int,
)
