/*
 * Carries an error message and numeric status_code, nested as errors inside AuthErrorResponse.
 */
package com.pridavo.oneplay.epg.api.models

data class ErrorDetails(
    val message: String,
    val status_code: Int
)
