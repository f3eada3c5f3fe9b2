package com.pridavo.oneplay.epg.api.models

// Response Structure for Error Messages
data class AuthErrorResponse(
    val errors: ErrorDetails
)
