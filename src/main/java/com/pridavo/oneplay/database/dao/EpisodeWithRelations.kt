/*
 * Flat row shape for the watching and next-to-watch queries, holding episode, progress, show and
 * season columns side by side. toEpisode rebuilds an Episode from it and attaches a light TvShow
 * and Season only when their id columns are present.
 */
package com.pridavo.oneplay.database.dao

import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.utils.toCalendar

data class EpisodeWithRelations(
    val id: String,
    val number: Int,
    val title: String?,
    val released: String?,
    val poster: String?,
    val providerId: String?,

    val isWatched: Boolean,
    val watchedDate: String?,
    val lastEngagementTimeUtcMillis: Long?,
    val lastPlaybackPositionMillis: Long?,
    val durationMillis: Long?,

    val tvShow_id: String?,
    val tvShow_title: String?,
    val tvShow_poster: String?,
    val tvShow_banner: String?,

    val season_id: String?,
    val season_number: Int?,
    val season_title: String?,
) {
    /**
     * A null providerId becomes "" for the episode, show and season alike.
     */
    fun toEpisode() = Episode(
        id = id,
        number = number,
        title = title,
        released = released,
        poster = poster,
        providerId = providerId ?: "",
    ).also { episode ->
        episode.isWatched = isWatched
        // A null date stays null.
        episode.watchedDate = watchedDate?.toCalendar()
        // History exists only when lastEngagementTimeUtcMillis is set; with 1000 and null position
        // and duration, the result is WatchHistory(1000, 0, 0).
        episode.watchHistory = lastEngagementTimeUtcMillis?.let {
            WatchItem.WatchHistory(
                lastEngagementTimeUtcMillis = it,
                lastPlaybackPositionMillis = lastPlaybackPositionMillis ?: 0L,
                durationMillis = durationMillis ?: 0L
            )
        }

        // On attache une version "light" de la série
        if (tvShow_id != null) {
            // Built only from the denormalized columns, with a null title falling back to "".
            episode.tvShow = TvShow(
                id = tvShow_id,
                title = tvShow_title ?: "",
                poster = tvShow_poster,
                banner = tvShow_banner,
                providerId = providerId ?: ""
            )
        }

        // idem pour la saison
        if (season_id != null) {
            // Number falls back to 0 and providerId to "", as for the show.
            episode.season = Season(
                id = season_id,
                number = season_number ?: 0,
                title = season_title,
                providerId = providerId ?: ""
            )
        }
    }
}
