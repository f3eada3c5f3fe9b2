package com.norrovo.p2pml.native_.models

/**
 * Represents a TURN server configuration.
 *
 * @property urls The TURN server URL (e.g., "turn:turn.example.com:3478")
 * @property username The username for TURN server authentication
 * @property credential The credential/password for TURN server authentication
 */
data class TurnServer(
    val urls: String,
    val username: String,
    val credential: String,
)
