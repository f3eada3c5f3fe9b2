package com.pridavo.oneplay.utils

import android.view.KeyEvent
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Media keys of a TV remote for a player view: play/pause act on the view's player, and fast
 * forward / rewind seek 10 s in on-demand content. Both key actions are consumed, the work is done
 * on ACTION_DOWN. Any other key, or a view without a player, is left to the caller.
 */
object TvRemoteEventHandler {
    private const val SEEK_STEP_MS = 10_000L

    fun handleViewKeyEvent(view: PlayerView, keyCode: Int, event: KeyEvent): Boolean {
        val player = view.player ?: return false
        val down = event.action == KeyEvent.ACTION_DOWN
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> if (down) {
                if (player.isPlaying) player.pause() else player.play()
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> if (down) player.play()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> if (down) {
                player.pause()
                view.showController()
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Live content leaves these keys to default dispatch.
                if (player.isCurrentMediaItemLive) return false
                if (down) {
                    val step = if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) SEEK_STEP_MS else -SEEK_STEP_MS
                    player.seekTo((player.currentPosition + step).coerceAtLeast(0L))
                }
            }
            else -> return false
        }
        return true
    }
}
