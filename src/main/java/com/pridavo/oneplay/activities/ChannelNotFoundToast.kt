/*
 * Shows the localized channel-not-found message through the activity's suspend toast helper.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.R

internal suspend fun showChannelNotFoundToast(activity: FullscreenPlayerActivity) {
    activity.showToast(activity.getString(R.string.toast_channel_not_found))
}
