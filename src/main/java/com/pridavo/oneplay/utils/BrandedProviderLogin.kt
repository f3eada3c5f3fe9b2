/*
 * Supplies the fixed provider URL and picks a display name, preferring the saved one.
 */
package com.pridavo.oneplay.utils

object BrandedProviderLogin {
    private const val PROVIDER_URL = "https://portal.example:8443"
    private const val APP_DISPLAY_NAME = "Nova Viewer"

    val enabled: Boolean
        get() = PROVIDER_URL.isNotBlank()

    val domain: String
        get() = PROVIDER_URL.trim()

    fun providerName(savedName: String?): String {
        val clean = savedName?.trim().orEmpty()
        if (clean.isNotEmpty()) return clean

        // Used when the saved name is null or blank.
        return APP_DISPLAY_NAME.trim().ifEmpty { "portal.example" }
    }
}
