/*
 * JSON model pairing an offer id with its SDP; Moshi decoding fails if either key is missing.
 */
package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfferData(@param:Json(name = "offer_id") val offerId: String, @param:Json(name = "offer") val offer: SdpData)
