package com.pridavo.oneplay.models

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.utils.toCalendar
import java.util.Calendar

/**
 * A movie, also the row of the movies table (key id + providerId). released is given as the
 * provider's date text and kept as a Calendar. copy() carries the catalogue fields only; merge()
 * then brings over the favourite and watch state.
 */
@Entity(
    tableName = "movies",
    primaryKeys = ["id", "providerId"],
    indices = [
        Index("providerId", "isFavorite"),
        Index("providerId", "lastEngagementTimeUtcMillis")
    ]
)
class Movie(
    var id: String = "",
    var title: String = "",
    var overview: String? = null,
    released: String? = null,
    var runtime: Int? = null,
    var trailer: String? = null,
    var quality: String? = null,
    var rating: Double? = null,
    var poster: String? = null,
    var banner: String? = null,
    var providerId: String = "",
    var categories: List<Int> = emptyList(),
    var num: Int? = null,
    var added: String? = null,
    var isAdult: Boolean = false,
    @Ignore val genres: List<Genre> = emptyList(),
    @Ignore val directors: List<People> = emptyList(),
    @Ignore val cast: List<People> = emptyList(),
    @Ignore val recommendations: List<AppAdapter.Item> = emptyList(),
) : WatchItem, AppAdapter.Item {

    var released: Calendar? = released?.toCalendar()

    var isFavorite: Boolean = false
    override var isWatched: Boolean = false
    override var watchedDate: Calendar? = null

    @Embedded
    override var watchHistory: WatchItem.WatchHistory? = null

    @Ignore
    override lateinit var itemType: AppAdapter.Type

    fun copy(): Movie = Movie(
        id = id,
        title = title,
        overview = overview,
        runtime = runtime,
        trailer = trailer,
        quality = quality,
        rating = rating,
        poster = poster,
        banner = banner,
        providerId = providerId,
        categories = categories,
        num = num,
        added = added,
        isAdult = isAdult,
        genres = genres,
        directors = directors,
        cast = cast,
        recommendations = recommendations,
    ).also { it.released = released }

    /**
     * Takes the favourite flag and the watch state of [movie], e.g. the stored row, so saving this
     * instance does not lose them.
     */
    fun merge(movie: Movie) {
        isFavorite = movie.isFavorite
        isWatched = movie.isWatched
        watchedDate = movie.watchedDate
        watchHistory = movie.watchHistory
    }
}
