package com.norrovo.p2pml.interop

/**
 * Called on the main thread when the engine cannot start; the caller falls back to direct playback.
 */
fun interface OnP2PReadyErrorCallback {
    fun onError(error: String)
}
