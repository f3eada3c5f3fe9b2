/*
 * Describes one VOD item by stream_id and name, with its added string and a map of string links.
 */
package com.pridavo.oneplay.data.repository

data class B2CVodData(
    val stream_id: String,
    val name: String,
    val added: String,
    val links: Map<String, String>
)
