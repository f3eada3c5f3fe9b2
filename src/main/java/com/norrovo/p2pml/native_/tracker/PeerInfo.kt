/*
 * Plain holder of a peer id with optional offer and answer SDP, both null by default.
 */
package com.norrovo.p2pml.native_.tracker

data class PeerInfo(val peerId: String, val offer: SdpData? = null, val answer: SdpData? = null)
