/*
 * Refreshes the player's catchup progress display.
 */
package com.pridavo.oneplay.activities

internal class LoadCurrentProgramCatchupUpdate(private val activity: FullscreenPlayerActivity) {
    operator fun invoke() {
        activity.updateCatchupProgress()
    }
}
