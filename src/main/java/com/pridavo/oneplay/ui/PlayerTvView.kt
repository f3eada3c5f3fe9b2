package com.pridavo.oneplay.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.utils.TvRemoteEventHandler

class PlayerTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PlayerView(context, attrs, defStyle) {

    // PlayerView keeps its controller in a private field, so read it reflectively
    fun getController(): PlayerControlView {
        // getDeclaredField looks only at PlayerView's own fields, not this subclass's. It throws
        // if PlayerView has no field named "controller".
        val controllerField = PlayerView::class.java.getDeclaredField("controller")
        controllerField.isAccessible = true
        return controllerField.get(this) as PlayerControlView
    }

    /**
     * The checks run in this order: remote handler, missing player, ad, visible controller. Only a
     * key that passes all four can become a seek.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode

        // Let TvRemoteEventHandler consume keys first
        if (TvRemoteEventHandler.handleViewKeyEvent(this, keyCode, event)) {
            return true
        }

        // Without a player, fall back to default handling
        val player = this.player ?: return super.dispatchKeyEvent(event)
        
        // While an ad is playing, use default handling
        if (player.isCommandAvailable(Player.COMMAND_GET_CURRENT_MEDIA_ITEM) && player.isPlayingAd) {
            return super.dispatchKeyEvent(event)
        }

        // If the controller is visible, let it navigate the UI
        if (getController().isVisible) {
            return super.dispatchKeyEvent(event)
        }

        // Hook LEFT/RIGHT when controller hidden → SEEK
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Jumps 10 000 ms back, so a position of 25 000 ms becomes 15 000 ms.
                if (event.action == KeyEvent.ACTION_DOWN) player.seekTo(player.currentPosition - 10_000)
                // Returning true stops the key from also moving focus.
                return true // Consume event (no focus move)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (event.action == KeyEvent.ACTION_DOWN) player.seekTo(player.currentPosition + 10_000)
                return true // Consume event (no focus move)
            }
        }

        // Default handling for other keys
        return super.dispatchKeyEvent(event)
    }
}
