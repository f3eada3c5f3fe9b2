package com.pridavo.oneplay.fragments.movies

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.adapters.CategoryItem
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentMoviesTvBinding
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PlayerNavigationHelper
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.format
import com.pridavo.oneplay.utils.viewModelsFactory
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import com.pridavo.oneplay.views.VerticalCatalogLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MoviesTvFragment : Fragment() {

    internal var _binding: FragmentMoviesTvBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; use _binding where a callback may run
     * later.
     */
    private val binding get() = _binding!!

    /**
     * Lazy because requireContext is only valid once the fragment is attached.
     */
    private val database by lazy { AppDatabase.getInstance(requireContext()) }

    internal val viewModel by viewModelsFactory { MoviesViewModel(requireActivity().application) }

    // Shared ViewModel for content refresh events
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }

    internal val appAdapter = AppAdapter()
    private var isTvDevice = false
    private var areCategoriesVisible = true
    private var currentMoviesList: List<Movie> = emptyList()
    private var shouldEnablePagination: Boolean = false

    // Categories
    internal var currentCategories: List<CategoryItem> = emptyList()
    internal var currentSelectedCategoryId: String? = null
    internal lateinit var categoryAdapter: CategoriesAdapter

    // Header
    private var headerHeight = 0
    private var focusRunnable: Runnable? = null
    private var isCategoryChangeInProgress = false

    // Focus trap: keep focus in categories for a period after a category change
    private var focusTrapRunnable: Runnable? = null
    private var isFocusTrappedInCategories = false
    private val FOCUS_TRAP_MS = 1000L
    private val FOCUS_DEBOUNCE_MS = 300L
    private val focusHandler = Handler(Looper.getMainLooper())

    // Back pressed callback for TV
    private var backPressedCallback: OnBackPressedCallback? = null

    // Player launch state
    private var isLaunchingPlayer = false

    // Track if this is the first resume (categories are shown and focused only then)
    private var isFirstResume = true

    // Header focus debounce
    private var headerFocusRunnable: Runnable? = null
    private val headerFocusHandler = Handler(Looper.getMainLooper())
    private val HEADER_FOCUS_DEBOUNCE_MS = 300L
    internal var currentlyFocusedMovieId: String? = null

    // Detail screen state management
    private var isDetailState = false
    private var selectedGridPosition: Int = -1
    private var currentSelectedMovie: Movie? = null
    internal var cachedFullMovie: Movie? = null
    internal var cachedFullMovieId: String? = null
    internal var lastFetchedMovieId: String? = null
    private var totalMoviesCount: Int = 0
    internal var currentlyFocusedPosition: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMoviesTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Detect device type
        isTvDevice = !DeviceTypeDetector.isMobile(requireContext()) && !DeviceTypeDetector.isTablet(requireContext())


        initializeMovies()

        if (isTvDevice) {
            initializeCategories()
            setupBackButtonHandling()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses below STARTED and restarts on return, and the scope ends with the
            // view.
            viewModel.state.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            ).collect(MoviesStateCollector(this@MoviesTvFragment))
        }

        // TV-specific: Setup categories
        if (isTvDevice) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.categories.flowWithLifecycle(
                    lifecycle,
                    Lifecycle.State.STARTED
                ).collect(MoviesCategoriesCollector(this@MoviesTvFragment))
            }

            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.selectedCategoryId.flowWithLifecycle(
                    lifecycle,
                    Lifecycle.State.STARTED
                ).collect(SelectedCategoryCollector(this@MoviesTvFragment))
            }
        }

        // Reload on content refresh events
        viewLifecycleOwner.lifecycleScope.launch {
            refreshViewModel.refreshEvent.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            ).collect(RefreshEventCollector(this@MoviesTvFragment))
        }
    }

    override fun onResume() {
        super.onResume()

        // Skip the resume logic when returning from the player
        if (isLaunchingPlayer) {
            Log.d("MoviesTvFragment", "Returning from player, skipping resume logic")
            // The flag is cleared 500 ms after resume, not at once. Inside that window
            // displayMovies and fetchAndUpdateHeader return early, so emissions that arrive as
            // collection restarts cannot reset the grid or header the user left.
            binding.root.postDelayed({
                isLaunchingPlayer = false
            }, 500)

            // If we were in detail state, restore the UI
            if (isDetailState) {
                restoreDetailStateUI()
            }

            // Returning from the player skips the sort check, the scroll reset and the category
            // show/hide below, so the grid keeps its position.
            return
        }

        binding.isLoading.root.visibility = View.GONE

        // Reload movies if sort order changed
        viewLifecycleOwner.lifecycleScope.launch {
            // Reloads only when the persisted sort order differs from the one the view model is
            // using.
            val currentSortOrder = viewModel.sortOrder.first()
            val savedSortOrder = UserPreferences.moviesSortOrder
            if (currentSortOrder != savedSortOrder) {
                Log.d("MoviesTvFragment", "Sort order changed, refreshing: $currentSortOrder -> $savedSortOrder")
                viewModel.setSortOrder(savedSortOrder)
            }
        }

        // Clear adapter and RecyclerView state
        try {
            appAdapter.clearState()
            val isMobileDevice = DeviceTypeDetector.isMobile(requireContext())
            val isTabletDevice = DeviceTypeDetector.isTablet(requireContext())
            // Scroll is reset to the top only on TV. The mobile path receives false, so its scroll
            // position is kept.
            clearRecyclerViewState(!isMobileDevice && !isTabletDevice)

            // On TV: handle categories visibility
            if (isTvDevice) {
                if (isFirstResume) {
                    // First resume: show and focus categories
                    isFirstResume = false

                    // With no categories loaded yet, nothing is shown, but the first-resume flag
                    // is still used up.
                    if (currentCategories.isNotEmpty()) {
                        showCategories {
                            binding.vgvCategories.postDelayed({
                                binding.vgvCategories.setSelectedPosition(2)
                                binding.vgvCategories.requestFocus()
                            }, 100)
                        }
                    }
                } else {
                    // Subsequent resume: hide categories and restore focus to the grid
                    hideCategories()
                    binding.vgvMovies.postDelayed({
                        binding.vgvMovies.requestFocus()
                    }, 100)
                }
            }
        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error clearing state on resume", e)
        }
    }

    override fun onDestroyView() {
        try {
            // Remove pending focus runnables to prevent callbacks after view destruction
            focusRunnable?.let { focusHandler.removeCallbacks(it) }
            focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }
            headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }

            // Remove back press callback
            backPressedCallback?.remove()
            backPressedCallback = null

            // Clear adapter to stop any pending data processing
            val isMobileDevice = DeviceTypeDetector.isMobile(requireContext())
            val isTabletDevice = DeviceTypeDetector.isTablet(requireContext())
            if (!isMobileDevice && !isTabletDevice) {
                _binding?.vgvMovies?.adapter = null
            } else {
                _binding?.rvMoviesMobile?.adapter = null
            }
            appAdapter.setOnLoadMoreListener(null)
        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error in onDestroyView", e)
        } finally {
            // In finally so binding is cleared and the super call happens even if cleanup throws.
            _binding = null
            super.onDestroyView()
        }
    }

    private fun initializeMovies() {
        try {
            val isMobileDevice = DeviceTypeDetector.isMobile(requireContext())
            val isTabletDevice = DeviceTypeDetector.isTablet(requireContext())
            val useMobileLayout = isMobileDevice || isTabletDevice

            Log.d(
                "MoviesTvFragment",
                "Device detection - isMobile: $isMobileDevice, isTablet: $isTabletDevice, useMobileLayout: $useMobileLayout"
            )

            if (useMobileLayout) {
                // MOBILE/TABLET LAYOUT
                Log.d("MoviesTvFragment", "Setting up mobile RecyclerView")

                // Hide categories for mobile
                binding.categoriesContainer.visibility = View.GONE

                // Set full screen width for movies container
                binding.moviesContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

                // Configure mobile RecyclerView
                val rvMoviesMobile = binding.rvMoviesMobile
                rvMoviesMobile.visibility = View.VISIBLE

                // Set adapter
                appAdapter.stateRestorationPolicy =
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                rvMoviesMobile.adapter = appAdapter

                // Setup grid layout (6 columns for tablet, 4 columns for phone)
                val spanCount = if (isTabletDevice) 6 else 4
                Log.d("MoviesTvFragment", "Setting up grid with $spanCount columns (isTablet: $isTabletDevice)")

                val layoutManager = GridLayoutManager(rvMoviesMobile.context, spanCount)

                // Loading item spans the full row
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (appAdapter.getItemViewType(position)) {
                            // The loading row takes all spanCount columns (4 on phone, 6 on
                            // tablet), so it sits on its own line below the grid. Every other item
                            // takes one column.
                            AppAdapter.Type.LOADING_ITEM.ordinal -> spanCount
                            else -> 1
                        }
                    }
                }

                rvMoviesMobile.layoutManager = layoutManager

                // Add scroll listener for pagination
                rvMoviesMobile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy > 0) {
                            val layoutManagerScroll = recyclerView.layoutManager as GridLayoutManager
                            val totalItemCount = layoutManagerScroll.itemCount
                            val lastVisible = layoutManagerScroll.findLastVisibleItemPosition()
                            val isLoading = appAdapter.isLoading()

                            // Loads the next page when the last visible item is within 10 of the
                            // end, and only while scrolling down. Example: 120 items loaded and
                            // lastVisible 110 triggers a load. The isLoading check stops repeat
                            // requests during one fetch.
                            if (!isLoading && lastVisible >= totalItemCount - 10) {
                                viewModel.loadMoreMovies()
                            }
                        }
                    }
                })

                // Hide TV grid
                binding.vgvMovies.visibility = View.GONE

                Log.d("MoviesTvFragment", "Mobile RecyclerView setup complete")

            } else {
                // TV LAYOUT
                Log.d("MoviesTvFragment", "Setting up TV VerticalGridView")

                // Calculate available space
                val metrics = resources.displayMetrics
                val screenWidth = metrics.widthPixels
                val measuredHeight = binding.root.height
                val availableHeight =
                    if (measuredHeight > 0) measuredHeight else metrics.heightPixels - (64 * metrics.density).toInt()

                // Calculate nav width (collapsed = ~0dp)
                val navWidth = (0 * metrics.density).toInt()
                val rightSpacing = (16 * metrics.density).toInt()

                // Calculate movies container width and set it explicitly
                val moviesContainerWidth = screenWidth - navWidth - rightSpacing
                binding.moviesContainer.layoutParams.width = moviesContainerWidth
                Log.d(
                    "MoviesTvFragment",
                    "Set movies container width: $moviesContainerWidth (screen=$screenWidth, nav=$navWidth, rightSpacing=$rightSpacing)"
                )

                // Header height: 55% of the available height
                val headerPercent = 0.55
                // Example: an available height of 952 px gives a header of (952 * 0.55).toInt() =
                // 523 px. exitDetailState collapses back to this value.
                headerHeight = (availableHeight * headerPercent).toInt()

                // Apply height to header - initially hidden for grid view
                binding.headerContainer.layoutParams.height = headerHeight
                binding.headerContainer.visibility = View.INVISIBLE
                binding.ivHeaderBackdrop.visibility = View.INVISIBLE

                Log.d(
                    "MoviesTvFragment",
                    "Set header height: $headerHeight"
                )

                // Bottom padding: collapse to 0 for grid view
                val bottomPadding = 0
                binding.viewBottomFade.layoutParams.height = bottomPadding

                val grid = binding.vgvMovies
                grid.visibility = View.VISIBLE

                // Set adapter
                appAdapter.stateRestorationPolicy =
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                grid.adapter = appAdapter

                grid.setItemSpacing(requireContext().resources.getDimension(R.dimen.movies_spacing).toInt())

                VerticalCatalogLayout.configure(grid)

                if (grid.layoutManager == null) {
                    Log.w("MoviesTvFragment", "Layout manager is null, this may cause issues")
                }

                // Add focus listener for auto-hiding categories and fetching backdrop
                grid.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(
                        parent: RecyclerView,
                        child: RecyclerView.ViewHolder?,
                        position: Int,
                        subposition: Int
                    ) {
                        // Hide categories when moving focus to movies grid
                        // Only if focus has actually arrived in the grid (not locked elsewhere)
                        if (child != null && areCategoriesVisible && binding.vgvMovies.hasFocus()) {
                            Log.d("MoviesTvFragment", "Movie item focused, hiding categories")
                            hideCategories()
                        }

                        // Fetch and update header when a movie is focused
                        if (position >= 0 && position < currentMoviesList.size) {
                            val focusedMovie = currentMoviesList[position]
                            fetchAndUpdateHeader(focusedMovie, position)
                        }
                    }
                })

                // Handle Left key at first position - intercept it to show categories
                grid.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                        val position = grid.selectedPosition
                        // A position counts as first column only when it divides by 8, so this
                        // assumes rows of 8 items. Positions 0, 8 and 16 qualify; 9 does not.
                        // handleLeftKeyFromActivity uses the same check, and both must change
                        // together with the grid's column count.
                        val isFirstColumn = position >= 0 && (position % VerticalCatalogLayout.COLUMNS) == 0

                        Log.d(
                            "MoviesTvFragment",
                            "vgvMovies intercepted Left key: position=$position, isFirstColumn=$isFirstColumn"
                        )

                        if (isFirstColumn) {
                            // CONSUME the event completely - show categories and focus them
                            binding.categoriesContainer.visibility = View.VISIBLE
                            areCategoriesVisible = true

                            // Focus the categories grid
                            binding.vgvCategories.requestFocus()
                            Log.d("MoviesTvFragment", "Categories shown and focused")
                            true // CONSUMED - movies won't handle this
                        } else {
                            false // Not first column - let normal navigation happen
                        }
                    } else {
                        false // Not Left key - let it pass through
                    }
                }

                // Hide mobile RecyclerView
                binding.rvMoviesMobile.visibility = View.GONE

                // Set initial focus to the root view
                binding.root.requestFocus()
            }
        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error initializing movies", e)
        }
    }

    private fun initializeCategories() {
        // Show categories container
        binding.categoriesContainer.visibility = View.VISIBLE

        // Configure categories VerticalGridView
        val categoriesGrid = binding.vgvCategories
        categoriesGrid.visibility = View.VISIBLE
        categoriesGrid.isFocusable = true
        categoriesGrid.isFocusableInTouchMode = true

        // Center the selected item
        categoriesGrid.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        categoriesGrid.windowAlignmentOffset = 0
        // With 50% on both window and item, the selected category is kept centered in the list.
        categoriesGrid.windowAlignmentOffsetPercent = 50f
        categoriesGrid.itemAlignmentOffset = 0
        categoriesGrid.itemAlignmentOffsetPercent = 50f

        // Set padding
        val verticalPadding = categoriesGrid.resources.displayMetrics.heightPixels / 2
        categoriesGrid.setPadding(0, verticalPadding, 0, verticalPadding)
        categoriesGrid.clipToPadding = false

        // Create adapter
        categoryAdapter = CategoriesAdapter(
            onCategoryFocus = { category ->
                onCategoryFocused(category)
            },
            onCategoryClick = { category ->
                onCategorySelected(category)
            }
        )

        binding.vgvCategories.adapter = categoryAdapter
    }

    private fun onCategoryFocused(category: CategoryItem) {
        // Don't reload if already selected
        if (category.id == currentSelectedCategoryId) {
            Log.d("MoviesTvFragment", "Category ${category.name} already selected, skipping reload")
            focusRunnable?.let { focusHandler.removeCallbacks(it) }
            return
        }

        // Update header category label immediately on focus
        binding.tvHeaderCategoryLabel.text = category.name

        // Trap focus in categories while user scrolls (only on actual category changes)
        trapFocusInCategories()

        // Debounce: cancel previous pending reload
        focusRunnable?.let { focusHandler.removeCallbacks(it) }

        // Schedule new reload after debounce delay
        val categoryId = category.id

        // Each focus move cancels the previous runnable, so scrolling quickly through categories
        // loads only the one focus rests on for 300 ms. The flag set here is what makes the next
        // displayMovies reset the grid.
        focusRunnable = Runnable {
            isCategoryChangeInProgress = true

            viewModel.selectCategory(categoryId)
        }

        focusHandler.postDelayed(focusRunnable!!, FOCUS_DEBOUNCE_MS)
    }

    /**
     * Traps focus in the categories grid for a period of time.
     * The trap is released after FOCUS_TRAP_MS.
     */
    private fun trapFocusInCategories() {
        // Each new category change restarts the trap, so RIGHT stays blocked until 1000 ms after
        // the last change, not the first.
        focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }
        isFocusTrappedInCategories = true

        Log.d("MoviesTvFragment", ">>> Focus TRAPPED in categories for ${FOCUS_TRAP_MS}ms")

        focusTrapRunnable = Runnable {
            isFocusTrappedInCategories = false
            Log.d("MoviesTvFragment", ">>> Focus trap RELEASED")
        }

        focusHandler.postDelayed(focusTrapRunnable!!, FOCUS_TRAP_MS)
    }

    private fun onCategorySelected(category: CategoryItem) {
        viewModel.selectCategory(category.id)
    }

    /**
     * Display movies in the grid and configure pagination.
     * The grid position is reset only on category change.
     */
    internal fun displayMovies(movies: List<Movie>?, hasMore: Boolean, totalCount: Int = 0) {
        // Skip if we're returning from player
        if (isLaunchingPlayer) {
            Log.d("MoviesTvFragment", "Skipping displayMovies - returning from player")
            return
        }

        try {
            val safeMovies = movies ?: emptyList()

            Log.d("MoviesTvFragment", "Displaying movies - count: ${safeMovies.size}, hasMore: $hasMore, totalCount: $totalCount")

            // Store current movies list for header updates
            currentMoviesList = safeMovies
            // Use the totalCount if available, otherwise fall back to movies list size
            totalMoviesCount = if (totalCount > 0) totalCount else safeMovies.size

            val isMobileDevice = DeviceTypeDetector.isMobile(requireContext())
            val isTabletDevice = DeviceTypeDetector.isTablet(requireContext())
            val useMobileLayout = isMobileDevice || isTabletDevice

            Log.d(
                "MoviesTvFragment",
                "Device detection in displayMovies - isMobile: $isMobileDevice, isTablet: $isTabletDevice, useMobileLayout: $useMobileLayout"
            )

            // Check which adapter to use
            val adapter = if (useMobileLayout) {
                _binding?.rvMoviesMobile?.adapter
            } else {
                _binding?.vgvMovies?.adapter
            }

            if (adapter == null) {
                Log.w("MoviesTvFragment", "Adapter is null, cannot display movies")
                return
            }

            // itemType is written onto each Movie before submitting; it decides which view type
            // the adapter and the span lookup see.
            safeMovies.forEach { it.itemType = if (useMobileLayout) AppAdapter.Type.MOVIE_MOBILE_ITEM else AppAdapter.Type.MOVIE_GRID_TV_ITEM }
            Log.d("MoviesTvFragment", "Submitting ${safeMovies.size} movies to adapter")
            appAdapter.submitList(safeMovies)

            // Reset grid position AFTER submitting when category changed
            // Delayed so it runs after the list update
            if (isCategoryChangeInProgress && !useMobileLayout) {
                binding.vgvMovies.postDelayed({
                    binding.vgvMovies.scrollToPosition(0)
                    binding.vgvMovies.setSelectedPosition(0)
                    isCategoryChangeInProgress = false
                    Log.d("MoviesTvFragment", ">>> Grid scrolled to position 0 after category change (delayed)")
                }, 200)
            }

            // Fetch header for the first item (don't force collapse or alter focus)
            if (!useMobileLayout && safeMovies.isNotEmpty()) {
                val selectedPosition = binding.vgvMovies.selectedPosition
                // Points the header and the count at the selected item when it is in the list and
                // no category change is pending, else at item 0. Focus is not moved.
                val headerPosition = if (!isCategoryChangeInProgress && selectedPosition in safeMovies.indices) selectedPosition else 0
                val firstMovie = safeMovies[headerPosition]
                fetchAndUpdateHeader(firstMovie, headerPosition)
            }

            // Only set up pagination if categories aren't visible
            shouldEnablePagination = hasMore

            // Paging is wired only while categories are hidden. If they are still visible,
            // hideCategories installs the same listener later from shouldEnablePagination.
            if (hasMore && !areCategoriesVisible) {
                appAdapter.setOnLoadMoreListener {
                    try {
                        viewModel.loadMoreMovies()
                    } catch (e: Exception) {
                        Log.e("MoviesTvFragment", "Error loading more movies", e)
                    }
                }
            } else {
                appAdapter.setOnLoadMoreListener(null)
            }

        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error displaying movies", e)
        }
    }

    /**
     * Clear RecyclerView state.
     */
    internal fun clearRecyclerViewState(resetScrollPosition: Boolean = true) {
        try {
            val isMobileDevice = DeviceTypeDetector.isMobile(requireContext())
            val isTabletDevice = DeviceTypeDetector.isTablet(requireContext())

            if (!isMobileDevice && !isTabletDevice) {
                // Clear TV VerticalGridView
                binding.vgvMovies.apply {
                    if (resetScrollPosition) {
                        scrollToPosition(0)
                        setSelectedPosition(0)
                    }
                }
            } else {
                // Clear mobile RecyclerView
                binding.rvMoviesMobile.apply {
                    if (resetScrollPosition) {
                        scrollToPosition(0)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error clearing RecyclerView state", e)
        }
    }

    /**
     * Fetch full movie details and update header
     */
    private fun fetchAndUpdateHeader(movie: Movie, position: Int) {
        // Skip if we're returning from player
        if (isLaunchingPlayer) {
            Log.d("MoviesTvFragment", "Skipping header fetch - returning from player")
            return
        }

        // Update tracking
        currentlyFocusedMovieId = movie.id
        currentlyFocusedPosition = position
        
        // Update position indicator immediately
        val countText = "${position + 1} / $totalMoviesCount"
        _binding?.tvHeaderCount?.text = countText
        
        // Hide backdrop while loading
        _binding?.ivHeaderBackdrop?.visibility = View.INVISIBLE
        
        // Check if already fetched
        if (movie.id == lastFetchedMovieId) {
            _binding?.ivHeaderBackdrop?.visibility = View.VISIBLE
            Log.d("MoviesTvFragment", "Movie ${movie.id} already fetched, skipping")
            headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }
            return
        }
        
        // Debounce - cancel previous fetch
        headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }

        val movieId = movie.id
        headerFocusRunnable = Runnable {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val fullMovie = database.movieDao().getById(movieId, CustomProviderManager.getActiveProviderSync()?.id ?: "") ?: return@launch

                    withContext(Dispatchers.Main) {
                        lastFetchedMovieId = movieId
                        cachedFullMovieId = movieId
                        cachedFullMovie = fullMovie
                        // Uses the latest focused position, not the one captured when the fetch
                        // was scheduled.
                        updateHeader(fullMovie, currentlyFocusedPosition)
                    }
                } catch (e: Exception) {
                    Log.e("MoviesTvFragment", "Error fetching backdrop for $movieId", e)
                }
            }
        }
        headerFocusHandler.postDelayed(headerFocusRunnable!!, HEADER_FOCUS_DEBOUNCE_MS)
    }

    /**
     * Update header UI with movie details
     */
    internal fun updateHeader(movie: Movie, position: Int) {
        // The local binding shadows the property, so this is a no-op after the view is gone. The
        // Glide listener keeps this instance.
        val binding = _binding ?: return
        try {
            // Order matters: /w780/ is bumped to /w1280/ before /w400/ becomes /w780/, so each
            // path is raised one step only. Swapped, a /w400/ path would end up at /w1280/.
            // Example: ".../w400/a.jpg" gives ".../w780/a.jpg", and ".../w780/a.jpg" gives
            // ".../w1280/a.jpg". The banner is used first and the poster only when the banner is
            // null.
            val backdropUrl = (movie.banner ?: movie.poster)?.replace("/w780/", "/w1280/")?.replace("/w400/", "/w780/")
            Log.d("MoviesTvFragment", "updateHeader - Loading backdrop: $backdropUrl")
            if (!backdropUrl.isNullOrEmpty()) {
                Glide.with(requireContext())
                    .load(backdropUrl)
                    .centerCrop()
                    .override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                        override fun onLoadFailed(
                            e: com.bumptech.glide.load.engine.GlideException?,
                            model: Any?,
                            target: Target<android.graphics.drawable.Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.e("MoviesTvFragment", "Glide load failed for $model: ${e?.message}", e)
                            return false
                        }

                        override fun onResourceReady(
                            resource: android.graphics.drawable.Drawable,
                            model: Any,
                            target: Target<android.graphics.drawable.Drawable>?,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.d("MoviesTvFragment", "Glide load success for $model")
                            // Show backdrop when image is loaded
                            binding.ivHeaderBackdrop.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(binding.ivHeaderBackdrop)
            }

            // Title
            binding.tvHeaderTitle.text = movie.title

            // Rating
            val rating = movie.rating
            // Locale.ROOT keeps the decimal point a '.' whatever the device language. Example:
            // 7.46 gives "7.5"; a null rating gives "N/A".
            val ratingText = if (rating != null) String.format(Locale.ROOT, "%.1f", rating) else "N/A"
            binding.tvHeaderRating.text = ratingText
            binding.tvHeaderRating.visibility = View.VISIBLE

            // Adult tag
            binding.tvAdultBadge.visibility = if (movie.isAdult) View.VISIBLE else View.GONE

            // Meta
            val metaParts = mutableListOf<String>()
            movie.released?.let { released ->
                val year = released.format("yyyy")
                if (year != null && year.isNotEmpty()) {
                    metaParts.add(year)
                }
            }
            movie.runtime?.let { runtime ->
                val hours = runtime / 60
                val minutes = runtime % 60
                val runtimeStr = if (hours > 0) {
                    "${hours}h ${minutes}m"
                } else {
                    "${minutes}m"
                }
                metaParts.add(runtimeStr)
            }
            if (movie.genres.isNotEmpty()) {
                metaParts.add(movie.genres.joinToString(" / ") { it.name })
            }
            binding.tvHeaderMeta.text = metaParts.joinToString(" • ")

            // Cast
            if (movie.cast.isNotEmpty()) {
                // Shows at most the first 4 cast names.
                val castStr = movie.cast.take(4).joinToString(", ") { it.name }
                binding.tvHeaderCast.text = "Cast: $castStr"
                binding.tvHeaderCast.visibility = View.VISIBLE
            } else {
                binding.tvHeaderCast.visibility = View.GONE
            }

            // Director
            if (movie.directors.isNotEmpty()) {
                val directorStr = movie.directors.firstOrNull()?.name ?: ""
                binding.tvHeaderDirector.text = "Director: $directorStr"
                binding.tvHeaderDirector.visibility = View.VISIBLE
            } else {
                binding.tvHeaderDirector.visibility = View.GONE
            }

            // Description
            binding.tvHeaderDescription.text = movie.overview ?: ""

            // Category Label
            val categoryName = currentCategories.find { it.id == currentSelectedCategoryId }?.name ?: "All movies"
            binding.tvHeaderCategoryLabel.text = categoryName

            Log.d(
                "MoviesTvFragment",
                "Header updated for movie: ${movie.title}"
            )

        } catch (e: Exception) {
            Log.e("MoviesTvFragment", "Error updating header", e)
        }
    }

    /**
     * Setup back button handling for TV:
     * - State 2 (detail): exit detail state and return to state 1
     * - State 1 (Grid focus): show sidebar (categories) and focus it
     * - State 1 (Sidebar focus): let Android handle back
     */
    private fun setupBackButtonHandling() {
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("MoviesTvFragment", "handleOnBackPressed: isDetailState=$isDetailState, " +
                    "gridHasFocus=${binding.vgvMovies.hasFocus()}, categoriesHasFocus=${binding.vgvCategories.hasFocus()}")

                if (isDetailState) {
                    // State 2: Exit detail state, return to state 1
                    Log.d("MoviesTvFragment", "BACK pressed in State 2, calling exitDetailState()")
                    exitDetailState()
                } else if (binding.vgvMovies.hasFocus() || isAnyChildFocused(binding.vgvMovies)) {
                    // State 1: Grid has focus -> show sidebar and focus it
                    Log.d("MoviesTvFragment", "BACK pressed with grid focus, showing categories")
                    showCategories {
                        binding.vgvCategories.requestFocus()
                    }
                } else {
                    // State 1: Sidebar has focus -> delegate to Android
                    Log.d("MoviesTvFragment", "BACK pressed with categories focus, delegating to system")
                    // The callback disables itself before re-dispatching so the dispatcher skips
                    // it and the next handler or the activity default runs. It is enabled again
                    // right after, ready for the next BACK. Without this, onBackPressed would land
                    // back here and loop.
                    isEnabled = false
                    requireActivity().onBackPressed()
                    isEnabled = true
                }
            }
        }
        // Tied to the view lifecycle, so the dispatcher drops it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
    }

    /**
     * Handle Left key from parent activity
     * Called when focus escapes VerticalGridView to the parent layout
     */
    fun handleLeftKeyFromActivity(): Boolean {
        if (!isTvDevice) {
            return false
        }

        // In state 2 (detail), let XML handle button navigation
        if (isDetailState) {
            Log.d("MoviesTvFragment", "handleLeftKeyFromActivity: State 2 - letting XML focus attrs handle it")
            return false
        }

        // Only handle if grid has focus
        if (!binding.vgvMovies.hasFocus()) {
            return false
        }

        val position = binding.vgvMovies.selectedPosition
        // Same 8-per-row rule as the grid's own key listener. Example: selectedPosition 24 is
        // first column, 25 is not, and -1 (nothing selected) is never handled.
        val isFirstColumn = (position >= 0) && ((position % VerticalCatalogLayout.COLUMNS) == 0)

        Log.d("MoviesTvFragment", "handleLeftKeyFromActivity: position=$position, isFirstColumn=$isFirstColumn")

        if (isFirstColumn) {
            // Show categories and focus them
            binding.categoriesContainer.visibility = View.VISIBLE
            areCategoriesVisible = true
            binding.vgvCategories.requestFocus()
            Log.d("MoviesTvFragment", "Categories shown and focused from activity")
            return true
        }

        return false
    }

    fun handleRightKeyFromActivity(): Boolean {
        if (!isTvDevice) return false

        // If focus is in categories and visible, handle transition to grid (State 1)
        if (binding.vgvCategories.hasFocus() && areCategoriesVisible) {
            // Respect focus trap while categories are changing
            if (isFocusTrappedInCategories) {
                Log.d("MoviesTvFragment", "<<< RIGHT BLOCKED - focus trapped in categories")
                // The key is consumed, not passed on, so focus cannot leave the categories while
                // the trap is active.
                return true // Consume event
            }

            Log.d("MoviesTvFragment", "RIGHT key from categories, hiding categories")
            hideCategories()

            // SPECIAL CASE: If category changed, reset grid position
            if (isCategoryChangeInProgress) {
                Log.d("MoviesTvFragment", ">>> Category changed - resetting grid to position 0 after focus")
                isCategoryChangeInProgress = false
                binding.vgvMovies.post {
                    binding.vgvMovies.setSelectedPosition(0)
                    binding.vgvMovies.requestFocus()
                    Log.d("MoviesTvFragment", ">>> Grid position reset to 0 complete")
                }
                return true
            }
        }
        return false
    }

    /**
     * Hide categories and enable pagination
     */
    private fun hideCategories() {
        // A no-op when categories are already hidden or off TV.
        if (areCategoriesVisible && isTvDevice) {
            binding.categoriesContainer.visibility = View.GONE
            areCategoriesVisible = false

            // The same load-more listener is installed here, in displayMovies and in
            // exitDetailState. It only happens when the last emission reported more data.
            if (shouldEnablePagination) {
                appAdapter.setOnLoadMoreListener {
                    try {
                        viewModel.loadMoreMovies()
                    } catch (e: Exception) {
                        Log.e("MoviesTvFragment", "Error loading more movies", e)
                    }
                }
            }
        }
    }

    /**
     * Show categories (State 1)
     * @param onComplete Optional callback to run after categories are shown
     */
    internal fun showCategories(onComplete: (() -> Unit)? = null) {
        if (!areCategoriesVisible && isTvDevice) {
            // Paging is switched off whenever categories are shown. Either way onComplete runs,
            // including when categories were already visible.
            appAdapter.setOnLoadMoreListener(null)
            binding.categoriesContainer.visibility = View.VISIBLE
            areCategoriesVisible = true
            onComplete?.invoke()
        } else {
            onComplete?.invoke()
        }
    }

    /**
     * Helper to check if view or any of its children has focus
     */
    private fun isAnyChildFocused(view: View): Boolean {
        // Walks the whole subtree, so focus on any nested child counts.
        if (view.isFocused) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (isAnyChildFocused(view.getChildAt(i))) {
                    return true
                }
            }
        }
        return false
    }

    // ==================== STATE 2: Detail State Management ====================

    /**
     * Check if focus should move up to the navigation bar
     */
    fun shouldMoveUpToNavigation(): Boolean {
        val binding = this._binding ?: return false
        // If in detail state, nav is hidden anyway
        if (isDetailState) return false

        // Check if either movies grid or category grid is at its top boundary
        val vgvMovies = binding.vgvMovies
        val atTopMovies = VerticalCatalogLayout.isAtTopBoundary(vgvMovies)

        val vgvCategories = binding.vgvCategories

        return atTopMovies || VerticalCatalogLayout.isAtTopBoundary(vgvCategories, 1)
    }

    /**
     * Check if movies view is in detail state (state 2)
     */
    fun isInDetailState(): Boolean = isDetailState

    /**
     * Check if the data fetch has completed for the given movieId
     */
    fun isDataReadyForDetailState(movieId: String): Boolean =
        cachedFullMovieId == movieId

    /**
     * Enter DETAIL state (State 2)
     * The header is the single source of truth for the movie details
     */
    fun enterDetailState(movie: Movie, position: Int) {
        // Repeated calls are ignored, so the animations and button setup run once per entry.
        if (isDetailState) return
        
        isDetailState = true
        binding.headerContainer.visibility = View.VISIBLE
        binding.tvBrowseHeading.visibility = View.GONE

        // Save current selection
        currentSelectedMovie = movie
        selectedGridPosition = position

        Log.d("MoviesTvFragment", "Entering State 2 for movie: ${movie.title}, position: $position")

        // Hide categories
        hideCategories()

        // Setup action buttons
        setupActionButtons(movie)

        // Animate transition
        binding.llActionButtons.visibility = View.VISIBLE
        binding.llActionButtons.alpha = 0f

        // Set focus to Play button
        binding.btnPlay.requestFocus()

        // Disable grid focus
        binding.vgvMovies.isFocusable = false

        // 1. Fade out movies grid (hide to allow header to expand into its space)
        binding.vgvMovies.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .withEndAction {
                binding.vgvMovies.visibility = View.GONE
            }
            .start()

        // 2. Expand header height with animation to 70% of the screen
        val screenHeight = resources.displayMetrics.heightPixels
        // The detail height is 70% of the full screen height, while headerHeight is 55% of the
        // available height. On a 1080 px screen that is 756 px against about 523 px.
        val targetHeaderHeight = (screenHeight * 0.70).toInt()
        // Expansion always starts from headerHeight, not the current height, so entering detail
        // state mid-collapse jumps first.
        val heightAnimator = ValueAnimator.ofInt(headerHeight, targetHeaderHeight).apply {
            duration = 250
            interpolator = DecelerateInterpolator(1.5f)
            addUpdateListener { animator ->
                val newHeight = animator.animatedValue as Int
                val layoutParams = binding.headerContainer.layoutParams
                layoutParams.height = newHeight
                // Re-assigning layoutParams makes the view request layout on every frame; only
                // mutating the height would not redraw.
                binding.headerContainer.layoutParams = layoutParams
            }
        }
        heightAnimator.start()

        // 3. Animate Action Buttons and Fade Overlay
        binding.llActionButtons.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()

        binding.viewBottomFade.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()

        // 4. Show full text in header
        binding.tvHeaderDescription.maxLines = 14
        // MAX_VALUE removes the line limit, so title and cast show in full in detail state.
        binding.tvHeaderCast.maxLines = Integer.MAX_VALUE
        binding.tvHeaderTitle.maxLines = Integer.MAX_VALUE
        
        // 5. Hide position indicator and category label in detail state (redundant)
        binding.tvHeaderCategoryLabel.animate().alpha(0f).setDuration(150).withEndAction { binding.tvHeaderCategoryLabel.visibility = View.GONE }.start()
        binding.tvHeaderCount.animate().alpha(0f).setDuration(150).withEndAction { binding.tvHeaderCount.visibility = View.GONE }.start()
    }

    /**
     * Exit DETAIL state (State 2) - return to GRID state (State 1)
     */
    fun exitDetailState() {
        // Ignored when not in detail state, so BACK and external callers can call this freely.
        if (!isDetailState) return
        
        isDetailState = false
        binding.headerContainer.visibility = View.INVISIBLE
        binding.tvBrowseHeading.visibility = View.VISIBLE

        Log.d("MoviesTvFragment", "Exiting State 2, returning to position: $selectedGridPosition")

        // Animate transition
        val fastInterpolator = DecelerateInterpolator(1.5f)

        // 1. Restore grid visibility immediately so it can fade in
        binding.vgvMovies.visibility = View.VISIBLE
        binding.vgvMovies.alpha = 0f
        
        // Re-enable grid focus
        binding.vgvMovies.isFocusable = true
        
        // Focus the grid immediately
        if (selectedGridPosition >= 0) {
            // -1 means no saved selection; the grid keeps whatever it had.
            binding.vgvMovies.setSelectedPosition(selectedGridPosition)
        }
        binding.vgvMovies.requestFocus()

        // 2. Fade out Action Buttons
        binding.llActionButtons.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(fastInterpolator)
            .withEndAction {
                binding.llActionButtons.visibility = View.GONE
            }
            .start()

        // 3. Collapse header height with animation back to 55%
        val currentParams = binding.headerContainer.layoutParams
        // The collapse starts from the current height, so leaving detail state during the expand
        // animation does not jump.
        val startHeight = currentParams.height
        val targetHeaderHeight = headerHeight // Instance var holds the 55% height

        val heightAnimator = ValueAnimator.ofInt(startHeight, targetHeaderHeight).apply {
            duration = 250
            interpolator = fastInterpolator
            addUpdateListener { animator ->
                val newHeight = animator.animatedValue as Int
                val layoutParams = binding.headerContainer.layoutParams
                layoutParams.height = newHeight
                binding.headerContainer.layoutParams = layoutParams
            }
        }
        heightAnimator.start()

        // 4. Fade in movies grid, restore fade overlay
        binding.viewBottomFade.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(fastInterpolator)
            .start()

        binding.vgvMovies.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(fastInterpolator)
            .start()

        // 5. Restore normal text in header
        binding.tvHeaderDescription.maxLines = 4
        binding.tvHeaderCast.maxLines = 1
        binding.tvHeaderTitle.maxLines = 2
        
        // 6. Restore position indicator and category label
        binding.tvHeaderCategoryLabel.visibility = View.VISIBLE
        binding.tvHeaderCategoryLabel.alpha = 0f
        binding.tvHeaderCategoryLabel.animate().alpha(1f).setDuration(250).start()
        
        binding.tvHeaderCount.visibility = View.VISIBLE
        binding.tvHeaderCount.alpha = 0f
        binding.tvHeaderCount.animate().alpha(1f).setDuration(250).start()
        
        // Clear saved state
        currentSelectedMovie = null


        // Re-enable pagination for grid
        if (shouldEnablePagination) {
            appAdapter.setOnLoadMoreListener {
                try {
                    viewModel.loadMoreMovies()
                } catch (e: Exception) {
                    Log.e("MoviesTvFragment", "Error loading more movies", e)
                }
            }
        }
    }

    /**
     * Restore State 2 UI after returning from player.
     * Does a straight instant transition (no animation) so the screen looks exactly like state 2.
     */
    private fun restoreDetailStateUI() {
        binding.headerContainer.visibility = View.VISIBLE
        binding.tvBrowseHeading.visibility = View.GONE

        Log.d("MoviesTvFragment", "Restoring State 2 UI after player return")

        // Instantly hide grid and categories (State 2 layout)
        binding.categoriesContainer.visibility = View.GONE
        areCategoriesVisible = false
        binding.vgvMovies.visibility = View.GONE
        binding.vgvMovies.alpha = 0f
        binding.vgvMovies.isFocusable = false

        // Instantly show action buttons
        binding.llActionButtons.visibility = View.VISIBLE
        binding.llActionButtons.alpha = 1f

        // Instantly expand header to detail height
        val screenHeight = resources.displayMetrics.heightPixels
        val targetHeaderHeight = (screenHeight * 0.70).toInt()
        // The params object is mutated in place here, so requestLayout is needed for the new
        // height to apply.
        binding.headerContainer.layoutParams.height = targetHeaderHeight
        binding.headerContainer.requestLayout()

        // Hide overlay
        binding.viewBottomFade.alpha = 0f

        // Hide category label and position indicator
        binding.tvHeaderCategoryLabel.visibility = View.GONE
        binding.tvHeaderCount.visibility = View.GONE

        // Re-register back callback
        backPressedCallback?.let { callback ->
            callback.remove()
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
            callback.isEnabled = true
        }

        // Re-check watch history and favorites from Room DB (may have changed)
        currentSelectedMovie?.let { movie ->
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val storedMovie = database.movieDao().getById(movie.id, CustomProviderManager.getActiveProviderSync()?.id ?: "")
                // Sync updated DB fields into the cached model object
                if (storedMovie != null) {
                    movie.isFavorite = storedMovie.isFavorite
                    movie.watchHistory = storedMovie.watchHistory
                    movie.isWatched = storedMovie.isWatched
                    movie.watchedDate = storedMovie.watchedDate
                }

                withContext(Dispatchers.Main) {
                    updateMyListButtonText(movie.isFavorite)
                }
            }
        }

        // Request focus to Play button after layout settle
        binding.btnPlay.post {
            binding.btnPlay.requestFocus()
            Log.d("MoviesTvFragment", "Focus requested on Play button, hasFocus: ${binding.btnPlay.hasFocus()}")
        }
    }

    /**
     * Setup action buttons for State 2
     */
    private fun setupActionButtons(movie: Movie) {
        // Play button (Resume / Play)
        binding.btnPlay.text = "Play"
        binding.btnPlay.setOnClickListener { view ->
            currentSelectedMovie?.let { movie ->
                val watchHistory = movie.watchHistory
                // The resume popup appears only with a saved position above 0 ms; otherwise Play
                // starts directly.
                if (watchHistory != null && watchHistory.lastPlaybackPositionMillis > 0) {
                    showResumePopup(movie, view)
                } else {
                    playMovie(movie)
                }
            }
        }
        
        // Keep focus on Play when moving left
        binding.btnPlay.nextFocusLeftId = R.id.btn_play

        // Trailer button
        val trailerUrl = movie.trailer
        if (!trailerUrl.isNullOrBlank()) {
            binding.btnTrailer.visibility = View.VISIBLE
            binding.btnTrailer.setOnClickListener {
                try {
                    val videoId = trailerUrl
                    // A value not starting with "http" is treated as a bare video id and turned
                    // into a YouTube watch URL. Full URLs are opened as given.
                    val fullUrl = if (!videoId.startsWith("http")) {
                        "https://www.youtube.com/watch?v=$videoId"
                    } else {
                        videoId
                    }
                    // Set before startActivity so the next onResume treats the return as a player
                    // return. It is reset in the catch because a failed start never leaves the
                    // fragment.
                    isLaunchingPlayer = true
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
                    startActivity(intent)
                } catch (e: Exception) {
                    isLaunchingPlayer = false
                    Log.e("MoviesTvFragment", "Error opening trailer", e)
                    Toast.makeText(requireContext(), "Cannot open trailer", Toast.LENGTH_SHORT).show()
                }
            }
            // Adjust Right from Play
            binding.btnPlay.nextFocusRightId = R.id.btn_trailer
            // Adjust Left from Trailer
            binding.btnTrailer.nextFocusLeftId = R.id.btn_play
            // Adjust MyList left
            binding.btnMyList.nextFocusLeftId = R.id.btn_trailer
        } else {
            binding.btnTrailer.visibility = View.GONE
            // Adjust Right from Play
            binding.btnPlay.nextFocusRightId = R.id.btn_my_list
            // Adjust MyList left
            binding.btnMyList.nextFocusLeftId = R.id.btn_play
        }
        
        binding.btnMyList.setOnClickListener {
            currentSelectedMovie?.let { movie ->
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // Toggle favorite status and persist it
                    val newFavorite = !movie.isFavorite
                    movie.isFavorite = newFavorite
                    database.movieDao().update(movie)

                    withContext(Dispatchers.Main) {
                        updateMyListButtonText(newFavorite)
                    }
                }
            }
        }
        
        // Player preference button
        binding.btnPlayer.setOnClickListener {
            togglePlayerPreference()
        }
        
        // Set initial MY LIST button text based on favorite status
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Prefers the stored row's favorite flag and falls back to the passed movie when the
            // row is missing. The result is written back so the toggle flips the right value.
            val isFavorite = (database.movieDao().getById(movie.id, CustomProviderManager.getActiveProviderSync()?.id ?: "") ?: movie).isFavorite
            movie.isFavorite = isFavorite
        
            withContext(Dispatchers.Main) {
                updateMyListButtonText(isFavorite)
            }
        }
        
        // Set initial player button text
        updatePlayerButtonText()
    }

    /**
     * Update MY LIST button text based on favorite status
     */
    internal fun updateMyListButtonText(isFavorite: Boolean) {
        binding.btnMyList.text = if (isFavorite) "Remove from My list" else "Add to My list"
    }

    /**
     * Update player button text
     */
    private fun updatePlayerButtonText() {
        val currentType = UserPreferences.moviesPlayerType
        binding.btnPlayer.text = when (currentType) {
            UserPreferences.PlayerType.VLC -> "Player: VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "Player: ExoPlayer"
        }
    }

    /**
     * Play movie, checking the adult flag stored in the database
     */
    private fun playMovie(movie: Movie, startFromBeginning: Boolean = false) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The adult flag is read from the DB row when one exists, else from the given movie.
            // Adult titles ask for the PIN first when one is set (PlayMovie.kt).
            val isAdult = (database.movieDao().getById(movie.id, CustomProviderManager.getActiveProviderSync()?.id ?: "") ?: movie).isAdult
            withContext(Dispatchers.Main) {
                playMovie(isAdult, movie, startFromBeginning)
            }
        }
    }

    internal fun launchMoviePlayer(movie: Movie, startFromBeginning: Boolean = false) {
        // Makes the next onResume take the player-return path, which keeps detail state and grid
        // position.
        isLaunchingPlayer = true
        PlayerNavigationHelper.launchPlayer(
            context = requireContext(),
            id = movie.id,
            title = movie.title,
            subtitle = movie.released?.format("yyyy") ?: "",
            videoType = Video.Type.Movie(
                id = movie.id,
                title = movie.title,
                released = movie.released?.format("yyyy-MM-dd") ?: "",
                poster = movie.poster ?: movie.banner ?: "",
                isAdult = movie.isAdult
            ),
            startFromBeginning = startFromBeginning
        )
    }

    /**
     * Show Resume/Play from beginning popup
     */
    private fun showResumePopup(movie: Movie, anchor: View) {
        val options = arrayOf("Resume", "Play from beginning")
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, options)
        val listPopupWindow = ListPopupWindow(requireContext())
        listPopupWindow.anchorView = anchor
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.width = (250 * resources.displayMetrics.density).toInt()
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            listPopupWindow.dismiss()
            // These indexes must match the order of options: 0 resumes, 1 starts from the
            // beginning.
            when (position) {
                0 -> playMovie(movie, false)
                1 -> playMovie(movie, true)
            }
        }
        listPopupWindow.show()
    }

    /**
     * Toggle player preference between VLC and ExoPlayer
     */
    private fun togglePlayerPreference() {
        val newPlayer = when (UserPreferences.moviesPlayerType) {
            UserPreferences.PlayerType.VLC -> UserPreferences.PlayerType.EXOPLAYER
            UserPreferences.PlayerType.EXOPLAYER -> UserPreferences.PlayerType.VLC
        }
        UserPreferences.moviesPlayerType = newPlayer
        updatePlayerButtonText()
        Toast.makeText(requireContext(), "Player changed to ${newPlayer.value.uppercase()}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Refresh the grid if "My List" is currently selected.
     */
    fun refreshIfMyList() {
        // Only the category with id "my_list" reloads here; other categories keep their list.
        if (currentSelectedCategoryId == "my_list") {
            viewModel.getMovies()
        }
    }

    // Categories Adapter for TV
    internal class CategoriesAdapter(
        private val onCategoryFocus: (CategoryItem) -> Unit,
        private val onCategoryClick: (CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        private var items: List<CategoryItem> = emptyList()
        private var selectedCategoryId: String? = null

        fun submitList(newItems: List<CategoryItem>) {
            items = newItems
            // A full rebind, so every row's focus and click listeners are set again.
            notifyDataSetChanged()
        }

        fun setSelectedCategory(categoryId: String?) {
            selectedCategoryId = categoryId
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_filter, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // An item with an empty id is treated as selected while no category id is set.
            val isSelected = items[position].id == selectedCategoryId ||
                    (items[position].id.isEmpty() && selectedCategoryId == null)
            holder.bind(items[position], isSelected, onCategoryFocus, onCategoryClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)

            fun bind(
                category: CategoryItem,
                isSelected: Boolean,
                onFocus: (CategoryItem) -> Unit,
                onClick: (CategoryItem) -> Unit
            ) {
                categoryName.text = category.name
                itemView.isSelected = isSelected

                // Handle focus
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        onFocus(category)
                    }
                }

                // Handle click
                itemView.setOnClickListener {
                    onClick(category)
                }
            }
        }
    }
}
