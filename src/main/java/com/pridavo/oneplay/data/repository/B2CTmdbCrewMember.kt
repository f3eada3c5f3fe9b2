/*
 * Holds one crew credit; every field except id and name may be absent and defaults to null.
 */
package com.pridavo.oneplay.data.repository

data class B2CTmdbCrewMember(
    val id: Int,
    val name: String,
    val job: String? = null,
    val department: String? = null,
    val profile_path: String? = null,
    val gender: Int? = null,
    val known_for_department: String? = null
)
