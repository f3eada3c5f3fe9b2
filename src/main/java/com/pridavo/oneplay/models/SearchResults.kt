/*
 * Holds search results for each category along with their totals and more-pages flags. Every field
 * defaults to empty, zero or false.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

data class SearchResults(
    val movies: List<Movie> = emptyList(),
    val tvShows: List<TvShow> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val moviesTotal: Int = 0,
    val tvShowsTotal: Int = 0,
    val channelsTotal: Int = 0,
    val moviesHasMore: Boolean = false,
    val tvShowsHasMore: Boolean = false,
    val channelsHasMore: Boolean = false
) {
    // Flatten all results into one list of adapter items
    fun getAllItems(): List<AppAdapter.Item> = buildList {
        // Items are ordered movies, then TV shows, then channels. Totals and flags are left out.
        addAll(movies)
        addAll(tvShows)
        addAll(channels)
    }
}
