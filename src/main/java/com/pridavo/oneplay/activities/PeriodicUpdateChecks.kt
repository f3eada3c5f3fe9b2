/*
 * Loops until its coroutine is cancelled, running a fresh UpdateChecker every 60 seconds, but only
 * while live content plays and p2pEnabled is set.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserPreferences

import kotlinx.coroutines.delay

internal suspend fun periodicUpdateChecks(activity: FullscreenPlayerActivity) {
while (true) {
if (activity.contentType == "live" && UserPreferences.p2pEnabled) {
val updateChecker = UpdateChecker(context = activity)
updateChecker.checkForUpdates()
}
delay(60000) // 1 minute
}
}
