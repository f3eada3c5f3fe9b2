package com.norrovo.p2pml.interop

/**
 * Called on the main thread once the local server answers and the manifest URL can be played.
 */
fun interface OnP2PReadyCallback {
    fun onReady()
}
