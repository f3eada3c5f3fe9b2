/*
 * Holds a single string field, bouquets_key, with no defaults or methods.
 */
package com.pridavo.oneplay.epg.api.models

data class Cache(
    val bouquets_key: String
)
