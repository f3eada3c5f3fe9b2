/*
 * Builds strings for logs. endpoint keeps only the scheme, host and port of a ws or wss URL, or
 * returns a fixed placeholder. message masks URLs and credential-like key=value pairs, turns line
 * breaks into spaces and keeps at most 300 characters.
 */
package com.norrovo.p2pml.utils

import java.net.URI

internal object TrackerDiagnostics {
    fun endpoint(url: String): String =
        runCatching {
            val uri = URI(url)
            require(uri.scheme in listOf("ws", "wss") && uri.host != null)
            // URI.port is -1 when no port is given, so none is appended.
            val port = if (uri.port >= 0) ":${uri.port}" else ""
            "${uri.scheme}://${uri.host}$port"
        }.getOrDefault("[tracker endpoint]")

    fun message(value: String): String =
        value
            .replace(Regex("""(?i)\b(?:wss?|https?)://[^\s)]+"""), "[URL]")
            .replace(Regex("""(?i)\b(token|lvtoken|authorization|password|credential)\s*[:=]\s*[^\s&,;]+"""), "$1=[redacted]")
            .replace(Regex("""[\r\n\t]"""), " ")
            .take(300)
}
