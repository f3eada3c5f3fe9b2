package com.pridavo.oneplay.data.datastore

import com.pridavo.oneplay.adapters.AppAdapter

data class CustomProvider(
    val id: String,
    val name: String, // Display name for the provider
    val username: String,
    val password: String,
    val domain: String, // Domain URL (e.g., "https://example.com")
    val baseUrl: String, // Full base URL for API calls
    val authToken: String? = null,
    val activationCode: String? = null,
    val isActive: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) : AppAdapter.Item {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; each copy must set it before
     * reading.
     */
    override lateinit var itemType: AppAdapter.Type
}
