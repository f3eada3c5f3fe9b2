/*
 * Refreshes one featured movie or show from CustomProviderManager, stores it in the database and
 * returns the refreshed object. It keeps the listing's providerId and num and merges in the passed
 * item. Other item types, a null lookup and any non-cancellation error return the item as given.
 */
package com.pridavo.oneplay.fragments.home

import android.util.Log
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun HomeViewModel.fetchFeaturedItemDetails(
    item: AppAdapter.Item,
    model: HomeViewModel
): AppAdapter.Item {
    try {
        return when (item) {
            is Movie -> {
                val movie = CustomProviderManager.getMovie(item.id)
                // Checked after the lookup, so a cancelled caller never writes to the database.
                coroutineContext.ensureActive()
                if (movie == null) {
                    return item
                }
                // Copied from the listing before merge and insert, so the stored row keeps the
                // provider and position the home screen used.
                movie.providerId = item.providerId
                movie.num = item.num
                // The stored row's My List flag and resume point survive the REPLACE below.
                movie.merge(item)
                model.database.movieDao().insert(movie)
                movie
            }
            is TvShow -> {
                val show = CustomProviderManager.getTvShow(item.id)
                coroutineContext.ensureActive()
                if (show == null) {
                    return item
                }
                show.providerId = item.providerId
                show.num = item.num
                show.merge(item)
                model.database.tvShowDao().insert(show)
                show
            }
            else -> item
        }
    } catch (e: Exception) {
        // Cancellation has to propagate so that awaitAll in fetchAllFeaturedDetails stops.
        // Returning the item here would let a cancelled scope carry on.
        if (e is CancellationException) throw e // MUST rethrow
        Log.w("HomeViewModel", "Failed to fetch details for featured item: ${e.message}")
        return item
    }
}
