/*
 * Masks credential values, media paths and URLs in text, then cuts overlong text down to its head
 * and tail around a marker.
 */
package com.pridavo.oneplay.utils

import kotlin.text.Regex

object LogTextSanitizer {
    const val DEFAULT_LIMIT = 500
    const val DETAIL_LIMIT = 16_000

    fun sanitize(value: String, limit: Int = DEFAULT_LIMIT): String {
        val redacted = value
            .replace(Regex("""(?i)(auth[_-]?token|token|password|username|lvtoken)=([^&\s]+)"""), "$1=[redacted]")
            .replace(Regex("""(?i)/(play|live|movie|series|link_archive)/[^\s]+"""), "/$1/[redacted]")
            .replace(Regex("""(?i)https?://[^\s]+"""), "[url-redacted]")
        return if (redacted.length <= limit) {
            redacted
        } else {
            // For limit 501: 250 head plus 251 tail characters; the marker comes on top.
            val half = limit / 2
            redacted.take(half) + "\n...[truncated]...\n" + redacted.takeLast(limit - half)
        }
    }
}
