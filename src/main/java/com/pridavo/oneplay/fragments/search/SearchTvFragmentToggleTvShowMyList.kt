/*
 * Toggles a TV show's My List (favourite) state. It reads the stored row for the active provider
 * on the IO dispatcher, flips whichever flag is current, and writes the result back by update or
 * insert. It then sets the button label and shows a toast. Any exception is logged and reported
 * with an error toast instead.
 */
package com.pridavo.oneplay.fragments.search

import android.util.Log
import android.widget.Button
import android.widget.Toast
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SearchTvFragment.toggleTvShowMyList(tvShow: TvShow, button: Button) {
    try {
        val existingShow = withContext(Dispatchers.IO) {
            val provId = CustomProviderManager.getActiveProviderSync()?.id
            database.tvShowDao().getById(tvShow.id, provId ?: "")
        }

        // The stored row's flag takes precedence over the in-memory one. For example, stored true
        // with tvShow false still yields a new state of false.
        val oldFavouriteState = existingShow?.isFavorite ?: tvShow.isFavorite
        val newFavouriteState = !oldFavouriteState

        withContext(Dispatchers.IO) {
            if (existingShow != null) {
                existingShow.isFavorite = newFavouriteState
                database.tvShowDao().update(existingShow)
            } else {
                tvShow.isFavorite = newFavouriteState
                database.tvShowDao().insert(tvShow)
            }
        }

        tvShow.isFavorite = newFavouriteState
        button.text = if (newFavouriteState) "Remove from My List" else "Add to My List"
        val message = if (newFavouriteState) {
            "Added to My List: ${tvShow.title}"
        } else {
            "Removed from My List: ${tvShow.title}"
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        Log.d("SearchTvFragment", "Toggled TV show favourite for ${tvShow.title}: $oldFavouriteState -> $newFavouriteState")
    } catch (exception: Exception) {
        Log.e("SearchTvFragment", "Error toggling TV show favourite", exception)
        Toast.makeText(requireContext(), "Error updating My List", Toast.LENGTH_SHORT).show()
    }
}
