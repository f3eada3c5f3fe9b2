/*
 * Reads the movie's current row from the database, then switches to the main dispatcher to open a
 * ShowOptionsTvDialog, using the holder's own movie when the lookup returns null.
 */
package com.pridavo.oneplay.adapters.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import com.pridavo.oneplay.fragments.movies.MoviesTvFragment
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.ui.ShowOptionsTvDialog
import com.pridavo.oneplay.utils.getCurrentFragment
import com.pridavo.oneplay.utils.toActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MovieViewHolder.refreshAndShowTvOptions(layout: ConstraintLayout) {
    val latest = database.movieDao().getById(movie.id)
    withContext(Dispatchers.Main) { showTvOptions(layout, latest) }
}

private fun MovieViewHolder.showTvOptions(layout: ConstraintLayout, latestMovie: Movie?) {
    val fragment = layout.context.toActivity()?.getCurrentFragment()
    // Only a MoviesTvFragment gets a callback to refresh its list; any other current fragment, or
    // none, passes null to the dialog.
    val onDataRefreshed: (() -> Unit)? = when (fragment) {
        is MoviesTvFragment -> ({ fragment.refreshIfMyList() })
        else -> null
    }
    ShowOptionsTvDialog(
        layout.context,
        latestMovie ?: movie,
        onDataRefreshed
    ).show()
}
