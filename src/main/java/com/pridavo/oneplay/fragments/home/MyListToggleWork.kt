package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flips the movie's My List flag, starting from the stored row when there is one, saves it and
 * then shows the new state on the button and in a toast. Runs on the IO dispatcher.
 */
internal suspend fun myListToggleWork(movie: Movie, fragment: HomeTvFragment) {
    try {
        val providerId = CustomProviderManager.getActiveProviderSync()?.id ?: ""
        val stored = fragment.database.movieDao().getById(movie.id, providerId)
        val newIsFavorite = !(stored?.isFavorite ?: movie.isFavorite)
        val saved = movie.copy().apply {
            stored?.let { merge(it) }
            isFavorite = newIsFavorite
            this.providerId = providerId
        }
        fragment.database.movieDao().save(saved)
        movie.isFavorite = newIsFavorite
        withContext(Dispatchers.Main) {
            if (fragment.isAdded) fragment.showMyListToast(newIsFavorite)
        }
    } catch (e: Exception) {
        Log.e("HomeTvFragment", "Error toggling My List for ${movie.title}", e)
    }
}
