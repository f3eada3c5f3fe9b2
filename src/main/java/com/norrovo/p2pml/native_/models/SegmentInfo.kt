package com.norrovo.p2pml.native_.models

/**
 * Represents a video segment from a manifest.
 *
 * @property url Full URL to the segment
 * @property duration Segment duration in seconds
 * @property sequenceNumber Segment sequence number from manifest
 * @property byteRange Optional byte range for segments within a single file
 */
data class SegmentInfo(
    val url: String,
    val duration: Float,
    val sequenceNumber: Long,
    val byteRange: ByteRange? = null,
)
