package com.pridavo.oneplay.models

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.utils.toCalendar
import java.util.Calendar

/**
 * A series, also the row of the tv_shows table (key id + providerId). released is given as the
 * provider's date text and kept as a Calendar. copy() carries the catalogue fields only; merge()
 * then brings over the favourite and watching flags.
 */
@Entity(
    tableName = "tv_shows",
    primaryKeys = ["id", "providerId"],
    indices = [
        Index("providerId", "isFavorite"),
        Index("providerId", "isWatching")
    ]
)
class TvShow(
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
    var lastModified: String? = null,
    @Ignore val seasons: List<Season> = emptyList(),
    @Ignore val genres: List<Genre> = emptyList(),
    @Ignore val directors: List<People> = emptyList(),
    @Ignore val cast: List<People> = emptyList(),
    @Ignore val recommendations: List<AppAdapter.Item> = emptyList(),
) : AppAdapter.Item {

    var released: Calendar? = released?.toCalendar()

    var isFavorite: Boolean = false
    var isWatching: Boolean = false

    @Ignore
    override lateinit var itemType: AppAdapter.Type

    fun copy(): TvShow = TvShow(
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
        lastModified = lastModified,
        seasons = seasons,
        genres = genres,
        directors = directors,
        cast = cast,
        recommendations = recommendations,
    ).also { it.released = released }

    /**
     * Takes the favourite and watching flags of [tvShow], e.g. the stored row, so saving this
     * instance does not lose them.
     */
    fun merge(tvShow: TvShow) {
        isFavorite = tvShow.isFavorite
        isWatching = tvShow.isWatching
    }
}
