package com.pridavo.oneplay.fragments.tv_shows

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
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
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.adapters.CategoryItem
import com.pridavo.oneplay.adapters.EpisodeState2Adapter
import com.pridavo.oneplay.adapters.SeasonRowAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentTvShowsTvBinding
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.format
import com.pridavo.oneplay.utils.PlayerNavigationHelper
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.viewModelsFactory
import com.pridavo.oneplay.views.VerticalCatalogLayout
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvShowsTvFragment : Fragment() {

    internal var _binding: FragmentTvShowsTvBinding? = null
    /**
     * Throws once onDestroyView has set _binding to null. Code that can run after the view is gone
     * uses _binding?. instead.
     */
    internal val binding get() = _binding!!
    private var backPressedCallback: androidx.activity.OnBackPressedCallback? = null
    internal val viewModel by viewModelsFactory { TvShowsViewModel(requireActivity().application) }
    val appAdapter = AppAdapter()
    lateinit var categoryAdapter: CategoriesAdapter
    private var isTvDevice: Boolean = false
    private var shouldEnablePagination: Boolean = false
    var currentCategories: List<CategoryItem> = emptyList()
    var currentSelectedCategoryId: String? = null
    private var currentTvShowsList: List<TvShow> = emptyList()
    private var totalTvShowsCount: Int = 0
    private var headerHeight: Int = 0

    // Header focus tracking
    private var headerFocusRunnable: Runnable? = null
    private val headerFocusHandler = Handler(Looper.getMainLooper())
    private val HEADER_FOCUS_DEBOUNCE_MS = 300L
    var currentlyFocusedTvShowId: String? = null
    var currentlyFocusedPosition: Int = -1

    // State 2: Detail state
    private var isDetailState: Boolean = false
    private var selectedGridPosition: Int = -1
    internal var currentSeasons: List<Season> = emptyList()
    internal var currentSelectedTvShow: TvShow? = null
    private var currentSelectedEpisode: Episode? = null
    private var currentEpisodes: List<Episode> = emptyList()
    var cachedFullTvShow: TvShow? = null
    var cachedFullTvShowId: String? = null // Cached TV show with seasons data (from prefetch)
    var lastFetchedTvShowId: String? = null // Track last fetched to avoid duplicate requests
    /**
     * Lazy because requireContext only works once the fragment is attached, and the view model
     * factory reads it on first use.
     */
    internal val database: AppDatabase by lazy {
        AppDatabase.getInstance(requireContext())
    }

    // Adapters for State 2
    private var episodeAdapter: EpisodeState2Adapter? = null
    private var selectedSeasonIndex: Int = 0

    // Debounce for category click
    private var focusRunnable: Runnable? = null
    private val focusHandler = Handler(Looper.getMainLooper())
    private val FOCUS_DEBOUNCE_MS = 300L

    // Focus trap for category transition
    private var focusTrapRunnable: Runnable? = null
    private val FOCUS_TRAP_MS = 1000L
    private var isFocusTrappedInCategories = false

    // Category transition state
    private var isCategoryChangeInProgress = false
    private var areCategoriesVisible = true

    // Config change state
    private var isFirstResume = true

    // Track last played position for focus restoration after player return
    private var lastPlayedSeasonIndex: Int = -1
    private var lastPlayedEpisodePosition: Int = -1

    // Flag to track when we're launching the player (for detecting return from player)
    private var isLaunchingPlayer: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTvShowsTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Detect TV device using centralized utility (TV only, not mobile or tablet)
        isTvDevice = !DeviceTypeDetector.isMobile(requireContext()) &&
                     !DeviceTypeDetector.isTablet(requireContext())

        // Initialize TV shows and categories
        initializeTvShows()
        if (isTvDevice) {
            initializeCategories()
            setupBackButtonHandling()
        }

        // Observe state changes
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on the next start, when each collector
            // receives the flow's current value again.
            viewModel.state
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(TvShowsStateCollector(this@TvShowsTvFragment))
        }

        // Observe categories and selected category (TV only)
        if (isTvDevice) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.categories
                    .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                    .collect(TvShowsCategoriesCollector(this@TvShowsTvFragment))
            }

            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.selectedCategoryId
                    .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                    .collect(TvShowsCategorySelectionCollector(this@TvShowsTvFragment))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Hide loading state
        binding.isLoading.root.visibility = View.GONE

        // Check if we're returning from player - if so, skip refresh and restore UI
        if (isLaunchingPlayer) {
            Log.d("TvShowsTvFragment", "Returning from player, skipping normal resume logic")
            // Reset flag after a short delay to allow UI to stabilize
            binding.root.postDelayed({ isLaunchingPlayer = false }, 500)

            // If we're in detail state, restore the UI immediately
            if (isDetailState) {
                restoreDetailStateUI()
            }
            // Returning here skips the sort check, the adapter clearState, the scroll reset and
            // the category focus logic. The grid position and detail view from before the player
            // launch therefore survive.
            return
        }

        // Check if sort order changed and refresh if needed
        viewLifecycleOwner.lifecycleScope.launch {
            // first() reads the stored sort order once. A mismatch with the preference changed
            // elsewhere triggers a reload.
            val savedSortOrder = viewModel.sortOrder.first()
            val currentSortOrder = UserPreferences.tvShowsSortOrder
            if (savedSortOrder != currentSortOrder) {
                Log.d("TvShowsTvFragment", "Sort order changed, refreshing: $savedSortOrder -> $currentSortOrder")
                viewModel.setSortOrder(currentSortOrder)
            }
        }

        // Clear cached adapter state to prevent stale data after navigation
        try {
            appAdapter.clearState()

            // Clear RecyclerView state
            val isMobileOrTablet = DeviceTypeDetector.isMobile(requireContext()) ||
                                   DeviceTypeDetector.isTablet(requireContext())
            // Passing false on mobile and tablet means nothing is reset there. Only the TV grid
            // jumps back to position 0.
            clearRecyclerViewState(!isMobileOrTablet)

            // Only perform categories/focus logic on TV devices
            if (isTvDevice) {
                if (!isFirstResume) {
                    // Returning from another fragment - hide categories
                    hideCategories()

                    // Focus the grid
                    binding.vgvTvShows.postDelayed({
                        binding.vgvTvShows.requestFocus()
                    }, 100)
                    return
                }

                isFirstResume = false

                // Only show categories if they've been loaded
                if (currentCategories.isNotEmpty()) {
                    showCategories {
                        // Select the category at position 2 and focus the categories
                        binding.vgvCategories.postDelayed({
                            // Index 2 is selected, which is the third category row.
                            binding.vgvCategories.setSelectedPosition(2)
                            binding.vgvCategories.requestFocus()
                        }, 100)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("TvShowsTvFragment", "Error clearing state on resume", e)
        }
    }

    override fun onDestroyView() {
        // Pending runnables are cancelled first, because they touch binding and
        // viewLifecycleOwner. finally guarantees _binding is cleared and super is called even if
        // cleanup throws.
        try {
            // Cancel any pending focus callbacks
            focusRunnable?.let { focusHandler.removeCallbacks(it) }
            focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }
            headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }

            // Remove back pressed callback
            backPressedCallback?.remove()
            backPressedCallback = null

            // Clear adapters to prevent memory leaks and stale state
            val isMobileOrTablet = DeviceTypeDetector.isMobile(requireContext()) ||
                                   DeviceTypeDetector.isTablet(requireContext())
            if (!isMobileOrTablet) {
                // appAdapter is a fragment field that outlives the view, so it is detached from
                // the destroyed RecyclerView.
                _binding?.vgvTvShows?.adapter = null
            } else {
                _binding?.rvTvShowsMobile?.adapter = null
            }

            // Clear callbacks
            appAdapter.setOnLoadMoreListener(null)
        } catch (e: Exception) {
            Log.e("TvShowsTvFragment", "Error in onDestroyView", e)
        } finally {
            _binding = null
            super.onDestroyView()
        }
    }

    private fun initializeTvShows() {
        try {
            // Check if device is mobile or tablet using centralized utility
            val isMobile = DeviceTypeDetector.isMobile(requireContext())
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val useMobileLayout = isMobile || isTablet

            Log.d("TvShowsTvFragment", "Device detection - isMobile: $isMobile, isTablet: $isTablet, useMobileLayout: $useMobileLayout")

            if (useMobileLayout) {
                Log.d("TvShowsTvFragment", "Setting up mobile RecyclerView")

                // Hide TV UI elements using binding
                binding.categoriesContainer.visibility = View.GONE
                binding.headerContainer.visibility = View.GONE
                binding.tvShowsContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

                // Use RecyclerView for mobile/tablet
                val rv = binding.rvTvShowsMobile
                rv.visibility = View.VISIBLE

                // Configure adapter with prevention policy to avoid stale state restoration
                appAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                rv.adapter = appAdapter

                // Set up grid layout - tablets get 6 columns, mobile gets 4
                val spanCount = if (isTablet) 6 else 4

                Log.d("TvShowsTvFragment", "Setting up grid with $spanCount columns (isTablet: $isTablet)")

                val gridLayoutManager = GridLayoutManager(rv.context, spanCount)
                // The loading item takes the whole row, while every other item takes one column.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Make loading item span full width
                        return if (appAdapter.getItemViewType(position) == AppAdapter.Type.LOADING_ITEM.ordinal) {
                            spanCount
                        } else {
                            1
                        }
                    }
                }
                rv.layoutManager = gridLayoutManager

                // Add scroll listener for pagination
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Only downward scrolls can trigger a load. isLoading keeps repeated
                        // scroll events from requesting the same page again.
                        if (dy > 0) {
                            val layoutManager = recyclerView.layoutManager as GridLayoutManager
                            val totalItemCount = layoutManager.itemCount
                            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                            if (!appAdapter.isLoading()) {
                                // Loads when within 10 items of the end, for example the last
                                // visible item 30 of 40.
                                if (lastVisibleItemPosition >= totalItemCount - 10) {
                                    viewModel.loadMoreTvShows()
                                }
                            }
                        }
                    }
                })

                // Hide TV grid
                binding.vgvTvShows.visibility = View.GONE

                Log.d("TvShowsTvFragment", "Mobile RecyclerView setup complete")
            } else {
                // TV layout
                Log.d("TvShowsTvFragment", "Setting up TV VerticalGridView")

                // Calculate dimensions
                val displayMetrics = resources.displayMetrics
                val screenHeight = displayMetrics.heightPixels
                val screenWidth = displayMetrics.widthPixels
                // Before the first layout pass the root height is 0, and this runs from
                // onViewCreated. The fallback is the screen height minus 64 dp, for example 1080 -
                // 64 × 2 = 952 px at density 2.
                val availableHeight = if (binding.root.height > 0) {
                    binding.root.height
                } else {
                    screenHeight - (64 * displayMetrics.density).toInt()
                }

                // Calculate grid container width
                // Formula: screenWidth - navWidth - rightSpacing
                val navWidth = (0 * displayMetrics.density).toInt()
                val rightSpacing = (16 * displayMetrics.density).toInt()
                val calculatedGridWidth = screenWidth - navWidth - rightSpacing

                binding.tvShowsContainer.layoutParams.width = calculatedGridWidth
                Log.d("TvShowsTvFragment", "Set TV shows container width: $calculatedGridWidth (screen=$screenWidth, nav=$navWidth, rightSpacing=$rightSpacing)")

                // Set header height (55% of available height)
                headerHeight = (availableHeight * 0.55).toInt()
                binding.headerContainer.layoutParams.height = headerHeight
                // INVISIBLE rather than GONE keeps the header's space in the layout, so the grid
                // below does not jump. Only enterDetailState makes the container visible.
                binding.headerContainer.visibility = View.INVISIBLE // Start invisible
                binding.ivHeaderBackdrop.visibility = View.INVISIBLE // Start invisible with static image
                Log.d("TvShowsTvFragment", "Set header height: $headerHeight")

                // Reset bottom fade to be flexible
                binding.viewBottomFade.layoutParams.height = 0

                // Make grid visible and set adapter
                val vgv = binding.vgvTvShows
                vgv.visibility = View.VISIBLE

                // Configure adapter with prevention policy to avoid stale state restoration
                appAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                vgv.adapter = appAdapter

                // Set item spacing and apply shared scroll configuration
                vgv.setItemSpacing(
                    requireContext().resources.getDimension(R.dimen.tv_shows_spacing).toInt()
                )
                VerticalCatalogLayout.configure(vgv)

                // Verify layout manager is set
                if (vgv.layoutManager == null) {
                    Log.w("TvShowsTvFragment", "Layout manager is null, this may cause issues")
                }

                // Set selection listener for header and category hiding
                vgv.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(
                        parent: RecyclerView,
                        child: RecyclerView.ViewHolder?,
                        position: Int,
                        subposition: Int
                    ) {
                        // Hide categories when focus moves to TV show grid
                        if (child != null && areCategoriesVisible && vgv.hasFocus()) {
                            Log.d("TvShowsTvFragment", "TV show item focused, hiding categories")
                            hideCategories()
                        }

                        // Update header on focus
                        if (position >= 0 && position < currentTvShowsList.size) {
                            val tvShow = currentTvShowsList[position]
                            fetchAndUpdateHeader(tvShow, position)
                        }
                    }
                })

                // Handle left arrow key to show categories
                vgv.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                        val selectedPosition = vgv.selectedPosition
                        // The first-column test assumes 8 columns, so positions 0, 8 and 16 count
                        // as the left edge. handleLeftKeyFromActivity uses the same constant and
                        // both must match the grid's column count.
                        val spanCount = VerticalCatalogLayout.COLUMNS
                        val isFirstColumn = selectedPosition >= 0 && (selectedPosition % spanCount) == 0

                        Log.d("TvShowsTvFragment", "vgvTvShows intercepted Left key: position=$selectedPosition, isFirstColumn=$isFirstColumn")

                        if (isFirstColumn) {
                            // Show categories and focus on them
                            binding.categoriesContainer.visibility = View.VISIBLE
                            areCategoriesVisible = true
                            binding.vgvCategories.requestFocus()
                            Log.d("TvShowsTvFragment", "Categories shown and focused")
                            // Consuming the key stops the grid from also moving its own selection
                            // left.
                            return@setOnKeyListener true
                        }
                    }
                    false
                }

                // Hide mobile RecyclerView
                binding.rvTvShowsMobile.visibility = View.GONE

                // Request focus to the fragment root to prevent default focus on vgvTvShows
                binding.root.requestFocus()
            }
        } catch (e: Exception) {
            Log.e("TvShowsTvFragment", "Error initializing TV shows", e)
        }
    }

    private fun initializeCategories() {
        // Make categories visible
        binding.categoriesContainer.visibility = View.VISIBLE

        // Initialize vertical grid for categories
        val vgvCategories = binding.vgvCategories

        // Set visibility explicitly to ensure focus can work
        vgvCategories.visibility = View.VISIBLE
        vgvCategories.isFocusable = true
        vgvCategories.isFocusableInTouchMode = true

        // Configure window alignment - keep focused items centered (GridFragment style)
        vgvCategories.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        vgvCategories.setWindowAlignmentOffset(0)
        // With both edges aligned at 50%, the focused category sits at the vertical center.
        vgvCategories.setWindowAlignmentOffsetPercent(50f)  // 50% from top - focused item centered vertically

        // Configure item alignment - align each item's center to window center
        vgvCategories.setItemAlignmentOffset(0)
        vgvCategories.setItemAlignmentOffsetPercent(50f)  // 50% - each item's center aligned to window center

        // Pad by half the screen height so the first and last items can reach the center
        val displayMetrics = vgvCategories.resources.displayMetrics
        // Half the screen height on each side, for example 540 px on 1080, lets the first and last
        // items reach the center. clipToPadding false draws items inside that padding.
        val paddingVertical = displayMetrics.heightPixels / 2
        vgvCategories.setPadding(0, paddingVertical, 0, paddingVertical)
        vgvCategories.clipToPadding = false

        categoryAdapter = CategoriesAdapter(
            onCategoryFocus = { category -> onCategoryFocused(category) },
            onCategoryClick = { category -> onCategorySelected(category) }
        )
        binding.vgvCategories.adapter = categoryAdapter
    }

    private fun onCategoryFocused(category: CategoryItem) {
        val categoryId = category.id

        // Skip if this category is already selected - no need to reload
        if (categoryId == currentSelectedCategoryId) {
            Log.d("TvShowsTvFragment", "Category ${category.name} already selected, skipping reload")
            focusRunnable?.let { focusHandler.removeCallbacks(it) }
            return
        }

        // Update header label
        binding.tvHeaderCategoryLabel.text = category.name

        // Trap focus to prevent leaving categories too quickly
        trapFocusInCategories()

        // Cancel previous focus change callback
        focusRunnable?.let { focusHandler.removeCallbacks(it) }

        // Debounce the category selection
        focusRunnable = Runnable {
            // Mark that category change is in progress
            isCategoryChangeInProgress = true

            // Select the category - displayTvShows scrolls to position 0 when data arrives
            viewModel.selectCategory(categoryId)
        }
        focusHandler.postDelayed(focusRunnable!!, FOCUS_DEBOUNCE_MS)
    }

    private fun trapFocusInCategories() {
        // Cancel existing trap
        focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }

        // Enable focus trap
        isFocusTrappedInCategories = true
        Log.d("TvShowsTvFragment", ">>> Focus TRAPPED in categories for ${FOCUS_TRAP_MS}ms")

        // Release trap after delay
        focusTrapRunnable = Runnable {
            isFocusTrappedInCategories = false
            Log.d("TvShowsTvFragment", ">>> Focus trap RELEASED")
        }
        focusHandler.postDelayed(focusTrapRunnable!!, FOCUS_TRAP_MS)
    }

    /**
     * A click selects immediately, with no debounce, focus trap or header label update.
     */
    private fun onCategorySelected(category: CategoryItem) {
        // When category is clicked, treat it like focus but don't hide categories
        viewModel.selectCategory(category.id)
    }

    fun displayTvShows(tvShows: List<TvShow>?, hasMore: Boolean, totalCount: Int = 0) {
        try {
            // Handle null/empty list safely
            val safeList = tvShows ?: emptyList()

            Log.d("TvShowsTvFragment", "Displaying TV shows - count: ${safeList.size}, hasMore: $hasMore, totalCount: $totalCount")

            currentTvShowsList = safeList
            // A totalCount of 0 means the total is unknown, and the list size is used instead. For
            // example, 40 loaded shows give "n / 40" in the header count.
            totalTvShowsCount = if (totalCount > 0) totalCount else safeList.size

            // Check device type fresh here using centralized utility
            val isMobile = DeviceTypeDetector.isMobile(requireContext())
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val useMobileLayout = isMobile || isTablet

            Log.d("TvShowsTvFragment", "Device detection in displayTvShows - isMobile: $isMobile, isTablet: $isTablet, useMobileLayout: $useMobileLayout")

            // Verify adapter is set before submitting
            val currentAdapter = if (useMobileLayout) {
                _binding?.rvTvShowsMobile?.adapter
            } else {
                _binding?.vgvTvShows?.adapter
            }

            // The adapter is null before initializeTvShows set it up or after onDestroyView
            // cleared it. In that case nothing is submitted.
            if (currentAdapter == null) {
                Log.w("TvShowsTvFragment", "Adapter is null, cannot display TV shows")
                return
            }

            // Set item type based on device
            safeList.forEach { it.itemType = if (useMobileLayout) AppAdapter.Type.TV_SHOW_MOBILE_ITEM else AppAdapter.Type.TV_SHOW_GRID_TV_ITEM }

            Log.d("TvShowsTvFragment", "Submitting ${safeList.size} TV shows to adapter")
            appAdapter.submitList(safeList)

            // Scroll to top if we're changing category on TV (fully restore position tracking)
            if (isCategoryChangeInProgress && !useMobileLayout) {
                binding.vgvTvShows.postDelayed({
                    binding.vgvTvShows.scrollToPosition(0)
                    binding.vgvTvShows.setSelectedPosition(0)
                    // Reset flag after scroll completes to enable header updates on next cycle
                    isCategoryChangeInProgress = false
                    Log.d("TvShowsTvFragment", ">>> Grid scrolled to position 0 after category change (delayed)")
                }, 200)
            }

            // Update header with first item on TV
            if (!useMobileLayout && safeList.isNotEmpty()) {
                // The header is filled right away, without waiting for a selection callback: for the
                // selected item when it is in the list and no category change is pending, else for
                // item 0.
                val selectedPosition = binding.vgvTvShows.selectedPosition
                val headerPosition = if (!isCategoryChangeInProgress && selectedPosition in safeList.indices) selectedPosition else 0
                fetchAndUpdateHeader(safeList[headerPosition], headerPosition)
            }

            // Setup pagination
            shouldEnablePagination = hasMore
            // The load-more listener is attached only while categories are hidden. showCategories
            // detaches it, and hideCategories and exitDetailState reattach it from
            // shouldEnablePagination.
            if (hasMore && !areCategoriesVisible) {
                appAdapter.setOnLoadMoreListener {
                    try {
                        viewModel.loadMoreTvShows()
                    } catch (e: Exception) {
                        Log.e("TvShowsTvFragment", "Error loading more TV shows", e)
                    }
                }
            } else {
                appAdapter.setOnLoadMoreListener(null)
            }
        } catch (e: Exception) {
            Log.e("TvShowsTvFragment", "Error displaying TV shows", e)
        }
    }

    /**
     * Clear RecyclerView state to prevent stale position restoration.
     * Resets the grid to the start instead of keeping an old scroll/focus position.
     */
    fun clearRecyclerViewState(resetScrollPosition: Boolean = true) {
        try {
            // Check device type fresh using centralized utility
            val isMobile = DeviceTypeDetector.isMobile(requireContext())
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val useMobileLayout = isMobile || isTablet

            if (useMobileLayout) {
                val rv = binding.rvTvShowsMobile
                if (resetScrollPosition) {
                    rv.scrollToPosition(0)
                }
                // Don't clear selection state for performance - just reset position
            } else {
                val vgv = binding.vgvTvShows
                if (resetScrollPosition) {
                    vgv.scrollToPosition(0)
                    vgv.setSelectedPosition(0)
                }
                // Don't clear selection state for performance - just reset position
            }
        } catch (e: Exception) {
            Log.e("TvShowsTvFragment", "Error clearing RecyclerView state", e)
        }
    }

    /**
     * Update the header count and, after a debounce, fetch the focused TV show's details
     */
    private fun fetchAndUpdateHeader(tvShow: TvShow, position: Int) {
        // Don't update header if we're returning from the player
        if (isLaunchingPlayer) {
            Log.d("TvShowsTvFragment", "Skipping header update - returning from player")
            return
        }

        currentlyFocusedTvShowId = tvShow.id
        currentlyFocusedPosition = position

        // Update count immediately
        _binding?.tvHeaderCount?.text = "${position + 1} / $totalTvShowsCount"

        // Hide backdrop immediately to prevent showing stale image
        _binding?.ivHeaderBackdrop?.visibility = View.INVISIBLE

        // Check if we already have full data for this TV show
        if (tvShow.id == lastFetchedTvShowId) {
            // Already fetched, just show the backdrop
            _binding?.ivHeaderBackdrop?.visibility = View.VISIBLE
            Log.d("TvShowsTvFragment", "TV show ${tvShow.id} already fetched, skipping")
            return
        }

        // Cancel previous fetch request
        headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }

        // Debounce to avoid too many requests while scrolling
        val tvShowId = tvShow.id
        headerFocusRunnable = Runnable {
            // IO dispatcher. loadHeaderDetails receives the fragment and is responsible for
            // updating the UI.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                fetchTvShowDetails(tvShowId)
            }
        }
        headerFocusHandler.postDelayed(headerFocusRunnable!!, HEADER_FOCUS_DEBOUNCE_MS)
    }

    fun updateHeader(tvShow: TvShow, position: Int) {
        // This may be called after the view is destroyed, and then it does nothing.
        _binding?.let { safeBinding ->
            try {
                // Load backdrop image
                val backdropUrl = (tvShow.banner ?: tvShow.poster)
                    ?.replace("/w780/", "/w1280/")
                    ?.replace("/w400/", "/w780/")

                Log.d("TvShowsTvFragment", "updateHeader - Loading backdrop: $backdropUrl")

                backdropUrl?.let {
                    if (it.isNotEmpty()) {
                        Glide.with(requireContext())
                            .load(it)
                            .centerCrop()
                            .override(Target.SIZE_ORIGINAL)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Log.e("TvShowsTvFragment", "updateHeader - GLIDE FAILED to load backdrop: $model", e)
                                    // Even if load failed, make backdrop visible (might show placeholder/error)
                                    safeBinding.ivHeaderBackdrop?.visibility = View.VISIBLE
                                    // Returning false lets Glide still apply the error result to
                                    // the view itself.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Log.d("TvShowsTvFragment", "updateHeader - SUCCESS: Backdrop loaded")
                                    // Make backdrop visible after it loads
                                    safeBinding.ivHeaderBackdrop?.visibility = View.VISIBLE
                                    // Returning false lets Glide set the drawable into the view.
                                    return false
                                }
                            })
                            .into(safeBinding.ivHeaderBackdrop)
                    }
                }

                // Update text content
                safeBinding.tvHeaderTitle.text = tvShow.title

                // Rating
                val rating = tvShow.rating
                safeBinding.tvHeaderRating.text = if (rating != null) {
                    "%.1f".format(Locale.ROOT, rating)
                } else {
                    "N/A"
                }
                safeBinding.tvHeaderRating.visibility = View.VISIBLE

            // Meta info (year | seasons | genres)
            val metaParts = mutableListOf<String>()
            tvShow.released?.format("yyyy")?.takeIf { it.isNotEmpty() }?.let { metaParts.add(it) }
            val seasonCount = tvShow.seasons.size
            if (seasonCount > 0) metaParts.add("$seasonCount Season${if (seasonCount > 1) "s" else ""}")
            if (tvShow.genres.isNotEmpty()) {
                metaParts.add(tvShow.genres.joinToString(" / ") { it.name })
            }
            safeBinding.tvHeaderMeta.text = metaParts.joinToString(" • ")

            // Cast
            if (tvShow.cast.isNotEmpty()) {
                // At most five cast names and two creator names are listed.
                val castText = tvShow.cast.take(5).joinToString(", ") { it.name }
                safeBinding.tvHeaderCast.text = "Cast: $castText"
                safeBinding.tvHeaderCast.visibility = View.VISIBLE
            } else {
                safeBinding.tvHeaderCast.visibility = View.GONE
            }

            // Creator/Director
            if (tvShow.directors.isNotEmpty()) {
                val directorText = tvShow.directors.take(2).joinToString(", ") { it.name }
                safeBinding.tvHeaderDirector.text = "Creator: $directorText"
                safeBinding.tvHeaderDirector.visibility = View.VISIBLE
            } else {
                safeBinding.tvHeaderDirector.visibility = View.GONE
            }

            // Storyline/Overview
            safeBinding.tvHeaderDescription.text = tvShow.overview ?: ""

            // Category
            val categoryName = currentCategories.find { it.id == currentSelectedCategoryId }?.name ?: "All TV shows"
            safeBinding.tvHeaderCategoryLabel.text = categoryName

                Log.d("TvShowsTvFragment", "Header updated for TV show: ${tvShow.title}")
            } catch (e: Exception) {
                Log.e("TvShowsTvFragment", "Error updating header", e)
            }
        }
    }

    private fun setupBackButtonHandling() {
        // Registered with viewLifecycleOwner, so the dispatcher drops it automatically when the
        // view is destroyed.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // State 2: handle back for detail state
                if (isDetailState) {
                    exitDetailState()
                    return
                }
                // In TV shows grid
                if (!binding.vgvTvShows.hasFocus() && !isAnyChildFocused(binding.vgvTvShows)) {
                    // Not in grid, let activity handle
                    this.isEnabled = false
                    requireActivity().onBackPressed()
                    this.isEnabled = true
                } else {
                    // In grid, show categories
                    showCategories {
                        // Show categories
                        binding.vgvCategories.requestFocus()
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
    }

    // ================================================================================================
    // Key handling from activity
    // ================================================================================================

    fun handleLeftKeyFromActivity(): Boolean {
        // Only handle on TV devices (not mobile or tablet)
        if (!isTvDevice) {
            return false
        }

        // State 2: leave LEFT to the XML focus attributes
        if (isDetailState) {
            Log.d("TvShowsTvFragment", "handleLeftKeyFromActivity: State 2 - letting XML focus attrs handle it")
            return false
        }

        // Check if vgvTvShows has focus
        if (!binding.vgvTvShows.hasFocus()) {
            return false
        }

        // Check if we're at the first position of a row
        val selectedPosition = binding.vgvTvShows.selectedPosition
        val spanCount = VerticalCatalogLayout.COLUMNS // RecyclerView uses a fixed grid column count

        // Calculate if we're in the first column
        val isFirstColumn = selectedPosition >= 0 && (selectedPosition % spanCount) == 0

        Log.d("TvShowsTvFragment", "handleLeftKeyFromActivity: position=$selectedPosition, isFirstColumn=$isFirstColumn")

        if (isFirstColumn) {
            // Show categories and focus on them
            binding.categoriesContainer.visibility = View.VISIBLE
            areCategoriesVisible = true
            binding.vgvCategories.requestFocus()
            Log.d("TvShowsTvFragment", "Categories shown and focused from activity")
            return true
        }

        return false
    }

    /**
     * Handle RIGHT key action from activity dispatch.
     * The activity's dispatchKeyEvent intercepts key events before the fragment can see them,
     * so we need this public method for the activity to call.
     *
     * @return true if the key was handled, false otherwise
     */
    fun handleRightKeyFromActivity(): Boolean {
        if (!isTvDevice) return false

        // Check if the categories are focused
        if (binding.vgvCategories.hasFocus() && areCategoriesVisible) {
            // Check if focus is trapped in categories (e.g., after category change)
            if (isFocusTrappedInCategories) {
                Log.d("TvShowsTvFragment", "<<< RIGHT BLOCKED - focus trapped in categories")
                return true
            }

            // Move to the grid
            Log.d("TvShowsTvFragment", "RIGHT key from categories, hiding categories")
            hideCategories()

            // Reset grid position to 0 if category change is in progress
            if (isCategoryChangeInProgress) {
                Log.d("TvShowsTvFragment", ">>> Category changed - resetting grid to position 0 after focus")
                isCategoryChangeInProgress = false

                // Reset to index 0 and focus on the grid
                binding.vgvTvShows.post {
                    binding.vgvTvShows.setSelectedPosition(0)
                    binding.vgvTvShows.requestFocus()
                    Log.d("TvShowsTvFragment", ">>> Grid position reset to 0 complete")
                }
                return true
            }
        }

        // Returning false after hideCategories lets normal focus search move right into the grid.
        return false
    }

    // ================================================================================================
    // UI Helpers
    // ================================================================================================

    private fun hideCategories() {
        // The visibility guard keeps repeated calls from reattaching the load-more listener.
        if (areCategoriesVisible && isTvDevice) {
            binding.categoriesContainer.visibility = View.GONE
            areCategoriesVisible = false

            // Re-enable pagination
            if (shouldEnablePagination) {
                appAdapter.setOnLoadMoreListener {
                    try {
                        viewModel.loadMoreTvShows()
                    } catch (e: Exception) {
                        Log.e("TvShowsTvFragment", "Error loading more TV shows", e)
                    }
                }
            }
        }
    }

    fun showCategories(onComplete: (() -> Unit)? = null) {
        if (!areCategoriesVisible && isTvDevice) {
            // Disable pagination while in categories
            appAdapter.setOnLoadMoreListener(null)
            binding.categoriesContainer.visibility = View.VISIBLE
            areCategoriesVisible = true
        }
        // onComplete runs even when the categories were already visible.
        onComplete?.invoke()
    }

    private fun isAnyChildFocused(view: View): Boolean {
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

    /**
     * Check if focus should move up to the navigation menu.
     * This checks both the categories and the TV shows grid.
     */
    fun shouldMoveUpToNavigation(): Boolean {
        val b = _binding ?: return false

        // In detail state, don't move up to navigation - handle in fragment instead
        if (isDetailState) return false

        return VerticalCatalogLayout.isAtTopBoundary(b.vgvTvShows) ||
               VerticalCatalogLayout.isAtTopBoundary(b.vgvCategories, 1)
    }

    // ================================================================================================
    // State 2: Detail State
    // ================================================================================================

    fun isInDetailState(): Boolean = isDetailState

    /**
     * Ready only when the prefetched full show matches this id.
     */
    fun isDataReadyForDetailState(tvShowId: String): Boolean {
        // Only transition if data is ready (episodes already cached)
        return cachedFullTvShowId == tvShowId
    }

    fun enterDetailState(tvShow: TvShow, position: Int) {
        // Entering twice would restart the animations and reload the data.
        if (isDetailState) return

        isDetailState = true
        // Make header visible
        binding.headerContainer.visibility = View.VISIBLE
        // Hide the main heading to maximize space for seasons
        binding.tvBrowseHeading.visibility = View.GONE
        currentSelectedTvShow = tvShow
        selectedGridPosition = position

        Log.d("TvShowsTvFragment", "Entering State 2 for TV show: ${tvShow.title}, position: $position")

        hideCategories()

        // Animate TV shows grid fade out and hide
        val fadeOutInterpolator = DecelerateInterpolator(1.5f)

        binding.vgvTvShows.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .withEndAction {
                binding.vgvTvShows.visibility = View.GONE
            }
            .start()

        // Calculate and animate header to show seasons with proper spacing
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels

        // Header takes 60% of the screen height
        val headerHeightTarget = (screenHeight * 0.6).toInt()

        val headerParams = binding.headerContainer.layoutParams

        // Animate header height
        val heightAnimator = ValueAnimator.ofInt(headerHeight, headerHeightTarget).apply {
            duration = 250
            interpolator = fadeOutInterpolator
            addUpdateListener { animator ->
                headerParams.height = animator.animatedValue as Int
                // Reassigning layoutParams triggers a relayout, while only mutating the height
                // field would not.
                binding.headerContainer.layoutParams = headerParams
            }
        }
        heightAnimator.start()

        // Fade out bottom fade for seamless transition to seasons
        binding.viewBottomFade.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .start()

        // Show full description
        binding.tvHeaderDescription.maxLines = 10
        binding.tvHeaderCast.maxLines = Integer.MAX_VALUE // Show all cast
        binding.tvHeaderTitle.maxLines = Integer.MAX_VALUE // Allow title to grow if needed

        // Hide category label and count
        binding.tvHeaderCategoryLabel.animate().alpha(0f).setDuration(150).withEndAction {
            binding.tvHeaderCategoryLabel.visibility = View.GONE
        }.start()
        binding.tvHeaderCount.animate().alpha(0f).setDuration(150).withEndAction {
            binding.tvHeaderCount.visibility = View.GONE
        }.start()

        // Make season row visible with fade animation
        val vgvSeasons = binding.vgvSeasons
        vgvSeasons.visibility = View.VISIBLE
        vgvSeasons.alpha = 0f

        // Configure VerticalGridView for season rows, aligned below the larger header
        vgvSeasons.windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE
        // Percent positioning is turned off so the fixed pixel offset alone places the rows. For
        // example, 648 + 16 = 664 px below the top.
        vgvSeasons.setWindowAlignmentOffsetPercent(-1.0f)  // Disable percent positioning
        val headerOffset = headerHeightTarget + 16  // +16px top spacing
        vgvSeasons.setWindowAlignmentOffset(headerOffset)

        // Align the focused item's top edge
        vgvSeasons.setItemAlignmentOffset(0)
        vgvSeasons.setItemAlignmentOffsetPercent(0f)  // Focused item's top edge at content area top

        // Horizontal padding, header offset on top and a third of the screen at the bottom
        val horizontalPadding = (32 * vgvSeasons.resources.displayMetrics.density).toInt()
        // Top padding equals the alignment offset. Bottom padding is a third of the screen, for
        // example 360 px on 1080, so the last rows can still scroll up to the aligned position.
        vgvSeasons.setPadding(horizontalPadding, headerOffset, horizontalPadding, screenHeight / 3)
        vgvSeasons.clipToPadding = false

        // Check if we're reusing cached data or loading fresh data
        val isReusingCache = cachedFullTvShowId == tvShow.id && cachedFullTvShow != null

        // Only set up adapter if we're loading a different show (not reusing cache)
        if (!isReusingCache) {
            // Set up adapter with EMPTY data (will populate from cache or API)
            setupSeasonsAdapterWithButtons()

            // Focus after layout settles
            binding.vgvSeasons.post {
                binding.vgvSeasons.requestFocus()
                // Disable focus on vgvTvShows since we're in state 2
                binding.vgvTvShows.isFocusable = false
            }
        }

        // Animate alpha
        binding.vgvSeasons.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .start()

        // Load seasons and episodes (optimized for instant load)
        loadSeasonsAndEpisodes(tvShow)
    }

    /**
     * Set up seasons adapter with empty data - buttons only.
     * Seasons data will be populated later from cache or API.
     */
    private fun setupSeasonsAdapterWithButtons() {
        // The trailer button appears only for a non-empty trailer value.
        val hasTrailer = currentSelectedTvShow?.trailer?.isNotEmpty() == true
        // Get initial button texts
        val myListText = getMyListButtonText()
        val playerText = getPlayerButtonText()

        val adapter = SeasonRowAdapter(
            seasons = emptyList(), // Empty - will be filled when data loads
            tvShowTitle = currentSelectedTvShow?.title ?: "",
            tvShowBanner = currentSelectedTvShow?.banner ?: currentSelectedTvShow?.poster,
            playButtonText = "Play", // Generic text, will be updated when data loads
            hasTrailer = hasTrailer,
            myListButtonText = myListText,
            playerButtonText = playerText,
            onPlayClicked = { view ->
                val next = currentSelectedEpisode ?: getNextEpisodeToPlay()
                next?.let { episode ->
                    if (episode.watchHistory?.lastPlaybackPositionMillis ?: 0L > 0) {
                        showResumePopup(episode, view)
                    } else {
                        playEpisode(episode)
                    }
                }
            },
            onTrailerClicked = {
                currentSelectedTvShow?.let { tvShow ->
                    val trailer = tvShow.trailer
                    if (!trailer.isNullOrBlank()) {
                        try {
                            // A value not starting with "http" is treated as a bare video id and
                            // expanded into a watch URL.
                            val trailerUrl = if (!trailer.startsWith("http")) {
                                "https://www.youtube.com/watch?v=$trailer"
                            } else {
                                trailer
                            }
                            // The flag is set before startActivity so the return takes the
                            // player-return path in onResume. It is reset if no activity can
                            // handle the intent and startActivity throws.
                            isLaunchingPlayer = true
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl))
                            startActivity(intent)
                        } catch (e: Exception) {
                            isLaunchingPlayer = false
                            Log.e("TvShowsTvFragment", "Error opening trailer", e)
                            Toast.makeText(requireContext(), "Cannot open trailer", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            },
            onMyListClicked = { button -> toggleMyList(button) },
            onPlayerClicked = { button -> togglePlayerPreference(button) },
            onEpisodeFocused = { _, _ -> },
            onEpisodeClicked = { episode, _ -> playEpisode(episode) },
            onSeasonRowFocused = { _ -> },
            onButtonsFocused = { }
        )
        binding.vgvSeasons.adapter = adapter
    }

    /**
     * Load seasons and episodes.
     * Optimized for instant load when cache exists:
     * 1. Parse cached data synchronously on main thread (fast, in-memory)
     * 2. Continue in a coroutine with the cached show
     */
    private fun loadSeasonsAndEpisodes(tvShow: TvShow) {
        // If we have cached full TV show data (already has seasons), parse it instantly
        if (cachedFullTvShowId == tvShow.id && cachedFullTvShow != null) {
            Log.d("TvShowsTvFragment", "Using cached TV show data for seasons (instant load)")

            val fullShow = cachedFullTvShow!!
            currentSelectedTvShow = fullShow

            // Parse seasons synchronously on main thread (fast in-memory parsing)
            currentSeasons = fullShow.seasons.sortedBy { it.number }

            Log.d("TvShowsTvFragment", "Loaded ${currentSeasons.size} seasons from cache for ${fullShow.title}")
            for (season in currentSeasons) {
                Log.d("TvShowsTvFragment", "Season ${season.number}: ${season.episodes.size} episodes")
            }

            if (currentSeasons.isNotEmpty()) {
                // Start DB persist in background (don't wait for it)
                saveEpisodesToDatabase(fullShow)

                viewLifecycleOwner.lifecycleScope.launch {
                    applyFavoriteAndShowSeasons(fullShow)
                }
            } else {
                // A show with no seasons hides the rows entirely.
                binding.vgvSeasons.visibility = View.GONE
            }
            return
        }

        // Cache miss - fetch from API
        Log.d("TvShowsTvFragment", "Cache miss, fetching TV show data from API")
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            loadSeasonsAndEpisodes(tvShow, this@TvShowsTvFragment)
        }
    }

    /**
     * Save episodes to database in background.
     */
    fun saveEpisodesToDatabase(tvShow: TvShow) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            persistEpisodes(tvShow, this@TvShowsTvFragment)
        }
    }

    /**
     * Merge watch history from database into already-parsed episodes.
     */
    suspend fun mergeWatchHistoryFromDb() {
        // Returns without changes when no show is selected or the show has no id.
        val fullShow = currentSelectedTvShow ?: return
        val tvShowId = fullShow.id ?: return

        val allEpisodesFromDb = withContext(Dispatchers.IO) {
            database.episodeDao().getByTvShowId(
                tvShowId,
                CustomProviderManager.getActiveProviderSync()?.id ?: ""
            )
        }

        // Build lookup map once
        val episodeMap = allEpisodesFromDb.associateBy { it.id }

        // Merge watch history into episodes
        for (season in currentSeasons) {
            for (episode in season.episodes) {
                episodeMap[episode.id]?.let { ep ->
                    episode.watchHistory = ep.watchHistory
                    episode.isWatched = ep.isWatched
                    episode.watchedDate = ep.watchedDate
                }
            }
        }

    }

    /**
     * Sets up the seasons adapter with episode data.
     * Auto-selects the season with the most recently watched episode.
     */
    fun setupSeasonsAdapter() {
        Log.d("TvShowsTvFragment", "setupSeasonsAdapter called with ${currentSeasons.size} seasons")

        val playText = getPlayButtonText()
        val hasTrailer = currentSelectedTvShow?.trailer?.isNotEmpty() == true

        // Get button texts
        val myListText = getMyListButtonText()
        val playerText = getPlayerButtonText()

        val adapter = SeasonRowAdapter(
            seasons = currentSeasons,
            tvShowTitle = currentSelectedTvShow?.title ?: "",
            tvShowBanner = currentSelectedTvShow?.banner ?: currentSelectedTvShow?.poster,
            playButtonText = playText,
            hasTrailer = hasTrailer,
            myListButtonText = myListText,
            playerButtonText = playerText,
            onPlayClicked = { view ->
                val next = currentSelectedEpisode ?: getNextEpisodeToPlay()
                next?.let { episode ->
                    if (episode.watchHistory?.lastPlaybackPositionMillis ?: 0L > 0) {
                        showResumePopup(episode, view)
                    } else {
                        playEpisode(episode)
                    }
                }
            },
            onTrailerClicked = {
                currentSelectedTvShow?.let { tvShow ->
                    val trailer = tvShow.trailer
                    if (!trailer.isNullOrBlank()) {
                        try {
                            val trailerUrl = if (!trailer.startsWith("http")) {
                                "https://www.youtube.com/watch?v=$trailer"
                            } else {
                                trailer
                            }
                            isLaunchingPlayer = true
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl))
                            startActivity(intent)
                        } catch (e: Exception) {
                            isLaunchingPlayer = false
                            Log.e("TvShowsTvFragment", "Error opening trailer", e)
                            Toast.makeText(requireContext(), "Cannot open trailer", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            },
            onMyListClicked = { button -> toggleMyList(button) },
            onPlayerClicked = { button -> togglePlayerPreference(button) },
            onEpisodeFocused = { seasonIndex, _ ->
                selectedSeasonIndex = seasonIndex
            },
            onEpisodeClicked = { episode, view ->
                if (episode.watchHistory?.lastPlaybackPositionMillis ?: 0L > 0) {
                    showResumePopup(episode, view)
                } else {
                    playEpisode(episode)
                }
            },
            onSeasonRowFocused = { seasonIndex ->
                selectedSeasonIndex = seasonIndex
            },
            onButtonsFocused = { }
        )
        binding.vgvSeasons.adapter = adapter

        // Stored so Play acts on the same episode the label was built from.
        currentSelectedEpisode = getNextEpisodeToPlay()

        // Auto-select season with most recently watched episode
        val lastWatchedSeason = findSeasonWithLastWatchedEpisode()
        // The index of the season with the latest engagement, or 0 when nothing was watched. Grid
        // position 0 is the row before the season rows, which start at 1.
        selectedSeasonIndex = currentSeasons.indexOfFirst { it.id == lastWatchedSeason?.id }.takeIf { it >= 0 } ?: 0
        binding.vgvSeasons.setSelectedPosition(0)
    }

    private fun getPlayButtonText(): String {
        val episodeToPlay = getNextEpisodeToPlay()
        return if (episodeToPlay != null) {
            // Uses the episode's own season when set, otherwise the season containing it. The
            // number defaults to 1, for example "Play S2 E5" or "Play S1 E3".
            val season = episodeToPlay.season ?: currentSeasons.find { s ->
                s.episodes.any { it.id == episodeToPlay.id }
            }
            "Play S${season?.number ?: 1} E${episodeToPlay.number}"
        } else {
            "Play"
        }
    }

    /**
     * Get player button text based on current preference
     */
    private fun getPlayerButtonText(): String {
        // Exhaustive over PlayerType, so a new player type has to be added here and in
        // togglePlayerPreference.
        val playerLabel = when (UserPreferences.tvShowsPlayerType) {
            UserPreferences.PlayerType.VLC -> "VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "ExoPlayer"
        }
        return "Player: $playerLabel"
    }

    /**
     * Get My List button text based on current favorite state
     */
    private fun getMyListButtonText(): String {
        return if (currentSelectedTvShow?.isFavorite == true) {
            "Remove from My List"
        } else {
            "Add to My List"
        }
    }

    /**
     * Toggle favorite status for the current TV show
     */
    private fun toggleMyList(button: Button) {
        val currentFavoriteState = currentSelectedTvShow ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            toggleFavorite(currentFavoriteState, button, this@TvShowsTvFragment)
        }
    }

    /**
     * Toggle player preference between VLC and ExoPlayer
     */
    private fun togglePlayerPreference(button: Button) {
        val newPlayer = when (UserPreferences.tvShowsPlayerType) {
            UserPreferences.PlayerType.VLC -> UserPreferences.PlayerType.EXOPLAYER
            UserPreferences.PlayerType.EXOPLAYER -> UserPreferences.PlayerType.VLC
        }
        UserPreferences.tvShowsPlayerType = newPlayer

        // Update button text
        val playerLabel = when (newPlayer) {
            UserPreferences.PlayerType.VLC -> "VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "ExoPlayer"
        }
        button.text = "Player: $playerLabel"

        Toast.makeText(
            requireContext(),
            "Player changed to ${newPlayer.value.uppercase()}",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Find position of the most recently watched episode in the current episodes
     */
    private fun findLastWatchedEpisodePosition(): Int {
        val lastWatched = currentEpisodes
            .filter { it.watchHistory != null }
            .maxByOrNull { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }
        // indexOf(null) yields -1 when nothing was watched, which maps to 0.
        return currentEpisodes.indexOf(lastWatched).takeIf { it >= 0 } ?: 0
    }

    /**
     * Find season with most recently watched episode for that show
     */
    private fun findSeasonWithLastWatchedEpisode(): Season? {
        // Seasons without any watch history are excluded, and the result is null when none
        // qualifies.
        return currentSeasons
            .filter { season -> season.episodes.any { it.watchHistory != null } }
            .maxByOrNull { season ->
                season.episodes
                    .filter { it.watchHistory != null }
                    .maxOfOrNull { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }
                    ?: 0L
            }
    }

    private fun getNextEpisodeToPlay(): Episode? {
        val allEpisodes = currentSeasons.flatMap { it.episodes }

        // 1. Find most recently watched episode that's in-progress (not completed)
        val lastWatchedInProgress = allEpisodes
            .filter { episode ->
                episode.watchHistory?.let { history ->
                    history.lastPlaybackPositionMillis > 0 &&
                    history.lastPlaybackPositionMillis < (history.durationMillis * 0.9)
                } ?: false
            }
            .maxByOrNull { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }

        if (lastWatchedInProgress != null) {
            return lastWatchedInProgress
        }

        // 2. Find next unwatched episode (season order, episode order)
        val nextUnwatched = currentSeasons
            .flatMap { season ->
                season.episodes
                    .sortedBy { it.number }
            }
            .find { it.watchHistory == null }

        if (nextUnwatched != null) {
            return nextUnwatched
        }

        // 3. All watched? Return first episode of first season
        return currentSeasons.firstOrNull()?.episodes?.minByOrNull { it.number }
    }

    private fun showResumePopup(episode: Episode, anchor: View) {
        val options = arrayOf("Resume", "Play from beginning")
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, options)

        val popup = ListPopupWindow(requireContext()).apply {
            anchorView = anchor
            setAdapter(adapter)
            width = (250 * resources.displayMetrics.density).toInt()
            isModal = true
            setOnItemClickListener { _, _, position, _ ->
                dismiss()
                when (position) {
                    0 -> playEpisode(episode, startFromBeginning = false)
                    1 -> playEpisode(episode, startFromBeginning = true)
                }
            }
        }
        popup.show()
    }

    private fun playEpisode(episode: Episode, startFromBeginning: Boolean = false) {
        val fullShow = currentSelectedTvShow ?: return

        val season = episode.season ?: currentSeasons.find { s ->
            s.episodes.any { it.id == episode.id }
        }

        // Save playback position before opening player
        lastPlayedSeasonIndex = currentSeasons.indexOfFirst { s ->
            s.episodes.any { it.id == episode.id }
        }
        val seasonEpisodesSorted = if (lastPlayedSeasonIndex >= 0) {
            currentSeasons[lastPlayedSeasonIndex].episodes.sortedBy { it.number }
        } else emptyList()
        lastPlayedEpisodePosition = seasonEpisodesSorted.indexOfFirst { it.id == episode.id }

        // Set flag to indicate we're launching the player
        isLaunchingPlayer = true

        val videoType = Video.Type.Episode(
            id = episode.id,
            number = episode.number,
            title = episode.title,
            poster = episode.poster,
            tvShow = Video.Type.Episode.TvShow(
                id = fullShow.id,
                title = fullShow.title,
                poster = fullShow.poster,
                banner = fullShow.banner
            ),
            season = Video.Type.Episode.Season(
                id = season?.id,
                number = season?.number ?: 1,
                title = season?.title
            )
        )

        PlayerNavigationHelper.launchPlayer(
            context = requireContext(),
            id = episode.id,
            title = fullShow.title,
            subtitle = "S${season?.number ?: 1} E${episode.number}${if (episode.title != null) " - ${episode.title}" else ""}",
            videoType = videoType,
            startFromBeginning = startFromBeginning
        )
    }

    fun exitDetailState() {
        // Guards against a second exit running the animations and state reset again.
        if (!isDetailState) return

        isDetailState = false

        // Hide header immediately
        binding.headerContainer.visibility = View.INVISIBLE
        // Show the main heading again
        binding.tvBrowseHeading.visibility = View.VISIBLE

        Log.d("TvShowsTvFragment", "Exiting State 2, returning to position: $selectedGridPosition")

        // Smooth transition back to browse mode
        val fadeOutInterpolator = DecelerateInterpolator(1.5f)

        // Hide season row with fade
        binding.vgvSeasons.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .withEndAction {
                binding.vgvSeasons.visibility = View.GONE
                // Clear adapter to prevent stale data from appearing when re-entering State 2
                binding.vgvSeasons.adapter = null
            }
            .start()

        // Show TV shows grid
        binding.vgvTvShows.visibility = View.VISIBLE
        // The grid starts transparent and fades in, mirroring the fade-out in enterDetailState.
        binding.vgvTvShows.alpha = 0f
        // Re-enable focus on vgvTvShows now that we're back in state 1
        binding.vgvTvShows.isFocusable = true
        // Restore selected position first, then focus
        if (selectedGridPosition >= 0) {
            binding.vgvTvShows.setSelectedPosition(selectedGridPosition)
        }
        binding.vgvTvShows.requestFocus()
        binding.vgvTvShows.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .start()

        // Restore header height
        val headerParams = binding.headerContainer.layoutParams
        val currentHeight = headerParams.height
        val targetHeight = headerHeight

        val heightAnimator = ValueAnimator.ofInt(currentHeight, targetHeight).apply {
            duration = 250
            interpolator = fadeOutInterpolator
            addUpdateListener { animator ->
                headerParams.height = animator.animatedValue as Int
                binding.headerContainer.layoutParams = headerParams
            }
        }
        heightAnimator.start()

        // Reset bottom fade
        binding.viewBottomFade.alpha = 0f
        binding.viewBottomFade.visibility = View.VISIBLE
        binding.viewBottomFade.animate()
            .alpha(1f)
            .setDuration(250)
            .setInterpolator(fadeOutInterpolator)
            .start()

        // Restore compact description
        binding.tvHeaderDescription.maxLines = 4
        binding.tvHeaderCast.maxLines = 1
        binding.tvHeaderTitle.maxLines = 2

        // Show category label and count again
        binding.tvHeaderCategoryLabel.alpha = 0f
        binding.tvHeaderCategoryLabel.visibility = View.VISIBLE
        binding.tvHeaderCategoryLabel.animate().alpha(1f).setDuration(150).start()
        binding.tvHeaderCount.alpha = 0f
        binding.tvHeaderCount.visibility = View.VISIBLE
        binding.tvHeaderCount.animate().alpha(1f).setDuration(150).start()

        // Clear state
        currentSeasons = emptyList()
        currentEpisodes = emptyList()
        selectedSeasonIndex = 0
        lastPlayedSeasonIndex = -1
        lastPlayedEpisodePosition = -1
        currentSelectedTvShow = null
        currentSelectedEpisode = null

        // Re-enable pagination
        if (shouldEnablePagination) {
            appAdapter.setOnLoadMoreListener {
                try {
                    viewModel.loadMoreTvShows()
                } catch (e: Exception) {
                    Log.e("TvShowsTvFragment", "Error loading more TV shows", e)
                }
            }
        }
    }

    /**
     * Restore UI to State 2 (detail state) after returning from player.
     * This is called from onResume when isLaunchingPlayer was true.
     */
    private fun restoreDetailStateUI() {
        // Make header visible
        binding.headerContainer.visibility = View.VISIBLE
        // Hide the main heading
        binding.tvBrowseHeading.visibility = View.GONE

        Log.d("TvShowsTvFragment", "Restoring State 2 UI after player return")

        // Hide categories - we're in detail state
        binding.categoriesContainer.visibility = View.GONE
        areCategoriesVisible = false

        // Hide TV shows grid
        binding.vgvTvShows.visibility = View.GONE
        binding.vgvTvShows.alpha = 0f

        // Show season row
        binding.vgvSeasons.visibility = View.VISIBLE
        binding.vgvSeasons.alpha = 1f

        // Expand header to full height for detail view
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        // Must match the height enterDetailState animates to, otherwise the header would jump
        // between the two paths.
        val headerHeightTarget = (screenHeight * 0.60).toInt()

        val headerParams = binding.headerContainer.layoutParams
        headerParams.height = headerHeightTarget
        binding.headerContainer.layoutParams = headerParams

        // Hide bottom fade in detail state
        binding.viewBottomFade.alpha = 0f

        // Show full description
        binding.tvHeaderDescription.maxLines = 10
        binding.tvHeaderCast.maxLines = Integer.MAX_VALUE
        binding.tvHeaderTitle.maxLines = Integer.MAX_VALUE

        // Hide category label and count
        binding.tvHeaderCategoryLabel.visibility = View.GONE
        binding.tvHeaderCount.visibility = View.GONE

        // Setup back button handling for detail state
        backPressedCallback?.remove()
        backPressedCallback?.let { callback ->
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
            callback.isEnabled = true
        }

        // Update favorite status from database to refresh button text
        val fullShow = currentSelectedTvShow
        if (fullShow != null) {
            // The database reads and the in-place updates of the show and episode run on IO. Only
            // applyFavoriteState is switched to the main thread.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // Refresh favorite status from database
                val currentDbState = database.tvShowDao().getById(
                    fullShow.id,
                    CustomProviderManager.getActiveProviderSync()?.id ?: ""
                )
                // When the database has no row for the show, the in-memory favorite state is kept.
                val isFav = currentDbState?.isFavorite ?: fullShow.isFavorite
                fullShow.isFavorite = isFav

                // Refresh watch history for the last played episode
                // Always refresh to ensure we have the latest data after returning from player
                if (lastPlayedSeasonIndex >= 0 && lastPlayedEpisodePosition >= 0) {
                    val allEpisodesSorted = currentSeasons.getOrNull(lastPlayedSeasonIndex)
                        ?.episodes
                        ?.sortedBy { it.number }
                    val lastPlayedEpisode = allEpisodesSorted?.getOrNull(lastPlayedEpisodePosition)

                    if (lastPlayedEpisode != null) {
                        // Refresh watch history for the last played episode
                        val episodeFromDb = database.episodeDao()
                            .getById(
                                lastPlayedEpisode.id,
                                CustomProviderManager.getActiveProviderSync()?.id ?: ""
                            )
                        episodeFromDb?.let { ep ->
                            lastPlayedEpisode.watchHistory = ep.watchHistory
                            lastPlayedEpisode.isWatched = ep.isWatched
                            lastPlayedEpisode.watchedDate = ep.watchedDate
                        }
                    }
                }

                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    updateMyListButton(this@TvShowsTvFragment,isFav)
                }
            }
        }

        // Restore focus to last played episode, or the first item
        binding.vgvSeasons.post {
            // If we have a last played position, focus on that episode
            if (lastPlayedSeasonIndex >= 0 && lastPlayedEpisodePosition >= 0) {
                // Season rows are offset by one in the adapter
                val seasonAdapterPosition = lastPlayedSeasonIndex + 1
                val episodeInSeasonPosition = lastPlayedEpisodePosition

                Log.d("TvShowsTvFragment", "Restoring focus to seasonRow: $seasonAdapterPosition, episode: $episodeInSeasonPosition")

                binding.vgvSeasons.setSelectedPosition(seasonAdapterPosition)

                // Use captured value to avoid stale reference
                val capturedSeasonAdapterPosition = seasonAdapterPosition
                // After setSelectedPosition, the season row's view holder may not be bound yet, so
                // it is looked up 100 ms later. If it is still missing, focus falls back to the
                // seasons grid as a whole.
                binding.vgvSeasons.postDelayed({
                    val viewHolder = binding.vgvSeasons.findViewHolderForAdapterPosition(capturedSeasonAdapterPosition)
                    if (viewHolder != null) {
                        val hgvEpisodes = viewHolder.itemView.findViewById<HorizontalGridView>(R.id.hgv_season_episodes)
                        if (hgvEpisodes != null) {
                            hgvEpisodes.setSelectedPosition(lastPlayedEpisodePosition)
                            hgvEpisodes.requestFocus()
                            Log.d("TvShowsTvFragment", "Focus restored to episode at position: $lastPlayedEpisodePosition")
                        }
                    } else {
                        binding.vgvSeasons.requestFocus()
                    }
                }, 100)
            } else {
                // No specific position, just focus on first item
                binding.vgvSeasons.setSelectedPosition(0)
                binding.vgvSeasons.requestFocus()
            }
        }
    }

    // ================================================================================================

    /**
     * Reload TV shows if currently viewing "my_list"
     */
    fun refreshIfMyList() {
        val currentCategory = currentSelectedCategoryId
        // Only the my_list category is reloaded, because its contents change when a favorite is
        // toggled.
        if (currentCategory == "my_list") {
            viewModel.getTvShows()
        }
    }

    // ================================================================================================
    // Inner Classes
    // ================================================================================================

    class CategoriesAdapter(
        private val onCategoryFocus: (CategoryItem) -> Unit,
        private val onCategoryClick: (CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        private var items: List<CategoryItem> = emptyList()
        private var selectedCategoryId: String? = null

        fun submitList(newItems: List<CategoryItem>) {
            items = newItems
            // Every item is rebound. The selected marker changes on two rows at once, so a full
            // rebind keeps all of them consistent.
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
            val item = items[position]
            // An item with an empty id counts as selected when no category is selected.
            val isSelected = item.id == selectedCategoryId ||
                    (item.id.isEmpty() && selectedCategoryId == null)
            holder.bind(item, isSelected, onCategoryFocus, onCategoryClick)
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

                // The listeners are replaced on each bind, so a recycled holder reports its
                // current category.
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        onFocus(category)
                    }
                }

                itemView.setOnClickListener {
                    onClick(category)
                }
            }
        }
    }
}
