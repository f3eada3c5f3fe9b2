package com.pridavo.oneplay.data.repository

/**
 * JSON body of POST play/b2c/v1/auth: {"username":"…","password":"…"}.
 */
data class CustomProviderAuthRequest(
    val username: String,
    val password: String
)
