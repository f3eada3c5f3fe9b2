/*
 * Copies the database channel's favorite flag to the player, or false when the channel is null,
 * then redraws the button.
 */
package com.pridavo.oneplay.activities

import com.pridavo.oneplay.database.entities.Channel

internal class LoadFavoriteStatusUpdate(private val activity: FullscreenPlayerActivity, private val dbChannel: Channel?) {
    operator fun invoke() {
        activity.isFavorite = dbChannel?.isFavorite ?: false
        activity.updateFavoriteButton()
    }
}
