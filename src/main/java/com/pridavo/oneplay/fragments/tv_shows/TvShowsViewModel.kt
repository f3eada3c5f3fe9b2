/*
 * Holds the TV-show browsing screen's state: a category list, the selected category, a sort order
 * and a paged list of shows read from the local database for whichever custom provider is active.
 * Construction loads the categories and the first page. selectCategory and setSortOrder reset
 * paging and reload, while loadMoreTvShows appends the next page to the current success state.
 * Reloads and page loads share one loadJob, so a reload cancels any running load and loadMore will
 * not start while a load is active. loadPage runs the query on the IO dispatcher and picks the DAO
 * query from the category id.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.UserPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class TvShowsViewModel(application: Application) : AndroidViewModel(application) {

    data class CategoryItem(
        override val id: String,
        override val name: String
    ) : com.pridavo.oneplay.adapters.CategoryItem

    /**
     * Loading marks a first-page load and LoadingMore an appended page. SuccessLoading carries the
     * accumulated list and whether rows remain. FailedLoading comes only from first-page loads,
     * because a failed loadMore restores the prior state.
     */
    sealed class State {
        data object Loading : State()
        data object LoadingMore : State()
        data class SuccessLoading(
            val tvShows: List<TvShow>,
            val hasMore: Boolean,
            val totalCount: Int = 0
        ) : State()
        data class FailedLoading(val error: Exception) : State()
    }

    private val database = AppDatabase.getInstance(application)
    private val customProviderDataStore = CustomProviderDataStore(application)

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: Flow<State> = _state

    private val _categories = MutableStateFlow<List<CategoryItem>>(emptyList())
    val categories: Flow<List<CategoryItem>> = _categories

    /**
     * Starts as the empty string, which loadPage treats like null as "All". This matches the id
     * given to the All entry in the category list.
     */
    private val _selectedCategoryId = MutableStateFlow<String?>("")
    val selectedCategoryId: Flow<String?> = _selectedCategoryId

    private val _sortOrder = MutableStateFlow(UserPreferences.tvShowsSortOrder)
    val sortOrder: Flow<UserPreferences.SortOrder> = _sortOrder

    /**
     * Rows per query; the offset is the page number times this, so page 2 starts at row 120.
     */
    private val pageSize = 60

    /**
     * Index of the last page appended to the state. It is reset to 0 on every reload and advanced
     * only after a loadMore succeeds.
     */
    private var page = 0
    private var loadJob: Job? = null

    init {
        loadCategories()
        getTvShows()
    }

    /**
     * Builds the chip list from the fixed ids "my_list", "history" and "", followed by the
     * provider's "series" categories, read once from the DAO flow. With no active provider only
     * All is shown. On an error the three fixed entries are shown without any database categories.
     */
    private fun loadCategories(): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            val activeProvider = customProviderDataStore.activeCustomProvider.first()
            if (activeProvider != null) {
                val dbCategories = database.contentCategoryDao()
                    .getCategoriesByType(activeProvider.id, "series")
                    .first()
                val categoryList = mutableListOf<CategoryItem>()
                categoryList.add(CategoryItem("my_list", getApplication<Application>().getString(R.string.category_my_list)))
                categoryList.add(CategoryItem("history", getApplication<Application>().getString(R.string.category_continue_watching)))
                categoryList.add(CategoryItem("", getApplication<Application>().getString(R.string.category_all)))
                categoryList.addAll(dbCategories.map { CategoryItem(it.categoryId, it.categoryName) })
                _categories.emit(categoryList)
                Log.d("TvShowsViewModel", "Loaded ${categoryList.size} categories from DB (including 'My List', 'History', and 'All')")
            } else {
                _categories.emit(listOf(CategoryItem("", getApplication<Application>().getString(R.string.category_all))))
                Log.w("TvShowsViewModel", "No active provider found")
            }
        } catch (e: Exception) {
            // Rethrowing cancellation lets the coroutine stop when the scope is cleared, instead
            // of emitting fallback categories.
            if (e is CancellationException) throw e
            Log.e("TvShowsViewModel", "Failed to load categories", e)
            _categories.emit(listOf(
                CategoryItem("my_list", getApplication<Application>().getString(R.string.category_my_list)),
                CategoryItem("history", getApplication<Application>().getString(R.string.category_continue_watching)),
                CategoryItem("", getApplication<Application>().getString(R.string.category_all))
            ))
        }
    }

    fun selectCategory(categoryId: String?) {
        // Reselecting the current category does nothing, so no reload happens and paging is not
        // reset.
        if (_selectedCategoryId.value == categoryId) return
        _selectedCategoryId.value = categoryId
        page = 0
        getTvShows()
    }

    fun setSortOrder(sortOrder: UserPreferences.SortOrder) {
        if (_sortOrder.value == sortOrder) return
        Log.d("TvShowsViewModel", "Sort order changed: ${sortOrder.value}")
        _sortOrder.value = sortOrder
        UserPreferences.tvShowsSortOrder = sortOrder
        page = 0
        getTvShows()
    }

    /**
     * Cancels any running load, including a loadMore, so a late result for an old category or sort
     * cannot overwrite the new one. Category and sort are read before launch, so the job uses the
     * values current at call time.
     */
    fun getTvShows(): Job {
        loadJob?.cancel()
        page = 0
        val category = _selectedCategoryId.value
        val sort = _sortOrder.value.value
        val job = viewModelScope.launch {
            _state.value = State.Loading
            try {
                val result = loadPage(0, category, sort)
                _state.value = result
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = State.FailedLoading(e)
            }
        }
        loadJob = job
        return job
    }

    fun refresh() {
        loadCategories()
        getTvShows()
    }

    fun loadMoreTvShows(): Job {
        val currentState = _state.value
        // Callers always get a Job, even when nothing is loaded. Refusing while a load is active
        // stops two appends of the same page.
        if (currentState !is State.SuccessLoading || !currentState.hasMore || loadJob?.isActive == true) {
            return viewModelScope.launch { }
        }

        // Capture all inputs before launching.
        val nextPage = page + 1
        val category = _selectedCategoryId.value
        val sort = _sortOrder.value.value

        val job = viewModelScope.launch {
            _state.value = State.LoadingMore
            try {
                val result = loadPage(nextPage * pageSize, category, sort)
                page = nextPage
                // New rows are appended to the list captured before launch, while hasMore and
                // totalCount come from the new page. For example, with 60 shown and 60 more
                // returned out of 150, the state holds 120 with hasMore true.
                _state.value = result.copy(tvShows = currentState.tvShows + result.tvShows)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Don't update page — next loadMore will retry the same page.
                _state.value = currentState
            }
        }
        loadJob = job
        return job
    }

    private suspend fun loadPage(offset: Int, category: String?, sort: String): State.SuccessLoading = withContext(Dispatchers.IO) {
        val activeProvider = customProviderDataStore.activeCustomProvider.first()
            ?: return@withContext State.SuccessLoading(emptyList(), false)
        val providerId = activeProvider.id

        val tvShows = when (category) {
            "my_list" -> {
                Log.d("TvShowsViewModel", "Querying favorite TV shows")
                database.tvShowDao().getFavoritesPaginatedSorted(providerId, sort, pageSize, offset)
            }
            "history" -> {
                Log.d("TvShowsViewModel", "Querying continue watching TV shows")
                database.tvShowDao().getWatchingTvShowsPaginatedSorted(providerId, sort, pageSize, offset)
            }
            null, "" -> database.tvShowDao().getAllByProviderPaginatedSorted(providerId, sort, pageSize, offset)
            else -> database.tvShowDao().getByCategoryPaginatedSorted(providerId, category, sort, pageSize, offset)
        }

        tvShows.take(10).forEach { show ->
            Log.d("TvShowsViewModel", "  TV Show: num=${show.num}, title=${show.title}")
        }

        // The count follows the same category branch as the query, so hasMore compares rows
        // against the total of the same set.
        val totalCount = when (category) {
            "my_list" -> database.tvShowDao().getCountFavorites(providerId)
            "history" -> database.tvShowDao().getCountWatchingTvShows(providerId)
            null, "" -> database.tvShowDao().getCountByProvider(providerId)
            else -> database.tvShowDao().getCountByCategory(providerId, category)
        }

        // With offset 120, 30 rows returned and a total of 150, 150 < 150 is false, so hasMore
        // stops further loads.
        State.SuccessLoading(
            tvShows = tvShows,
            hasMore = offset + tvShows.size < totalCount,
            totalCount = totalCount
        )
    }

}
