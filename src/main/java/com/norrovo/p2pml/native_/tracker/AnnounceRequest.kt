package com.norrovo.p2pml.native_.tracker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request message sent to the signaling server to announce a peer.
 */
@JsonClass(generateAdapter = true)
data class AnnounceRequest(
    @Json(name = "action")
    val action: String = "announce",
    
    @Json(name = "info_hash")
    val infoHash: String,
    
    @Json(name = "peer_id")
    val peerId: String,
    
    @Json(name = "event")
    val event: String? = null,
    
    @Json(name = "offers")
    val offers: List<OfferData>? = null,
    
    @Json(name = "numwant")
    val numwant: Int = 10,
    
    @Json(name = "left")
    val left: Long = 0,
    
    @Json(name = "downloaded")
    val downloaded: Long = 0,
    
    @Json(name = "uploaded")
    val uploaded: Long = 0
)
