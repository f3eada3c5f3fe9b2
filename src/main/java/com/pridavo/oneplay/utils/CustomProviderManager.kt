/*
 * Routes content requests (home, movies, shows, search, categories, servers, video) either to
 * DemoLibrary when demo mode is active or to CustomProviderRepository for the active custom
 * provider. Its shared state is the data store created by setup and a cached activeDomain string
 * that DomainManager resolves lazily. setup must run before any method that touches the data
 * store, because reading the lateinit field earlier throws. Most network calls go through
 * executeWithFailover, which retries on the next domain and persists the new base URL. The
 * non-search getters turn any failure into an empty list or null, while the search methods let
 * exceptions reach the caller.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.util.Log

import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.data.repository.B2CCategory
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Genre
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.People
import com.pridavo.oneplay.models.SearchCategoryPage
import com.pridavo.oneplay.models.SearchResults
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.Video

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object CustomProviderManager {
    private const val TAG = "CustomProviderManager"
    
    /**
     * Assigned only in setup; any data-store call made before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customProviderDataStore: CustomProviderDataStore
    internal val customProviderRepository = CustomProviderRepository()

    // Central domain management
    private var activeDomain: String? = null

    /**
     * Must be called once with a Context before the provider, logout or failover methods are used.
     */
    fun setup(context: Context) {
        customProviderDataStore = CustomProviderDataStore(context)
        Log.d(TAG, "CustomProviderManager setup complete")
    }

    /**
     * Resolve and validate the active domain, unless demo mode is active
     */
    suspend fun initializeAndValidate() {
        Log.d(TAG, "Initializing and validating provider domain...")
        // Skip domain validation in demo mode.
        if (!DemoLibrary.isActive) {
            // The returned domain is discarded; the call only fills the activeDomain cache.
            getActiveDomain()
        }
    }

    /**
     * Execute an operation with automatic domain failover
     * If the operation fails on current domain, it will try the next domain
     *
     * @param operation The operation to execute with the active provider
     * @return The result of the operation
     * @throws Exception if all domains fail
     */
    private suspend fun <T> executeWithFailover(operation: suspend (CustomProvider) -> T): T {
        // The domain list is read once per call, and its size fixes the attempt count.
        // coerceAtLeast(1) guarantees one attempt even when DomainManager reports no domains.
        val allDomains = getAllAvailableDomains()
        val maxAttempts = allDomains.size.coerceAtLeast(1)

        var lastError: Exception? = null

        // Example with three domains: attempts 0 and 1 each switch to the next domain after
        // failing, and a failure on attempt 2 ends the loop and rethrows.
        repeat(maxAttempts) { attempt ->
            try {
                // The provider is re-read on every attempt rather than captured once. A missing
                // provider is thrown inside the try, so it counts as a failed attempt and also
                // triggers a domain switch.
                val provider = getActiveProvider() ?: throw IllegalStateException("No active provider")
                // Because repeat is inline, this return exits executeWithFailover itself with the
                // first successful result.
                return operation(provider)
            } catch (e: Exception) {
                // Cancellation is rethrown at once, so a cancelled coroutine is not logged as a
                // domain failure and does not cause a switch.
                if (e is CancellationException) throw e
                Log.w(TAG, "Request failed on domain $activeDomain (attempt ${attempt + 1}/$maxAttempts): ${e.message}")
                lastError = e

                // If we have more domains to try
                if (attempt < maxAttempts - 1) {
                    val nextDomain = switchToNextDomain()
                    Log.d(TAG, "Switching to next domain: $nextDomain")

                    // Update provider's base URL in the database
                    val provider = getActiveProvider()
                    // The stored base URL is written only when both a provider and a new domain
                    // exist; a null next domain leaves the stored URL unchanged.
                    if (provider != null && nextDomain != null) {
                        updateProviderDomain(provider, nextDomain)
                    }
                }
            }
        }

        // Rethrows the error from the last attempt so the caller sees the most recent failure.
        throw lastError ?: Exception("All domains failed")
    }

    /**
     * Update provider's base URL in the database
     */
    private suspend fun updateProviderDomain(provider: CustomProvider, newDomain: String) {
        // Persistence errors are logged and swallowed so that a failed write does not abort the
        // retry loop.
        try {
            customProviderDataStore.updateProviderBaseUrl(provider.id, newDomain)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update provider domain: ${e.message}")
        }
    }

    /**
     * Get the active domain
     */
    suspend fun getActiveDomain(): String? {
        // Resolved lazily and cached. An empty string from DomainManager is stored as null, so the
        // next call asks DomainManager again.
        if (activeDomain == null) {
            activeDomain = DomainManager.getActiveDomain().takeIf { it.isNotEmpty() }
        }
        // Currently this only logs that validation is disabled.
        checkProviderDomainValidity()
        return activeDomain
    }

    /**
     * Clears the cache so getActiveDomain must ask DomainManager afresh.
     */
    suspend fun refreshActiveDomain(): String? {
        activeDomain = null
        val domain = getActiveDomain()
        checkProviderDomainValidity()
        return domain
    }

    private suspend fun checkProviderDomainValidity() {
        Log.d(TAG, "Domain validation disabled - skipping provider domain check")
    }

    /**
     * The cached domain is cleared together with the logout, so the next provider starts with a
     * fresh domain lookup.
     */
    suspend fun logoutCurrentProvider() {
        customProviderDataStore.logoutActiveProvider()
        activeDomain = null
    }

    /**
     * Overwrites the cache with whatever DomainManager returns, including null.
     */
    suspend fun switchToNextDomain(): String? {
        activeDomain = DomainManager.getNextDomain()
        return activeDomain
    }

    fun getAllAvailableDomains(): List<String> {
        return DomainManager.getAllDomains()
    }

    /**
     * Non-suspending counterpart of getActiveProvider, for callers outside a coroutine.
     */
    fun getActiveProviderSync(): CustomProvider? {
        return customProviderDataStore.getActiveProviderSync()
    }

    suspend fun getActiveProvider(): CustomProvider? {
        // first() takes the flow's current value and stops collecting.
        return customProviderDataStore.activeCustomProvider.first()
    }

    /**
     * Find a domain on which the given credentials work, or null if none does
     */
    suspend fun getBestDomainForProvider(username: String, password: String): String? {
        // Only DomainManager's answer is logged and passed through; no domain state in this object
        // changes here.
        val workingDomain = DomainManager.getWorkingDomainForAuth(username, password)
        if (workingDomain == null) {
            Log.e(TAG, "No working domain found - credentials are invalid on all available domains")
        }
        return workingDomain
    }

    suspend fun hasActiveProvider(): Boolean {
        return getActiveProvider() != null
    }

    fun hasActiveProviderSync(): Boolean {
        return customProviderDataStore.getActiveProviderSync() != null
    }

    fun isDomainManagementEnabled(): Boolean {
        return DomainManager.isDomainManagementEnabled()
    }

    fun getActiveProviderIdFlow(): Flow<String?> {
        // Emits only the provider id, or null when no provider is active.
        return customProviderDataStore.activeCustomProvider.map { it?.id }
    }

    /**
     * Called when switching between providers; currently does nothing
     */
    suspend fun clearDatabaseOnProviderSwitch() {
    }

    suspend fun getHome(): List<Category> {
        // Demo mode short-circuit: synthesize a single "Recently Added Movies"
        // category from DemoLibrary (no network).
        if (DemoLibrary.isActive) {
            return listOf(Category("Recently Added Movies", listOf(DemoLibrary.movie())))
        }

        return try {
            executeWithFailover { provider ->
                val collectionName = provider.id

                // The LatestMovieDataStore is keyed by the provider id. When it holds a movie, a
                // single category with that movie is returned and the repository is never called.
                // The labelled return leaves only the lambda, so the result still goes back
                // through executeWithFailover.
                LatestMovieDataStore(collectionName).latestMovie.first()?.let {
                   return@executeWithFailover listOf(Category("Recently Added Movies", listOf(it)))
                }

                customProviderRepository.getHome(provider)
            }
        } catch (e: Exception) {
            // Any failure, including exhaustion of every domain, yields an empty home screen
            // instead of an exception.
            emptyList()
        }
    }

    suspend fun getMovies(page: Int = 1): List<Movie> {
        // Demo movies are paged through DemoLibrary with the same page number.
        if (DemoLibrary.isActive) return DemoLibrary.movies(page)
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getMovies(provider, page)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getTvShows(page: Int = 1): List<TvShow> {
        // No TV shows in demo mode.
        if (DemoLibrary.isActive) return emptyList()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getTvShows(provider, page)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun search(query: String, page: Int = 1): List<AppAdapter.Item> {
        // Flattens the categorized result into one adapter list. Exceptions from searchPage are
        // not caught here.
        return searchPage(query, page).getAllItems()
    }

    suspend fun searchPage(query: String, page: Int = 1): SearchResults {
        // Unlike the list getters, this and the other search methods have no try, so a failure on
        // every domain reaches the caller as an exception.
        if (DemoLibrary.isActive) return DemoLibrary.search(query, page)
        return executeWithFailover { provider ->
            customProviderRepository.searchPage(provider, query, page)
        }
    }

    suspend fun searchMoviesPage(query: String, page: Int): SearchCategoryPage<Movie> {
        if (DemoLibrary.isActive) {
            val results = DemoLibrary.search(query, page)
            // Built from the movie slice and movie total of the demo search for the same query and
            // page.
            return SearchCategoryPage(results.movies, results.moviesTotal, false)
        }
        return executeWithFailover { provider ->
            customProviderRepository.searchMoviesPage(provider, query, page)
        }
    }

    suspend fun searchTvShowsPage(query: String, page: Int): SearchCategoryPage<TvShow> {
        // Demo mode has no TV shows, so the page is empty with a total of 0.
        if (DemoLibrary.isActive) return SearchCategoryPage(emptyList(), 0, false)
        return executeWithFailover { provider ->
            customProviderRepository.searchTvShowsPage(provider, query, page)
        }
    }

    suspend fun searchChannelsPage(query: String, page: Int): SearchCategoryPage<Channel> {
        if (DemoLibrary.isActive) {
            val results = DemoLibrary.search(query, page)
            // Built from the channel slice and channel total of the demo search.
            return SearchCategoryPage(results.channels, results.channelsTotal, false)
        }
        return executeWithFailover { provider ->
            customProviderRepository.searchChannelsPage(provider, query, page)
        }
    }

    suspend fun getMovie(id: String): Movie? {
        // Demo mode has a single movie, so only a matching id returns it; any other id gives null.
        if (DemoLibrary.isActive) return DemoLibrary.movie().takeIf { it.id == id }
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getMovie(provider, id)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getTvShow(id: String): TvShow? {
        if (DemoLibrary.isActive) return null
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getTvShow(provider, id)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getEpisodesBySeason(seasonId: String): List<Episode> {
        if (DemoLibrary.isActive) return emptyList()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getEpisodesBySeason(provider, seasonId)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getGenre(id: String, page: Int = 1): Genre? {
        if (DemoLibrary.isActive) return null
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getGenre(provider, id, page)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getLiveCategories(): List<B2CCategory> {
        // Demo live categories and demo VOC categories both come from the same
        // DemoLibrary.categories() list.
        if (DemoLibrary.isActive) return DemoLibrary.categories()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getLiveCategories(provider)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    suspend fun getPeople(id: String, page: Int = 1): People? {
        if (DemoLibrary.isActive) return null
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getPeople(provider, id, page)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getSeriesCategories(): List<B2CCategory> {
        if (DemoLibrary.isActive) return emptyList()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getSeriesCategories(provider)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getTvShowsByCategory(categoryId: String? = null, page: Int = 1): List<TvShow> {
        if (DemoLibrary.isActive) return emptyList()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getTvShowsByCategory(provider, categoryId, page)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getVodCategories(): List<B2CCategory> {
        if (DemoLibrary.isActive) return DemoLibrary.categories()
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getVodCategories(provider)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getMoviesByCategory(categoryId: String? = null, page: Int = 1): List<Movie> {
        // In demo mode the category filter and page are passed straight to DemoLibrary.
        if (DemoLibrary.isActive) return DemoLibrary.movies(page, categoryId)
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getMoviesByCategory(provider, categoryId, page)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getServers(id: String, videoType: Video.Type): List<Video.Server> {
        // Demo servers come from DemoLibrary for the given id and video type.
        if (DemoLibrary.isActive) return DemoLibrary.servers(id, videoType)
        return try {
            executeWithFailover { provider ->
                customProviderRepository.getServers(provider, id, videoType)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getVideo(server: Video.Server): Video? {
        if (DemoLibrary.isActive) return DemoLibrary.video(server)
        // Returns null without any attempt when no provider is active.
        getActiveProvider() ?: return null

        return try {
            // The lambda ignores the provider and passes only the server to the repository, yet a
            // failure still switches domains and retries.
            executeWithFailover { _ ->
                customProviderRepository.getVideo(server)
            }
        } catch (e: Exception) {
            null
        }
    }
}
