/*
 * Carries nine account fields, each a nullable String defaulting to null, so numbers and dates
 * stay as unparsed text.
 */
package com.pridavo.oneplay.data.repository

data class CustomProviderUserInfo(
    val username: String? = null,
    val password: String? = null,
    val status: String? = null,
    val exp_date: String? = null,
    val is_trial: String? = null,
    val active_cons: String? = null,
    val max_connections: String? = null,
    val created_at: String? = null,
    val user_id: String? = null
)
