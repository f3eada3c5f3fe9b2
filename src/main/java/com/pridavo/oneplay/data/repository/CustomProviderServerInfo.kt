package com.pridavo.oneplay.data.repository

// --- DATA MODELS ---

data class CustomProviderServerInfo(
    val url: String? = null,
    val https_port: String? = null,
    val http_port: String? = null,
    val rtmp_port: String? = null,
    val timezone: String? = null,
    val timestamp_now: Long? = null,
    val time_now: String? = null
)
