/*
 * Holds a required duration string and an optional movie_image defaulting to null.
 */
package com.pridavo.oneplay.data.repository

data class B2CEpisodeInfo(
    val duration: String,
    val movie_image: String? = null
)
