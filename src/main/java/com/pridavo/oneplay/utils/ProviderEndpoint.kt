/*
 * Turns a typed server address into a canonical http or https base URL. It rejects blank input,
 * addresses OkHttp cannot parse, and any address that carries credentials, a query or a fragment.
 */
package com.pridavo.oneplay.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ProviderEndpoint {
    fun normalize(address: String): String {
        val trimmed = address.trim()
        require(trimmed.isNotEmpty()) { "Enter a provider server address" }
        val candidate = if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(trimmed)) {
            trimmed
        } else {
            "http://$trimmed"
        }
        val parsed = candidate.toHttpUrlOrNull() ?: throw IllegalArgumentException(
            "Invalid provider server address"
        )
        require(
            parsed.username.isEmpty() && parsed.password.isEmpty() &&
                parsed.query == null && parsed.fragment == null
        ) { "Enter the server address without login details, query parameters or fragments" }
        return parsed.toString().trimEnd('/')
    }
}
