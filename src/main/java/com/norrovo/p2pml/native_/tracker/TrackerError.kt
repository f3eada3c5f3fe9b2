/*
 * Internal JSON model of a tracker error body; the key "failure reason" contains a space, and
 * either it or "error" may be absent.
 */
package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TrackerError(
    @param:Json(name = "failure reason") val failureReason: String? = null,
    @param:Json(name = "error") val error: String? = null,
)
