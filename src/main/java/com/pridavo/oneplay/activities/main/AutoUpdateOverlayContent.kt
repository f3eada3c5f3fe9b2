package com.pridavo.oneplay.activities.main

import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager

/**
 * The auto-update overlay's message, spinner and checkmark for the two update states; content
 * updates take priority over guide updates, and a null message hides the overlay.
 */
internal fun autoUpdateOverlayContent(
    content: ContentAutoUpdateManager.AutoUpdateState,
    epg: EpgAutoUpdateManager.AutoUpdateState,
): Triple<String?, Boolean, Boolean> = when {
    // Content updates (all modes: live/movies/series)
    content is ContentAutoUpdateManager.AutoUpdateState.Checking ->
        Triple("Checking content updates...", true, false)
    content is ContentAutoUpdateManager.AutoUpdateState.Updating ->
        Triple(content.message, true, false)
    content is ContentAutoUpdateManager.AutoUpdateState.Success ->
        Triple(content.message, false, true)
    content is ContentAutoUpdateManager.AutoUpdateState.Error ->
        Triple(content.message, false, false)
    // EPG-specific updates
    epg is EpgAutoUpdateManager.AutoUpdateState.Checking ->
        Triple("Checking EPG updates...", true, false)
    epg is EpgAutoUpdateManager.AutoUpdateState.Updating ->
        Triple("Updating EPG...", true, false)
    epg is EpgAutoUpdateManager.AutoUpdateState.Success ->
        Triple(epg.message, false, true)
    epg is EpgAutoUpdateManager.AutoUpdateState.Error ->
        Triple(epg.message, false, false)
    else -> Triple(null, false, false)
}
