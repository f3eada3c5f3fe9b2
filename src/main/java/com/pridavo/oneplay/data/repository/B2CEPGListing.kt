/*
 * Holds one listing's required id, title, start and end; other fields default to null.
 */
package com.pridavo.oneplay.data.repository

data class B2CEPGListing(
    val id: String,
    val title: String,
    val description: String? = null,
    val start: String,
    val end: String,
    val now_playing: Int? = null,
    val tv_archive: Int? = null
)
