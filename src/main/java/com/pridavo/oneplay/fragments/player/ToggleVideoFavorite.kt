package com.pridavo.oneplay.fragments.player

import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Video

/**
 * Flips My List for the movie, or for the series of the episode, that a player plays; returns the
 * new state, or null when the title is not stored.
 */
internal fun toggleVideoFavorite(database: AppDatabase, type: Video.Type, providerId: String): Boolean? = when (type) {
    is Video.Type.Movie -> database.movieDao().getById(type.id, providerId)?.let { movie ->
        movie.isFavorite = !movie.isFavorite
        database.movieDao().update(movie)
        movie.isFavorite
    }
    is Video.Type.Episode -> database.tvShowDao().getById(type.tvShow.id, providerId)?.let { show ->
        show.isFavorite = !show.isFavorite
        database.tvShowDao().save(show)
        show.isFavorite
    }
}
