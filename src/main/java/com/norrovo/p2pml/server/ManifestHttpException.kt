/*
 * Carries the rejected HTTP status code, which the fetcher checks for 401 or 403.
 */
package com.norrovo.p2pml.server

internal class ManifestHttpException(val status: Int) : IllegalStateException(
    "Manifest request rejected (HTTP $status)",
)
