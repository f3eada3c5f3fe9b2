/*
 * Describes a subtitle track by codec name and language, either of which may be null.
 */
package com.pridavo.oneplay.data.repository

data class B2CSubtitle(
    val codec_name: String?,
    val language: String?
)
