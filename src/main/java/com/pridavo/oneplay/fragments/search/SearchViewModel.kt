/*
 * Runs a debounced text search and exposes its progress as a StateFlow of Idle, Loading, Success
 * or Error. search fetches page one of movies, TV shows and channels together. It asks
 * CustomProviderManager, or the local movie and TV show tables once configureLibraryScope has set
 * a scope. loadMore then appends the next page of a single category. Pages, totals, has-more flags
 * and accumulated lists live in private fields that both coroutines mutate, and each Success is a
 * snapshot built from them. A new search or clearSearch cancels running jobs and resets those
 * fields, so loadMore only pages after a search job has finished with a category flagged as having
 * more.
 */
package com.pridavo.oneplay.fragments.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.dao.ChannelDao
import com.pridavo.oneplay.database.dao.EpgProgramDao
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.models.SearchCategoryPage
import com.pridavo.oneplay.models.SearchResults
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for search functionality with debouncing and per-category pagination
 * over Movies, TV Shows, and Channels.
 * Each category loads more results independently of the others.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Each call to search cancels the previous job, so only a query left unchanged this long
         * is sent: typing "ab", "abc", "abcd" 200 ms apart runs only "abcd", 500 ms after the last
         * keystroke.
         */
        private const val DEBOUNCE_DELAY_MS = 500L
        /**
         * Shorter queries skip searching and return the state to Idle; loadMore also refuses to
         * page while the stored query is shorter than this.
         */
        private const val MIN_QUERY_LENGTH = 2
    }

    /**
     * Names which result list a page request or a library scope refers to.
     */
    enum class SearchCategory { MOVIES, TV_SHOWS, CHANNELS }

    sealed class State {
        object Idle : State()
        object Loading : State()
        /**
         * isPaginating and paginatedCategory are set only by a successful loadMore, naming the
         * category whose list just grew.
         */
        data class Success(
            val movies: List<Movie>,
            val tvShows: List<TvShow>,
            val channels: List<Channel>,
            val moviesTotal: Int = 0,
            val tvShowsTotal: Int = 0,
            val channelsTotal: Int = 0,
            val moviesHasMore: Boolean = false,
            val tvShowsHasMore: Boolean = false,
            val channelsHasMore: Boolean = false,
            val isPaginating: Boolean = false,
            val paginatedCategory: SearchCategory? = null
        ) : State()
        data class Error(val message: String) : State()
    }

    private val database: AppDatabase = AppDatabase.getInstance(application)
    private val epgProgramDao: EpgProgramDao = database.epgProgramDao()
    private val channelDao: ChannelDao = database.channelDao()

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Kept so a newer search, clearSearch or loadMore can cancel it or check whether it is still
     * running.
     */
    private var searchJob: Job? = null
    /**
     * Only one page load runs at a time; a loadMore call made while this job is active is dropped,
     * not queued.
     */
    private var loadMoreJob: Job? = null

    // Current search state
    private var currentQuery = ""

    // Per-category pagination state
    private var moviesPage = 1
    private var tvShowsPage = 1
    private var channelsPage = 1

    // Per-category has more data
    private var moviesHasMore = false
    private var tvShowsHasMore = false
    private var channelsHasMore = false

    // Per-category total count
    private var moviesTotal = 0
    private var tvShowsTotal = 0
    private var channelsTotal = 0

    // Accumulated results per category
    private val moviesList = mutableListOf<Movie>()
    private val tvShowsList = mutableListOf<TvShow>()
    private val channelsList = mutableListOf<Channel>()

    // Library-scoped search (local DB) — used when searching inside a specific category
    private var libraryScope: SearchCategory? = null
    /**
     * Passed as-is to the DAO library queries together with libraryScope; changing either through
     * configureLibraryScope discards current results.
     */
    private var libraryCategory: String = ""

    /**
     * Configure search scope. If scope is non-null, search will query local DB
     * instead of the provider search. Clears any previous search results.
     */
    fun configureLibraryScope(scope: SearchCategory?, categoryId: String?) {
        val newCategory = categoryId ?: ""
        // Reconfiguring with the same scope and category keeps the current results; a null
        // categoryId matches a stored empty one.
        if (libraryScope == scope && libraryCategory == newCategory) return
        // Runs before the new scope is stored, cancelling any pending search and discarding
        // results gathered under the old scope.
        clearSearch()
        libraryScope = scope
        libraryCategory = newCategory
    }

    /**
     * Search the local DB within the configured library scope.
     */
    private suspend fun searchLibrary(query: String, page: Int): SearchResults =
        withContext(Dispatchers.IO) {
            // Without an active provider the library search yields SearchResults() rather than
            // failing.
            val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@withContext SearchResults()
            val limit = 60
            // Pages are 1-based with 60 rows each: page 1 reads offset 0, page 3 reads offset 120.
            val offset = (page - 1) * limit
            // A CHANNELS or null scope has no library query and falls through to SearchResults().
            when (libraryScope) {
                SearchCategory.MOVIES -> {
                    val dao = database.movieDao()
                    val results = dao.searchLibrary(providerId, query, libraryCategory, limit, offset)
                    val total = dao.countLibrarySearch(providerId, query, libraryCategory)
                    // hasMore compares rows seen so far with the count: page 2 returning 60 of 145
                    // gives 60 + 60 = 120 < 145, so more remain; page 3 returning 25 reaches 145
                    // and paging stops.
                    SearchResults(movies = results, moviesTotal = total, moviesHasMore = offset + results.size < total)
                }
                SearchCategory.TV_SHOWS -> {
                    val dao = database.tvShowDao()
                    val results = dao.searchLibrary(providerId, query, libraryCategory, limit, offset)
                    val total = dao.countLibrarySearch(providerId, query, libraryCategory)
                    SearchResults(tvShows = results, tvShowsTotal = total, tvShowsHasMore = offset + results.size < total)
                }
                else -> SearchResults()
            }
        }

    /**
     * Search with debouncing. Waits DEBOUNCE_DELAY_MS before executing the search.
     */
    fun search(query: String) {
        // Both jobs are cancelled first, even for a too-short query, so a pending search or page
        // load cannot overwrite the Idle state set below.
        searchJob?.cancel()
        loadMoreJob?.cancel()

        if (query.length < MIN_QUERY_LENGTH) {
            resetPaginationState()
            _state.value = State.Idle
            return
        }

        searchJob = viewModelScope.launch {
            // If search is called again within the delay, the job is cancelled here and nothing
            // below runs, leaving state and fields untouched.
            delay(DEBOUNCE_DELAY_MS)

            // Loading and the reset happen only after the delay, so results already shown stay
            // visible while the user keeps typing.
            _state.value = State.Loading
            resetPaginationState()
            // Set before the fetch, but loadMore still waits for this job to finish because it
            // checks searchJob.isActive.
            currentQuery = query

            try {
                // Library-scoped search queries the DB, otherwise the provider
                val results = if (libraryScope != null) {
                    searchLibrary(query, 1)
                } else {
                    // Always page 1 here; later pages come one category at a time through
                    // loadMore.
                    CustomProviderManager.searchPage(query, page = 1)
                }

                // Apply results
                moviesList.clear()
                tvShowsList.clear()
                channelsList.clear()

                moviesList.addAll(results.movies)
                tvShowsList.addAll(results.tvShows)
                channelsList.addAll(results.channels)

                // Counters restart at 1 because the response holds the first page of every
                // category.
                moviesPage = 1
                tvShowsPage = 1
                channelsPage = 1
                moviesHasMore = results.moviesHasMore
                tvShowsHasMore = results.tvShowsHasMore
                channelsHasMore = results.channelsHasMore
                moviesTotal = results.moviesTotal
                tvShowsTotal = results.tvShowsTotal
                channelsTotal = results.channelsTotal

                // Fall back to locally cached content when an unscoped search returned nothing
                if (libraryScope == null && moviesList.isEmpty() && tvShowsList.isEmpty() && channelsList.isEmpty()) {
                    // Only reached for an unscoped search where all three categories came back
                    // empty.
                    val cached = searchCachedContent(query)
                    moviesList.addAll(cached.movies)
                    tvShowsList.addAll(cached.tvShows)
                    channelsList.addAll(cached.channels)
                    moviesTotal = cached.moviesTotal
                    tvShowsTotal = cached.tvShowsTotal
                    channelsTotal = cached.channelsTotal
                    // Cached results arrive in one piece, so has-more is forced off to keep
                    // loadMore from asking the provider for page 2 of a query that had no page 1.
                    moviesHasMore = false
                    tvShowsHasMore = false
                    channelsHasMore = false
                }

                // Enrich channels with EPG program data
                enrichChannelsWithPrograms(channelsList)

                // Channels are enriched before the snapshot so the published Channel objects
                // already carry currentProgram.
                _state.value = buildSuccessState()
            } catch (e: Exception) {
                // Cancellation from a newer search or clearSearch is rethrown so the coroutine
                // ends quietly instead of emitting Error over the newer state.
                if (e is CancellationException) throw e
                _state.value = State.Error("Search failed")
            }
        }
    }

    /**
     * Load more results for a SPECIFIC category.
     * Each category pages independently.
     */
    fun loadMore(category: SearchCategory) {
        // When library-scoped, only allow load-more for the matching category
        if (libraryScope != null && libraryScope != category) return
        // currentQuery stays empty until a debounced search starts, so this blocks paging before
        // any search and after clearSearch.
        if (currentQuery.length < MIN_QUERY_LENGTH) return
        if (loadMoreJob?.isActive == true) return
        // Paging during a new search would append to lists that the search is about to clear.
        if (searchJob?.isActive == true) return

        val hasMore = when (category) {
            SearchCategory.MOVIES -> moviesHasMore
            SearchCategory.TV_SHOWS -> tvShowsHasMore
            SearchCategory.CHANNELS -> channelsHasMore
        }
        // Also stops paging after a failed search, since the reset left every flag false.
        if (!hasMore) return

        loadMoreJob = viewModelScope.launch {
            try {
                val inLibraryScope = libraryScope != null
                when (category) {
                    SearchCategory.MOVIES -> {
                        // The counter advances only after a non-empty page arrives, so a failed
                        // request retries the same page on the next call.
                        val nextPage = moviesPage + 1
                        val result = if (inLibraryScope) {
                            val r = searchLibrary(currentQuery, nextPage)
                            // Library results are repacked as a SearchCategoryPage so both sources
                            // share the merge steps below.
                            SearchCategoryPage(r.movies, r.moviesTotal, r.moviesHasMore)
                        } else {
                            CustomProviderManager.searchMoviesPage(currentQuery, page = nextPage)
                        }
                        // An empty page marks the category exhausted so later calls return early;
                        // no new state is emitted for it.
                        if (result.items.isEmpty()) { moviesHasMore = false; return@launch }
                        moviesPage = nextPage
                        moviesHasMore = result.hasMore
                        moviesTotal = result.total
                        moviesList.addAll(result.items)
                    }
                    SearchCategory.TV_SHOWS -> {
                        val nextPage = tvShowsPage + 1
                        val result = if (inLibraryScope) {
                            val r = searchLibrary(currentQuery, nextPage)
                            SearchCategoryPage(r.tvShows, r.tvShowsTotal, r.tvShowsHasMore)
                        } else {
                            CustomProviderManager.searchTvShowsPage(currentQuery, page = nextPage)
                        }
                        if (result.items.isEmpty()) { tvShowsHasMore = false; return@launch }
                        tvShowsPage = nextPage
                        tvShowsHasMore = result.hasMore
                        tvShowsTotal = result.total
                        tvShowsList.addAll(result.items)
                    }
                    SearchCategory.CHANNELS -> {
                        val nextPage = channelsPage + 1
                        // Channels always page through the provider, even when library-scoped
                        val result = CustomProviderManager.searchChannelsPage(currentQuery, page = nextPage)
                        if (result.items.isEmpty()) { channelsHasMore = false; return@launch }
                        channelsPage = nextPage
                        channelsHasMore = result.hasMore
                        channelsTotal = result.total
                        channelsList.addAll(result.items)
                        // Only the new page is enriched; channels already in the list were
                        // enriched when they first arrived.
                        enrichChannelsWithPrograms(result.items)
                    }
                }

                // Unlike the first search, no Loading state is emitted while a page loads;
                // paginatedCategory tells collectors which list grew.
                _state.value = buildSuccessState(isPaginating = true, paginatedCategory = category)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A failed page keeps the results gathered so far; if this snapshot equals the
                // current value, StateFlow emits nothing.
                _state.value = buildSuccessState()
            }
        }
    }

    /**
     * Also called from configureLibraryScope; the scope itself is left unchanged.
     */
    fun clearSearch() {
        searchJob?.cancel()
        loadMoreJob?.cancel()
        resetPaginationState()
        _state.value = State.Idle
    }

    /**
     * Reset all pagination state to initial values for a new search.
     */
    private fun resetPaginationState() {
        // Clearing the query disables loadMore until the next search assigns one.
        currentQuery = ""
        moviesPage = 1
        tvShowsPage = 1
        channelsPage = 1
        moviesHasMore = false
        tvShowsHasMore = false
        channelsHasMore = false
        moviesTotal = 0
        tvShowsTotal = 0
        channelsTotal = 0
        moviesList.clear()
        tvShowsList.clear()
        channelsList.clear()
    }

    /**
     * Build a Success state from current accumulated results.
     */
    private fun buildSuccessState(
        isPaginating: Boolean = false,
        paginatedCategory: SearchCategory? = null
    ): State.Success {
        // toList copies each list, so later addAll calls do not change a Success already handed to
        // collectors.
        return State.Success(
            movies = moviesList.toList(),
            tvShows = tvShowsList.toList(),
            channels = channelsList.toList(),
            moviesTotal = moviesTotal,
            tvShowsTotal = tvShowsTotal,
            channelsTotal = channelsTotal,
            moviesHasMore = moviesHasMore,
            tvShowsHasMore = tvShowsHasMore,
            channelsHasMore = channelsHasMore,
            isPaginating = isPaginating,
            paginatedCategory = paginatedCategory
        )
    }

    /**
     * Enrich channels with current EPG program data from the local DB.
     */
    private suspend fun enrichChannelsWithPrograms(channels: List<Channel>) {
        if (channels.isEmpty()) return
        // With no active provider, channels keep whatever currentProgram they already had.
        val providerId = CustomProviderManager.getActiveProvider()?.id ?: return
        val now = System.currentTimeMillis()

        val epgChannelIdByChannelId = mutableMapOf<String, String>()
        for (channel in channels) {
            // One DAO lookup per channel; a missing entity or a null epgChannelId falls back to
            // the channel's own id.
            val channelEntity = channelDao.getByChannelId(providerId, channel.id)
            val epgChannelId = channelEntity?.epgChannelId ?: channel.id
            epgChannelIdByChannelId[channel.id] = epgChannelId
        }

        // All EPG ids go to the DAO in a single query, together with the current time.
        val programs = epgProgramDao.getCurrentProgramsForChannels(
            providerId,
            epgChannelIdByChannelId.values.toList(),
            now
        )
        // If the DAO returns several programs for one EPG id, associateBy keeps the last.
        val programsByEpgChannelId = programs.associateBy { it.channelId }

        // Channel objects are changed in place, which is why callers run this before building a
        // state snapshot.
        for (channel in channels) {
            val epgChannelId = epgChannelIdByChannelId[channel.id]
            // Channels sharing an EPG id get the same program; channels without a matching program
            // keep their previous currentProgram.
            if (epgChannelId != null) {
                programsByEpgChannelId[epgChannelId]?.let { epgProgram ->
                    channel.currentProgram = Program.fromEpgProgram(epgProgram)
                }
            }
        }
    }

    /**
     * Fallback: results from locally cached content.
     */
    private data class CachedSearchResults(
        val movies: List<Movie>,
        val tvShows: List<TvShow>,
        val channels: List<Channel>,
        val moviesTotal: Int,
        val tvShowsTotal: Int,
        val channelsTotal: Int
    )

    private suspend fun searchCachedContent(query: String): CachedSearchResults {
        return withContext(Dispatchers.IO) {
            val providerId = CustomProviderManager.getActiveProvider()?.id
                ?: return@withContext CachedSearchResults(emptyList(), emptyList(), emptyList(), 0, 0, 0)

            val movies = database.movieDao().searchMovies(providerId, query, 500)
            val tvShows = database.tvShowDao().searchTvShows(providerId, query, 500)
            // first() takes the current result of the channel search flow and stops collecting, so
            // the search does not keep listening for table changes.
            val channelEntities = channelDao.searchChannels(providerId, query).first()

            // Totals are just the sizes of the returned lists, so they never exceed what is shown.
            CachedSearchResults(
                movies = movies,
                tvShows = tvShows,
                channels = channelEntities.map { it.toModel() },
                moviesTotal = movies.size,
                tvShowsTotal = tvShows.size,
                channelsTotal = channelEntities.size
            )
        }
    }
}
