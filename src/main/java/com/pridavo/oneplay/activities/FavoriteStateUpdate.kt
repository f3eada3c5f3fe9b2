/*
 * Stores the new favorite flag on the activity first, so the button refresh and the
 * added-or-removed toast that follow both reflect it.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.R

internal suspend fun updateFavoriteState(
    activity: FullscreenPlayerActivity,
    newIsFavorite: Boolean,
) {
    activity.isFavorite = newIsFavorite
    activity.updateFavoriteButton()
    activity.showToast(
        activity.getString(
            if (activity.isFavorite) {
                R.string.toast_added_to_favorites
            } else {
                R.string.toast_removed_from_favorites
            },
        ),
    )
}
