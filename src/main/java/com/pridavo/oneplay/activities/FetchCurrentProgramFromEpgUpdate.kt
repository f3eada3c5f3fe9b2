/*
 * Sets the player's title text to the given EPG program's title.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.models.Program

internal class FetchCurrentProgramFromEpgUpdate(
    private val activity: FullscreenPlayerActivity,
    private val current: Program,
) {
    operator fun invoke() {
        activity.tvTitle.text = current.title
    }
}
