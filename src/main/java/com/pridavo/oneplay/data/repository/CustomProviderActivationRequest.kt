package com.pridavo.oneplay.data.repository

/**
 * JSON body of POST play/b2c/v1/activate-with-code: {"code":"…"}.
 */
data class CustomProviderActivationRequest(
    val code: String
)
