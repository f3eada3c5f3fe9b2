package com.pridavo.oneplay.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.pridavo.oneplay.databinding.CatchupPlayerFullscreenBinding
import java.util.Collections
import java.util.WeakHashMap

/**
 * Catch-up player surface (catchup_player_fullscreen). Every instance is tracked weakly, so the
 * app and the activities can stop all of them at once when they go to the background.
 */
class CatchupPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = CatchupPlayerFullscreenBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        instances.add(this)
    }

    /** Stops and releases the player shown in this view, if any. */
    fun stopPlayer() {
        binding.playerView.player?.let { player ->
            player.stop()
            player.release()
        }
        binding.playerView.player = null
        binding.loadingIndicator.visibility = View.GONE
    }

    companion object {
        private val instances: MutableSet<CatchupPlayerView> = Collections.newSetFromMap(WeakHashMap())

        fun stopAllPlayers() {
            instances.toList().forEach { it.stopPlayer() }
        }
    }
}
