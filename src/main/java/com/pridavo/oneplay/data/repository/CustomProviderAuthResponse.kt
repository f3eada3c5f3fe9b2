/*
 * Holds the reply body shared by the login and activation calls. Every field is nullable and
 * defaults to null, so a reply missing any key still maps, and callers must check which fields
 * actually arrived.
 */
package com.pridavo.oneplay.data.repository

data class CustomProviderAuthResponse(
    val token: String? = null,
    val auth_token: String? = null,
    val user_info: CustomProviderUserInfo? = null,
    val username: String? = null,
    val user_id: String? = null,
    val status: String? = null,
    val exp_date: String? = null,
    val is_trial: String? = null,
    val active_cons: String? = null,
    val max_connections: String? = null,
    val created_at: String? = null,
    val password: String? = null,
    val server_info: CustomProviderServerInfo? = null,
    val error: String? = null,
    val line_id: String? = null,
    val errors: ActivationError? = null
)
