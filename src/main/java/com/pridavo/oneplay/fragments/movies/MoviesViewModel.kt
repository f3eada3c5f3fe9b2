/*
 * Backs a movie list screen by building the category list for the active custom provider and
 * loading that provider's movies from the local database in pages of 60, exposing both through
 * flows. Changing the category or the sort order goes through getMovies, which cancels any running
 * load and starts again from offset 0. loadMoreMovies appends the next page onto the current
 * success state. The page counter and loadJob are shared between these paths, and loadJob both
 * supersedes old loads and blocks load-more while any load is running.
 */
package com.pridavo.oneplay.fragments.movies

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.pridavo.oneplay.R
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.UserPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class MoviesViewModel(application: Application) : AndroidViewModel(application) {

    private val database: AppDatabase = AppDatabase.getInstance(application)
    private val customProviderDataStore: CustomProviderDataStore = CustomProviderDataStore(application)

    /**
     * Starts as Loading so the screen shows progress until the first getMovies call in init
     * finishes.
     */
    private val _state: MutableStateFlow<State> = MutableStateFlow(State.Loading)
    private val _categories: MutableStateFlow<List<CategoryItem>> = MutableStateFlow(emptyList())
    /**
     * The ids "my_list" and "history" and the empty string are handled by loadPage as favorites,
     * continue-watching and all movies; any other id is treated as a database category id.
     */
    private val _selectedCategoryId: MutableStateFlow<String?> = MutableStateFlow("") // Empty = All
    /**
     * Seeded from the saved preference, so the first query uses the user's last chosen order.
     */
    private val _sortOrder: MutableStateFlow<UserPreferences.SortOrder> = MutableStateFlow(UserPreferences.moviesSortOrder)

    val state: Flow<State> = _state
    val categories: Flow<List<CategoryItem>> = _categories
    val selectedCategoryId: Flow<String?> = _selectedCategoryId
    val sortOrder: Flow<UserPreferences.SortOrder> = _sortOrder

    /**
     * Index of the last page appended; the next load-more reads from offset (page + 1) * pageSize,
     * so page 1 starts at 60.
     */
    private var page: Int = 0
    private var loadJob: Job? = null
    private val pageSize = 60

    init {
        loadCategories()
        getMovies()
    }

    /**
     * Runs on IO and always emits some list: only "All" when no provider is active, and the three
     * fixed entries if the query throws.
     */
    private fun loadCategories() = viewModelScope.launch(Dispatchers.IO) {
        try {
            val customProvider = customProviderDataStore.activeCustomProvider.first()
            if (customProvider == null) {
                _categories.emit(listOf(CategoryItem("", getApplication<Application>().getString(R.string.category_all))))
                Log.w("MoviesViewModel", "No active provider found")
                return@launch
            }

            val dbCategories = database.contentCategoryDao()
                .getCategoriesByType(customProvider.id, "movie")
                .first()

            val categoryList = mutableListOf<CategoryItem>().apply {
                add(CategoryItem("my_list", getApplication<Application>().getString(R.string.category_my_list)))
                add(CategoryItem("history", getApplication<Application>().getString(R.string.category_continue_watching)))
                add(CategoryItem("", getApplication<Application>().getString(R.string.category_all)))
                addAll(dbCategories.map { category ->
                    Log.d("MoviesViewModel", "Category: id=${category.categoryId}, name=${category.categoryName}")
                    CategoryItem(category.categoryId, category.categoryName)
                })
            }

            _categories.emit(categoryList)
            Log.d("MoviesViewModel", "Loaded ${categoryList.size} categories from DB (including 'My List', 'History', and 'All')")
        } catch (e: Exception) {
            // Rethrown so that cancelling the scope is not turned into the fallback list.
            if (e is CancellationException) throw e
            Log.e("MoviesViewModel", "Failed to load categories", e)
            _categories.emit(listOf(
                CategoryItem("my_list", getApplication<Application>().getString(R.string.category_my_list)),
                CategoryItem("history", getApplication<Application>().getString(R.string.category_continue_watching)),
                CategoryItem("", getApplication<Application>().getString(R.string.category_all))
            ))
        }
    }

    /**
     * Ignores reselecting the current id, so tapping the active category does not reload from
     * scratch.
     */
    fun selectCategory(categoryId: String?) {
        if (_selectedCategoryId.value != categoryId) {
            Log.d("MoviesViewModel", "Category selected: $categoryId")
            _selectedCategoryId.value = categoryId
            page = 0
            getMovies()
        }
    }

    fun setSortOrder(sortOrder: UserPreferences.SortOrder) {
        if (_sortOrder.value != sortOrder) {
            Log.d("MoviesViewModel", "Sort order changed: ${sortOrder.value}")
            _sortOrder.value = sortOrder
            // Persisted so a new view model starts with this order.
            UserPreferences.moviesSortOrder = sortOrder
            page = 0
            getMovies()
        }
    }

    /**
     * Captures the category and sort before launching, so the coroutine queries with the values
     * current at call time.
     */
    fun getMovies(): Job {
        // Cancels an older first-page or load-more job so its result cannot overwrite the state
        // for the new selection.
        loadJob?.cancel()
        page = 0

        val categoryId = _selectedCategoryId.value
        val sort = _sortOrder.value.value

        return viewModelScope.launch {
            _state.value = State.Loading
            try {
                val result = loadPage(offset = 0, categoryId = categoryId, sort = sort)
                _state.value = result
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = State.FailedLoading(e)
            }
        }.also { loadJob = it }
    }

    /**
     * Runs two queries, one for the page of movies and one for the total count, using the same
     * category branch. It returns an empty result with hasMore false when no provider is active.
     */
    private suspend fun loadPage(
        offset: Int,
        categoryId: String?,
        sort: String
    ): State.SuccessLoading {
        return withContext(Dispatchers.IO) {
            val provider = customProviderDataStore.activeCustomProvider.first()
            val providerId = provider?.id ?: return@withContext State.SuccessLoading(emptyList(), hasMore = false)

            val movies: List<Movie> = when (categoryId) {
                "my_list" -> {
                    Log.d("MoviesViewModel", "Querying favorite movies")
                    database.movieDao().getFavoritesPaginatedSorted(providerId, sort, pageSize, offset)
                }
                "history" -> {
                    Log.d("MoviesViewModel", "Querying continue watching movies")
                    database.movieDao().getWatchingMoviesPaginated(providerId, pageSize, offset)
                }
                // Empty or missing category means all movies
                "", null -> {
                    Log.d("MoviesViewModel", "Querying all movies (no category filter)")
                    database.movieDao().getAllByProviderPaginatedSorted(providerId, sort, pageSize, offset)
                }
                else -> {
                    Log.d("MoviesViewModel", "Querying movies by category: $categoryId")
                    database.movieDao().getByCategoryPaginatedSorted(providerId, categoryId, sort, pageSize, offset)
                }
            }

            // Get total count for display
            val totalCount = when (categoryId) {
                "my_list" -> database.movieDao().getCountFavorites(providerId)
                "history" -> database.movieDao().getCountWatchingMovies(providerId)
                "", null -> database.movieDao().getCountByProvider(providerId)
                else -> database.movieDao().getCountByCategory(providerId, categoryId)
            }

            // For example, offset 60 with 60 rows returned and a total of 150 gives 120 < 150, so
            // more pages remain.
            val hasMore = (offset + movies.size) < totalCount
            State.SuccessLoading(movies, hasMore, totalCount)
        }
    }

    fun refresh() {
        loadCategories()
        getMovies()
    }

    /**
     * Returns an empty job instead of null when a load is running, no success state exists, or
     * hasMore is false, so callers can always join the result.
     */
    fun loadMoreMovies(): Job {
        // Captured before LoadingMore replaces the state; it is used both to append the new rows
        // and to restore the list on failure.
        val currentState = _state.value as? State.SuccessLoading
        if (loadJob?.isActive == true || currentState == null || !currentState.hasMore) return viewModelScope.launch { }

        val nextPage = page + 1
        val categoryId = _selectedCategoryId.value
        val sort = _sortOrder.value.value

        return viewModelScope.launch {
            _state.value = State.LoadingMore
            try {
                val result = loadPage(
                    offset = nextPage * pageSize,
                    categoryId = categoryId,
                    sort = sort
                )
                // Advanced only after the page arrives, so a failed load retries the same offset.
                page = nextPage
                _state.value = result.copy(movies = currentState.movies + result.movies)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the previous list comes back unchanged, with no error state shown.
                _state.value = currentState
            }
        }.also { loadJob = it }
    }

    /**
     * LoadingMore carries no movies, so observers must keep showing their existing list while it
     * is the current state.
     */
    sealed class State {
        data object Loading : State()
        data object LoadingMore : State()
        data class SuccessLoading(val movies: List<Movie>, val hasMore: Boolean, val totalCount: Int = 0) : State()
        data class FailedLoading(val error: Exception) : State()
    }

    /**
     * Implements the adapter's category interface so these items can be passed straight to the
     * category list.
     */
    data class CategoryItem(
        override val id: String,
        override val name: String
    ) : com.pridavo.oneplay.adapters.CategoryItem
}
