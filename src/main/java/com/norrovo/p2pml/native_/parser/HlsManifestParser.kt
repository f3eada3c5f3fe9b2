package com.norrovo.p2pml.native_.parser

import android.util.Log
import com.norrovo.p2pml.native_.models.ByteRange
import com.norrovo.p2pml.native_.models.SegmentInfo
import java.net.URL

/**
 * Parser for HLS (HTTP Live Streaming) M3U8 manifest files.
 * 
 * Extracts segment information from the manifest:
 * - Segment URLs
 * - Segment durations
 * - Sequence numbers
 * - Byte ranges (for single-file segments)
 * 
 * This is a simplified parser that handles common HLS manifest patterns.
 */
class HlsManifestParser {
    
    companion object {
        private const val TAG = "HlsManifestParser"
        private const val TAG_EXTINF = "#EXTINF:"
        private const val TAG_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:"
        private const val TAG_BYTERANGE = "#EXT-X-BYTERANGE:"
    }
    
    /**
     * Parse an HLS manifest and extract segment information.
     * 
     * @param manifestContent The raw M3U8 manifest content
     * @param baseUrl The base URL for resolving relative segment URLs
     * @return List of segments found in the manifest
     */
    fun parseManifest(manifestContent: String, baseUrl: String): List<SegmentInfo> {
        val segments = mutableListOf<SegmentInfo>()
        val lines = manifestContent.lines()
        
        var currentSequence = 0L
        var currentDuration = 0f
        var currentByteRange: ByteRange? = null
        
        // Find media sequence number
        for (line in lines) {
            if (line.startsWith(TAG_MEDIA_SEQUENCE)) {
                // Read before the main loop so the first segment is numbered from this tag
                // wherever it appears; a missing or unparsable value numbers from 0.
                currentSequence = line.substringAfter(TAG_MEDIA_SEQUENCE).trim().toLongOrNull() ?: 0
                break
            }
        }
        
        var i = 0
        while (i < lines.size) {
            val line = lines[i].trim()
            
            when {
                line.startsWith(TAG_EXTINF) -> {
                    // Parse duration: #EXTINF:duration,title
                    val durationStr = line.substringAfter(TAG_EXTINF).substringBefore(',')
                    // A non-numeric duration becomes 0 instead of failing the parse.
                    currentDuration = durationStr.toFloatOrNull() ?: 0f
                }
                
                line.startsWith(TAG_BYTERANGE) -> {
                    // Parse byte range: #EXT-X-BYTERANGE:length@offset
                    val rangeStr = line.substringAfter(TAG_BYTERANGE)
                    currentByteRange = parseByteRange(rangeStr)
                }
                
                line.startsWith("#") || line.isBlank() -> {
                    // Skip other tags and empty lines
                }
                
                else -> {
                    // This should be a segment URL
                    val segmentUrl = resolveUrl(baseUrl, line)
                    segments.add(SegmentInfo(
                        url = segmentUrl,
                        duration = currentDuration,
                        sequenceNumber = currentSequence,
                        byteRange = currentByteRange
                    ))
                    
                    // Reset for next segment
                    currentDuration = 0f
                    // Cleared so a segment without its own EXTINF or BYTERANGE tag gets duration 0
                    // and no range rather than the previous segment's values.
                    currentByteRange = null
                    // Each URI line consumes one number, so with MEDIA-SEQUENCE:100 the third
                    // segment gets 102.
                    currentSequence++
                }
            }
            
            i++
        }
        
        Log.d(TAG, "Parsed ${segments.size} segments from manifest")
        return segments
    }
    
    /**
     * Parse a byte range string.
     * Format: length@offset or just length
     */
    private fun parseByteRange(byteRangeStr: String): ByteRange? {
        return try {
            val parts = byteRangeStr.split('@')
            val length = parts[0].toLong()
            val offset = if (parts.size > 1) parts[1].toLong() else 0L
            
            // The end is inclusive: "500@1000" gives start 1000, end 1499; a range without "@"
            // starts at 0.
            ByteRange(
                start = offset,
                end = offset + length - 1
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse byte range: $byteRangeStr", e)
            // A malformed range leaves the segment without a byte range.
            null
        }
    }
    
    /**
     * Resolve a potentially relative URL against a base URL.
     */
    private fun resolveUrl(baseUrl: String, relativeUrl: String): String {
        return try {
            if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
                // Already absolute
                relativeUrl
            } else {
                // Resolve relative URL
                val base = URL(baseUrl)
                URL(base, relativeUrl).toString()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to resolve URL: base=$baseUrl, relative=$relativeUrl", e)
            // If resolution fails, the raw line is kept as the segment URL.
            relativeUrl
        }
    }
    
    /**
     * Extract the base URL from a manifest URL.
     * Example: "https://example.com/path/to/stream.m3u8" -> "https://example.com/path/to/"
     */
    fun getBaseUrl(manifestUrl: String): String {
        return try {
            val url = URL(manifestUrl)
            // "/path/to/stream.m3u8" becomes "/path/to", and the trailing slash is appended below.
            // Query and fragment are dropped, and a port of -1 (none given) is omitted.
            val pathParts = url.path.substringBeforeLast('/', "")
            "${url.protocol}://${url.host}${if (url.port > 0) ":${url.port}" else ""}${pathParts}/"
        } catch (e: Exception) {
            Log.w(TAG, "Failed to extract base URL from: $manifestUrl", e)
            manifestUrl
        }
    }
}
