/*
 * Defines an Exception subclass that carries only a message.
 */
package com.norrovo.p2pml.utils

class SegmentNotFoundException(
    message: String,
) : Exception(message)
