package com.pridavo.oneplay.ui

import java.util.Locale

/**
 * Locale.US keeps a dot separator; 7.0 gives "★ 7.0".
 */
object MobileHomeDesign {
    // Formats a positive, finite rating as a star label; anything else yields an empty string
    fun rating(value: Double?): String =
        value?.takeIf { it.isFinite() && it > 0.0 }
            ?.let { "\u2605 " + String.format(Locale.US, "%.1f", it) }
            ?: ""
}
