/*
 * Builds a track's display name from its label, or else the language's name in the default locale,
 * or else the caller's fallback.
 */
package com.pridavo.oneplay.utils

import com.google.android.exoplayer2.Format
import java.util.Locale

object TrackNameUtils {

    fun trackDisplayName(
        format: Format,
        fallback: String,
    ): String {
        format.label?.let { return it }

        val language = format.language
        // "und" is the code for an undetermined language, so it gets the fallback.
        if (language.isNullOrBlank() || language == "und") {
            return fallback
        }

        val displayLanguage = Locale(language).displayLanguage

        // A display name equal to the code means the locale did not recognize it.
        if (displayLanguage.isBlank() || displayLanguage == language) {
            return fallback
        }

        // Capitalizes the first letter, so "español" becomes "Español".
        return displayLanguage.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
    }
}
