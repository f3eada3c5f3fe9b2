/*
 * Wraps the credits payload, which sits under the tmdb_response field.
 */
package com.pridavo.oneplay.data.repository

data class B2CTmdbCreditsResponse(
    val tmdb_response: B2CTmdbResponse
)
