package com.pridavo.oneplay.models

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.utils.toCalendar
import java.util.Calendar

/**
 * An episode, also the row of the episodes table (key id + providerId). tvShow and season are
 * stored as their ids. released is given as the provider's date text and kept as a Calendar.
 */
@Entity(
    tableName = "episodes",
    primaryKeys = ["id", "providerId"],
    indices = [
        Index("providerId", "lastEngagementTimeUtcMillis"),
        Index("tvShow"),
        Index("season")
    ]
)
class Episode(
    var id: String = "",
    var number: Int = 0,
    var title: String? = null,
    released: String? = null,
    var poster: String? = null,
    var tvShow: TvShow? = null,
    var season: Season? = null,
    var providerId: String = "",
    @Ignore val overview: String? = null,
    @Ignore val runtime: Int? = null,
) : WatchItem, AppAdapter.Item {

    var released: Calendar? = released?.toCalendar()

    override var isWatched: Boolean = false
    override var watchedDate: Calendar? = null

    @Embedded
    override var watchHistory: WatchItem.WatchHistory? = null

    @Ignore
    override lateinit var itemType: AppAdapter.Type

    /**
     * Takes the watch state of [episode], e.g. the stored row, so writing this instance with
     * REPLACE does not lose it.
     */
    fun merge(episode: Episode) {
        isWatched = episode.isWatched
        watchedDate = episode.watchedDate
        watchHistory = episode.watchHistory
    }
}
