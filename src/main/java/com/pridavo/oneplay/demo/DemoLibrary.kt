/*
 * Supplies a self-contained demo catalogue with one on-demand film, exposed both as a movie and as
 * a channel under a single category, all tagged with a fixed provider id. The query functions
 * answer from constants instead of a network. They return the film only when the ids, page and
 * server match exactly, and empty results otherwise. seed writes the same objects into the Room
 * database in one transaction and records success for every sync type. isDemo and isActive
 * recognise the provider by its id, its origin and its missing credentials.
 */
package com.pridavo.oneplay.demo

import androidx.room.withTransaction
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.B2CCategory
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ChannelCategory
import com.pridavo.oneplay.database.entities.ContentCategory
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.SearchResults
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Offline demo library built around a single licensed, on-demand sample film.
 */
object DemoLibrary {

    /**
     * The movie and category ids share a value but are separate keys. CATEGORY_ID is also parsed
     * with toInt for category lists, so it must stay a numeric string within Int range.
     */
    const val PROVIDER_ID = "oneplay-licensed-demo-v1"
    const val CATEGORY_ID = "900000001"
    const val MOVIE_ID = "900000001"
    const val CHANNEL_ID = "900000002"
    // Reserved, non-resolvable origin that marks the demo provider.
    const val BASE_URL = "https://demo.invalid/"

    /**
     * NAME serves as the category name, part of the search text and the server label.
     */
    const val NAME = "Licensed demo"
    const val STREAM_URL = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
    const val SOURCE_URL = "https://peach.blender.org/about/"
    const val LICENSE_URL = "https://creativecommons.org/licenses/by/3.0/"
    const val ATTRIBUTION =
        "Big Buck Bunny © 2008 Blender Foundation / www.bigbuckbunny.org. Licensed under Creative Commons Attribution 3.0."
    const val DESCRIPTION =
        "A licensed, on-demand sample film, not a live TV broadcast. The internet stream is " +
            "unedited and retains its ending credits. $ATTRIBUTION"

    /** True only for the demo provider, which carries no credentials. */
    fun isDemo(provider: CustomProvider?): Boolean =
        provider?.id == PROVIDER_ID &&
            provider.baseUrl == BASE_URL &&
            provider.domain == BASE_URL &&
            provider.username.isEmpty() &&
            provider.password.isEmpty() &&
            provider.authToken == null &&
            provider.activationCode == null

    /**
     * Re-evaluated on every read through a synchronous provider lookup. It is false when no
     * provider is active, since a null provider's id never equals PROVIDER_ID.
     */
    val isActive: Boolean get() = isDemo(CustomProviderManager.getActiveProviderSync())

    fun movie(): Movie = Movie(
        id = MOVIE_ID,
        title = "Big Buck Bunny",
        overview = DESCRIPTION,
        released = "2008-05-30",
        rating = 10.0,
        providerId = PROVIDER_ID,
        categories = listOf(CATEGORY_ID.toInt()),
        num = 1,
    )

    fun channel(): Channel = Channel(
        providerId = PROVIDER_ID,
        channelId = CHANNEL_ID,
        name = "Big Buck Bunny · Demo (on demand)",
        logo = null,
        streamUrl = STREAM_URL,
        epgChannelId = null,
        categoryId = CATEGORY_ID,
        categoryName = NAME,
        categories = listOf(CATEGORY_ID.toInt()),
    )

    /**
     * The single category here is the only non-null categoryId that movies accepts.
     */
    fun categories(): List<B2CCategory> = listOf(B2CCategory(CATEGORY_ID, NAME, 0))

    /**
     * Only page 1 has content. For example, movies(1) and movies(1, "900000001") return the film,
     * while movies(2) and movies(1, "5") return empty lists.
     */
    fun movies(page: Int, categoryId: String? = null): List<Movie> =
        if (page != 1 || (categoryId != null && categoryId != CATEGORY_ID)) emptyList() else listOf(movie())

    fun search(query: String, page: Int): SearchResults {
        // Matches any part of the film title or the demo name.
        val media = "Big Buck Bunny $NAME".contains(query.trim(), ignoreCase = true)
        // Totals ignore the page: search("bunny", 2) reports one movie and one channel but lists
        // neither, because the only result sits on page 1. A blank query trims to an empty string,
        // which every text contains, so it matches.
        return SearchResults(
            channels = if (media && page == 1) listOf(channel().toModel()) else emptyList(),
            movies = if (media && page == 1) listOf(movie()) else emptyList(),
            moviesTotal = if (media) 1 else 0,
            channelsTotal = if (media) 1 else 0,
        )
    }

    /**
     * Both the id argument and the id inside the Movie type must equal MOVIE_ID; channel or series
     * types never get a server.
     */
    fun servers(id: String, type: Video.Type): List<Video.Server> =
        if (id == MOVIE_ID && type is Video.Type.Movie && type.id == MOVIE_ID) {
            listOf(Video.Server("licensed-demo-hls", "$NAME · HLS", STREAM_URL))
        } else emptyList()

    /**
     * Resolves only the server that servers() builds, checked by both id and source; any other
     * server yields null. The result is typed as an HLS playlist.
     */
    fun video(server: Video.Server): Video? =
        if (server.id == "licensed-demo-hls" && server.src == STREAM_URL) {
            Video(source = STREAM_URL, type = "application/x-mpegURL")
        } else null

    /** Stores the demo content in one transaction and marks every sync type as successful. */
    suspend fun seed(db: AppDatabase) = withContext(Dispatchers.IO) {
        // The transaction makes every insert and sync state commit together, or none of them.
        db.withTransaction {
            // The movie and channel are inserted only when absent, so reseeding keeps existing
            // rows; the category rows below are written on every call regardless.
            if (db.movieDao().getById(MOVIE_ID, PROVIDER_ID) == null) {
                db.movieDao().insert(movie())
            }
            if (db.channelDao().getByChannelId(PROVIDER_ID, CHANNEL_ID) == null) {
                db.channelDao().insertAllReplace(listOf(channel()))
            }
            // One content category row is written per content type, movie and live, both under the
            // same category id.
            db.contentCategoryDao().insertAll(listOf("movie", "live").map {
                ContentCategory(
                    providerId = PROVIDER_ID,
                    categoryId = CATEGORY_ID,
                    categoryName = NAME,
                    contentType = it,
                    parentId = null,
                    sortOrder = 1,
                )
            })
            db.movieCategoryDao().insertAll(listOf(MovieCategory(MOVIE_ID, CATEGORY_ID, PROVIDER_ID)))
            db.channelCategoryDao().insertAll(listOf(ChannelCategory(CHANNEL_ID, CATEGORY_ID, PROVIDER_ID)))
            // Marks each of the five sync types as successful for the demo provider.
            listOf("full", "movies", "series", "live", "epg").forEach { type ->
                db.syncStateDao().createOrUpdateSyncState(PROVIDER_ID, type, "success")
            }
        }
    }
}
