/*
 * Pairs non-null user info with a token, unlike the all-nullable auth response.
 */
package com.pridavo.oneplay.data.repository

data class CustomProviderAuthResult(
    val userInfo: CustomProviderUserInfo,
    val token: String
)
