/*
 * Turns a refresh failure into one user-facing sentence. It looks at the error and its cause
 * chain, collecting the first HTTP status and every message. The branches are tested in order and
 * the first match wins, so earlier, more specific cases take precedence over general network or
 * server ones.
 */
package com.pridavo.oneplay.utils

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import retrofit2.HttpException

object RefreshFailureMessage {
    @Suppress("CyclomaticComplexMethod")
    fun forError(error: Throwable): String {
        // This covers at most eight throwables, the error plus seven causes, which also bounds a
        // chain that loops back on itself.
        val causes = generateSequence(error) { it.cause }.take(8).toList()
        // A cancellation anywhere in the chain is rethrown instead of being reported as a failure.
        causes.filterIsInstance<CancellationException>().firstOrNull()?.let { throw it }
        val httpStatus = causes.filterIsInstance<HttpException>().firstOrNull()?.code()
        // Checks like "x" in messages need an exact whole message, not a substring.
        val messages = causes.mapNotNull { it.message }

        return when {
            "No active provider found" in messages -> {
                "Select a playlist in Providers before refreshing."
            }
            "Provider account is not active" in messages -> {
                "Your provider account is inactive. Contact your provider."
            }
            // Authentication is checked before status codes, so a 401 or 403 shows the login
            // message rather than a server message.
            causes.any { ProviderAuthFailure.isAuthenticationFailure(it) } -> {
                "The provider rejected your login. Check your playlist username and password in Providers."
            }
            "Wrong username or password" in messages || "Authentication failed" in messages -> {
                "The provider rejected your login. Check your playlist username and password in Providers."
            }
            // When no HttpException is present, the status is null and none of the status
            // comparisons match.
            httpStatus == 404 || "Provider not found" in messages -> {
                "The playlist server address was not found. Check it in Providers."
            }
            // A 408, a 504 or a socket timeout anywhere in the chain all give the same timeout
            // message.
            httpStatus == 408 || httpStatus == 504 ||
                causes.any { it is SocketTimeoutException } -> {
                "The playlist server took too long to respond. Check your connection and try again."
            }
            httpStatus == 429 -> "The playlist server is busy. Wait a moment and try again."
            httpStatus in 500..599 || "Server error, please try again later" in messages -> {
                "The playlist server is unavailable. Try again later or contact your provider."
            }
            causes.any {
                it is UnknownHostException || it is ConnectException || it is NoRouteToHostException
            } -> "Cannot reach the playlist server. Check its address and your network connection."
            causes.any { it is SSLException } -> {
                "Could not establish a secure connection to the playlist server. Check its address or contact your provider."
            }
            causes.any { it is JsonParseException } ||
                "No authentication token found in response" in messages -> {
                "The playlist server returned an unreadable response. Contact your provider."
            }
            // The whole message must match, for example "Movies refresh returned empty data while
            // 120 cached rows exist".
            messages.any { message ->
                message.matches(
                    Regex(
                        "(Movies|TV Shows|Live TV) refresh returned empty data while [0-9]+ cached rows exist"
                    )
                )
            } -> {
                "The server returned an empty playlist. Your saved content was kept; try again or contact your provider."
            }
            else -> "Failed to refresh. Please try again."
        }
    }
}
