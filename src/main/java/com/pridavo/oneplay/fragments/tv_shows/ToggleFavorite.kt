package com.pridavo.oneplay.fragments.tv_shows

import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flips the show's My List flag on the TV detail screens, starting from the stored row when there
 * is one, saves it and updates [button] and the show; a toast tells the new state.
 */
internal suspend fun toggleFavorite(tvShow: TvShow, button: Button, fragment: Fragment) {
    try {
        val database = AppDatabase.getInstance(fragment.requireContext())
        val newIsFavorite = withContext(Dispatchers.IO) {
            val providerId = CustomProviderManager.getActiveProviderSync()?.id ?: ""
            val stored = database.tvShowDao().getById(tvShow.id, providerId)
            val isFavorite = !(stored?.isFavorite ?: tvShow.isFavorite)
            database.tvShowDao().save(tvShow.copy().apply {
                stored?.let { merge(it) }
                this.isFavorite = isFavorite
                this.providerId = providerId
            })
            isFavorite
        }
        tvShow.isFavorite = newIsFavorite
        button.text = if (newIsFavorite) "Remove from My List" else "Add to My List"
        Toast.makeText(
            fragment.requireContext(),
            if (newIsFavorite) "Added to My List" else "Removed from My List",
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        Log.e("TvShowsTvFragment", "Error toggling My List for ${tvShow.title}", e)
    }
}
