/*
 * Wraps one page of most-watched streams with its page and rows counts.
 */
package com.pridavo.oneplay.data.repository

data class B2CMostWatchedResponse(
    val page: Int,
    val rows: Int,
    val data: List<B2CMostWatchedStream>
)
