package com.norrovo.p2pml.native_.models

/**
 * Inclusive byte range of a segment inside a larger file: 100..149 is 50 bytes.
 */
data class ByteRange(
    val start: Long,
    val end: Long,
)
