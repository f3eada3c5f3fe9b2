/*
 * Shows a paged grid of TV shows on a phone, with a drawer and a picker label for filtering by
 * category. onViewCreated attaches the picker and builds the grid and drawer adapters. It then
 * collects four flows while the view is at least STARTED. Load state drives progress, empty and
 * grid visibility and fills the list. Categories and the selected id feed both the drawer adapter
 * and the picker text, and refresh events trigger a reload. A category chosen in the drawer or
 * picker goes through onCategorySelected to the view model, which emits the new selected id back
 * to the collectors. The grid uses 2 columns in portrait and 4 in landscape, with header and
 * loading rows spanning the full width.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.databinding.FragmentTvShowsMobileBinding
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.ui.SpacingItemDecoration
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TvShowsMobileFragment : Fragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; reading binding outside that window
     * throws, so every collector runs in viewLifecycleOwner's scope.
     */
    private var _binding: FragmentTvShowsMobileBinding? = null
    private val binding get() = _binding!!

    /**
     * Label returned by attachBrowser; updateCategoryPicker rewrites its text and onDestroyView
     * drops it.
     */
    private var categoryPicker: TextView? = null

    /**
     * The factory builds TvShowsViewModel from the application; viewModels keeps one instance per
     * fragment ViewModelStore.
     */
    private val viewModel: TvShowsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return TvShowsViewModel(requireActivity().application) as T
            }
        }
    }

    /**
     * Resolved lazily on first read in observeData; requireActivity means it must not be read
     * before the fragment is attached.
     */
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }

    private val appAdapter = AppAdapter()
    private lateinit var categoryAdapter: CategoriesAdapter
    /**
     * Mirror of the view model's selection, written only by the selectedCategoryId collector; null
     * means the "all" entry.
     */
    private var currentSelectedCategoryId: String? = null
    /**
     * Latest categories, read both by the picker's categories lambda and by updateCategoryPicker.
     */
    private var currentCategories: List<com.pridavo.oneplay.adapters.CategoryItem> = emptyList()

    // Track if this is a fresh data load (to scroll to top)
    private var isFreshLoad = false

    private var needsRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTvShowsMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lambdas rather than values are passed so the browser reads the current categories and
        // selection each time; a null selection is handed over as an empty string.
        categoryPicker = MobileLibraryDesign.attachBrowser(
            root = binding.drawerLayout,
            title = "TV Shows",
            allTitle = "All shows",
            categories = { currentCategories },
            selected = { currentSelectedCategoryId ?: "" },
            onSelect = ::onCategorySelected
        )
        binding.fabFilter.visibility = View.GONE
        // Both adapters must exist before observeData, because the collectors call appAdapter and
        // the lateinit categoryAdapter.
        setupTvShowsGrid()
        setupCategoriesDrawer()
        setupFilterButton()
        observeData()
    }

    override fun onResume() {
        super.onResume()

        // Re-apply sort order in case it changed (fire-and-forget)
        viewLifecycleOwner.lifecycleScope.launch {
            val currentSortInVM = viewModel.sortOrder.first()
            val currentSortInPrefs = UserPreferences.tvShowsSortOrder
            if (currentSortInVM != currentSortInPrefs) {
                viewModel.setSortOrder(currentSortInPrefs)
            }
        }
    }

    private fun setupTvShowsGrid() {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // 2 columns in portrait, 4 in landscape.
        val spanCount = if (isLandscape) 4 else 2

        binding.rvTvShows.apply {
            layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
                // Header and loading rows take every column so they fill a whole row; each other
                // item takes one cell, e.g. four shows per row in landscape.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val viewType = appAdapter.getItemViewType(position)
                        return when (viewType) {
                            AppAdapter.Type.HEADER.ordinal -> spanCount
                            AppAdapter.Type.LOADING_ITEM.ordinal -> spanCount
                            else -> 1
                        }
                    }
                }
            }
            adapter = appAdapter
            addItemDecoration(
                SpacingItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.movies_spacing)
                )
            )
        }
    }

    private fun setupCategoriesDrawer() {
        // Setup categories RecyclerView
        categoryAdapter = CategoriesAdapter(
            onCategoryFocus = null, // No focus callback on mobile
            onCategoryClick = { category ->
                onCategorySelected(category)
            }
        )

        binding.rvCategories.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = categoryAdapter
        }
    }

    private fun setupFilterButton() {
        binding.fabFilter.setOnClickListener {
            // Open the drawer when FAB is clicked
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun observeData() {
        // Observe state (includes TV shows + pagination)
        viewLifecycleOwner.lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the view drops below STARTED and starts
            // again on return, replaying the current state.
            viewModel.state
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        is TvShowsViewModel.State.Loading -> {
                            binding.mobileEmptyLibrary.visibility = View.GONE
                            binding.progressBar.visibility = View.VISIBLE
                            binding.rvTvShows.visibility = View.GONE
                            // Marks the next SuccessLoading as a fresh list so it scrolls to the
                            // top; LoadingMore never sets this, so appended pages keep the scroll
                            // position.
                            isFreshLoad = true
                        }
                        is TvShowsViewModel.State.SuccessLoading -> {
                            // An empty result shows the empty view while the grid itself stays
                            // visible.
                            binding.mobileEmptyLibrary.visibility =
                                if (state.tvShows.isEmpty()) View.VISIBLE else View.GONE
                            binding.progressBar.visibility = View.GONE
                            binding.rvTvShows.visibility = View.VISIBLE
                            displayTvShows(state.tvShows, state.hasMore)
                            appAdapter.setLoading(false)
                            if (isFreshLoad) {
                                binding.rvTvShows.scrollToPosition(0)
                                isFreshLoad = false
                            }
                        }
                        is TvShowsViewModel.State.LoadingMore -> {
                            appAdapter.setLoading(true)
                        }
                        is TvShowsViewModel.State.FailedLoading -> {
                            // Only the spinner and loading row are hidden; grid and empty-view
                            // visibility stay as the previous state left them.
                            binding.progressBar.visibility = View.GONE
                            appAdapter.setLoading(false)
                        }
                    }
                }
        }

        // Observe categories
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categories
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { categories ->
                    currentCategories = categories
                    // The picker is updated before the adapter so the label matches the new list
                    // even before the drawer rebinds.
                    updateCategoryPicker()
                    categoryAdapter.submitList(categories)
                }
        }

        // Observe selected category from ViewModel
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedCategoryId
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { categoryId ->
                    currentSelectedCategoryId = categoryId
                    // All three consumers of the selection are refreshed together so the label and
                    // drawer highlight agree.
                    updateCategoryPicker()
                    categoryAdapter.setSelectedCategory(categoryId)
                    updateFilterButtonState()
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A null event is skipped, and the second value of the pair is ignored; only
            // ALL_CONTENT and TV_SHOWS reload this screen, and every other event is ignored.
            refreshViewModel.refreshEvent
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { pair ->
                    val (event, _) = pair ?: return@collect
                    when (event) {
                        ContentRefreshViewModel.RefreshEvent.ALL_CONTENT,
                        ContentRefreshViewModel.RefreshEvent.TV_SHOWS -> viewModel.refresh()
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Display the loaded TV shows
     */
    private fun displayTvShows(tvShows: List<TvShow>, hasMore: Boolean) {
        // Set itemType for each TV show
        tvShows.forEach { it.itemType = AppAdapter.Type.TV_SHOW_MOBILE_ITEM }
        // Tagging with TV_SHOW_MOBILE_ITEM mutates the TvShow objects themselves, so the same
        // objects held by the state carry the tag.
        appAdapter.submitList(tvShows)

        // Setup infinite scroll if there are more pages
        if (hasMore) {
            // The load-more hook exists only while hasMore is true; passing null on the last page
            // stops further page requests.
            appAdapter.setOnLoadMoreListener {
                viewModel.loadMoreTvShows()
            }
        } else {
            appAdapter.setOnLoadMoreListener(null)
        }
    }

    /**
     * Called when a category is selected from the drawer
     */
    private fun onCategorySelected(category: com.pridavo.oneplay.adapters.CategoryItem) {
        // An empty id becomes null so the "all" entry matches an unset selection; with id "" and
        // current null, no reload is requested.
        val categoryId = category.id?.takeIf { it.isNotEmpty() }

        // Only reload if changing to a different category
        if (categoryId != currentSelectedCategoryId) {
            // currentSelectedCategoryId is not set here; it changes only when the view model emits
            // the new id back.
            viewModel.selectCategory(categoryId)
        }

        // Close the drawer
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun updateCategoryPicker() {
        // Null and empty ids are compared as equal; with no match, e.g. before categories arrive,
        // the label falls back to "All TV shows".
        val selectedName =
            currentCategories.firstOrNull { (it.id ?: "") == (currentSelectedCategoryId ?: "") }?.name
                ?: "All TV shows"
        // Landscape puts the selection on the same line; portrait puts it on a second line.
        categoryPicker?.text =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "Categories  ▾  ·  $selectedName" else "Categories  ▾\n$selectedName"
    }

    /**
     * Handle configuration changes (portrait <-> landscape)
     * Updates the grid span count when orientation changes
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Runs only when the activity handles the change without being recreated; after
        // recreation, setupTvShowsGrid picks the span for the new view.
        super.onConfigurationChanged(newConfig)

        // Update grid span count based on new orientation
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        val spanCount = if (isLandscape) 4 else 2

        val gridLayoutManager = binding.rvTvShows.layoutManager as? GridLayoutManager
        gridLayoutManager?.let {
            it.spanCount = spanCount
            // A new lookup is needed because the old one captured the old spanCount, so full-width
            // rows would span only 2 of 4 columns.
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = appAdapter.getItemViewType(position)
                    return when (viewType) {
                        AppAdapter.Type.HEADER.ordinal -> spanCount
                        AppAdapter.Type.LOADING_ITEM.ordinal -> spanCount
                        else -> 1
                    }
                }
            }
            // Full rebind so existing rows are laid out again with the new span sizes.
            appAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The picker is dropped together with the binding so no view outlives the fragment's view.
        categoryPicker = null
        _binding = null
    }

    private fun updateFilterButtonState() {
    }

    /**
     * Reload My List content if currently viewing My List category
     */
    fun refreshIfMyList() {
        // Matches the literal id "my_list" and calls getTvShows directly; other categories are
        // left alone.
        if (currentSelectedCategoryId == "my_list") {
            viewModel.getTvShows()
        }
    }

    /**
     * Categories adapter for the left drawer
     */
    private class CategoriesAdapter(
        private val onCategoryFocus: ((com.pridavo.oneplay.adapters.CategoryItem) -> Unit)?,
        private val onCategoryClick: (com.pridavo.oneplay.adapters.CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        /**
         * Replaced wholesale by submitList; no diffing is done.
         */
        private var items = emptyList<com.pridavo.oneplay.adapters.CategoryItem>()
        /**
         * Null selects the row whose id is empty.
         */
        private var selectedCategoryId: String? = null

        fun submitList(newItems: List<com.pridavo.oneplay.adapters.CategoryItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        fun setSelectedCategory(categoryId: String?) {
            selectedCategoryId = categoryId
            // Every row is rebound so the old highlight is cleared as well as the new one set.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_filter, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            // An empty id stands for "all" and is selected when no category is set
            val isSelected = item.id == selectedCategoryId ||
                (item.id.isEmpty() && selectedCategoryId == null)

            // The view holder receives both callbacks on each bind, so recycled rows always act on
            // their current category.
            holder.bind(items[position], isSelected, onCategoryFocus, onCategoryClick)
        }

        override fun getItemCount() = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Looked up once per holder and reused across binds.
             */
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)
            private val root = view

            fun bind(
                category: com.pridavo.oneplay.adapters.CategoryItem,
                isSelected: Boolean,
                onFocus: ((com.pridavo.oneplay.adapters.CategoryItem) -> Unit)?,
                onClick: (com.pridavo.oneplay.adapters.CategoryItem) -> Unit
            ) {
                categoryName.text = category.name

                // Highlight selected category
                root.alpha = if (isSelected) 1.0f else 0.6f
                // Selected rows use full alpha and the primary text color; others drop to 0.6
                // alpha and the secondary color.
                categoryName.setTextColor(
                    if (isSelected)
                        root.context.getColor(R.color.text_primary)
                    else
                        root.context.getColor(R.color.text_secondary)
                )

                // Only set focus listener when onFocus is not null
                onFocus?.let { callback ->
                    itemView.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            // With onFocus null, as this fragment passes, no focus listener is
                            // installed at all.
                            callback(category)
                        }
                    }
                }

                // Always set click listener
                root.setOnClickListener {
                    // Replaced on every bind so a recycled row reports its current category.
                    onClick(category)
                }
            }
        }
    }
}
