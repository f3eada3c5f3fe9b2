/*
 * Bundles a series' seasons, its info record and its episode lists grouped under string keys.
 */
package com.pridavo.oneplay.data.repository

data class B2CSeriesDetails(
    val seasons: List<B2CSeason>,
    val info: B2CSeriesInfo,
    val episodes: Map<String, List<B2CEpisode>>
)
