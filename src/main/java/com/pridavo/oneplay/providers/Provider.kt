/*
 * Contract for a content source that answers a text query with one page of adapter items.
 */
package com.pridavo.oneplay.providers

import com.pridavo.oneplay.adapters.AppAdapter

interface Provider {
    val name: String
    val logo: String
    val language: String

    suspend fun search(query: String, page: Int = 1): List<AppAdapter.Item>
}
