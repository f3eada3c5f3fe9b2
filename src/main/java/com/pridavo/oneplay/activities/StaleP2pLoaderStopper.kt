/*
 * Stops a P2P loader that is no longer needed, logging a failure instead of throwing so the caller
 * carries on.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import com.norrovo.p2pml.native_.NativeP2PMediaLoader

internal suspend fun stopStaleP2pLoader(loader: NativeP2PMediaLoader) {
    try {
        loader.stop()
    } catch (e: Exception) {
        Log.e("FullscreenPlayerActivity", "Error stopping stale P2P loader", e)
    }
}
