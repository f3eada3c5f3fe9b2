/*
 * Builds the home screen's category rows for the active provider and keeps them up to date.
 * getHome reads catalog rows from the database on the IO dispatcher and posts them into a private
 * state flow. A collector started at construction reloads the user's own rows (continue watching,
 * favorites, recent channels) each time the active provider id changes. The public state flow
 * combines these with live database queries for the listed movies and TV shows. It swaps each
 * listed item for its stored version and puts the user's rows first, but only when both sources
 * belong to the currently active provider.
 */
package com.pridavo.oneplay.fragments.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

/**
 * When mobileHome is true, the Featured row holds only the newest movie, or the newest TV show if
 * there is no movie, and no details are fetched for it.
 */
class HomeViewModel(
    internal val database: AppDatabase,
    private val mobileHome: Boolean = false
) : ViewModel() {

    /**
     * SuccessLoading carries a null providerId when getHome found no active provider;
     * FailedLoading carries the exception that getHome caught.
     */
    sealed class State {
        data object Loading: State()
        data class SuccessLoading(val categories: List<Category>, val providerId: String? = null): State()
        data class FailedLoading(val error: Exception): State()
    }

    /**
     * Holds only the catalog rows posted by getHome; the UI reads state, which adds the user's
     * rows and the refreshed items.
     */
    private val _state = MutableStateFlow<State>(State.Loading)

    /**
     * The providerId inside the data lets state ignore rows that were loaded for a provider that
     * is no longer active.
     */
    internal val _providerSpecificData = MutableStateFlow<ProviderSpecificData?>(null)

    init {
        observeProviderSpecificData()
    }
    
    /**
     * collectLatest cancels a reload that is still running when the id changes again, so an older
     * provider's rows cannot land after a newer provider's rows.
     */
    private fun observeProviderSpecificData(): Job {
        return viewModelScope.launch {
            CustomProviderManager.getActiveProviderIdFlow()
                .distinctUntilChanged()
                .collectLatest { providerId ->
                    if (providerId != null) {
                        // Each getter takes only the first emission of its query, so this is a
                        // snapshot; later database changes show up only after the next provider
                        // change or the next getHome call.
                        val continueWatching = getContinueWatching()
                        val favoriteMovies = getFavoriteMovies()
                        val favoriteTvShows = getFavoriteTvShows()
                        val favoriteChannels = getFavoriteChannels()
                        val recentlyWatchedChannels = getRecentlyWatchedChannels()
                        
                        _providerSpecificData.value = ProviderSpecificData(
                            providerId = providerId,
                            continueWatching = continueWatching,
                            favoriteMovies = favoriteMovies,
                            favoriteTvShows = favoriteTvShows,
                            favoriteChannels = favoriteChannels,
                            recentlyWatchedChannels = recentlyWatchedChannels
                        )
                    } else {
                        // With null data, state adds no user rows until a provider becomes active
                        // again.
                        _providerSpecificData.value = null
                    }
                }
        }
    }

    /**
     * combine emits only after every source has emitted once. The two transformLatest branches
     * therefore emit an empty list for non-success states, so Loading and FailedLoading still
     * reach the UI.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: Flow<State> = combine(
        _state,
        _providerSpecificData,
        _state.transformLatest { state ->
            if (state is State.SuccessLoading) {
                // Movies are gathered from every category, so an id listed in several rows is
                // passed to the query more than once.
                val movies = state.categories.flatMap { it.list }.filterIsInstance<Movie>()
                // collect keeps the query open, so changed rows re-emit; transformLatest cancels
                // this collection as soon as _state moves on.
                database.movieDao().getByIds(movies.map { it.id }, state.providerId ?: "").collect { entity ->
                    emit(entity)
                }
            } else {
                emit(listOf())
            }
        },
        _state.transformLatest { state ->
            if (state is State.SuccessLoading) {
                val tvShows = state.categories.flatMap { it.list }.filterIsInstance<TvShow>()
                database.tvShowDao().getByIds(tvShows.map { it.id }, state.providerId ?: "").collect { entity ->
                    emit(entity)
                }
            } else {
                emit(listOf())
            }
        },
        CustomProviderManager.getActiveProviderIdFlow()
    ) { state, data, movies, tvShows, activeProviderId ->
        if (state !is State.SuccessLoading || state.providerId != activeProviderId) {
            state
        } else {
            // Replace listed items with their latest database versions
            val moviesById = movies.associateBy { it.id }
            val tvShowsById = tvShows.associateBy { it.id }
            val categories = state.categories.map { category ->
                Category(category.name, category.list.map { item ->
                    when (item) {
                        is Movie -> moviesById[item.id] ?: item
                        is TvShow -> tvShowsById[item.id] ?: item
                        else -> item
                    }
                })
            }
            // The rows of the user's own data (history, My List) come first.
            val ownRows = data?.takeIf { it.providerId == activeProviderId }?.let {
                // All five rows are added even when empty; data for a different provider gives no
                // user rows at all.
                listOf(
                    Category("Continue Watching", it.continueWatching),
                    Category("Favorite movies", it.favoriteMovies),
                    Category("Favorite TV shows", it.favoriteTvShows),
                    Category("Favorite channels", it.favoriteChannels),
                    Category("Recently Watched Channels", it.recentlyWatchedChannels)
                )
            } ?: emptyList()
            State.SuccessLoading(ownRows + categories, state.providerId)
        }
    }

    /**
     * Returns the launched job so callers can wait for the load or cancel it.
     */
    fun getHome(): Job {
        // Cancel any previously running home query so only the latest result lands in _state.
        homeJob?.cancel()
        val job = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Posting Loading first makes state show Loading while the new rows are built.
                _state.emit(State.Loading)

                val activeProvider = CustomProviderManager.getActiveProvider()
                // Stops before any database work if a newer getHome call has already cancelled
                // this job.
                ensureActive()
                if (activeProvider == null) {
                    Log.w("HomeViewModel", "No active provider found")
                    _state.emit(State.SuccessLoading(emptyList()))
                    return@launch
                }

                val categories = mutableListOf<Category>()

                // This first page of 50 is reused for the non-mobile Featured row and for the
                // Movies row, so those items appear twice.
                val dbMovies = database.movieDao().getAllByProviderPaginated(activeProvider.id, 50, 0)

                // Get actual TV shows from database
                val allDbTvShows = database.tvShowDao().getAllByProviderPaginated(activeProvider.id, 50, 0)

                // Both DATE queries ask for one item, so on mobile at most one featured item
                // exists; the TV show query runs only when no movie was found.
                val featuredMovies = if (mobileHome) {
                    database.movieDao().getAllByProviderPaginatedSorted(activeProvider.id, "DATE", 1, 0)
                } else dbMovies.take(5)

                val featuredTvShows = if (!mobileHome) {
                    allDbTvShows.take(5)
                } else if (featuredMovies.isNotEmpty()) {
                    listOf()
                } else {
                    database.tvShowDao().getAllByProviderPaginatedSorted(activeProvider.id, "DATE", 1, 0)
                }

                // Interleave featured movies and TV shows
                val featuredItems = mutableListOf<AppAdapter.Item>()
                (0 until 5).forEach { i ->
                    if (i < featuredMovies.size) {
                        featuredItems.add(featuredMovies[i])
                    }
                    if (i < featuredTvShows.size) {
                        featuredItems.add(featuredTvShows[i])
                    }
                }

                if (featuredItems.isNotEmpty()) {
                    val enrichedFeatured = if (mobileHome) {
                        featuredItems
                    } else {
                        // Only the non-mobile home fetches missing details.
                        fetchFeaturedDetails(featuredItems)
                    }
                    categories.add(Category("Featured", enrichedFeatured))
                }

                // Recently Added (latest 20)
                val recentMovies = database.movieDao().getAllByProviderPaginatedSorted(activeProvider.id, "DATE", 20, 0)
                if (recentMovies.isNotEmpty()) {
                    categories.add(Category("Recently Added Movies", recentMovies))
                }

                // Same DATE sort and limit as the recent movies query above.
                val recentTvShows = database.tvShowDao().getAllByProviderPaginatedSorted(activeProvider.id, "DATE", 20, 0)
                if (recentTvShows.isNotEmpty()) {
                    categories.add(Category("Recently Added TV Shows", recentTvShows))
                }
                if (dbMovies.isNotEmpty()) {
                    categories.add(Category("Movies", dbMovies))
                }
                if (allDbTvShows.isNotEmpty()) {
                    categories.add(Category("TV Shows", allDbTvShows))
                }

                // Live TV Channels (first 30)
                val dbChannels = database.channelDao().getAllByProviderPaginated(activeProvider.id, 30, 0)
                
                if (dbChannels.isNotEmpty()) {
                    // The models must exist before the call because
                    // assignCurrentProgramsToChannels sets currentProgram on these same Channel
                    // objects.
                    val channels = dbChannels.map { entity -> entity.toModel() }
                    assignCurrentProgramsToChannels(channels, activeProvider.id)
                    categories.add(Category("Live TV", channels))
                }

                // Reload the user's own rows so history and favorites changed elsewhere are shown.
                val ownData = ProviderSpecificData(
                    providerId = activeProvider.id,
                    continueWatching = getContinueWatching(),
                    favoriteMovies = getFavoriteMovies(),
                    favoriteTvShows = getFavoriteTvShows(),
                    favoriteChannels = getFavoriteChannels(),
                    recentlyWatchedChannels = getRecentlyWatchedChannels()
                )

                // Don't post if this job was cancelled by a newer request.
                ensureActive()
                // The user's rows are stored before the catalog rows, so when the new state is
                // combined, the matching provider data is already present.
                _providerSpecificData.value = ownData
                _state.emit(State.SuccessLoading(categories, activeProvider.id))
            } catch (e: Exception) {
                // Cancellation must propagate.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // Any failure other than cancellation replaces the rows with FailedLoading.
                Log.e("HomeViewModel", "getHome failed: ", e)
                _state.emit(State.FailedLoading(e))
            }
        }
        // Stored after launch so that the next getHome call can cancel this job.
        homeJob = job
        return job
    }

    /**
     * Read and written only in getHome.
     */
    private var homeJob: kotlinx.coroutines.Job? = null

    /**
     * Sets currentProgram on each channel whose EPG channel has a program airing now; channels
     * with no match keep their previous value.
     */
    internal suspend fun assignCurrentProgramsToChannels(channels: List<Channel>, providerId: String) {
        if (channels.isEmpty()) return

        val now = System.currentTimeMillis()
        // A channel with no epgChannelId is looked up by its own id.
        val epgChannelIds = channels.associate { channel ->
            channel.id to (channel.epgChannelId ?: channel.id)
        }
        // Channels that share an EPG id are queried once; if several programs come back for one
        // channelId, associateBy keeps the last.
        val currentPrograms = database.epgProgramDao()
            .getCurrentProgramsForChannels(providerId, epgChannelIds.values.distinct(), now)
            .associateBy { program -> program.channelId }

        channels.forEach { channel ->
            val epgChannelId = epgChannelIds[channel.id]
            // Two channels that map to the same EPG id both receive a program built from the same
            // stored program.
            currentPrograms[epgChannelId]?.let { program ->
                channel.currentProgram = Program.fromEpgProgram(program)
            }
        }
    }
    
    // Fetches details for the featured items, falling back to the given items on failure
    private suspend fun fetchFeaturedDetails(items: List<AppAdapter.Item>): List<AppAdapter.Item> {
        // supervisorScope keeps one failed child from cancelling the others, and the inner catch
        // gives back the item unchanged; the outer catch returns the whole input list if anything
        // else fails.
        return try {
            supervisorScope {
                items.map { item ->
                    async {
                        if (item is Movie) {
                            try {
                                // Movies that already have an overview, poster and release value
                                // are not fetched again; items that are not movies are returned as
                                // they are.
                                if (item.overview != null && item.poster != null && item.released != null) {
                                    item
                                } else {
                                    fetchFeaturedItemDetails(item, this@HomeViewModel)
                                }
                            } catch (e: Exception) {
                                Log.e("HomeViewModel", "Failed to fetch details for featured movie ${item.title}: ${e.message}")
                                item // Return original item if fetch fails
                            }
                        } else {
                            item
                        }
                    }
                }.awaitAll()
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("HomeViewModel", "Failed to fetch featured details: ${e.message}")
            items // Return original items if fetch fails
        }
    }

    /**
     * Read synchronously; when no provider is active, the getters below query with an empty id.
     */
    private fun activeProviderId(): String = CustomProviderManager.getActiveProviderSync()?.id ?: ""

    /** Movies and episodes with a resume point, latest first; one entry per series. */
    private suspend fun getContinueWatching(): List<AppAdapter.Item> {
        val providerId = activeProviderId()
        // Both queries take only their first emission, so the row is a snapshot.
        val movies = database.movieDao().getWatchingMovies(providerId).first()
        val episodes = database.episodeDao().getWatchingEpisodesWithRelations(providerId).first().map { it.toEpisode() }
        // Example: movie A engaged at 300, and episodes of show S engaged at 500 and 200, give [S
        // at 500, A]; distinctBy keeps the first of each key, so the older S episode is dropped.
        // Items without history sort last as 0, and an episode without a tvShow is keyed by its
        // own id.
        return (movies + episodes)
            .sortedByDescending { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }
            .distinctBy { if (it is Episode) "series:${it.tvShow?.id ?: it.id}" else "movie:${(it as Movie).id}" }
    }

    private suspend fun getFavoriteMovies(): List<Movie> =
        database.movieDao().getFavorites(activeProviderId()).first()

    private suspend fun getFavoriteTvShows(): List<TvShow> =
        database.tvShowDao().getFavorites(activeProviderId()).first()

    private suspend fun getFavoriteChannels(): List<Channel> =
        database.channelDao().getFavorites(activeProviderId()).first().map { it.toModel() }

    private suspend fun getRecentlyWatchedChannels(): List<Channel> =
        database.channelWatchHistoryDao().getRecentlyWatchedChannels(activeProviderId(), 20).map { it.toModel() }

    /**
     * A snapshot of the user's rows, tagged with the provider they were read for.
     */
    data class ProviderSpecificData(
        val providerId: String,
        val continueWatching: List<AppAdapter.Item>,
        val favoriteMovies: List<Movie>,
        val favoriteTvShows: List<TvShow>,
        val favoriteChannels: List<Channel>,
        val recentlyWatchedChannels: List<Channel>
    )
}
