package com.pridavo.oneplay.epg.api.models

// Authentication Response
data class AuthResponse(
    val auth_token: String,
    val exp: String
)
