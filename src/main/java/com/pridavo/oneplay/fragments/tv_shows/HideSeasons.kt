/*
 * Hides the seasons grid, and does nothing once the binding is null.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.view.View

internal fun TvShowsTvFragment.hideSeasons() {
    _binding?.vgvSeasons?.visibility = View.GONE
}
