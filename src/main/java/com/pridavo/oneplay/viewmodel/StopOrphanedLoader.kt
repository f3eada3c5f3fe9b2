/*
 * Private suspending helper that calls stop on the given P2P media loader.
 */
package com.pridavo.oneplay.viewmodel

import com.norrovo.p2pml.native_.NativeP2PMediaLoader

private suspend fun stopOrphanedLoader(orphanedLoader: NativeP2PMediaLoader) {
    orphanedLoader.stop()
}
