package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

/**
 * A cast or crew member; filmography holds the movies and shows found for them.
 */
data class People(
    val id: String,
    val name: String,
    val image: String? = null,
    val biography: String? = null,
    val placeOfBirth: String? = null,
    val birthday: String? = null,
    val deathday: String? = null,
    val filmography: List<AppAdapter.Item> = emptyList()
) : AppAdapter.Item {
    override lateinit var itemType: AppAdapter.Type
}
