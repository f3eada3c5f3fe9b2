/*
 * Wraps a generic content payload with optional pagination and cache metadata.
 */
package com.pridavo.oneplay.data.repository

data class B2CApiResponse<T>(
    val pagination: B2CPagination? = null,
    val content: T,
    val cache: B2CCache? = null
)
