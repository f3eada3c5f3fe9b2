package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

/**
 * A genre (or category) with the movies and shows listed under it.
 */
data class Genre(
    val id: String,
    val name: String,
    val shows: List<AppAdapter.Item> = emptyList()
) : AppAdapter.Item {
    override lateinit var itemType: AppAdapter.Type
}
