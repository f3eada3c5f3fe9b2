/*
 * Updates the My List button text, then shows a toast with the new favourite state.
 */
package com.pridavo.oneplay.fragments.home

import android.widget.Toast

internal fun HomeTvFragment.showMyListToast(newIsFavorite: Boolean) {
    // Update button text
    updateMyListButtonText(newIsFavorite)

    val message = if (newIsFavorite) "Added to My List" else "Removed from My List"
    // requireContext throws if the fragment is not attached.
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
