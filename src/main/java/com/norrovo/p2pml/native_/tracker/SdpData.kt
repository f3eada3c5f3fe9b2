/*
 * JSON model of a session description, holding its type and SDP text; both keys are required.
 */
package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SdpData(@param:Json(name = "type") val type: String, @param:Json(name = "sdp") val sdp: String)
