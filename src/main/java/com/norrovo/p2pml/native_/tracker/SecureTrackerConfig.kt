/*
 * Holds tracker connection settings: URL, authorization value, base64-encoded certificate and user
 * agent.
 */
package com.norrovo.p2pml.native_.tracker

class SecureTrackerConfig(
    val url: String,
    val authorization: String,
    val certificateBase64: String,
    val userAgent: String,
) {
    /**
     * Prints no field values, so logging this config does not reveal them.
     */
    override fun toString(): String = "SecureTrackerConfig(credentials=redacted)"
}
