/*
 * Turns the latest snapshots of seven lists, read by fixed position, into one ProviderSpecificData
 * and emits it. Both channel lists get current programs attached, and watch items are merged
 * newest first with one entry per movie or series.
 */
package com.pridavo.oneplay.fragments.home

import com.pridavo.oneplay.database.dao.EpisodeWithRelations
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<HomeViewModel.ProviderSpecificData>.emitProviderSpecificData(
    lists: Array<List<*>>,
    model: HomeViewModel,
    activeProviderId: String
) {
    // The casts rely on position, so indexes 0 to 6 must match the order of the flows given to
    // combineTransform. A wrong order is not caught here and only fails later, when elements are
    // used.
    val movies = lists[0] as List<Movie>
    val episodes = lists[1] as List<EpisodeWithRelations>
    val continueEpisodes = lists[2] as List<EpisodeWithRelations>
    val movieRows = lists[3] as List<Movie>
    val tvShows = lists[4] as List<TvShow>
    val allChannels = (lists[5] as List<Channel>).map { it.toModel() }
    // Adult channels are filtered out before mapping, so visibleChannels holds only the non-adult
    // channels of this list.
    val nonAdultChannels = (lists[6] as List<Channel>).filter { !it.isAdult }.map { it.toModel() }
    // Each map above builds its own list, so current programs are assigned to both lists
    // separately.
    allChannels.let {
        model.assignCurrentProgramsToChannels(it, activeProviderId)
    }
    nonAdultChannels.let {
        model.assignCurrentProgramsToChannels(it, activeProviderId)
    }
    val nextUpEpisodes = episodes.map { it.toEpisode() }
    val continueWatchingItems = continueEpisodes.map { it.toEpisode() }
    // Null timestamps sort last when descending. distinctBy keeps the first, most recent, item per
    // key. For example, two episodes of one show engaged at 200 and 100 collapse to the one at
    // 200.
    val mergedWatchItems = (movies + nextUpEpisodes + continueWatchingItems)
        .sortedByDescending { it.watchHistory?.lastEngagementTimeUtcMillis ?: it.watchedDate?.timeInMillis }
        .distinctBy { mergedItem ->
            when (mergedItem) {
                is Episode -> "episode-series:${mergedItem.tvShow?.id ?: mergedItem.id}"
                is Movie -> "movie:${mergedItem.id}"
                else -> mergedItem.toString()
            }
        }

    emit(
        HomeViewModel.ProviderSpecificData(
            activeProviderId = activeProviderId,
            watchItems = mergedWatchItems,
            genreMovieRows = movieRows,
            genreTvShows = tvShows,
            allChannels = allChannels,
            visibleChannels = nonAdultChannels
        )
    )
}
