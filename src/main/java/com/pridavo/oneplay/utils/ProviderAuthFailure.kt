/*
 * Decides whether an error means the provider refused the credentials. For a Retrofit
 * HttpException, 401 and 403 always count, 400 counts only with a recognised token message, and
 * any other code does not. For any other error, the lowercased message is searched for
 * "unauthorized" or "authentication failed".
 */
package com.pridavo.oneplay.utils

import com.google.gson.JsonParser
import retrofit2.HttpException

object ProviderAuthFailure {
    fun isAuthenticationFailure(error: Throwable): Boolean {
        if (error is HttpException) {
            if (error.code() == 401 || error.code() == 403) return true
            // An HTTP 400 counts only when its small JSON body carries a known token message
            // under a "message" field; larger bodies are never decoded.
            if (error.code() != 400) return false
            // A missing body, a body that is not JSON or not an object, or a non-string message
            // all end in false.
            return runCatching {
                val errorBody = error.response()?.errorBody() ?: return@runCatching false
                val source = errorBody.source() ?: return@runCatching false
                // Asking for one byte past the limit shows whether the body is larger than 4096
                // bytes without reading all of it.
                source.request(4096L + 1L)
                if (source.buffer.size > 4096L) return@runCatching false
                // Reading a clone leaves the buffered bytes unconsumed in the response source.
                val json = JsonParser.parseString(source.buffer.clone().readUtf8()).asJsonObject
                // A top-level "message" takes priority over errors.message. Trimming and
                // lowercasing let " Token Is Invalid " match.
                val message = (json.get("message")
                    ?: json.getAsJsonObject("errors")?.get("message"))
                    ?.asString
                    ?.trim()
                    ?.lowercase()
                message in setOf(
                    "token is invalid",
                    "invalid token",
                    "token is expired",
                    "token has expired",
                    "expired token"
                )
            }.getOrDefault(false)
        }
        val message = error.message.orEmpty().lowercase()
        return "unauthorized" in message || "authentication failed" in message
    }
}
