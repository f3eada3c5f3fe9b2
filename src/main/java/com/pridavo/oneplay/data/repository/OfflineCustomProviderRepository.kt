/*
 * Serves one provider's movies, TV shows, episodes and live channels from the local database, so
 * screens can be filled without a network. The constructor takes one AppDatabase and keeps each
 * DAO it needs; every method is a thin pass-through or a small mix of those DAOs. List methods
 * hand back the DAO Flows so callers see later changes, while suspend methods take a single
 * snapshot with first(). Channel rows become the channel model through a private extension, except
 * in the EPG and lookup methods, which return the entity. Movie, show and episode writes read the
 * whole row, change one field and write it back.
 */
package com.pridavo.oneplay.data.repository

import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ContentCategory
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.WatchItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import com.pridavo.oneplay.models.Channel as ChannelModel

class OfflineCustomProviderRepository(
    private val appDatabase: AppDatabase
) {
    private val movieDao = appDatabase.movieDao()
    private val tvShowDao = appDatabase.tvShowDao()
    private val seasonDao = appDatabase.seasonDao()
    private val episodeDao = appDatabase.episodeDao()
    private val channelDao = appDatabase.channelDao()
    private val contentCategoryDao = appDatabase.contentCategoryDao()
    private val movieCategoryDao = appDatabase.movieCategoryDao()
    private val tvShowCategoryDao = appDatabase.tvShowCategoryDao()

    // ==================== HOME ====================

    suspend fun getHomeOffline(providerId: String): List<Category> {
        // Rows are added in a fixed order: Favorites, Continue Watching, TV Shows, Live TV. A row
        // is left out when it is empty, and each holds at most 20 items. Every Flow is read once
        // with first(), so the result is a snapshot that never updates.
        val categories = mutableListOf<Category>()
        
        // Get favorites
        val favoriteMovies = movieDao.getFavorites(providerId).first()
        val favoriteTvShows = tvShowDao.getFavorites(providerId).first()
        if (favoriteMovies.isNotEmpty() || favoriteTvShows.isNotEmpty()) {
            // Movies come before shows in the joined list, so with 25 favourite movies and 5
            // favourite shows, the 20 items kept are all movies.
            val favorites = (favoriteMovies + favoriteTvShows).take(20)
            categories.add(Category("Favorites", favorites))
        }
        
        // Get continue watching
        val watchingMovies = movieDao.getWatchingMovies(providerId).first()
        // Episodes are read with their related rows and turned into Episode models before they
        // join movies in one row. Movies again come first when the 20 are taken.
        val watchingEpisodes = episodeDao.getWatchingEpisodesWithRelations(providerId).first().map { it.toEpisode() }
        if (watchingMovies.isNotEmpty() || watchingEpisodes.isNotEmpty()) {
            val watching = (watchingMovies + watchingEpisodes).take(20)
            categories.add(Category("Continue Watching", watching))
        }
        
        // Get TV shows
        val tvShows = tvShowDao.getAllByProvider(providerId).first().take(20)
        if (tvShows.isNotEmpty()) {
            categories.add(Category("TV Shows", tvShows))
        }
        
        // Get live channels
        val channels = channelDao.getAllByProvider(providerId).first().take(20)
        if (channels.isNotEmpty()) {
            // Only channels need conversion here; the other rows are already models.
            categories.add(Category("Live TV", channels.map { it.toModel() }))
        }
        
        return categories
    }

    // ==================== MOVIES ====================

    fun getMoviesOffline(providerId: String): Flow<List<Movie>> {
        return movieDao.getAllByProvider(providerId)
    }

    fun getMoviesByCategoryOffline(providerId: String, categoryId: String): Flow<List<Movie>> {
        return movieDao.getByCategory(providerId, categoryId)
    }

    suspend fun getMovieOffline(movieId: String): Movie? {
        return movieDao.getById(movieId)
    }

    // ==================== TV SHOWS ====================

    fun getTvShowsOffline(providerId: String): Flow<List<TvShow>> {
        return tvShowDao.getAllByProvider(providerId)
    }

    fun getTvShowsByCategoryOffline(providerId: String, categoryId: String): Flow<List<TvShow>> {
        return tvShowDao.getByCategory(providerId, categoryId)
    }

    suspend fun getTvShowOffline(tvShowId: String): TvShow? {
        // Returns null for an unknown id; otherwise the show is returned as stored.
        val tvShow = tvShowDao.getById(tvShowId) ?: return null
        val seasons = seasonDao.getByTvShowIdAsFlow(tvShowId).first()
        return tvShow
    }

    suspend fun getEpisodesBySeasonOffline(tvShowId: String, seasonNumber: Int): List<Episode> {
        // Episodes store only their season's id, so the season number is matched through the seasons.
        val seasonIds = seasonDao.getByTvShowIdAsFlow(tvShowId).first().filter { it.number == seasonNumber }.map { it.id }
        // If the show has no season with this number, seasonIds is empty and so is the result.
        // Episodes with no season never match. Matches are sorted by ascending episode number.
        return episodeDao.getByTvShowId(tvShowId).filter { it.season?.id in seasonIds }.sortedBy { it.number }
    }

    // ==================== LIVE CHANNELS ====================

    fun getLiveChannelsOffline(providerId: String): Flow<List<ChannelModel>> {
        // The conversion runs inside the Flow, so each new emission of entities is mapped again.
        return channelDao.getAllByProvider(providerId).map { channelEntities ->
            channelEntities.map { it.toModel() }
        }
    }

    fun getLiveChannelsByCategoryOffline(providerId: String, categoryId: String): Flow<List<ChannelModel>> {
        return channelDao.getByCategory(providerId, categoryId).map { channelEntities ->
            channelEntities.map { it.toModel() }
        }
    }

    fun getFavoriteChannelsOffline(providerId: String): Flow<List<ChannelModel>> {
        return channelDao.getFavorites(providerId).map { channelEntities ->
            channelEntities.map { it.toModel() }
        }
    }

    // ==================== SEARCH ====================

    fun searchTvShowsOffline(query: String): Flow<List<TvShow>> {
        // Searches shows from every provider, because getAll takes no provider id. Matching is a
        // case-insensitive substring test, and shows with a null title never match. An empty query
        // matches every titled show.
        return tvShowDao.getAll().map { tvShows ->
            tvShows.filter { it.title?.contains(query, ignoreCase = true) == true }
        }
    }

    fun searchChannelsOffline(providerId: String, query: String): Flow<List<ChannelModel>> {
        // Unlike the TV show search, filtering by provider and query is done by the DAO.
        return channelDao.searchChannels(providerId, query).map { channelEntities ->
            channelEntities.map { it.toModel() }
        }
    }

    // ==================== CATEGORIES ====================

    fun getCategoriesOffline(providerId: String, contentType: String): Flow<List<ContentCategory>> {
        return contentCategoryDao.getCategoriesByType(providerId, contentType)
    }

    // ==================== FAVORITES ====================

    suspend fun toggleMovieFavorite(movieId: String, isFavorite: Boolean) {
        // An unknown id does nothing. The whole entity is written back, so its other fields keep
        // the values just read.
        val entity = movieDao.getById(movieId)
        if (entity != null) {
            entity.isFavorite = isFavorite
            movieDao.update(entity)
        }
    }

    suspend fun toggleTvShowFavorite(tvShowId: String, isFavorite: Boolean) {
        val entity = tvShowDao.getById(tvShowId)
        if (entity != null) {
            entity.isFavorite = isFavorite
            tvShowDao.update(entity)
        }
    }

    suspend fun toggleChannelFavorite(channelId: Long, isFavorite: Boolean) {
        // Set with one DAO call keyed by the Long id, with no read first. This differs from the
        // String channelId used by getChannelByIdOffline.
        channelDao.updateFavorite(channelId, isFavorite)
    }

    // ==================== WATCH HISTORY ====================

    suspend fun updateMovieProgress(movieId: String, position: Long, duration: Long) {
        val movie = movieDao.getById(movieId)
        if (movie != null) {
            // Replaces any earlier history with the current time in milliseconds plus the given
            // position and duration. Neither value is checked against the other.
            movie.watchHistory = WatchItem.WatchHistory(
                System.currentTimeMillis(),
                position,
                duration
            )
            movieDao.update(movie)
        }
    }

    suspend fun updateEpisodeProgress(episodeId: String, position: Long, duration: Long) {
        // Same read, replace and write pattern as movies, applied to the episode row. Nothing
        // happens if the id is unknown.
        val episode = episodeDao.getById(episodeId)
        if (episode != null) {
            episode.watchHistory = WatchItem.WatchHistory(
                System.currentTimeMillis(),
                position,
                duration
            )
            episodeDao.update(episode)
        }
    }

    // ==================== EPISODE PROGRESS ====================

    suspend fun getNextEpisodeToWatch(tvShowId: String): Episode? {
        val allEpisodes = episodeDao.getByTvShowId(tvShowId)
        // Episode numbers restart each season, so episodes are ordered by season number first.
        val seasonNumbers = seasonDao.getByTvShowIdAsFlow(tvShowId).first().associate { it.id to it.number }
        // Example: S1E5 sorts before S2E1 because season 1 < 2, even though 5 > 1. An episode
        // whose season id is missing from the map counts as season 0, before season 1.
        val order = compareBy<Episode>({ seasonNumbers[it.season?.id] ?: 0 }, { it.number })
        
        // Find last watched episode
        val lastWatched = allEpisodes.filter { it.isWatched }.maxWithOrNull(order)
        
        // Within a season, with watched numbers {1, 2, 4} and unwatched {3, 5}, the result is 5,
        // not 3. If nothing unwatched follows the last watched episode, the result is null.
        return if (lastWatched != null) {
            // Find next episode after last watched
            allEpisodes.filter { !it.isWatched && order.compare(it, lastWatched) > 0 }.minWithOrNull(order)
        } else {
            // No watched episodes, return first episode
            allEpisodes.filter { !it.isWatched }.minWithOrNull(order)
        }
    }

    // ==================== EPG INTEGRATION ====================

    fun getLiveChannelsWithProgramsOffline(providerId: String): Flow<List<Channel>> {
        // Returns the Channel entity unchanged rather than the model; this is the form the EPG
        // methods use.
        return channelDao.getAllByProvider(providerId)
    }

    fun getLiveChannelsWithProgramsByCategoryOffline(providerId: String, categoryId: String): Flow<List<Channel>> {
        return channelDao.getByCategory(providerId, categoryId)
    }

    // ==================== UTILITY ====================

    private fun Channel.toModel(): ChannelModel {
        // Arguments are passed by position, so a change to the order of the model's constructor
        // parameters could silently swap values of the same type. The sixth argument is always
        // true, whatever the entity holds.
        return ChannelModel(
            this.channelId,
            this.name,
            this.logo,
            this.streamUrl,
            this.categoryName,
            true,
            this.sortOrder,
            this.epgChannelId,
            this.isAdult,
            this.isFavorite,
            this.providerId,
            this.hasCatchup,
            this.tvArchiveId
        )
    }

    suspend fun getChannelByIdOffline(providerId: String, channelId: String): Channel? {
        // Lookup is scoped to the provider and uses the String channel id, not the Long id used by
        // toggleChannelFavorite.
        return channelDao.getByChannelId(providerId, channelId)
    }

    suspend fun getChannelByEpgIdOffline(providerId: String, epgChannelId: String): Channel? {
        // Finds a channel by its EPG id within one provider; null when there is none.
        return channelDao.getByEpgChannelId(providerId, epgChannelId)
    }
}
