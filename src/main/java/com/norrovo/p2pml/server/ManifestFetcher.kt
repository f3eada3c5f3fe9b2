/*
 * Fetches HLS playlists through OkHttp and rejects responses that fail or that are not playlists.
 * A request for the configured root URL is sent to the last known root instead. If that request
 * gets a 401, a 403 or a timeout, it is retried once against the authorized URL, and the final URL
 * of that response becomes the new root. Fetch is synchronized, so the remembered root and the
 * renewal timestamp change only under that lock.
 */
package com.norrovo.p2pml.server

import java.net.SocketTimeoutException
import kotlin.io.use
import kotlin.text.startsWith
import okhttp3.OkHttpClient
import okhttp3.Request

internal class ManifestFetcher(
    private val client: OkHttpClient,
    private val renewal: ManifestRenewal? = null,
    private val now: () -> Long = { System.nanoTime() / 1_000_000 }
) {
    // Starts as the initial URL and is replaced by the final URL of each successful renewal, so
    // later root requests reuse it.
    private var currentRoot = renewal?.initialUrl
    private var lastRenewal: Long? = null

    @Synchronized fun fetch(request: Request): ManifestFetchResult {
        val isRoot = request.url.toString() == renewal?.initialUrl
        // The `!!` holds because isRoot can only be true when renewal is non-null.
        val effectiveRequest = if (isRoot) request.newBuilder().url(currentRoot!!).build() else request
        return try {
            execute(effectiveRequest)
        } catch (e: ManifestHttpException) {
            // Only authorization failures lead to a renewal attempt
            if (e.status !in listOf(401, 403)) throw e
            renewRoot(request, isRoot, e)
        } catch (e: SocketTimeoutException) {
            renewRoot(request, isRoot, e)
        }
    }

    private fun renewRoot(request: Request, isRoot: Boolean, error: Exception): ManifestFetchResult {
        val value = renewal ?: throw error
        // Requests that are not for the root, and interrupted threads, get the original error back
        // unchanged.
        if (!isRoot || Thread.currentThread().isInterrupted) throw error
        // Renew the root at most once every 10 seconds
        val renewedAt = lastRenewal
        // For example, a renewal at 5000 ms blocks another until 15000 ms; now() gives monotonic
        // milliseconds.
        if (renewedAt != null && now() - renewedAt < 10_000L) throw error
        // Set before the call, so a renewal that fails still counts toward the throttle.
        lastRenewal = now()
        val result = execute(request.newBuilder().url(value.authorizedUrl).build())
        currentRoot = result.responseUrl
        return result.copy(renewed = true)
    }

    private fun execute(request: Request): ManifestFetchResult =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw ManifestHttpException(response.code)
            val body = response.body?.string() ?: throw IllegalStateException("Empty manifest response")
            // A leading byte-order mark or whitespace is allowed before the #EXTM3U tag.
            if (!body.trimStart('\uFEFF', ' ', '\n', '\r', '\t').startsWith("#EXTM3U")) {
                throw IllegalStateException("Provider response is not an HLS playlist")
            }
            // The URL is taken from the final request, after any redirects OkHttp followed.
            ManifestFetchResult(body, response.request.url.toString())
        }
}
