/*
 * Shows a short toast after the My List state changes and updates the button text to match that
 * state.
 */
package com.pridavo.oneplay.fragments.search

internal fun SearchTvFragment.showMyListToast(newIsFavorite: Boolean) {
        val message =
                if (newIsFavorite) "Added to My List" else "Removed from My List"
        // The button is updated before the toast appears.
        updateMyListButtonText(newIsFavorite)
        android.widget.Toast.makeText(
                        requireContext(),
                  message,
                        android.widget.Toast.LENGTH_SHORT
                )
                .show()
    }
