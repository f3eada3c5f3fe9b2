/*
 * Pulls a custom provider's catalogue (categories, movies, TV shows, live channels) page by page,
 * turns it into Room entities, and swaps it into the local database for offline browsing. Each
 * fetch method builds a full payload in memory, sending every request through withAuthRetry so a
 * rejected token is renewed once. A refresh then reads the user's favourites and watch state,
 * calls a commit method that deletes and reinserts the provider's rows in one transaction and
 * restores that state, and clears ContentCache only after the commit succeeds. Public entry points
 * switch to Dispatchers.IO before delegating.
 */
package com.pridavo.oneplay.data.sync

import android.util.Log
import androidx.room.withTransaction
import com.pridavo.oneplay.data.cache.ContentCache
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.dao.MovieWatchState
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ChannelCategory
import com.pridavo.oneplay.database.entities.ContentCategory
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.database.entities.TvShowCategory
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.epg.repository.EpgXmlRepository
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.ProviderAuthFailure
import com.pridavo.oneplay.utils.RemoteLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Refreshes TV shows only.
 * Returns Result<Unit> for success/failure.
 */
suspend fun OfflineDataSyncService.refreshTvShowsOnly(
    provider: CustomProvider,
    providerId: String,
    onProgress: (OfflineDataSyncService.SyncProgress) -> Unit
): Result<Unit> {
    // Demo providers skip the network entirely: the demo library is seeded straight into the
    // database and a single completed 1-of-1 progress step is reported.
    if (DemoLibrary.isDemo(provider)) {
        DemoLibrary.seed(appDatabase)
        onProgress(OfflineDataSyncService.SyncProgress("Licensed demo", 1, 1, "1 movie · 1 on-demand sample stream", 1))
        return Result.success(Unit)
    }
    return try {
        Log.d("OfflineDataSyncService", "Starting TV shows refresh for provider: $providerId")
        RemoteLogger.sync("series_refresh_started", providerId, "series", "started")
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 0, 100, "Fetching show categories..."))
        // Categories and all show pages are fetched before anything is written, so a failed fetch
        // leaves the cached shows untouched.
        val seriesCategoryResult = fetchSeriesCategories(provider, providerId)
        
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 0, 100, "Fetching TV shows..."))
        val preparedShowPayload = fetchTvShowsPayload(provider, providerId, onProgress)
        // The cached count is read before the commit because the commit deletes every show for
        // this provider; it is the baseline for the empty-result guard below.
        val existingTvShows = tvShowDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "TV shows refresh fetched ${preparedShowPayload.tvShows.size} shows and ${preparedShowPayload.categories.size} show-category links; existing cached shows: $existingTvShows")
        // Throws IllegalStateException when the provider returns no shows but some are cached; the
        // catch below turns that into Result.failure, and the old rows are kept.
        ensureNotSuspiciousEmpty("TV shows", preparedShowPayload.tvShows.size, existingTvShows)
        // Favourite and watching ids must be captured now, because commitTvShowsPayload deletes
        // and reinserts the rows that hold these flags, then reapplies them from these lists.
        val existingFavoriteIds = tvShowDao.getFavoriteIds(providerId)
        val existingWatchingIds = tvShowDao.getWatchingIds(providerId)
        Log.d("OfflineDataSyncService", "Preserving ${existingFavoriteIds.size} TV show favourites, ${existingWatchingIds.size} watching states")
        commitTvShowsPayload(providerId, seriesCategoryResult, preparedShowPayload, existingFavoriteIds, existingWatchingIds)
        // Read after the transaction only for logging; it can differ from the fetched size.
        val committedTvShows = tvShowDao.getCountByProvider(providerId)
        Log.d("OfflineDataSyncService", "TV shows refresh committed $committedTvShows cached shows")
        
        onProgress(OfflineDataSyncService.SyncProgress("TV Shows", 100, 100, "TV shows refreshed"))
        Log.d("OfflineDataSyncService", "TV shows refresh completed successfully")
        RemoteLogger.sync(
            "series_refresh_completed",
            providerId,
            "series",
            "success",
            mapOf("series_count" to preparedShowPayload.tvShows.size)
        )
        Result.success(Unit)
    } catch (e: Exception) {
        // Cancellation is rethrown so coroutine cancellation still propagates; otherwise it would
        // be reported as a failed refresh and written to sync state as an error.
        if (e is CancellationException) throw e
        Log.e("OfflineDataSyncService", "TV shows refresh failed", e)
        RemoteLogger.error("TV shows refresh failed", e, mapOf("sync_type" to "series"))
        // A failure other than a cancellation is recorded in sync state as "error" for "series"
        // and returned as Result.failure; it is never rethrown to the caller.
        syncStateDao.createOrUpdateSyncState(providerId, "series", "error", "TV show sync failed")
        Result.failure(e)
    }
}

/**
 * Offline Data Sync Service for Custom Providers
 *
 * Fetches categories, movies, TV shows and live channels page by page from
 * a custom provider and stores them in the local database for offline browsing.
 */
class OfflineDataSyncService(
    private val customProviderRepository: CustomProviderRepository,
    internal val epgXmlRepository: EpgXmlRepository,
    private val customProviderDataStore: CustomProviderDataStore,
    internal val appDatabase: AppDatabase,
) {
    /**
     * Shared constants for logging and paging.
     */
    companion object {
        private const val TAG = "OfflineDataSyncService"
        /**
         * Requested as perPage on every catalogue page; the live loop's 50-page cap therefore
         * limits live TV to 500,000 channels.
         */
        private const val BATCH_SIZE = 10000
    }

    /**
     * DAOs marked internal are used by the top-level refresh functions in this module; the private
     * ones are used only inside this class.
     */
    internal val movieDao = appDatabase.movieDao()
    internal val tvShowDao = appDatabase.tvShowDao()
    private val seasonDao = appDatabase.seasonDao()
    private val episodeDao = appDatabase.episodeDao()
    internal val channelDao = appDatabase.channelDao()
    private val contentCategoryDao = appDatabase.contentCategoryDao()
    internal val syncStateDao = appDatabase.syncStateDao()
    private val channelCategoryDao = appDatabase.channelCategoryDao()
    private val movieCategoryDao = appDatabase.movieCategoryDao()
    private val tvShowCategoryDao = appDatabase.tvShowCategoryDao()

    /**
     * Progress snapshot passed to onProgress. During fetches total is set to the running count
     * plus 100, so the bar never looks complete until the final 100-of-100 step; itemCount carries
     * the count so far when known.
     */
    data class SyncProgress(
        val currentStep: String,
        val progress: Int,
        val total: Int,
        val message: String,
        val itemCount: Int? = null,
    )

    /**
     * Moves the whole initial sync onto the IO dispatcher and returns its Result unchanged.
     */
    suspend fun performInitialSync(
        provider: CustomProvider,
        onProgress: (SyncProgress) -> Unit = {},
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runInitialSync(provider, onProgress)
    }

    /**
     * The three category lists are fetched one after another. Each fetch has its own
     * authentication retry, and sortOrder keeps the provider's order within each type.
     */
    internal suspend fun fetchCategoryPayload(provider: CustomProvider, providerId: String): CategoryPayload {
        // Three requests run in sequence, so a failure in a later one discards the lists already
        // fetched. Each list's position becomes sortOrder, e.g. the third movie category gets
        // sortOrder 2.
        val movieCategories = withAuthRetry(provider) { project ->
            customProviderRepository.getVodCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "movie",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }
        val seriesCategories = withAuthRetry(provider) { project ->
            customProviderRepository.getSeriesCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "series",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }
        val liveCategories = withAuthRetry(provider) { project ->
            customProviderRepository.getLiveCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "live",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }
        // Wraps the three lists for commitFullPayload, which replaces every category type for the
        // provider at once.
        return CategoryPayload(movieCategories, seriesCategories, liveCategories)
    }

    /**
     * Single-type fetch for a movie-only refresh; the output matches the movie list in
     * fetchCategoryPayload.
     */
    internal suspend fun fetchMovieCategories(provider: CustomProvider, providerId: String): List<ContentCategory> =
        withAuthRetry(provider) { project ->
            customProviderRepository.getVodCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "movie",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }

    /**
     * Series categories for the TV show refresh; contentType "series" is the key that
     * commitTvShowsPayload deletes by.
     */
    internal suspend fun fetchSeriesCategories(provider: CustomProvider, providerId: String): List<ContentCategory> =
        withAuthRetry(provider) { project ->
            customProviderRepository.getSeriesCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "series",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }

    /**
     * Live categories, tagged "live" so commitLivePayload can replace them without touching other
     * types.
     */
    internal suspend fun fetchLiveCategories(provider: CustomProvider, providerId: String): List<ContentCategory> =
        withAuthRetry(provider) { project ->
            customProviderRepository.getLiveCategories(project)
        }.mapIndexed { i, it ->
            ContentCategory(
                providerId = providerId,
                categoryId = it.category_id,
                categoryName = it.category_name,
                contentType = "live",
                parentId = it.parent_id.toString(),
                sortOrder = i,
            )
        }

    /**
     * Collects the whole movie catalogue across pages, then derives the movie-to-category links
     * from it.
     */
    internal suspend fun fetchMoviesPayload(
        provider: CustomProvider,
        providerId: String,
        onProgress: (SyncProgress) -> Unit,
    ): MoviePayload {
        val allMovies = mutableListOf<Movie>()
        var currentPageNum = 1
        // The first page is fetched before the loop so the loop body can process a page and then
        // fetch the next one only if hasMore allows it.
        var fetchedPage = withAuthRetry(provider) { project ->
            customProviderRepository.getMoviesByCategoryPage(
                project,
                categoryId = null,
                page = currentPageNum,
                perPage = BATCH_SIZE,
            )
        }

        // Ends on an empty page or when the provider reports no more pages; unlike the live loop,
        // there is no page cap here.
        while (true) {
            val moviesOnThisPage = fetchedPage.items
            Log.d(TAG, "Fetched movies page $currentPageNum: ${moviesOnThisPage.size} items")
            RemoteLogger.verbose(
                "sync_movies_page_payload",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to moviesOnThisPage.size,
                ),
            )
            RemoteLogger.sync(
                "movies_page_fetched",
                providerId,
                "movies",
                "fetched",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to moviesOnThisPage.size,
                ),
            )
            // An empty page ends paging even if hasMore was true on the previous page.
            if (moviesOnThisPage.isNotEmpty()) {
                // A page without any new id means the provider ignores paging
                check(moviesOnThisPage.any { movie -> allMovies.none { it.id == movie.id } }) {
                    "Provider repeated a catalogue page"
                }
                // Items whose id was kept from earlier pages are dropped. The filter is evaluated
                // before the add, so each page is compared only with earlier pages. Example: page
                // 1 has A,B and page 2 has B,C, so C is added and B is skipped; if page 2 were A,B
                // the check above would already have thrown.
                allMovies.addAll(moviesOnThisPage.filter { movie -> allMovies.none { it.id == movie.id } })
                onProgress(
                    SyncProgress(
                        "Movies",
                        allMovies.size,
                        allMovies.size + 100,
                        "Fetched ${allMovies.size} movies...",
                        allMovies.size,
                    ),
                )
                // Incremented before the hasMore test, so the next request asks for the following
                // page.
                currentPageNum++
                if (!fetchedPage.hasMore) break
                fetchedPage = withAuthRetry(provider) { project ->
                    customProviderRepository.getMoviesByCategoryPage(
                        project,
                        categoryId = null,
                        page = currentPageNum,
                        perPage = BATCH_SIZE,
                    )
                }
            } else {
                break
            }
        }

        Log.d(TAG, "Fetched movies total: ${allMovies.size} items")
        val movieCategories = mutableListOf<MovieCategory>()
        // Mutates each movie to carry this providerId and emits one MovieCategory per listed
        // category id; a movie with null categories gets no links.
        allMovies.forEach { movie ->
            movie.providerId = providerId
            movie.categories?.forEach { categoryId ->
                movieCategories.add(
                    MovieCategory(
                        movieId = movie.id,
                        categoryId = categoryId.toString(),
                        providerId = providerId,
                    ),
                )
            }
        }
        return MoviePayload(allMovies, movieCategories)
    }

    /**
     * Same paging, de-duplication and link-building as fetchMoviesPayload, applied to TV shows and
     * TvShowCategory links.
     */
    internal suspend fun fetchTvShowsPayload(
        provider: CustomProvider,
        providerId: String,
        onProgress: (SyncProgress) -> Unit,
    ): TvShowPayload {
        val allShows = mutableListOf<TvShow>()
        var currentPageNum = 1
        // First page fetched up front; the loop handles the page it holds and fetches the next one
        // at its end.
        var fetchedPage = withAuthRetry(provider) { project ->
            customProviderRepository.getTvShowsByCategoryPage(
                project,
                categoryId = null,
                page = currentPageNum,
                perPage = BATCH_SIZE,
            )
        }

        while (true) {
            val showsOnThisPage = fetchedPage.items
            Log.d(TAG, "Fetched TV shows page $currentPageNum: ${showsOnThisPage.size} items")
            RemoteLogger.verbose(
                "sync_series_page_payload",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to showsOnThisPage.size,
                ),
            )
            RemoteLogger.sync(
                "series_page_fetched",
                providerId,
                "series",
                "fetched",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to showsOnThisPage.size,
                ),
            )
            // An empty page stops paging; otherwise the repeated-page check throws
            // IllegalStateException if no id on the page is new.
            if (showsOnThisPage.isNotEmpty()) {
                // A page without any new id means the provider ignores paging
                check(showsOnThisPage.any { show -> allShows.none { it.id == show.id } }) {
                    "Provider repeated a catalogue page"
                }
                // Only ids absent from earlier pages are kept; items on the current page are not
                // compared with each other.
                allShows.addAll(showsOnThisPage.filter { show -> allShows.none { it.id == show.id } })
                onProgress(
                    SyncProgress(
                        "TV Shows",
                        allShows.size,
                        allShows.size + 100,
                        "Fetched ${allShows.size} TV shows...",
                        allShows.size,
                    ),
                )
                // Page number advances before hasMore is tested, so the next request targets the
                // following page.
                currentPageNum++
                if (!fetchedPage.hasMore) break
                fetchedPage = withAuthRetry(provider) { project ->
                    customProviderRepository.getTvShowsByCategoryPage(
                        project,
                        categoryId = null,
                        page = currentPageNum,
                        perPage = BATCH_SIZE,
                    )
                }
            } else {
                break
            }
        }

        Log.d(TAG, "Fetched TV shows total: ${allShows.size} items")
        val tvShowCategories = mutableListOf<TvShowCategory>()
        // Each show is stamped with providerId, and each of its category ids becomes a link row;
        // null categories produce none.
        allShows.forEach { show ->
            show.providerId = providerId
            show.categories?.forEach { categoryId ->
                tvShowCategories.add(
                    TvShowCategory(
                        tvShowId = show.id,
                        categoryId = categoryId.toString(),
                        providerId = providerId,
                    ),
                )
            }
        }
        return TvShowPayload(allShows, tvShowCategories)
    }

    /**
     * Live TV pages through getLiveContent's pagination block rather than a hasMore flag, and does
     * no id de-duplication.
     */
    internal suspend fun fetchLivePayload(
        provider: CustomProvider,
        providerId: String,
        onProgress: (SyncProgress) -> Unit,
    ): LivePayload {
        val allChannels = mutableListOf<Channel>()
        var currentPageNum = 1
        var hasMorePages = true

        // Unlike the movie and show loops, each request is made at the top of the loop.
        while (hasMorePages) {
            val response = withAuthRetry(provider) { project ->
                customProviderRepository.getLiveContent(project, categoryId = null, page = currentPageNum, perPage = BATCH_SIZE)
            }
            // Maps provider fields onto Channel: a missing "m3u8" link becomes an empty streamUrl,
            // the first category becomes categoryId, and flags equal to 1 become true for catch-up
            // and adult.
            val channelsOnThisPage = response.content.map { xtreamChannel ->
                Channel(
                    providerId = providerId,
                    channelId = xtreamChannel.stream_id,
                    name = xtreamChannel.name,
                    logo = xtreamChannel.stream_icon,
                    streamUrl = xtreamChannel.links["m3u8"] ?: "",
                    epgChannelId = xtreamChannel.epg_channel_id,
                    categoryId = xtreamChannel.categories.firstOrNull()?.toString(),
                    categoryName = null,
                    categories = xtreamChannel.categories,
                    sortOrder = xtreamChannel.num,
                    hasCatchup = xtreamChannel.tv_archive == 1,
                    tvArchiveId = xtreamChannel.tv_archive_id,
                    isAdult = xtreamChannel.is_adult == 1,
                )
            }
            Log.d(TAG, "Fetched live TV page $currentPageNum: ${channelsOnThisPage.size} items")
            RemoteLogger.verbose(
                "sync_live_page_payload",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to channelsOnThisPage.size,
                ),
            )
            RemoteLogger.sync(
                "live_page_fetched",
                providerId,
                "live",
                "fetched",
                mapOf(
                    "page" to currentPageNum,
                    "items_count" to channelsOnThisPage.size,
                ),
            )
            allChannels.addAll(channelsOnThisPage)
            // The total comes from the provider's total_items when pagination is present,
            // otherwise it equals the running count.
            onProgress(
                SyncProgress(
                    "Live TV",
                    allChannels.size,
                    response.pagination?.total_items ?: allChannels.size,
                    "Fetched ${allChannels.size} channels...",
                    allChannels.size,
                ),
            )
            // A missing pagination block stops after this page. With total_pages 3, page 1 and
            // page 2 continue, and page 3 stops because 3 < 3 is false.
            hasMorePages = response.pagination?.let { it.page < it.total_pages } ?: false
            currentPageNum++
            if (currentPageNum > 50) hasMorePages = false
        }

        Log.d(TAG, "Fetched live TV total: ${allChannels.size} items")
        // One ChannelCategory per category id of each channel; channels with null categories
        // contribute none.
        val channelCategories = allChannels.flatMap { channel ->
            (channel.categories ?: emptyList()).map { categoryId ->
                ChannelCategory(
                    channelId = channel.channelId,
                    categoryId = categoryId.toString(),
                    providerId = providerId,
                )
            }
        }
        return LivePayload(allChannels, channelCategories)
    }

    /**
     * Replaces every content type for the provider in one transaction. If any step throws, nothing
     * is committed and the previous catalogue and sync states remain.
     */
    internal suspend fun commitFullPayload(
        providerId: String,
        categoriesPayload: CategoryPayload,
        moviePayload: MoviePayload,
        tvShowPayload: TvShowPayload,
        livePayload: LivePayload,
        favouriteMovieIds: List<String>,
        favouriteTvShowIds: List<String>,
        favouriteChannelIds: List<String>,
        movieWatchStates: List<MovieWatchState>,
        watchingTvShowIds: List<String>,
    ) {
        RemoteLogger.sync("full_commit_started", providerId, "full", "committing")
        RemoteLogger.memory("full_commit_started", mapOf("sync_type" to "full"))
        // Link rows are deleted before the rows they point at, and parent rows are inserted before
        // their links. User state is restored only after the fresh rows exist, since the restore
        // calls update rows by id.
        appDatabase.withTransaction {
            // Deletes every category of this provider (all types) before inserting the combined
            // list, unlike the per-type commits.
            contentCategoryDao.deleteAllByProvider(providerId)
            contentCategoryDao.insertAll(categoriesPayload.movieCategories + categoriesPayload.seriesCategories + categoriesPayload.liveCategories)
            movieCategoryDao.deleteAllByProvider(providerId)
            movieDao.deleteAllByProvider(providerId)
            movieDao.insertAll(moviePayload.movies)
            if (moviePayload.categories.isNotEmpty()) movieCategoryDao.insertAll(moviePayload.categories)
            tvShowCategoryDao.deleteAllByProvider(providerId)
            tvShowDao.deleteAllByProvider(providerId)
            tvShowDao.insertAll(tvShowPayload.tvShows)
            if (tvShowPayload.categories.isNotEmpty()) tvShowCategoryDao.insertAll(tvShowPayload.categories)
            channelCategoryDao.deleteByProviderId(providerId)
            // Channels are replaced through one DAO call instead of the separate delete and insert
            // used for movies and shows.
            channelDao.replaceAllChannels(providerId, livePayload.channels)
            if (livePayload.categories.isNotEmpty()) channelCategoryDao.insertAll(livePayload.categories)

            if (favouriteMovieIds.isNotEmpty()) movieDao.restoreFavorites(providerId, favouriteMovieIds)
            if (favouriteTvShowIds.isNotEmpty()) tvShowDao.restoreFavorites(providerId, favouriteTvShowIds)
            if (favouriteChannelIds.isNotEmpty()) channelDao.restoreFavorites(providerId, favouriteChannelIds)
            // Watch state is restored one movie at a time, one DAO call per saved state.
            movieWatchStates.forEach {
                movieDao.restoreWatchState(
                    it.id,
                    providerId,
                    it.lastEngagementTimeUtcMillis,
                    it.lastPlaybackPositionMillis,
                    it.durationMillis,
                    it.isWatched,
                    it.watchedDate,
                )
            }
            if (watchingTvShowIds.isNotEmpty()) tvShowDao.restoreWatching(providerId, watchingTvShowIds)

            // Sync states are written inside the transaction, so a "success" row is recorded only
            // together with the data it describes.
            syncStateDao.createOrUpdateSyncState(providerId, "movies", "success")
            syncStateDao.updateSyncProgress(providerId, "movies", moviePayload.movies.size, moviePayload.movies.size, "success")
            syncStateDao.createOrUpdateSyncState(providerId, "series", "success")
            syncStateDao.updateSyncProgress(providerId, "series", tvShowPayload.tvShows.size, tvShowPayload.tvShows.size, "success")
            syncStateDao.createOrUpdateSyncState(providerId, "live", "success")
            syncStateDao.updateSyncProgress(providerId, "live", livePayload.channels.size, livePayload.channels.size, "success")
            syncStateDao.createOrUpdateSyncState(providerId, "full", "success")
        }
        // Runs after the transaction returns, so cached content is dropped only once the new data
        // is committed.
        ContentCache.clearProvider(providerId)
        RemoteLogger.sync("full_commit_completed", providerId, "full", "success")
        RemoteLogger.memory("full_commit_completed", mapOf("sync_type" to "full"))
    }

    /**
     * Replaces only the movie slice: movie-type categories, movies, their links, restored
     * favourites and watch state, and the "movies" sync state.
     */
    internal suspend fun commitMoviesPayload(
        providerId: String,
        categories: List<ContentCategory>,
        payload: MoviePayload,
        favouriteMovieIds: List<String>,
        movieWatchStates: List<MovieWatchState>,
    ) {
        RemoteLogger.sync("movies_commit_started", providerId, "movies", "committing", mapOf("movies_count" to payload.movies.size))
        appDatabase.withTransaction {
            // Only "movie" categories are deleted; series and live categories of the same provider
            // stay.
            contentCategoryDao.deleteByType(providerId, "movie")
            // Insert calls are skipped for empty lists, so an empty category fetch leaves no movie
            // categories after the delete.
            if (categories.isNotEmpty()) contentCategoryDao.insertAll(categories)
            movieCategoryDao.deleteAllByProvider(providerId)
            movieDao.deleteAllByProvider(providerId)
            movieDao.insertAll(payload.movies)
            if (payload.categories.isNotEmpty()) movieCategoryDao.insertAll(payload.categories)
            if (favouriteMovieIds.isNotEmpty()) movieDao.restoreFavorites(providerId, favouriteMovieIds)
            movieWatchStates.forEach {
                movieDao.restoreWatchState(
                    it.id,
                    providerId,
                    it.lastEngagementTimeUtcMillis,
                    it.lastPlaybackPositionMillis,
                    it.durationMillis,
                    it.isWatched,
                    it.watchedDate,
                )
            }
            syncStateDao.createOrUpdateSyncState(providerId, "movies", "success")
            syncStateDao.updateSyncProgress(providerId, "movies", payload.movies.size, payload.movies.size, "success")
        }
        ContentCache.clearProvider(providerId)
        RemoteLogger.sync("movies_commit_completed", providerId, "movies", "success", mapOf("movies_count" to payload.movies.size))
    }

    /**
     * TV-show counterpart of commitMoviesPayload; it restores favourites and watching flags, with
     * no per-episode state.
     */
    internal suspend fun commitTvShowsPayload(
        providerId: String,
        categories: List<ContentCategory>,
        payload: TvShowPayload,
        favouriteTvShowIds: List<String>,
        watchingTvShowIds: List<String>,
    ) {
        RemoteLogger.sync("series_commit_started", providerId, "series", "committing", mapOf("series_count" to payload.tvShows.size))
        appDatabase.withTransaction {
            // Removes only this provider's "series" categories before inserting the fresh list.
            contentCategoryDao.deleteByType(providerId, "series")
            if (categories.isNotEmpty()) contentCategoryDao.insertAll(categories)
            tvShowCategoryDao.deleteAllByProvider(providerId)
            tvShowDao.deleteAllByProvider(providerId)
            tvShowDao.insertAll(payload.tvShows)
            if (payload.categories.isNotEmpty()) tvShowCategoryDao.insertAll(payload.categories)
            // Both restores run after insertAll so they hit the newly inserted rows for the same
            // ids.
            if (favouriteTvShowIds.isNotEmpty()) tvShowDao.restoreFavorites(providerId, favouriteTvShowIds)
            if (watchingTvShowIds.isNotEmpty()) tvShowDao.restoreWatching(providerId, watchingTvShowIds)
            syncStateDao.createOrUpdateSyncState(providerId, "series", "success")
            syncStateDao.updateSyncProgress(providerId, "series", payload.tvShows.size, payload.tvShows.size, "success")
        }
        // Cache cleared after a successful commit; a failed transaction throws before reaching
        // here.
        ContentCache.clearProvider(providerId)
        RemoteLogger.sync("series_commit_completed", providerId, "series", "success", mapOf("series_count" to payload.tvShows.size))
    }

    /**
     * Live-only replacement: live categories, channels, channel links, channel favourites and the
     * "live" sync state.
     */
    internal suspend fun commitLivePayload(
        providerId: String,
        categories: List<ContentCategory>,
        payload: LivePayload,
        favouriteChannelIds: List<String>,
    ) {
        RemoteLogger.sync("live_commit_started", providerId, "live", "committing", mapOf("channels_count" to payload.channels.size))
        appDatabase.withTransaction {
            contentCategoryDao.deleteByType(providerId, "live")
            if (categories.isNotEmpty()) contentCategoryDao.insertAll(categories)
            channelCategoryDao.deleteByProviderId(providerId)
            // Channel replacement is delegated to the DAO; the channel links are cleared just
            // before it.
            channelDao.replaceAllChannels(providerId, payload.channels)
            if (payload.categories.isNotEmpty()) channelCategoryDao.insertAll(payload.categories)
            if (favouriteChannelIds.isNotEmpty()) channelDao.restoreFavorites(providerId, favouriteChannelIds)
            syncStateDao.createOrUpdateSyncState(providerId, "live", "success")
            syncStateDao.updateSyncProgress(providerId, "live", payload.channels.size, payload.channels.size, "success")
        }
        ContentCache.clearProvider(providerId)
        RemoteLogger.sync("live_commit_completed", providerId, "live", "success", mapOf("channels_count" to payload.channels.size))
    }

    /**
     * Guards a refresh against wiping a populated cache with an empty result. Fetched 0 with 1200
     * cached throws IllegalStateException; fetched 0 with 0 cached passes, as does fetched 5 with
     * 1200 cached.
     */
    internal fun ensureNotSuspiciousEmpty(label: String, fetchedCount: Int, existingCount: Int) {
        check(!(fetchedCount == 0 && existingCount > 0)) {
            "$label refresh returned empty data while $existingCount cached rows exist"
        }
    }

    /**
     * Marks the full sync and all three content types as failed with the same message in one pass.
     */
    internal suspend fun markInitialSyncFailed(providerId: String, errorMessage: String) {
        val errorStatus = "error"
        listOf("full", "movies", "series", "live").forEach {
            syncStateDao.createOrUpdateSyncState(providerId, it, errorStatus, errorMessage)
        }
    }

    /**
     * Uses the stored token only if the stored record has the same username, password, domain and
     * baseUrl. Otherwise the provider passed in is returned with its own token.
     */
    internal fun latestSession(provider: CustomProvider): CustomProvider {
        val stored = customProviderDataStore.getCustomProviderById(provider.id)
        return if (stored != null && stored.username == provider.username && stored.password == provider.password && stored.domain == provider.domain && stored.baseUrl == provider.baseUrl) {
            provider.copy(authToken = stored.authToken)
        } else {
            provider
        }
    }

    /**
     * Runs [block] with the latest stored session; on an authentication failure
     * re-authenticates without a token, stores the new token and retries once.
     */
    private suspend fun <T> withAuthRetry(provider: CustomProvider, block: suspend (CustomProvider) -> T): T {
        // The stored session is read on every call, so a token saved by an earlier retry is picked
        // up by later page requests.
        val current = latestSession(provider)
        return try {
            block(current)
        } catch (error: Exception) {
            // Only authentication failures are retried; any other error propagates unchanged.
            if (!ProviderAuthFailure.isAuthenticationFailure(error)) throw error
            Log.w(TAG, "Auth failed for provider ${provider.id}; refreshing token and retrying once")
            // The token is cleared before re-authenticating; getOrThrow propagates an
            // authentication failure, so no retry happens then.
            val authResult = customProviderRepository.authenticateCustomProvider(current.copy(authToken = null)).getOrThrow()
            // The new token is saved before the retry, so later latestSession calls use it.
            customProviderDataStore.updateProviderAuth(provider.id, authResult.token)
            // Single retry: if this call also fails, its exception propagates to the caller.
            block(current.copy(authToken = authResult.token))
        }
    }

    /**
     * In-memory result of a fetch, held until the matching commit writes it.
     */
    data class CategoryPayload(
        val movieCategories: List<ContentCategory>,
        val seriesCategories: List<ContentCategory>,
        val liveCategories: List<ContentCategory>,
    )

    /**
     * Movies together with their category links, committed as one unit.
     */
    data class MoviePayload(val movies: List<Movie>, val categories: List<MovieCategory>)

    /**
     * TV shows with their category links.
     */
    data class TvShowPayload(val tvShows: List<TvShow>, val categories: List<TvShowCategory>)

    /**
     * Channels with the channel-to-category links built from each channel's categories.
     */
    data class LivePayload(val channels: List<Channel>, val categories: List<ChannelCategory>)

    /**
     * Answers for any sync type of the provider, not only the full sync.
     */
    suspend fun isSyncing(providerId: String): Boolean = syncStateDao.isAnySyncing(providerId)

    /**
     * Returns the state row for the "full" sync type only.
     */
    suspend fun getSyncState(providerId: String) = syncStateDao.getSyncState(providerId, "full")

    /**
     * Asks only about the "full" sync type, so successful per-type refreshes are not what this
     * checks.
     */
    suspend fun hasBeenSynced(providerId: String) = syncStateDao.hasBeenSynced(providerId, "full")

    suspend fun refreshMoviesOnly(
        providerId: String,
        provider: CustomProvider,
        onProgress: (SyncProgress) -> Unit = {},
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and passes provider before providerId to the function that
        // does the work.
        refreshMoviesOnlyAttempt(provider, providerId, onProgress)
    }

    suspend fun refreshTvShowsOnly(
        providerId: String,
        provider: CustomProvider,
        onProgress: (SyncProgress) -> Unit = {},
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // With the arguments ordered (provider, providerId), this call does not match this
        // member's parameter types. It therefore resolves to the top-level extension
        // refreshTvShowsOnly rather than recursing.
        refreshTvShowsOnly(provider, providerId, onProgress)
    }

    suspend fun refreshLiveTvOnly(
        providerId: String,
        provider: CustomProvider,
        onProgress: (SyncProgress) -> Unit = {},
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Same argument reordering as the TV refresh, so the call goes to a function taking the
        // provider first rather than back into this member.
        refreshLiveTvOnly(provider, providerId, onProgress)
    }
}
