/*
 * Updates the My List button label and shows a toast saying whether the movie was added or
 * removed.
 */
package com.pridavo.oneplay.fragments.movies

import android.widget.Toast

internal fun MoviesTvFragment.myListToggleResult(isNowInList: Boolean) {
        updateMyListButtonText(isNowInList)
        Toast.makeText(requireContext(), if (isNowInList) "Added to My List" else "Removed from My List", Toast.LENGTH_SHORT).show()
    }
