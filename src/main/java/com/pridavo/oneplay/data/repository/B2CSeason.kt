/*
 * Describes one season; its air date, overview and both covers may be null.
 */
package com.pridavo.oneplay.data.repository

data class B2CSeason(
    val air_date: String?,
    val episode_count: Int,
    val name: String,
    val season_number: Int,
    val overview: String?,
    val cover: String?,
    val cover_big: String?
)
