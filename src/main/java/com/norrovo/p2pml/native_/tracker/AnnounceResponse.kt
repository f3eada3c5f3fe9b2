package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response message from the signaling server.
 */
@JsonClass(generateAdapter = true)
data class AnnounceResponse(
    @Json(name = "action")
    val action: String,
    
    @Json(name = "interval")
    val interval: Int? = null,
    
    @Json(name = "complete")
    val complete: Int? = null,
    
    @Json(name = "incomplete")
    val incomplete: Int? = null,
    
    @Json(name = "offers")
    val offers: List<OfferData>? = null,
    
    @Json(name = "offer_id")
    val offerId: String? = null,
    
    @Json(name = "peer_id")
    val peerId: String? = null,
    
    @Json(name = "offer")
    val offer: SdpData? = null,
    
    @Json(name = "answer")
    val answer: AnswerData? = null
)
