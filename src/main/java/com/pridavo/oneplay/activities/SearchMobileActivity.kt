/*
 * Runs a phone search screen. Typing sends the query to SearchViewModel, and its state flow is
 * collected while the activity is started. Each Success is flattened into one tagged list, and
 * chips filter that list locally without a new request. Scrolling near the end of the filtered
 * list asks the view model for the next page of one category, and isLoadingMore blocks repeat
 * requests until the next Success or Error arrives. Movie and TV show taps swap the search views
 * for an embedded nav host, while channels open a separate player activity; back handling and a
 * destination listener restore the search views.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.SearchMobileAdapter
import com.pridavo.oneplay.databinding.ActivitySearchMobileBinding
import com.pridavo.oneplay.fragments.search.SearchViewModel
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils
import kotlinx.coroutines.launch

/**
 * Mobile Search Activity
 * Features: Search bar, category filter chips (All / Movies / TV Shows / Live TV)
 *           and a results list that loads more on scroll.
 */
class SearchMobileActivity : AppCompatActivity() {

    /**
     * Backing field for the view binding, set in onCreate and cleared in onDestroy. The binding
     * getter throws if it is read outside that window.
     */
    private var _binding: ActivitySearchMobileBinding? = null
    private val binding get() = _binding!!
    private val viewModel: SearchViewModel by viewModels()
    /**
     * Flattened results from the last Success, with movies first, then TV shows, then channels.
     * Both applyFilter and maybeLoadMore read it, and showSearchUI checks it to choose between the
     * list and the empty state.
     */
    private var allResults: List<SearchMobileAdapter.SearchResultItem> = emptyList()
    /**
     * Set when a page is requested and cleared by the next Success, Error or showInitialState.
     * While true, maybeLoadMore ignores further scrolls.
     */
    private var isLoadingMore = false
    /**
     * Server totals used only for chip labels. They can exceed the number of items loaded so far.
     */
    private var moviesTotalCount = 0
    private var tvShowsTotalCount = 0
    private var channelsTotalCount = 0
    /**
     * Per-category flags that decide whether maybeLoadMore asks the view model for another page.
     */
    private var moviesHasMore = false
    private var tvShowsHasMore = false
    private var channelsHasMore = false

    // Filter state
    enum class FilterType { ALL, MOVIES, TV_SHOWS, LIVE_TV }

    private var currentFilter = FilterType.ALL
    /**
     * Created with the activity. Its click lambda dispatches on the item's subtype in
     * handleItemClick.
     */
    private val searchAdapter = SearchMobileAdapter { item ->
        handleItemClick(item)
    }

    /**
     * Wraps the base context before any resources are read, so strings and layouts resolve in the
     * language chosen through LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    // Infinite scroll threshold: number of items from end to trigger loading
    private val loadMoreThreshold = 10

    /**
     * Edge-to-edge is enabled before super.onCreate. The binding must be inflated before the setup
     * calls, because every one of them touches views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        OrientationUtils.lockPortraitOnPhones(this)
        _binding = ActivitySearchMobileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Resolve which library tab (if any) this activity was opened over,
        // so the search is constrained to that category.
        val scopeName = intent.getStringExtra("library_scope")
        // "MOVIES" and "TV_SHOWS" map to a category, and any other value or a missing extra gives
        // null. initialFilter maps the same strings to the chip that starts selected.
        val scopeCategory = when (scopeName) {
            "MOVIES" -> SearchViewModel.SearchCategory.MOVIES
            "TV_SHOWS" -> SearchViewModel.SearchCategory.TV_SHOWS
            else -> null
        }
        // Runs before the text watcher and the state observer are attached, so the scope is
        // already set when the first query is sent.
        viewModel.configureLibraryScope(
            scopeCategory,
            intent.getStringExtra("library_category"),
        )

        setupToolbar()
        setupRecyclerView()
        setupFilterChips()
        setupSearch()
        setupNavigationListener()
        // Starts collecting only after the views and listeners exist, because the handlers write
        // to the binding straight away.
        observeSearchState()

        // Show initial state
        showInitialState()
    }

    /**
     * Observes the SearchViewModel state.
     */
    private fun observeSearchState() {
        // repeatOnLifecycle restarts the collection each time the activity reaches STARTED and
        // cancels it on stop. The UI therefore only updates while it is visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        // Nothing to render here, because blank input already calls
                        // showInitialState directly.
                        SearchViewModel.State.Idle -> {
                            // Handled by showInitialState()
                        }
                        // Shows the centre spinner and hides the list, but leaves the chip row as
                        // it was.
                        SearchViewModel.State.Loading -> showLoading()

                        is SearchViewModel.State.Success -> handleSearchSuccess(state)

                        is SearchViewModel.State.Error -> {
                            // Clears the flag so a later scroll can request pages again. Emptying
                            // allResults makes showSearchUI show the empty state instead of stale
                            // rows.
                            isLoadingMore = false
                            allResults = emptyList()
                            binding.chipScroll.visibility = View.GONE
                            binding.pbLoadingMore.visibility = View.GONE
                            showError(state.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a successful search result from the ViewModel, combining all categories
     * into a single list with filter chip support.
     */
    private fun handleSearchSuccess(state: SearchViewModel.State.Success) {
        // Clears the in-flight flag first, so the next scroll past the threshold can request
        // another page.
        isLoadingMore = false
        binding.pbLoading.visibility = View.GONE
        binding.pbLoadingMore.visibility = View.GONE

        // Store per-category totals and has more for pagination
        moviesTotalCount = state.moviesTotal
        tvShowsTotalCount = state.tvShowsTotal
        channelsTotalCount = state.channelsTotal
        moviesHasMore = state.moviesHasMore
        tvShowsHasMore = state.tvShowsHasMore
        channelsHasMore = state.channelsHasMore

        // Combine all categories into tagged items
        allResults = buildResultsList(state)

        // For example, a query that returns 0 movies, 0 TV shows and 0 channels hides the chips
        // and shows the no-results text.
        if (allResults.isEmpty()) {
            binding.chipScroll.visibility = View.GONE
            showNoResults()
        } else {
            // Reset filter to match the initial scope only on a fresh search,
            // so load-more keeps the user's manual chip selection.
            if (!state.isPaginating) {
                // A fresh search resets the chips to the scope default. Live is always deselected
                // here because initialFilter never returns LIVE_TV.
                currentFilter = initialFilter()
                updateChipUI(binding.chipAll, currentFilter == FilterType.ALL)
                updateChipUI(binding.chipMovies, currentFilter == FilterType.MOVIES)
                updateChipUI(binding.chipTvShows, currentFilter == FilterType.TV_SHOWS)
                updateChipUI(binding.chipLive, false)
            }
            // Labels come from the server totals, not from allResults.size.
            updateChipCounts()
            binding.chipScroll.visibility = View.VISIBLE
            // Re-renders with the current chip. After a page load, a manually chosen chip stays
            // applied.
            applyFilter()
        }
    }

    /**
     * Builds a combined list of all search results (movies, tv shows, channels).
     */
    private fun buildResultsList(state: SearchViewModel.State.Success): List<SearchMobileAdapter.SearchResultItem> {
        // The order is fixed: movies, then TV shows, then channels. Under the All chip,
        // maybeLoadMore picks the category from the last item, so if any channels are loaded,
        // scrolling in All pages channels only.
        return buildList {
            state.movies.forEach { add(SearchMobileAdapter.SearchResultItem.MovieItem(it)) }
            state.tvShows.forEach { add(SearchMobileAdapter.SearchResultItem.TvShowItem(it)) }
            state.channels.forEach { add(SearchMobileAdapter.SearchResultItem.ChannelItem(it)) }
        }
    }

    /**
     * Listen for navigation changes to restore the search UI and toggle
     * fullscreen for the player destinations.
     */
    private fun setupNavigationListener() {
        // The safe cast means no listener is registered if the nav host is missing.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        navHostFragment?.navController?.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                // Reaching the search destination restores the search views and the system bars.
                R.id.search -> {
                    showSearchUI()
                    exitFullscreen()
                }
                // Both player destinations hide the system bars, and every other destination shows
                // them.
                R.id.player, R.id.vlc_player -> enterFullscreen()
                else -> exitFullscreen()
            }
        }
    }

    private fun enterFullscreen() {
        SystemUiUtils.hideSystemBars(window)
    }

    private fun exitFullscreen() {
        SystemUiUtils.showSystemBars(window)
    }

    /**
     * Handle search result item click — navigate to the matching detail screen,
     * or launch the fullscreen player directly for Live TV channels.
     */
    private fun handleItemClick(item: SearchMobileAdapter.SearchResultItem) {
        // The when covers all three result subtypes, so each tap either navigates or launches the
        // player.
        when (item) {
            is SearchMobileAdapter.SearchResultItem.MovieItem -> {
                navigateToMovieDetail(item.movie.id)
            }
            is SearchMobileAdapter.SearchResultItem.TvShowItem -> {
                navigateToTvShowDetail(item.tvShow.id)
            }
            is SearchMobileAdapter.SearchResultItem.ChannelItem -> {
                launchFullscreenPlayer(item.channel)
            }
        }
    }

    /**
     * Navigate to the MOVIE detail fragment for the given movie ID.
     */
    private fun navigateToMovieDetail(movieId: String) {
        // Hides every search view so the nav host fills the screen. showSearchUI reverses this.
        binding.searchBar.visibility = View.GONE
        binding.chipScroll.visibility = View.GONE
        binding.rvSearchResults.visibility = View.GONE
        binding.llEmptyState.visibility = View.GONE
        binding.pbLoading.visibility = View.GONE
        binding.navHostFragment.visibility = View.VISIBLE

        // The hard cast throws if the fragment is missing or is not a NavHostFragment.
        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The destination reads the identifier under the "id" key.
        val bundle = Bundle().apply { putString("id", movieId) }
        navController.navigate(R.id.movie, bundle)
    }

    /**
     * Navigate to the TV SHOW detail fragment for the given TV show ID.
     */
    private fun navigateToTvShowDetail(tvShowId: String) {
        // Same view swap as the movie path, before navigating to the TV show destination.
        binding.searchBar.visibility = View.GONE
        binding.chipScroll.visibility = View.GONE
        binding.rvSearchResults.visibility = View.GONE
        binding.llEmptyState.visibility = View.GONE
        binding.pbLoading.visibility = View.GONE
        binding.navHostFragment.visibility = View.VISIBLE

        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val bundle = Bundle().apply { putString("id", tvShowId) }
        navController.navigate(R.id.tv_show, bundle)
    }

    /**
     * Launch [FullscreenPlayerActivity] for the given channel.
     */
    private fun launchFullscreenPlayer(channel: Channel) {
        // Channels skip the nav host and open in their own activity. The search views stay as they
        // are underneath.
        val intent = Intent(this, FullscreenPlayerActivity::class.java).apply {
            putExtra("content_type", "live")
            putExtra("content_url", channel.streamUrl)
            putExtra("channel_id", channel.id)
            putExtra("channel_name", channel.name)
            putExtra("channel_logo", channel.logo)
            putExtra("channel_is_adult", channel.isAdult)
        }
        // Flags such as the adult marker travel as extras. The receiving activity decides what to
        // do with them.
        startActivity(intent)
    }

    private fun setupToolbar() {
        // Routes through the dispatcher so any registered back callbacks run.
        binding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.btnClearSearch.setOnClickListener {
            // Clearing the text fires onTextChanged with empty text, which calls clearSearch and
            // showInitialState.
            binding.etSearch.text?.clear()
        }
    }

    /**
     * Custom handling applies only while the nav host is visible. Otherwise the default back
     * behaviour runs.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        val navController = navHostFragment?.navController

        if (navController != null && binding.navHostFragment.visibility == View.VISIBLE) {
            val currentId = navController.currentDestination?.id
            // If the nav host is already on the search destination, the search views are restored
            // first and then default back handling runs.
            if (currentId == R.id.search) {
                showSearchUI()
                super.onBackPressed()
                return
            }
            // A successful pop ends here, and the destination listener restores the search UI when
            // the pop lands on search. If nothing can be popped, the code falls through to the
            // default.
            if (navController.popBackStack()) return
        }
        super.onBackPressed()
    }

    /**
     * Chooses the list or the empty state from allResults. The empty-state texts keep whatever
     * title was set last.
     */
    private fun showSearchUI() {
        binding.navHostFragment.visibility = View.GONE
        binding.searchBar.visibility = View.VISIBLE
        if (allResults.isNotEmpty()) {
            binding.chipScroll.visibility = View.VISIBLE
            binding.rvSearchResults.visibility = View.VISIBLE
            binding.llEmptyState.visibility = View.GONE
        } else {
            binding.chipScroll.visibility = View.GONE
            binding.rvSearchResults.visibility = View.GONE
            binding.llEmptyState.visibility = View.VISIBLE
        }
        binding.pbLoading.visibility = View.GONE
    }

    private fun setupRecyclerView() {
        binding.rvSearchResults.apply {
            adapter = searchAdapter
            layoutManager = LinearLayoutManager(this@SearchMobileActivity)
            // The list's own size does not depend on its contents, so changes to the item count
            // don't force a re-layout of the RecyclerView.
            setHasFixedSize(true)
        }

        binding.rvSearchResults.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and layout passes with zero dy never trigger paging.
                if (dy <= 0) return // only on scroll down
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // The position refers to the adapter's list, which is the filtered list, so
                // maybeLoadMore compares it with the filtered size.
                maybeLoadMore(lm.findLastVisibleItemPosition())
            }
        })
    }

    private fun setupFilterChips() {
        binding.chipAll.setOnClickListener { selectFilter(FilterType.ALL) }
        binding.chipMovies.setOnClickListener { selectFilter(FilterType.MOVIES) }
        binding.chipTvShows.setOnClickListener { selectFilter(FilterType.TV_SHOWS) }
        binding.chipLive.setOnClickListener { selectFilter(FilterType.LIVE_TV) }
    }

    /**
     * Updates all four chips so that exactly one looks selected. Filtering is local and sends no
     * new request.
     */
    private fun selectFilter(filter: FilterType) {
        currentFilter = filter
        updateChipUI(binding.chipAll, filter == FilterType.ALL)
        updateChipUI(binding.chipMovies, filter == FilterType.MOVIES)
        updateChipUI(binding.chipTvShows, filter == FilterType.TV_SHOWS)
        updateChipUI(binding.chipLive, filter == FilterType.LIVE_TV)
        applyFilter()
    }

    /**
     * Selection changes the background, the text colour and the weight together.
     */
    private fun updateChipUI(chip: TextView, isSelected: Boolean) {
        chip.setBackgroundResource(
            if (isSelected) R.drawable.bg_chip_selected else R.drawable.bg_chip_unselected
        )
        chip.setTextColor(
            getColor(
                if (isSelected) R.color.text_primary else R.color.text_secondary
            )
        )
        chip.setTypeface(
            null,
            if (isSelected) Typeface.BOLD else Typeface.NORMAL
        )
    }

    /**
     * Both the chips and page loads use this to re-render the adapter from allResults.
     */
    private fun applyFilter() {
        val filtered = when (currentFilter) {
            FilterType.ALL -> allResults
            FilterType.MOVIES -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.MovieItem }
            FilterType.TV_SHOWS -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.TvShowItem }
            FilterType.LIVE_TV -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.ChannelItem }
        }
        // For example, with only movies loaded and the Live chip selected, the no-results text
        // appears. If allResults is also empty, an empty list is submitted instead.
        if (filtered.isEmpty() && allResults.isNotEmpty()) {
            showNoResults()
        } else {
            displaySearchResults(filtered)
        }
    }

    private fun updateChipCounts() {
        // For example, 12 movies, 5 TV shows and 3 channels give an All label of 20.
        val totalCount = moviesTotalCount + tvShowsTotalCount + channelsTotalCount
        binding.chipAll.text = getString(R.string.search_chip_all, totalCount)
        binding.chipMovies.text = getString(R.string.search_chip_movies, moviesTotalCount)
        binding.chipTvShows.text = getString(R.string.search_chip_tv_shows, tvShowsTotalCount)
        binding.chipLive.text = getString(R.string.search_chip_live, channelsTotalCount)
    }

    private fun maybeLoadMore(lastVisiblePosition: Int) {
        // Only one page request can be in flight at a time.
        if (isLoadingMore) return
        // Rebuilds the same filtered list applyFilter showed, so lastVisiblePosition indexes into
        // it.
        val filtered = when (currentFilter) {
            FilterType.ALL -> allResults
            FilterType.MOVIES -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.MovieItem }
            FilterType.TV_SHOWS -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.TvShowItem }
            FilterType.LIVE_TV -> allResults.filter { it is SearchMobileAdapter.SearchResultItem.ChannelItem }
        }
        if (filtered.isEmpty()) return

        // Trigger load more when user is near the end of the filtered list
        val total = filtered.size
        // With 30 filtered items and a threshold of 10, paging starts once the last visible
        // position reaches 20. With 10 or fewer items, any downward scroll passes this check.
        if (lastVisiblePosition < total - loadMoreThreshold) return

        // Determine which category needs more pages based on the filter
        val category = when (currentFilter) {
            // Under All, the category of the last row decides which category is paged.
            FilterType.ALL -> {
                // For All tab: determine based on the last item's type
                when (filtered.last()) {
                    is SearchMobileAdapter.SearchResultItem.MovieItem -> SearchViewModel.SearchCategory.MOVIES
                    is SearchMobileAdapter.SearchResultItem.TvShowItem -> SearchViewModel.SearchCategory.TV_SHOWS
                    is SearchMobileAdapter.SearchResultItem.ChannelItem -> SearchViewModel.SearchCategory.CHANNELS
                }
            }
            FilterType.MOVIES -> SearchViewModel.SearchCategory.MOVIES
            FilterType.TV_SHOWS -> SearchViewModel.SearchCategory.TV_SHOWS
            FilterType.LIVE_TV -> SearchViewModel.SearchCategory.CHANNELS
        }

        // Picks the has-more flag for the chosen category from the last Success.
        val hasMoreForFiltered = when (category) {
            SearchViewModel.SearchCategory.MOVIES -> moviesHasMore
            SearchViewModel.SearchCategory.TV_SHOWS -> tvShowsHasMore
            SearchViewModel.SearchCategory.CHANNELS -> channelsHasMore
        }

        // When nothing remains, the flag stays false and no spinner shows.
        if (hasMoreForFiltered) {
            // Set before the request, so scroll events during the request are ignored.
            isLoadingMore = true
            binding.pbLoadingMore.visibility = View.VISIBLE
            viewModel.loadMore(category)
        }
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Show/hide clear button
                binding.btnClearSearch.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                // A null sequence is treated as an empty query.
                val query = s?.toString() ?: ""

                // Whitespace-only input counts as blank and resets everything. Any other change
                // calls search on every keystroke.
                if (query.isBlank()) {
                    viewModel.clearSearch()
                    // Show initial state
                    showInitialState()
                } else {
                    viewModel.search(query)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Focus the search field
        binding.etSearch.requestFocus()
    }

    // ==================== UI State Management ====================

    /**
     * Display search results in the RecyclerView.
     */
    private fun displaySearchResults(items: List<SearchMobileAdapter.SearchResultItem>) {
        // Hides the spinner and empty state, then hands the list to the adapter.
        binding.pbLoading.visibility = View.GONE
        binding.llEmptyState.visibility = View.GONE
        binding.rvSearchResults.visibility = View.VISIBLE
        searchAdapter.submitList(items)
    }

    /**
     * Hides the list while a fresh search runs.
     */
    private fun showLoading() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.llEmptyState.visibility = View.GONE
        binding.rvSearchResults.visibility = View.GONE
    }

    /**
     * Resets all paging state and restores the scope's default chip, so stale totals or flags
     * cannot carry into the next query.
     */
    private fun showInitialState() {
        binding.pbLoading.visibility = View.GONE
        binding.pbLoadingMore.visibility = View.GONE
        binding.llEmptyState.visibility = View.VISIBLE
        binding.rvSearchResults.visibility = View.GONE
        binding.chipScroll.visibility = View.GONE
        binding.tvEmptyTitle.text = getString(R.string.search_start_typing)
        binding.tvEmptySubtitle.text = getString(R.string.search_hint)
        allResults = emptyList()
        // Re-apply the scope-appropriate default filter.
        currentFilter = initialFilter()
        moviesTotalCount = 0
        tvShowsTotalCount = 0
        channelsTotalCount = 0
        moviesHasMore = false
        tvShowsHasMore = false
        channelsHasMore = false
        isLoadingMore = false
        // Empties the adapter so old rows don't reappear when the list is shown again.
        searchAdapter.submitList(emptyList())
    }

    /**
     * Map the incoming library-scope extra to its initial filter. Without a
     * matching extra this returns [FilterType.ALL]; otherwise the matching
     * scoped chip is preselected.
     */
    private fun initialFilter(): FilterType = when (
        intent.getStringExtra("library_scope")
    ) {
        "MOVIES" -> FilterType.MOVIES
        "TV_SHOWS" -> FilterType.TV_SHOWS
        else -> FilterType.ALL
    }

    /**
     * Leaves the chip row as it is. Callers decide whether to hide it.
     */
    private fun showNoResults() {
        binding.pbLoading.visibility = View.GONE
        binding.llEmptyState.visibility = View.VISIBLE
        binding.rvSearchResults.visibility = View.GONE
        binding.tvEmptyTitle.text = getString(R.string.search_no_results)
        binding.tvEmptySubtitle.text = getString(R.string.search_try_different)
        searchAdapter.submitList(emptyList())
    }

    /**
     * A null message leaves the subtitle empty.
     */
    private fun showError(message: String?) {
        binding.pbLoading.visibility = View.GONE
        binding.llEmptyState.visibility = View.VISIBLE
        binding.rvSearchResults.visibility = View.GONE
        binding.tvEmptyTitle.text = getString(R.string.search_error)
        binding.tvEmptySubtitle.text = message
        searchAdapter.submitList(emptyList())
    }

    /**
     * Clears the search in the view model before releasing the binding. Any access to binding
     * afterwards throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearSearch()
        _binding = null
    }
}
