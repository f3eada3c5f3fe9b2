package com.norrovo.p2pml.native_.models

/**
 * One cache entry: the normalized segment key and its bytes.
 */
class CachedSegment(
    val url: String,
    val data: ByteArray,
) {
    val size: Int get() = data.size
}
