package com.pridavo.oneplay.models

import androidx.room.Entity
import androidx.room.Ignore

/**
 * A season of a series, also the row of the seasons table (key id + providerId). tvShow is stored
 * as the show's id; episodes and trailer are not stored.
 */
@Entity(tableName = "seasons", primaryKeys = ["id", "providerId"])
class Season(
    var id: String = "",
    var number: Int = 0,
    var title: String? = null,
    var poster: String? = null,
    @Ignore val trailer: String? = null,
    @Ignore val episodes: List<Episode> = emptyList(),
    var tvShow: TvShow? = null,
    var providerId: String = "",
)
