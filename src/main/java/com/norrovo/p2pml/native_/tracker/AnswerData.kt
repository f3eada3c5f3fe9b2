/*
 * Moshi-generated JSON model of an answer message that maps both a nested answer object and
 * top-level type and sdp keys; every field defaults to null, so absent keys decode as null.
 */
package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnswerData(
    @param:Json(name = "offer_id") val offerId: String? = null,
    @param:Json(name = "answer") val answer: SdpData? = null,
    @param:Json(name = "peer_id") val peerId: String? = null,
    @param:Json(name = "type") val type: String? = null,
    @param:Json(name = "sdp") val sdp: String? = null,
)
