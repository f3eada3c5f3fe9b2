/*
 * Pairs the root playlist URL with the URL requested to renew it.
 */
package com.norrovo.p2pml.server

internal data class ManifestRenewal(val initialUrl: String, val authorizedUrl: String)
