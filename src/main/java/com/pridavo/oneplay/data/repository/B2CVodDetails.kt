/*
 * Pairs a B2CVodInfo with its B2CVodData, and both fields are required and non-null.
 */
package com.pridavo.oneplay.data.repository

data class B2CVodDetails(
    val info: B2CVodInfo,
    val vod: B2CVodData
)
