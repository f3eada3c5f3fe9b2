/*
 * Carries one nullable auth token, so readers must handle its absence.
 */
package com.pridavo.oneplay.models

data class AuthResponse(
    val auth_token: String?
)
