/*
 * Helpers that turn an HLS playlist segment into its absolute URL, its inclusive byte range and a
 * runtime id built from both. The runtime id is the normalized URL with "|start-end" appended when
 * the segment has a byte range.
 */
package com.norrovo.p2pml.parser

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.norrovo.p2pml.ByteRange
import com.norrovo.p2pml.utils.Utils

internal val HlsMediaPlaylist.Segment.byteRange: ByteRange?
    get() {
        // An unset length means the segment covers the whole resource, so it has no range.
        val length = byteRangeLength.takeIf { it != C.LENGTH_UNSET.toLong() } ?: return null
        // The end is inclusive, so offset 100 with length 50 gives 100-149.
        return ByteRange(byteRangeOffset, byteRangeOffset + length - 1)
    }

internal fun HlsMediaPlaylist.Segment.getAbsoluteUrl(baseUrl: String): String {
    return Utils.getAbsoluteUrl(baseUrl, url)
}

// Runtime id is the normalized URL, with "|start-end" appended for byte-range segments
internal fun HlsMediaPlaylist.Segment.getRuntimeUrl(baseUrl: String): String {
    val absoluteUrl = getAbsoluteUrl(baseUrl)
    val runtimeBaseUrl = Utils.normalizeUrl(absoluteUrl)

    return byteRange?.let { runtimeBaseUrl + "|" + "${it.start}-${it.end}" } ?: runtimeBaseUrl
}
