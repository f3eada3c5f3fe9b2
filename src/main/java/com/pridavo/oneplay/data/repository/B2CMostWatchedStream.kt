/*
 * Pairs a stream name with its view count; equality compares both.
 */
package com.pridavo.oneplay.data.repository

data class B2CMostWatchedStream(
    val name: String,
    val views: Int
)
