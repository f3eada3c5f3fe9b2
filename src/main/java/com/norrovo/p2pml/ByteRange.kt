package com.norrovo.p2pml

/**
 * The parser's byte range is the same type as the native models' one.
 */
typealias ByteRange = com.norrovo.p2pml.native_.models.ByteRange
