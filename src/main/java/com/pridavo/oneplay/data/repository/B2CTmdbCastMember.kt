package com.pridavo.oneplay.data.repository

// TMDB Credits API response models
data class B2CTmdbCastMember(
    val id: Int,
    val name: String,
    val character: String? = null,
    val profile_path: String? = null,
    val order: Int? = null,
    val gender: Int? = null,
    val known_for_department: String? = null
)
