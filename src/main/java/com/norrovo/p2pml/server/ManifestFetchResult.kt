/*
 * A fetched playlist body, the URL it finally came from, and whether a root renewal produced it.
 */
package com.norrovo.p2pml.server

internal data class ManifestFetchResult(
    val manifestContent: String,
    val responseUrl: String,
    val renewed: Boolean = false
)
