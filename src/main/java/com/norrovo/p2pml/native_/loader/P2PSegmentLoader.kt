/*
 * Loads a URL's bytes on the IO dispatcher by trying the cache first, then connected peers, then
 * HTTP, and caches whatever came from peers or HTTP. URLs containing .m3u8 skip the cache and
 * peers and go straight to HTTP. There the body must start with an M3U8 tag, while other bodies
 * are rejected if they begin like an HTML page. Atomic counters track bytes, segment counts, cache
 * hits and misses for getStats, and resetStats zeroes them. shutdown releases the OkHttp client's
 * threads and pooled connections.
 */
package com.norrovo.p2pml.native_.loader

import android.util.Log
import com.norrovo.p2pml.native_.cache.SegmentCacheManager
import com.norrovo.p2pml.native_.models.P2PStats
import com.norrovo.p2pml.native_.webrtc.DataChannelHandler
import com.norrovo.p2pml.native_.webrtc.WebRTCPeerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

/**
 * Orchestrates segment loading: tries P2P first, then HTTP fallback
 * Also manages segment caching
 */
class P2PSegmentLoader(
    private val peerManager: WebRTCPeerManager,
    private val cacheManager: SegmentCacheManager,
    private val dataChannelHandler: DataChannelHandler,
    private val enableP2P: Boolean = true
) {
    
    private val tag = "P2PSegmentLoader"
    /**
     * One client is reused by every HTTP load, with a 10 s connect timeout and a 30 s read
     * timeout.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    
    // Stats
    private val bytesFromP2P = AtomicLong(0)
    private val bytesFromHTTP = AtomicLong(0)
    private val bytesUploadedToPeers = AtomicLong(0)
    private val segmentsFromP2P = AtomicInteger(0)
    private val segmentsFromHTTP = AtomicInteger(0)
    /**
     * Cache hits and misses are counted for non-manifest URLs only, because manifest loads return
     * before the cache lookup.
     */
    private val cacheHits = AtomicInteger(0)
    private val cacheMisses = AtomicInteger(0)

    // Called with the source ("p2p" or "http") and size of each segment loaded from the network
    var onSegmentLoaded: ((String, Int) -> Unit)? = null
    
    /**
     * Load a segment with P2P priority, HTTP fallback
     */
    suspend fun loadSegment(url: String): ByteArray = withContext(Dispatchers.IO) {
        Log.d(tag, "Loading segment: $url")
        
        // Manifest files (.m3u8) are always fetched via HTTP, bypassing cache and P2P
        val isManifest = url.contains(".m3u8")
        // The match is anywhere in the URL, so a query string containing .m3u8 also takes this
        // path. Manifests are never cached and never reported to onSegmentLoaded, but they do add
        // to the HTTP byte and segment counts.
        if (isManifest) {
            Log.d(tag, "Manifest detected - using HTTP only (no P2P/cache)")
            val data = loadFromHTTP(url)
            bytesFromHTTP.addAndGet(data.size.toLong())
            segmentsFromHTTP.incrementAndGet()
            return@withContext data
        }
        
        // For media segments only: Check cache first
        val cached = cacheManager.getSegment(url)
        if (cached != null) {
            cacheHits.incrementAndGet()
            Log.d(tag, "Cache HIT: $url (${cached.size} bytes)")
            return@withContext cached
        }
        
        // The miss is counted before any network attempt, so a load that later fails over HTTP
        // still counts as a miss.
        cacheMisses.incrementAndGet()
        
        // Try P2P if enabled
        if (enableP2P) {
            // A null result, from no connected peers or no peer supplying the data, falls through
            // to HTTP.
            val p2pData = tryLoadFromP2P(url)
            if (p2pData != null) {
                // Save P2P segment to cache
                cacheManager.putSegment(url, p2pData)
                Log.i(tag, "💾 Cached P2P segment: ${url.substringAfterLast("/")}")
                
                bytesFromP2P.addAndGet(p2pData.size.toLong())
                segmentsFromP2P.incrementAndGet()
                onSegmentLoaded?.invoke("p2p", p2pData.size)
                return@withContext p2pData
            }
        }
        
        // Fallback to HTTP
        val httpData = loadFromHTTP(url)
        
        // Save HTTP segment to cache
        cacheManager.putSegment(url, httpData)
        // Reached only if loadFromHTTP returned. Its exceptions propagate to the caller with
        // nothing cached, counted or reported.
        Log.i(tag, "💾 Cached HTTP segment: ${url.substringAfterLast("/")}")
        
        bytesFromHTTP.addAndGet(httpData.size.toLong())
        segmentsFromHTTP.incrementAndGet()
        onSegmentLoaded?.invoke("http", httpData.size)
        
        httpData
    }
    
    /**
     * Try to load segment from P2P peers
     */
    private suspend fun tryLoadFromP2P(url: String): ByteArray? {
        val peers = peerManager.getConnectedPeers()
        // With an empty peer list it returns null at once, and no request is sent.
        if (peers.isEmpty()) {
            Log.d(tag, "No connected peers for P2P")
            return null
        }
        
        Log.i(tag, "📡 Trying P2P from ${peers.size} peer(s) for: ${url.substringAfterLast("/")}")
        
        // Request the segment from the connected peers
        val p2pData = dataChannelHandler.requestSegmentFromPeers(peers, url, 1000L)
        
        // A null here is only logged. The HTTP fallback is left to loadSegment.
        if (p2pData != null) {
            Log.i(tag, "✅ P2P SUCCESS for: ${url.substringAfterLast("/")} (${p2pData.size} bytes)")
        } else {
            Log.w(tag, "❌ P2P failed for: ${url.substringAfterLast("/")}")
        }
        
        return p2pData
    }
    
    /**
     * Load segment from HTTP
     */
    private suspend fun loadFromHTTP(url: String): ByteArray = withContext(Dispatchers.IO) {
        Log.d(tag, "Loading from HTTP: $url")
        
        val request = Request.Builder().url(url).build()
        
        // use closes the response on both normal return and exception.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any status outside 200–299, for example 404, raises an exception instead of
                // returning the body.
                throw Exception("HTTP error: ${response.code} for $url")
            }
            
            val bytes = response.body?.bytes() ?: throw Exception("Empty response body for $url")
            
            // Sanity check of the response content
            if (bytes.size > 5) {
                // Only the first 50 bytes are decoded, so a 1000-byte body yields at most 50
                // characters to check. Bodies of 5 bytes or fewer skip both checks.
                val content = String(bytes, 0, min(bytes.size, 50), Charsets.UTF_8)
                val isManifest = url.contains(".m3u8")
                
                // #EXTM3U itself begins with #EXT, so in effect any manifest body starting with
                // #EXT passes.
                if (isManifest && !content.startsWith("#EXTM3U") && !content.startsWith("#EXT")) {
                    Log.w(tag, "Manifest response is not valid M3U8 (${bytes.size} bytes, starts with: '${content.take(30)}')")
                    throw Exception("Invalid manifest: server returned non-M3U8 content for $url")
                }
                
                // Check for HTML error pages
                if (!isManifest && (content.startsWith("<!DOCTYPE") || content.startsWith("<html") || content.startsWith("<HTML"))) {
                    Log.w(tag, "Segment response appears to be HTML error page (${bytes.size} bytes)")
                    throw Exception("Invalid segment: server returned HTML instead of media data for $url")
                }
            }
            
            bytes
        }
    }
    
    /**
     * Get statistics
     */
    fun getStats(): P2PStats {
        // Each counter is read separately, so a load finishing during this call can appear in one
        // counter but not another.
        return P2PStats(
            0,
            bytesFromP2P.get(),
            bytesFromHTTP.get(),
            bytesUploadedToPeers.get(),
            segmentsFromP2P.get(),
            segmentsFromHTTP.get(),
            cacheHits.get(),
            cacheMisses.get()
        )
    }
    
    /**
     * Reset statistics
     */
    fun resetStats() {
        // The counters are zeroed one at a time, not as a single atomic step, so a concurrent load
        // may leave partial values.
        bytesFromP2P.set(0)
        bytesFromHTTP.set(0)
        bytesUploadedToPeers.set(0)
        segmentsFromP2P.set(0)
        segmentsFromHTTP.set(0)
        cacheHits.set(0)
        cacheMisses.set(0)
    }
    
    /**
     * Shutdown and cleanup
     */
    fun shutdown() {
        // Shuts down the executor OkHttp uses for asynchronous calls and evicts idle pooled
        // connections. The client is not rebuilt afterwards.
        httpClient.dispatcher.executorService.shutdown()
        httpClient.connectionPool.evictAll()
    }
}
