/*
 * Signs in to a provider's HTTP API, either with username and password or with an activation code,
 * and then fetches its movie, series, live, radio, EPG and search data, turning the provider's B2C
 * response objects into the app's Movie, TvShow, Channel and Episode models. Every content method
 * follows the same path: it gets a cached Retrofit service for the provider's base URL, requires
 * the provider's authToken, calls one or more endpoints and maps the result. Services and their
 * clients live in companion maps shared by all instances, while the home listing is cached per
 * instance for five minutes. Series detail ids are built with a placeholder that getTvShow
 * replaces, and getEpisodesBySeason parses the resulting "seriesId:seasonNumber" season ids.
 */
package com.pridavo.oneplay.data.repository

import android.util.Log
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Genre
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.People
import com.pridavo.oneplay.models.SearchCategoryPage
import com.pridavo.oneplay.models.SearchResults
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.ProviderEndpoint
import com.pridavo.oneplay.utils.RemoteLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no per-provider state of its own apart from the home cache; the provider is passed into
 * every call, and the companion caches are shared by every instance.
 */
class CustomProviderRepository {

    /**
     * These maps are static, so a service built through one repository instance is reused by all
     * others for the same key.
     */
    companion object {
        /**
         * Page size used by all four search methods, so one search page asks each category
         * endpoint for up to 100 items.
         */
        private const val SEARCH_PAGE_SIZE = 100
        /**
         * Filled together with retrofitCache and serviceCache under the same "auth_" or "content_"
         * key, so each cached service has its client and Retrofit instance stored beside it.
         */
        private val httpClientCache = ConcurrentHashMap<String, OkHttpClient>()
        private val retrofitCache = ConcurrentHashMap<String, Retrofit>()
        /**
         * Holds both auth and content services as Any; the key prefix decides which interface a
         * value is cast back to.
         */
        private val serviceCache = ConcurrentHashMap<String, Any>()

        /**
         * Builds a new client on each call, so every cached service gets its own connection pool
         * and dispatcher instead of sharing one.
         */
        private fun createOptimizedHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectionPool(
                    ConnectionPool(
                        maxIdleConnections = 10,
                        keepAliveDuration = 5,
                        timeUnit = TimeUnit.MINUTES,
                    ),
                )
                .dispatcher(
                    Dispatcher().apply {
                        // OkHttp's dispatcher applies these caps to asynchronous calls: at most 20
                        // running through this client and 5 to any one host, with extra calls
                        // waiting in its queue.
                        maxRequests = 20
                        maxRequestsPerHost = 5
                    },
                )
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(
                    object : Interceptor {
                        override fun intercept(chain: Interceptor.Chain): Response =
                            chain.proceed(chain.request())
                    },
                )
                .addInterceptor(createRetryInterceptor())
                .build()
        }

        // Retries 5xx responses up to twice, waiting a little longer each time
        private fun createRetryInterceptor(): Interceptor = Interceptor { chain ->
            val request = chain.request()
            // A 503 followed by a 503 and then a 200 goes like this: first retry after 100 ms,
            // second retry after 200 ms, and the 200 is returned; at most three requests are sent.
            var response = chain.proceed(request)
            var tryCount = 0

            // Only codes 500 to 504 are retried; 505 and above, and all 4xx codes, are returned at
            // once.
            while (!response.isSuccessful && tryCount < 2 && response.code in 500..504) {
                tryCount++
                response.close()
                // Blocks the thread running the interceptor rather than suspending, so the waits
                // hold a dispatcher thread.
                Thread.sleep(100L * tryCount)
                response = chain.proceed(request)
            }

            // After the last retry the response is returned even if it is still a 5xx, so Retrofit
            // sees that status as usual.
            response
        }
    }

    /**
     * Uses ProviderEndpoint.normalize(domain) as both the Retrofit base URL and the cache key, so
     * two domain spellings that normalize the same way share one service.
     */
    private suspend fun createAuthService(domain: String): CustomProviderAuthService {
        val baseUrl = ProviderEndpoint.normalize(domain)
        val cacheKey = "auth_$baseUrl"

        // The "auth_" prefix keeps auth services apart from content services in the shared map, so
        // the cast matches what was stored under this key.
        serviceCache[cacheKey]?.let { return it as CustomProviderAuthService }

        // The client and Retrofit instance are built on the IO dispatcher; a cache hit above
        // returns without switching context.
        return withContext(Dispatchers.IO) {
            val httpClient = createOptimizedHttpClient()

            // Retrofit rejects a base URL whose path does not end in '/', and in that case this
            // builder throws.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val service = retrofit.create(CustomProviderAuthService::class.java)
            serviceCache[cacheKey] = service
            retrofitCache[cacheKey] = retrofit
            httpClientCache[cacheKey] = httpClient
            service
        }
    }

    /**
     * Uses customProvider.baseUrl exactly as stored, with no normalization, so the cache key is
     * "content_" followed by that exact string.
     */
    private suspend fun createContentService(customProvider: CustomProvider): CustomProviderContentService {
        val baseUrl = customProvider.baseUrl
        val cacheKey = "content_$baseUrl"

        serviceCache[cacheKey]?.let { return it as CustomProviderContentService }

        return withContext(Dispatchers.IO) {
            val httpClient = createOptimizedHttpClient()

            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val service = retrofit.create(CustomProviderContentService::class.java)
            serviceCache[cacheKey] = service
            retrofitCache[cacheKey] = retrofit
            httpClientCache[cacheKey] = httpClient
            service
        }
    }

    /**
     * Returns failures as Result values instead of throwing; only coroutine cancellation escapes.
     * It checks the body's error text first, then the account status, then whether a token is
     * present.
     */
    suspend fun authenticateCustomProvider(
        customProvider: CustomProvider,
    ): Result<CustomProviderAuthResult> = withContext(Dispatchers.IO) {
        val startTimeMs = System.currentTimeMillis()
        try {
            RemoteLogger.debug("api_auth_started", mapOf("operation" to "auth"))
            Log.d("CustomProviderRepository", "Authenticating provider")

            // Looks up the service by the provider's domain, not by the baseUrl the content
            // services use.
            val service = createAuthService(customProvider.domain)
            val request = CustomProviderAuthRequest(
                username = customProvider.username,
                password = customProvider.password,
            )

            // A non-2xx reply throws retrofit2.HttpException, which the catch below maps to a
            // message; a 2xx reply can still report an error in its body.
            val response = service.login(request)
            Log.d("CustomProviderRepository", "Auth response received")

            val duration = System.currentTimeMillis() - startTimeMs
            RemoteLogger.network(
                operation = "auth",
                durationMs = duration,
            )

            // Matching is by substring and case-sensitive. For example, "invalid credentials" or a
            // text containing "401" gives "Wrong username or password", while "Unauthorized" or
            // "server busy" gives "Authentication failed".
            response.error?.let { error ->
                val errorMessage = when {
                    error.contains("403") || error.contains("401") ||
                        error.contains("unauthorized") || error.contains("invalid") -> {
                        "Wrong username or password"
                    }
                    else -> "Authentication failed"
                }
                return@withContext Result.failure(Exception(errorMessage))
            }

            // Prefers the nested user_info block. Otherwise it rebuilds one from the top-level
            // fields, but only when a username or user_id is present there; if neither is present,
            // userInfo stays null.
            val userInfo = response.user_info
                ?: if (response.username == null && response.user_id == null) {
                    null
                } else {
                    CustomProviderUserInfo(
                        username = response.username,
                        password = response.password,
                        status = response.status,
                        exp_date = response.exp_date,
                        is_trial = response.is_trial,
                        active_cons = response.active_cons,
                        max_connections = response.max_connections,
                        created_at = response.created_at,
                        user_id = response.user_id,
                    )
                }

            // Picks the first non-blank of auth_token and token. For example, auth_token "" and
            // token "abc" give "abc"; both blank or null give null.
            val token = response.auth_token?.takeIf { it.isNotBlank() }
                ?: response.token?.takeIf { it.isNotBlank() }

            // A missing or empty status is accepted, and "active" passes in any case after
            // trimming, for example " Active ". Any other value, such as "Expired", fails here,
            // even if a token was returned.
            val accountStatus = (userInfo?.status ?: response.status)?.trim()
            if (!accountStatus.isNullOrEmpty() &&
                !accountStatus.equals("Active", ignoreCase = true)
            ) {
                return@withContext Result.failure(Exception("Provider account is not active"))
            }

            if (token != null) {
                // With no user info at all, the result still carries the configured username and
                // uses the token as user_id.
                val fallbackUserInfo = userInfo ?: CustomProviderUserInfo(
                    username = customProvider.username,
                    user_id = token,
                )
                Result.success(CustomProviderAuthResult(fallbackUserInfo, token))
            } else {
                Result.failure(Exception("No authentication token found in response"))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine still stops instead of receiving
            // a failure Result.
            if (e is CancellationException) throw e

            // The exception itself is not attached to the remote log; only the operation name and
            // elapsed time are sent.
            RemoteLogger.error(
                message = "Auth API failed",
                throwable = null,
                attributes = mapOf("operation" to "auth", "duration_ms" to (System.currentTimeMillis() - startTimeMs)),
            )

            // 401 and 403 give the same credentials message. Errors that are not HTTP errors, such
            // as I/O or JSON parse failures, are returned unchanged inside the failure.
            if (e is retrofit2.HttpException) {
                Log.e("CustomProviderRepository", "Authentication HTTP error ${e.code()}")
                when (e.code()) {
                    403 -> Result.failure(Exception("Wrong username or password"))
                    401 -> Result.failure(Exception("Wrong username or password"))
                    404 -> Result.failure(Exception("Provider not found"))
                    500, 502, 503, 504 -> Result.failure(Exception("Server error, please try again later"))
                    else -> Result.failure(Exception("Authentication failed"))
                }
            } else {
                Log.e("CustomProviderRepository", "Authentication request failed: ${e.javaClass.simpleName}")
                Result.failure(e)
            }
        }
    }

    /**
     * Like authenticateCustomProvider, this reports errors as a failed Result and rethrows only
     * cancellation. It does not check account status.
     */
    suspend fun authenticateWithActivationCode(
        domain: String,
        activationCode: String,
    ): Result<CustomProviderAuthResult> = withContext(Dispatchers.IO) {
        try {
            Log.d("CustomProviderRepository", "Activating provider")

            val service = createAuthService(domain)

            val request = CustomProviderActivationRequest(code = activationCode)
            Log.d("CustomProviderRepository", "Making activation request...")
            // Falls back to a form POST and then a GET when the server rejects the method
            val response = try {
                service.activateCode(request)
            } catch (e: retrofit2.HttpException) {
                // Only a 405 moves on to the next request style; any other HTTP code from the JSON
                // or form request reaches the outer catch. A 405 from the final GET also reaches
                // it and becomes "Activation failed".
                if (e.code() == 405) {
                    Log.d("CustomProviderRepository", "JSON POST failed with 405, trying form data...")
                    try {
                        service.activateCodeForm(activationCode)
                    } catch (e2: retrofit2.HttpException) {
                        if (e2.code() == 405) {
                            Log.d("CustomProviderRepository", "Form POST also failed with 405, trying GET...")
                            service.activateCodeGet(activationCode)
                        } else {
                            throw e2
                        }
                    }
                } else {
                    throw e
                }
            }

            Log.d("CustomProviderRepository", "Activation response received")
            // Any non-null errors value fails the activation, whatever the other fields contain.
            if (response.errors != null) {
                return@withContext Result.failure(Exception("Activation failed"))
            }

            // line_id, username and password must all be non-blank, because they become the stored
            // credentials and the last token fallback.
            if (response.line_id.isNullOrBlank() || response.username.isNullOrBlank() || response.password.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Invalid activation response"))
            }

            // Because line_id was checked above, this chain always yields a non-blank token; for
            // example, blank auth_token and token give line_id.
            val token = response.auth_token?.takeIf { it.isNotBlank() }
                ?: response.token?.takeIf { it.isNotBlank() }
                ?: response.line_id

            Log.d("CustomProviderRepository", "Activation credentials received")

            // Status, expiry and connection fields are not filled here; only the credentials and
            // line_id are carried over.
            val userInfo = CustomProviderUserInfo(
                username = response.username,
                password = response.password,
                user_id = response.line_id,
            )

            Result.success(CustomProviderAuthResult(userInfo, token))
        } catch (e: Exception) {
            if (e is CancellationException) throw e

            Log.e("CustomProviderRepository", "Activation request failed: ${e.javaClass.simpleName}")
            // Codes 400, 401 and 403 each get a different message about the code, while 404 and
            // 5xx match the messages used for sign-in.
            when (e) {
                is retrofit2.HttpException -> {
                    Log.e("CustomProviderRepository", "Activation HTTP error ${e.code()}")
                    when (e.code()) {
                        400 -> Result.failure(Exception("Invalid activation code. Check it or request a new code."))
                        401 -> Result.failure(Exception("Activation code expired or was rejected. Request a new code."))
                        403 -> Result.failure(Exception("Activation code is unavailable or already used. Request a new code."))
                        404 -> Result.failure(Exception("Provider not found"))
                        500, 502, 503, 504 -> Result.failure(Exception("Server error, please try again later"))
                        else -> Result.failure(Exception("Activation failed"))
                    }
                }
                else -> Result.failure(e)
            }
        }
    }

    /**
     * Movies and series are fetched at the same time. If either throws, coroutineScope cancels the
     * other, the error reaches the caller and nothing is cached, so only complete results are
     * stored.
     */
    suspend fun getHome(customProvider: CustomProvider): List<Category> = coroutineScope {
        val cacheKey = customProvider.baseUrl
        val cached = homeCache[cacheKey]
        // Cached at time t, a call at t + 299,999 ms returns the cached list and a call at t +
        // 300,000 ms fetches again. The key is the base URL alone, so providers with the same
        // baseUrl share an entry.
        if (cached != null && System.currentTimeMillis() - cached.first < HOME_CACHE_DURATION_MS) {
            return@coroutineScope cached.second
        }

        val moviesDeferred = async { getMovies(customProvider) }
        val tvShowsDeferred = async { getTvShows(customProvider) }

        val categories = listOf(
            Category("Movies", moviesDeferred.await()),
            Category("TV Shows", tvShowsDeferred.await()),
        )
        homeCache[cacheKey] = System.currentTimeMillis() to categories
        categories
    }

    /**
     * These are instance fields, unlike the companion caches, so each repository instance keeps
     * its own home cache. They are initialized at construction, before any call to getHome.
     */
    private val HOME_CACHE_DURATION_MS = 5 * 60 * 1000L
    private val homeCache = ConcurrentHashMap<String, Pair<Long, List<Category>>>()

    /**
     * Flattens the movie, series and channel results of one page into a single adapter list.
     */
    suspend fun search(
        customProvider: CustomProvider,
        query: String,
        page: Int = 1,
    ): List<AppAdapter.Item> {
        return searchPage(customProvider, query, page).getAllItems()
    }

    suspend fun searchPage(
        customProvider: CustomProvider,
        query: String,
        page: Int = 1,
    ): SearchResults {
        // The three category searches run at the same time inside coroutineScope. All must
        // succeed; one failure cancels the others and propagates.
        return coroutineScope {
            val service = createContentService(customProvider)
            // The content service is fetched or built before the token check, so a missing token
            // throws only after that step.
            val authToken = customProvider.authToken ?: throw Exception("No auth token available")

            val vodSearchDeferred = async { service.getVodContent(token = authToken, perPage = SEARCH_PAGE_SIZE, page = page, search = query) }
            val seriesSearchDeferred = async { service.getSeriesContent(token = authToken, perPage = SEARCH_PAGE_SIZE, page = page, search = query) }
            val liveSearchDeferred = async { service.getLiveContent(token = authToken, perPage = SEARCH_PAGE_SIZE, page = page, search = query) }

            val vodSearchResponse = vodSearchDeferred.await()
            val seriesSearchResponse = seriesSearchDeferred.await()
            val liveSearchResponse = liveSearchDeferred.await()

            // Movies without a stream_id and series without a series_id are dropped; live results
            // are mapped with no such filter.
            val movies = (vodSearchResponse.content ?: emptyList())
                .filter { !it.stream_id.isNullOrBlank() }
                .map { it.toMovie() }
            val series = (seriesSearchResponse.content ?: emptyList())
                .filter { !it.series_id.isNullOrBlank() }
                .map { it.toTvShow() }
            val channels = liveSearchResponse.content.map { it.toChannel() }

            // Each category gets its own total and hasMore, so a caller can keep paging one
            // category after another runs out.
            SearchResults(
                movies = movies,
                tvShows = series,
                channels = channels,
                moviesTotal = vodSearchResponse.pagination.paginationTotal(movies.size),
                tvShowsTotal = seriesSearchResponse.pagination.paginationTotal(series.size),
                channelsTotal = liveSearchResponse.pagination.paginationTotal(channels.size),
                moviesHasMore = vodSearchResponse.pagination.hasMorePages(page),
                tvShowsHasMore = seriesSearchResponse.pagination.hasMorePages(page),
                channelsHasMore = liveSearchResponse.pagination.hasMorePages(page),
            )
        }
    }

    /**
     * Runs the movie part of searchPage alone, with the same page size, filter and pagination
     * rules.
     */
    suspend fun searchMoviesPage(
        customProvider: CustomProvider,
        query: String,
        page: Int,
    ): SearchCategoryPage<Movie> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = service.getVodContent(
            token = authToken,
            perPage = SEARCH_PAGE_SIZE,
            page = page,
            search = query,
        )
        val items = (response.content ?: emptyList())
            .filter { !it.stream_id.isNullOrBlank() }
            .map { it.toMovie() }
        return SearchCategoryPage(
            items = items,
            total = response.pagination.paginationTotal(items.size),
            hasMore = response.pagination.hasMorePages(page),
        )
    }

    /**
     * Runs the series part of searchPage alone, dropping entries without a series_id.
     */
    suspend fun searchTvShowsPage(
        customProvider: CustomProvider,
        query: String,
        page: Int,
    ): SearchCategoryPage<TvShow> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = service.getSeriesContent(
            token = authToken,
            perPage = SEARCH_PAGE_SIZE,
            page = page,
            search = query,
        )
        val items = (response.content ?: emptyList())
            .filter { !it.series_id.isNullOrBlank() }
            .map { it.toTvShow() }
        return SearchCategoryPage(
            items = items,
            total = response.pagination.paginationTotal(items.size),
            hasMore = response.pagination.hasMorePages(page),
        )
    }

    /**
     * Runs the live part of searchPage alone; every returned stream is mapped to a Channel.
     */
    suspend fun searchChannelsPage(
        customProvider: CustomProvider,
        query: String,
        page: Int,
    ): SearchCategoryPage<Channel> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = service.getLiveContent(
            token = authToken,
            perPage = SEARCH_PAGE_SIZE,
            page = page,
            search = query,
        )
        val items = response.content.map { it.toChannel() }
        return SearchCategoryPage(
            items = items,
            total = response.pagination.paginationTotal(items.size),
            hasMore = response.pagination.hasMorePages(page),
        )
    }

    /**
     * Uses the server's total_items only when it is above zero. For example, a total_items of 250
     * gives 250, while a total_items of 0 or no pagination with 37 loaded items gives 37.
     */
    private fun B2CPagination?.paginationTotal(loadedCount: Int): Int = this?.total_items?.takeIf { it > 0 } ?: loadedCount

    /**
     * Page 2 of 3 gives true and page 3 of 3 gives false; with no pagination block it always gives
     * false.
     */
    private fun B2CPagination?.hasMorePages(currentPage: Int): Boolean = this?.let { currentPage < it.total_pages } ?: false

    /**
     * Asks for up to 10,000 items in one page so that the home screen gets the whole catalogue in
     * a single request.
     */
    suspend fun getMovies(customProvider: CustomProvider, page: Int = 1): List<Movie> {
        val service = createContentService(customProvider)
        val response = service.getVodContent(
            token = customProvider.authToken ?: throw Exception("No auth token available"),
            perPage = 10000,
            page = page,
            search = "",
        )
        return (response.content ?: emptyList())
            .filter { !it.stream_id.isNullOrBlank() }
            .map { it.toMovie() }
    }

    /**
     * Same as getMovies for series, but it passes a null search where getMovies passes an empty
     * string.
     */
    suspend fun getTvShows(customProvider: CustomProvider, page: Int = 1): List<TvShow> {
        val service = createContentService(customProvider)
        val response = service.getSeriesContent(
            token = customProvider.authToken ?: throw Exception("No auth token available"),
            perPage = 10000,
            page = page,
            search = null,
        )
        return (response.content ?: emptyList())
            .filter { !it.series_id.isNullOrBlank() }
            .map { it.toTvShow() }
    }

    /**
     * The cast comes from TMDB credits when the movie has a tmdb_id. Otherwise, or if that request
     * throws for any reason, it comes from the comma-separated cast text, where "A, B" becomes
     * People "A" and "B" with no images.
     */
    suspend fun getMovie(customProvider: CustomProvider, id: String): Movie {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        val vodDetails = service.getVodDetails(id, authToken)

        val castPeople = if (vodDetails.info.tmdb_id.isNullOrEmpty()) {
            vodDetails.info.cast?.split(",")?.map {
                val name = it.trim()
                People(name, name, null, null, null, null, null, emptyList())
            } ?: emptyList()
        } else {
            try {
                // An extra request made only for entries with a TMDB id, so loading such a movie
                // costs two round trips.
                val tmdbCreditsResponse = service.getTmdbCredits(vodDetails.info.tmdb_id, authToken)
                convertTmdbCastToPeople(tmdbCreditsResponse.tmdb_response.cast ?: emptyList())
            } catch (_: Exception) {
                vodDetails.info.cast?.split(",")?.map {
                    val name = it.trim()
                    People(name, name, null, null, null, null, null, emptyList())
                } ?: emptyList()
            }
        }

        return vodDetails.toMovie(castPeople)
    }

    /**
     * Loads series details and the cast the same way getMovie does, then replaces the placeholder
     * ids that toTvShow leaves in the result.
     */
    suspend fun getTvShow(customProvider: CustomProvider, id: String): TvShow {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        val seriesDetails = service.getSeriesDetails(id, authToken)

        val castPeople = if (seriesDetails.info.tmdb_id.isNullOrEmpty()) {
            seriesDetails.info.cast?.split(",")?.map {
                val name = it.trim()
                People(name, name, null, null, null, null, null, emptyList())
            } ?: emptyList()
        } else {
            try {
                val tmdbCreditsResponse = service.getTmdbCredits(seriesDetails.info.tmdb_id, authToken)
                convertTmdbCastToPeople(tmdbCreditsResponse.tmdb_response.cast ?: emptyList())
            } catch (_: Exception) {
                seriesDetails.info.cast?.split(",")?.map {
                    val name = it.trim()
                    People(name, name, null, null, null, null, null, emptyList())
                } ?: emptyList()
            }
        }

        // toTvShow cannot know the series id, so it is set here. For example, for id "123", season
        // id "SERIES_ID_PLACEHOLDER:2" becomes "123:2", the form getEpisodesBySeason expects, and
        // each season gets a link back to its show.
        val tvShow = seriesDetails.toTvShow(castPeople)
        tvShow.id = id
        tvShow.seasons.forEach {
            it.id = it.id.replace("SERIES_ID_PLACEHOLDER", id)
            it.tvShow = tvShow
        }

        return tvShow
    }

    /**
     * Downloads the full series details again and picks one season's episodes, so each call costs
     * one request.
     */
    suspend fun getEpisodesBySeason(customProvider: CustomProvider, seasonId: String): List<Episode> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        // "123:2" gives series "123" and season 2. An id with no colon or more than one colon
        // throws, and so does "123:x".
        val parts = seasonId.split(":")
        if (parts.size != 2) {
            throw Exception("Invalid season ID format. Expected 'seriesId:seasonNumber', got: $seasonId")
        }
        val seriesId = parts[0]
        val seasonNumber = parts[1].toIntOrNull() ?: throw Exception("Invalid season number: ${parts[1]}")

        val seriesDetails = service.getSeriesDetails(seriesId, authToken)
        // Episodes are keyed by the season number as written by toString, so a season 2 matches
        // only the key "2"; a missing key gives an empty list.
        val episodes = seriesDetails.episodes[seasonNumber.toString()] ?: emptyList()

        return episodes.map { it.toEpisode() }
    }

    /**
     * Fetches movies and then series for one category id, one after the other. The returned genre
     * is named "Category" plus the id, not by a name from the server.
     */
    suspend fun getGenre(customProvider: CustomProvider, id: String, page: Int = 1): Genre {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        var movieError: Exception? = null
        val movies = try {
            val vodResponse = service.getVodContent(token = authToken, categoryId = id, page = page)
            (vodResponse.content ?: emptyList()).filter { !it.stream_id.isNullOrBlank() }.map { it.toMovie() }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A movie failure is kept, not thrown, so a category that has only series still loads.
            movieError = e
            emptyList()
        }

        val series = try {
            val seriesResponse = service.getSeriesContent(token = authToken, categoryId = id, page = page)
            (seriesResponse.content ?: emptyList()).filter { !it.series_id.isNullOrBlank() }.map { it.toTvShow() }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // The movie error is thrown only when both requests failed. If only one failed, the
            // other's items are returned.
            movieError?.let { throw it }
            emptyList()
        }

        val allItems = movies + series
        return Genre(id, "Category $id", allItems)
    }

    /**
     * Treats the id as search text and returns every movie and series match as the person's items;
     * either request failing fails the whole call.
     */
    suspend fun getPeople(customProvider: CustomProvider, id: String, page: Int = 1): People {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        val results = mutableListOf<AppAdapter.Item>()

        val vodResponse = service.getVodContent(token = authToken, page = page, search = id)
        // Unlike the other listing methods, these results are not filtered for missing ids.
        results.addAll(vodResponse.content.map { it.toMovie() })

        val seriesResponse = service.getSeriesContent(token = authToken, page = page, search = id)
        results.addAll(seriesResponse.content.map { it.toTvShow() })

        return People(id, id, null, null, null, null, null, results)
    }

    /**
     * Reads the format-to-URL links map from the movie or episode details and turns each entry
     * into one playable server.
     */
    suspend fun getServers(customProvider: CustomProvider, id: String, videoType: Video.Type): List<Video.Server> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        Log.d("CustomProviderRepository", "getServers: provider=${customProvider.id}, id=$id, videoType=$videoType")

        val links = when (videoType) {
            is Video.Type.Movie -> {
                Log.d("CustomProviderRepository", "Getting movie details for id: $id")
                val vodDetails = service.getVodDetails(id, authToken)
                vodDetails.vod.links ?: emptyMap()
            }
            is Video.Type.Episode -> {
                val seriesId = videoType.tvShow.id
                Log.d("CustomProviderRepository", "Getting series details for seriesId: $seriesId, episodeId: $id")
                val seriesDetails = service.getSeriesDetails(seriesId, authToken)

                // Looks across every season for the episode id; if it is not found, the result is
                // an empty server list, not an error.
                val episode = seriesDetails.episodes.values.flatten().find { it.id == id }
                Log.d("CustomProviderRepository", "Found episode: ${episode != null}, links: ${episode?.links?.size ?: 0}")
                episode?.links ?: emptyMap()
            }
        }

        // For example, {"mkv", "mp4", "webm"} sorts to mp4 (index 1), mkv (index 8) and then webm,
        // which is not listed and so sorts last. sortedBy is stable, so unlisted formats keep
        // their map order.
        val priorityOrder = listOf("m3u8", "mp4", "ts", "avi", "m4v", "flv", "mov", "mpg", "mkv")

        return links.entries
            .filter { it.value.isNotBlank() }
            .sortedBy { (type, _) ->
                priorityOrder.indexOf(type.lowercase()).takeIf { it >= 0 } ?: Int.MAX_VALUE
            }
            .map { (type, url) ->
                Video.Server(
                    id = type,
                    name = type.uppercase(),
                    src = url,
                )
            }
    }

    /**
     * Makes no request; the server's URL is played directly and no subtitles are attached.
     */
    fun getVideo(server: Video.Server): Video = Video(
        source = server.src,
        subtitles = emptyList(),
    )

    /**
     * The demo check comes first, so a demo provider gets an empty response with no token and no
     * network call.
     */
    suspend fun getRadioContent(provider: CustomProvider, page: Int): B2CApiResponse<List<B2CLiveStream>> {
        if (DemoLibrary.isDemo(provider)) {
            return B2CApiResponse(content = emptyList())
        }
        // Unlike the other methods, this one also rejects a blank token and throws
        // IllegalStateException instead of Exception.
        val authToken = provider.authToken
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Sign in to your provider first")
        val service = createContentService(provider)
        return service.getRadioContent(authToken, page = page)
    }

    /**
     * Returns the raw API response with its pagination, timed and logged by timedContentCall; page
     * size defaults to 20.
     */
    suspend fun getLiveContent(
        customProvider: CustomProvider,
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int = 20,
    ): B2CApiResponse<List<B2CLiveStream>> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        return timedContentCall(
            "live_content",
            mapOf(
                "page" to page,
                "per_page" to perPage,
                "has_category" to (categoryId != null),
            ),
        ) {
            service.getLiveContent(token = authToken, categoryId = categoryId, perPage = perPage, page = page)
        }
    }

    /**
     * Only HTTP errors are turned into messages here; I/O and parse errors propagate unchanged.
     * For example, a 503 for stream "42" gives "EPG service temporarily unavailable for channel
     * 42".
     */
    suspend fun getEPGForChannel(customProvider: CustomProvider, streamId: String): List<B2CEPGListing> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        return try {
            val response = service.getEPGFull(streamId, authToken)
            response.epg_listings
        } catch (httpError: retrofit2.HttpException) {
            when (httpError.code()) {
                401 -> throw Exception("Authentication failed for EPG data")
                404 -> throw Exception("EPG data not found for channel $streamId")
                500 -> throw Exception("Server error while fetching EPG data")
                503 -> throw Exception("EPG service temporarily unavailable for channel $streamId")
                else -> throw Exception("HTTP ${httpError.code()} error while fetching EPG data")
            }
        }
    }

    /**
     * Passes its arguments straight to the service with no logging or mapping.
     */
    suspend fun getMostWatchedStreams(customProvider: CustomProvider, perPage: Int = 12, page: Int = 1): B2CMostWatchedResponse {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        return service.getMostWatchedStreams(authToken, perPage, page)
    }

    /**
     * Returns only the content list of the timed response; pagination is dropped.
     */
    suspend fun getSeriesCategories(customProvider: CustomProvider): List<B2CCategory> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        return timedContentCall("series_categories") {
            service.getSeriesCategories(authToken)
        }.content
    }

    /**
     * Loads up to 10,000 series in one page by default; a null categoryId is sent as is, and the
     * log records only whether a category was given.
     */
    suspend fun getTvShowsByCategory(
        customProvider: CustomProvider,
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int = 10000,
    ): List<TvShow> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")

        val response = timedContentCall(
            "series_content",
            mapOf(
                "page" to page,
                "per_page" to perPage,
                "has_category" to (categoryId != null),
            ),
        ) {
            service.getSeriesContent(token = authToken, categoryId = categoryId, perPage = perPage, page = page)
        }

        return (response.content ?: emptyList())
            .filter { !it.series_id.isNullOrBlank() }
            .map { it.toTvShow() }
    }

    suspend fun getTvShowsByCategoryPage(
        customProvider: CustomProvider,
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int = 10000,
    ): SearchCategoryPage<TvShow> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = timedContentCall(
            "series_content",
            mapOf(
                "page" to page,
                "per_page" to perPage,
                "has_category" to (categoryId != null),
            ),
        ) {
            service.getSeriesContent(token = authToken, categoryId = categoryId, perPage = perPage, page = page)
        }
        val items = (response.content ?: emptyList())
            .filter { !it.series_id.isNullOrBlank() }
            .map { it.toTvShow() }
        // Unlike hasMorePages, this falls back to items.isNotEmpty() when pagination is missing.
        // So a caller keeps asking for pages until one comes back empty, where the search methods
        // would stop after the first page.
        return SearchCategoryPage(
            items = items,
            total = response.pagination.paginationTotal(items.size),
            hasMore = response.pagination?.let { page < it.total_pages } ?: items.isNotEmpty(),
        )
    }

    /**
     * Returns the movie categories from one timed request, without their pagination.
     */
    suspend fun getVodCategories(customProvider: CustomProvider): List<B2CCategory> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        return timedContentCall("vod_categories") {
            service.getVodCategories(authToken)
        }.content
    }

    /**
     * Same as getTvShowsByCategory for movies, dropping entries without a stream_id.
     */
    suspend fun getMoviesByCategory(
        customProvider: CustomProvider,
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int = 10000,
    ): List<Movie> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = timedContentCall(
            "vod_content",
            mapOf(
                "page" to page,
                "per_page" to perPage,
                "has_category" to (categoryId != null),
            ),
        ) {
            service.getVodContent(token = authToken, categoryId = categoryId, perPage = perPage, page = page)
        }
        return (response.content ?: emptyList())
            .filter { !it.stream_id.isNullOrBlank() }
            .map { it.toMovie() }
    }

    /**
     * Same as getTvShowsByCategoryPage for movies, with the same fallback for hasMore when
     * pagination is missing.
     */
    suspend fun getMoviesByCategoryPage(
        customProvider: CustomProvider,
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int = 10000,
    ): SearchCategoryPage<Movie> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        val response = timedContentCall(
            "vod_content",
            mapOf(
                "page" to page,
                "per_page" to perPage,
                "has_category" to (categoryId != null),
            ),
        ) {
            service.getVodContent(token = authToken, categoryId = categoryId, perPage = perPage, page = page)
        }
        val items = (response.content ?: emptyList())
            .filter { !it.stream_id.isNullOrBlank() }
            .map { it.toMovie() }
        return SearchCategoryPage(
            items = items,
            total = response.pagination.paginationTotal(items.size),
            hasMore = response.pagination?.let { page < it.total_pages } ?: items.isNotEmpty(),
        )
    }

    /**
     * Returns the live categories from one timed request, without their pagination.
     */
    suspend fun getLiveCategories(customProvider: CustomProvider): List<B2CCategory> {
        val service = createContentService(customProvider)
        val authToken = customProvider.authToken ?: throw Exception("No auth token available")
        return timedContentCall("live_categories") {
            service.getLiveCategories(authToken)
        }.content
    }

    /**
     * Wraps one content request with remote logging: a start event, then on success the duration,
     * item count and pagination fields. On any exception it logs the error with its duration and
     * rethrows the same exception, so callers see no change in behavior.
     */
    private suspend fun <T : Any> timedContentCall(
        operation: String,
        attributes: Map<String, Any?> = emptyMap(),
        block: suspend () -> B2CApiResponse<T>,
    ): B2CApiResponse<T> {
        val startTimeMs = System.currentTimeMillis()
        return try {
            RemoteLogger.debug("api_${operation}_started", attributes + mapOf("operation" to operation))
            block().also { response ->
                RemoteLogger.network(
                    operation = operation,
                    durationMs = System.currentTimeMillis() - startTimeMs,
                    data = attributes + mapOf(
                        "items_count" to when (val content = response.content) {
                            is Collection<*> -> content.size
                            else -> null
                        },
                        "pagination_page" to response.pagination?.page,
                        "pagination_total_pages" to response.pagination?.total_pages,
                        "pagination_total_items" to response.pagination?.total_items,
                    ),
                )
            }
        } catch (e: Exception) {
            RemoteLogger.error(
                message = "Content API failed",
                throwable = e,
                attributes = attributes + mapOf(
                    "operation" to operation,
                    "duration_ms" to (System.currentTimeMillis() - startTimeMs),
                ),
            )
            throw e
        }
    }

    /**
     * Each cast member's name is used as both id and name. A profile_path is added to a fixed TMDB
     * image-size prefix to give the picture URL, and a null path gives no picture.
     */
    private fun convertTmdbCastToPeople(castMembers: List<B2CTmdbCastMember>): List<People> = castMembers.map { castMember ->
        People(
            castMember.name,
            castMember.name,
            castMember.profile_path?.let { "https://image.tmdb.org/t/p/w185$it" },
            null,
            null,
            null,
            null,
            emptyList(),
        )
    }

    /**
     * Rating uses the numeric rating text if it parses, or else doubles the 5-based value. For
     * example, "7.4" gives 7.4, and "N/A" with rating_5based 3.5 gives 7.0. Only is_adult == 1
     * marks the movie as adult.
     */
    private fun B2CVodItem.toMovie(): Movie = Movie(
        id = stream_id,
        title = name,
        quality = metadata?.quality,
        rating = rating?.toDoubleOrNull() ?: rating_5based?.let { it * 2 },
        poster = stream_icon,
        categories = categories,
        num = num,
        added = added,
        isAdult = is_adult == 1,
    )

    /**
     * Takes the first non-blank link in the order m3u8, ts, mp4. For example, {"ts": "", "mp4":
     * "u"} gives "u", and no usable link gives null.
     */
    private fun B2CLiveStream.toChannel(): Channel {
        val streamUrl = listOf("m3u8", "ts", "mp4")
            .firstNotNullOfOrNull { format -> (links ?: emptyMap())[format]?.takeIf { it.isNotBlank() } }

        return Channel(
            stream_id,
            name,
            stream_icon,
            streamUrl,
            categories?.firstOrNull()?.toString(),
            true,
            num,
            epg_channel_id,
            is_adult == 1,
            hasCatchup = tv_archive == 1,
            tvArchiveId = tv_archive_id,
        )
    }

    /**
     * Uses the same rating fallback as B2CVodItem.toMovie; the series cover becomes the poster.
     */
    private fun B2CSeries.toTvShow(): TvShow = TvShow(
        id = series_id,
        title = name,
        quality = null,
        rating = rating?.toDoubleOrNull() ?: rating_5based?.let { it * 2 },
        poster = cover,
        categories = categories,
        num = num,
        lastModified = last_modified,
    )

    /**
     * Genres are split on " / ", so "Drama / Crime" gives two genres. Runtime is whole minutes
     * rounded down, so 5430 seconds gives 90, and zero or no duration gives null. The rating here
     * has no 5-based fallback.
     */
    private fun B2CVodDetails.toMovie(enhancedCast: List<People>? = null): Movie {
        val genreList = info.genre?.split(" / ")?.map { Genre(it, it, emptyList()) } ?: emptyList()
        val castList = enhancedCast ?: info.cast?.split(",")?.map {
            val name = it.trim()
            People(name, name, null, null, null, null, null, emptyList())
        } ?: emptyList()

        return Movie(
            id = vod.stream_id,
            title = vod.name,
            overview = info.plot,
            released = info.release_date,
            runtime = info.duration_secs?.takeIf { it > 0 }?.let { (it / 60) },
            trailer = info.youtube_trailer,
            quality = null,
            rating = info.rating?.toDoubleOrNull(),
            poster = info.movie_image,
            banner = info.backdrop,
            categories = info.categories,
            added = vod.added,
            isAdult = info.is_adult == 1,
            genres = genreList,
            cast = castList,
        )
    }

    /**
     * Builds seasons from the season list and looks up each one's episodes by the season number as
     * a string; a season with no matching key gets no episodes.
     */
    private fun B2CSeriesDetails.toTvShow(enhancedCast: List<People>? = null): TvShow {
        val genreList = info.genre?.split(" / ")?.map { Genre(it, it, emptyList()) } ?: emptyList()
        val castList = enhancedCast ?: info.cast?.split(",")?.map {
            val name = it.trim()
            People(name, name, null, null, null, null, null, emptyList())
        } ?: emptyList()

        // Season ids carry a placeholder until getTvShow knows the series id
        val seasonsList = mutableListOf<Season>()
        seasons.forEach { season ->
            val seasonEpisodes = episodes[season.season_number.toString()] ?: emptyList()
            val convertedEpisodes = seasonEpisodes.map { it.toEpisode() }

            seasonsList.add(
                Season(
                    id = "SERIES_ID_PLACEHOLDER:${season.season_number}",
                    number = season.season_number,
                    title = season.name,
                    poster = season.cover_big ?: season.cover,
                    trailer = null,
                    episodes = convertedEpisodes,
                ),
            )
        }

        // The banner is the first backdrop path, or null when the list is empty.
        return TvShow(
            id = "SERIES_ID_PLACEHOLDER",
            title = info.name,
            overview = info.plot,
            released = info.release_date,
            trailer = info.youtube_trailer,
            quality = null,
            rating = info.rating?.toDoubleOrNull() ?: info.rating_5based?.let { it * 2 },
            poster = info.cover,
            banner = info.backdrop_path.firstOrNull(),
            categories = info.categories,
            seasons = seasonsList,
            genres = genreList,
            cast = castList,
        )
    }

    /**
     * The episode's added value is used as its release date, and overview and runtime are left
     * empty.
     */
    private fun B2CEpisode.toEpisode(): Episode = Episode(
        id = id,
        number = episode_num,
        title = title,
        released = added,
        poster = info.movie_image,
        overview = null,
        runtime = null,
    )
}
