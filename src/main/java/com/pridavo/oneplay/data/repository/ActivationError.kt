/*
 * Holds an optional message and status code, both null unless supplied.
 */
package com.pridavo.oneplay.data.repository

data class ActivationError(
    val message: String? = null,
    val status_code: Int? = null
)
