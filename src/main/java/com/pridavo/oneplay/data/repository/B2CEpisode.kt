/*
 * Groups an episode's id, number, season, title, B2CEpisodeInfo details and string-keyed links
 * map.
 */
package com.pridavo.oneplay.data.repository

data class B2CEpisode(
    val id: String,
    val episode_num: Int,
    val title: String,
    val added: String,
    val info: B2CEpisodeInfo,
    val links: Map<String, String>,
    val season: Int
)
