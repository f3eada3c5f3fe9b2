/*
 * Holds a single non-null string under the field bouquets_key.
 */
package com.pridavo.oneplay.models

data class Cache(
    val bouquets_key: String,
)
