package com.pridavo.oneplay.adapters.viewholders

import com.pridavo.oneplay.ui.PinEntryDialog

/**
 * PlayMovieGatedListener — fires [onProceed] once the PIN is verified.
 * Used by MovieViewHolder.playMovieGated to gate movie playback behind
 * a PIN entry.
 */
internal class PlayMovieGatedListener(
    private val onProceed: () -> Unit,
) : PinEntryDialog.PinEntryListener {

    override fun onPinVerified() = onProceed()

    /**
     * Cancelling or failing does nothing, so only a verified PIN calls onProceed.
     */
    override fun onPinCancelled() = Unit

    override fun onPinFailed() = Unit
}
