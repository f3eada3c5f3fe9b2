package com.norrovo.p2pml.interop

/**
 * Receives the payload of one [com.norrovo.p2pml.CoreEventMap] event.
 */
fun interface EventListener<T> {
    fun onEvent(data: T)
}
