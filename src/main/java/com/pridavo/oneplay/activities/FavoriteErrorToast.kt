/*
 * Shows the localized favorites error message through the activity's suspend toast helper.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.R

internal suspend fun showFavoriteErrorToast(activity: FullscreenPlayerActivity) {
    activity.showToast(activity.getString(R.string.toast_error_favorites))
}
