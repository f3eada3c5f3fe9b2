/*
 * Carries a single required string key, which has no default value.
 */
package com.pridavo.oneplay.data.repository

data class B2CCache(
    val bouquets_key: String
)
