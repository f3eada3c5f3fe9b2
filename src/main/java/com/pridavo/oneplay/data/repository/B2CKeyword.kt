package com.pridavo.oneplay.data.repository

/**
 * One keyword tag of a VOD item (TMDB style: numeric id and name). Both may be missing.
 */
data class B2CKeyword(
    val id: Int?,
    val name: String?
)
