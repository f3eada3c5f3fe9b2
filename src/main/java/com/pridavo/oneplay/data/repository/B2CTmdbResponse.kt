/*
 * Groups the cast and crew lists under one id; either list may be null rather than empty.
 */
package com.pridavo.oneplay.data.repository

data class B2CTmdbResponse(
    val id: Int,
    val cast: List<B2CTmdbCastMember>? = null,
    val crew: List<B2CTmdbCrewMember>? = null
)
