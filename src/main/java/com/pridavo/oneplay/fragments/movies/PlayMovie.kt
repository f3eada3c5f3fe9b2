/*
 * Starts movie playback. Adult titles go through a PIN entry dialog first, but only when a PIN is
 * set.
 */
package com.pridavo.oneplay.fragments.movies

import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.PinManager

internal fun MoviesTvFragment.playMovie(
        isAdult: Boolean,
        movie: Movie,
        startFromBeginning: Boolean,
    ) {
        // Adult content asks for the PIN when one is set
        if (isAdult && PinManager.isPinSet()) {
            val pinDialog = PinEntryDialog.newInstance()
            pinDialog.setPinEntryListener(
                object : PinEntryDialog.PinEntryListener {
                    override fun onPinVerified() {
                        launchMoviePlayer(movie, startFromBeginning)
                    }

                    // Cancel and failure do nothing, so an adult title plays only after the PIN is
                    // verified.
                    override fun onPinCancelled() {}

                    override fun onPinFailed() {}
                },
            )
            // The dialog is shown through the child fragment manager under the tag
            // `PinEntryDialog`.
            pinDialog.show(childFragmentManager, "PinEntryDialog")
        } else {
            launchMoviePlayer(movie, startFromBeginning)
        }
    }
