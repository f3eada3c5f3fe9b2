package com.norrovo.p2pml.utils

import java.net.URI
import java.net.URL

internal object Utils {
    /**
     * Resolves url against baseUrl (the playlist's own URL); an absolute url comes back as it is.
     */
    fun getAbsoluteUrl(baseUrl: String, url: String): String =
        runCatching { URL(URL(baseUrl), url).toString() }.getOrDefault(url)

    /**
     * Lower-cases scheme and host and drops a default port, dot segments and the fragment. The
     * query stays as sent, since it can select a different resource. Unparsable URLs stay as they are.
     */
    fun normalizeUrl(url: String): String {
        val uri = runCatching { URI(url).normalize() }.getOrNull() ?: return url
        val scheme = uri.scheme?.lowercase() ?: return url
        val host = uri.host?.lowercase() ?: return url
        val port = uri.port.takeUnless { (scheme == "http" && it == 80) || (scheme == "https" && it == 443) } ?: -1
        return buildString {
            append(scheme).append("://")
            uri.rawUserInfo?.let { append(it).append('@') }
            append(host)
            if (port != -1) append(':').append(port)
            append(uri.rawPath)
            uri.rawQuery?.let { append('?').append(it) }
        }
    }
}
