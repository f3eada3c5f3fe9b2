/*
 * Shows the movie library on phones as a paged grid, with the category list in a side drawer.
 * onViewCreated attaches the drawer browser, builds the grid and the category list, then starts
 * four collectors on the view lifecycle: screen state, categories, selected category and refresh
 * events. Picks from the drawer browser and from the category list both go to onCategorySelected,
 * which sends only new ids to MoviesViewModel. The latest categories and selection are kept in
 * fields, so the picker label and the drawer lambdas read current values. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.pridavo.oneplay.fragments.movies

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import com.pridavo.oneplay.adapters.CategoryItem
import com.pridavo.oneplay.databinding.FragmentMoviesMobileBinding
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.ui.SpacingItemDecoration
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MoviesMobileFragment : Fragment() {
    
    private var _binding: FragmentMoviesMobileBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!
    
    /**
     * The factory builds MoviesViewModel with the Application; viewModels scopes it to this
     * fragment, so it survives configuration changes.
     */
    private val viewModel: MoviesViewModel by viewModels { 
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return MoviesViewModel(requireActivity().application) as T
            }
        }
    }
    
    /**
     * Lazy, so it is fetched from OnePlayApp on first use, in observeData, when the fragment is
     * already attached for requireActivity.
     */
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }
    
    private val appAdapter = AppAdapter()
    private lateinit var categoryAdapter: CategoriesAdapter
    /**
     * Set when Loading arrives and cleared after the next SuccessLoading. Only results that follow
     * a full reload jump to the top; load-more pages do not.
     */
    private var isFreshLoad = false
    
    /**
     * Null means "All movies"; onCategorySelected turns an empty id into null.
     */
    private var currentSelectedCategoryId: String? = null
    private var currentCategories: List<CategoryItem> = emptyList()
    private var needsRefresh = false
    /** Reflects the active category on the side-drawer "Categories" trigger. */
    private var categoryPicker: android.widget.TextView? = null

    private fun updateCategoryPicker() {
        // A null id and a null selection both compare as "", so an entry with a null id matches
        // when nothing is selected. With no match, for example before categories arrive, the label
        // falls back to "All movies".
        val name = currentCategories
            .firstOrNull { (it.id ?: "") == (currentSelectedCategoryId ?: "") }?.name
            ?: "All movies"
        // Landscape puts the name on the same line after a dot; portrait puts it on a second line.
        categoryPicker?.text =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "Categories  ▾  ·  $name" else "Categories  ▾\n" + name
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMoviesMobileBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The Categories list is a side drawer.
        categoryPicker = MobileLibraryDesign.attachBrowser(
            binding.drawerLayout,
            "Movies",
            "All movies",
            { currentCategories },
            { currentSelectedCategoryId ?: "" },
            ::onCategorySelected,
        )
        // Hidden on mobile; the drawer is reached through the picker, though setupFilterButton
        // still gives the button a listener.
        binding.fabFilter.visibility = View.GONE

        // Setup UI
        setupMoviesGrid()
        // Must run before observeData, because the categories and selection collectors use the
        // lateinit categoryAdapter.
        setupCategoriesDrawer()
        setupFilterButton()

        // Observe ViewModel
        observeData()
    }
    
    override fun onResume() {
        super.onResume()
        // Check if sort order changed in settings
        viewLifecycleOwner.lifecycleScope.launch {
            // first() takes the current sortOrder value. setSortOrder is called only when it
            // differs from the preference, so coming back from settings unchanged does not reload.
            val currentOrder = viewModel.sortOrder.first()
            val newOrder = UserPreferences.moviesSortOrder
            if (currentOrder != newOrder) {
                viewModel.setSortOrder(newOrder)
            }
        }
    }
    
    private fun setupMoviesGrid() {
        // Mobile: 2 columns portrait, 4 columns landscape
        val orientation = resources.configuration.orientation
        // For example, landscape gives 4 columns and portrait 2.
        val spanCount = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 4
            else -> 2
        }
        
        binding.rvMovies.apply {
            layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
                // Header and loading-footer rows fill the whole row and each other item takes one
                // cell, so portrait shows two movies per row under a full-width header.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (appAdapter.getItemViewType(position)) {
                            AppAdapter.Type.HEADER.ordinal,
                            AppAdapter.Type.LOADING_ITEM.ordinal -> spanCount
                            else -> 1
                        }
                    }
                }
            }
            adapter = appAdapter
            addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.movies_spacing)))
        }
    }
    
    private fun setupCategoriesDrawer() {
        categoryAdapter = CategoriesAdapter(
            onCategoryFocus = null,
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
            // Mobile: open the categories side drawer
            binding.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START)
        }
    }
    
    private fun observeData() {
        // Observe screen state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses while the fragment is below STARTED and ends when the view
            // lifecycle is destroyed, so binding is touched only while the view exists.
            viewModel.state.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { state ->
                when (state) {
                    is MoviesViewModel.State.Loading -> {
                        binding.mobileEmptyLibrary.visibility = View.GONE
                        binding.progressBar.visibility = View.VISIBLE
                        binding.rvMovies.visibility = View.GONE
                        isFreshLoad = true
                    }
                    
                    is MoviesViewModel.State.SuccessLoading -> {
                        // The empty-library view appears only after a successful load that returns
                        // no movies.
                        binding.mobileEmptyLibrary.visibility = if (state.movies.isEmpty()) View.VISIBLE else View.GONE
                        binding.progressBar.visibility = View.GONE
                        binding.rvMovies.visibility = View.VISIBLE
                        displayMovies(state.movies, state.hasMore)
                        appAdapter.setLoading(false)
                        
                        // Scrolls after displayMovies has submitted the new list.
                        if (isFreshLoad) {
                            binding.rvMovies.scrollToPosition(0)
                            isFreshLoad = false
                        }
                    }
                    
                    is MoviesViewModel.State.LoadingMore -> {
                        // Only shows the footer spinner; the current list stays on screen.
                        appAdapter.setLoading(true)
                    }
                    
                    is MoviesViewModel.State.FailedLoading -> {
                        // List and empty-view visibility are left as the earlier state set them.
                        binding.progressBar.visibility = View.GONE
                        appAdapter.setLoading(false)
                    }
                }
            }
        }
        
        // Observe categories
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categories.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { categories ->
                currentCategories = categories
                updateCategoryPicker()
                categoryAdapter.submitList(categories)
            }
        }
        
        // Observe selected category
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedCategoryId.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { categoryId ->
                currentSelectedCategoryId = categoryId
                updateCategoryPicker()
                categoryAdapter.setSelectedCategory(categoryId)
                updateFilterButtonState()
            }
        }
        
        // Observe refresh events
        viewLifecycleOwner.lifecycleScope.launch {
            refreshViewModel.refreshEvent.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { event ->
                when (event?.first) {
                    ContentRefreshViewModel.RefreshEvent.ALL_CONTENT,
                    ContentRefreshViewModel.RefreshEvent.MOVIES -> {
                        viewModel.refresh()
                    }
                    else -> {}
                }
            }
        }
    }
    
    private fun displayMovies(movies: List<Movie>, hasMore: Boolean) {
        // Mark movies as mobile grid items
        val items = movies.onEach {
            it.itemType = AppAdapter.Type.MOVIE_MOBILE_ITEM
        }
        appAdapter.submitList(items)
        
        // Setup load more for infinite scrolling
        if (hasMore) {
            appAdapter.setOnLoadMoreListener {
                viewModel.loadMoreMovies()
            }
        } else {
            appAdapter.setOnLoadMoreListener(null)
        }
    }
    
    private fun updateFilterButtonState() {}
    
    private fun onCategorySelected(category: CategoryItem) {
        // The "All movies" entry has an empty id, which becomes null to match an empty selection.
        // Picking the current category only closes the drawer.
        val categoryId = category.id.ifEmpty { null }
        if (categoryId != currentSelectedCategoryId) {
            viewModel.selectCategory(categoryId)
        }
        binding.drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START)
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Update grid column count on orientation change
        val orientation = newConfig.orientation
        // Same mapping as setupMoviesGrid. The lookup is rebuilt because the old one still holds
        // the old spanCount.
        val spanCount = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 4
            else -> 2
        }
        
        val layoutManager = binding.rvMovies.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            layoutManager.spanCount = spanCount
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (appAdapter.getItemViewType(position)) {
                        AppAdapter.Type.HEADER.ordinal,
                        AppAdapter.Type.LOADING_ITEM.ordinal -> spanCount
                        else -> 1
                    }
                }
            }
            // Rebinds every row so the new column count and span sizes take effect.
            appAdapter.notifyDataSetChanged()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the field holds no view after the view is destroyed.
        categoryPicker = null
        _binding = null
    }

    /** Re-reads the active category if it is the "My List" pseudo-category. */
    fun refreshIfMyList() {
        // Does nothing unless "my_list" is the active category; otherwise getMovies reloads it.
        if (currentSelectedCategoryId != "my_list") return
        viewModel.getMovies()
    }
    
    // Categories adapter
    private class CategoriesAdapter(
        private val onCategoryFocus: ((CategoryItem) -> Unit)?,
        private val onCategoryClick: (CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {
        
        /**
         * Each submitList or setSelectedCategory call rebinds every row through
         * notifyDataSetChanged.
         */
        private var items = listOf<CategoryItem>()
        private var selectedCategoryId: String? = null
        
        fun submitList(newItems: List<CategoryItem>) {
            items = newItems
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
            // A row is selected when its id equals the selection, or when its id is empty and
            // nothing is selected, so the "All" row lights up for a null selection.
            val isSelected = items[position].id == selectedCategoryId
                    || (items[position].id.isEmpty() && selectedCategoryId == null)
            holder.bind(items[position], isSelected, onCategoryFocus, onCategoryClick)
        }
        
        override fun getItemCount() = items.size
        
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)
            private val root: View = view
            
            fun bind(
                category: CategoryItem,
                isSelected: Boolean,
                onFocus: ((CategoryItem) -> Unit)?,
                onClick: (CategoryItem) -> Unit
            ) {
                categoryName.text = category.name
                
                // Set alpha for selected/unselected states
                root.alpha = if (isSelected) 1f else 0.6f
                categoryName.setTextColor(if (isSelected) root.context.getColor(R.color.text_primary) 
                                        else root.context.getColor(R.color.text_secondary))
                
                // Focus listener
                onFocus?.let { focusHandler ->
                    itemView.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            focusHandler(category)
                        }
                    }
                }
                
                // Click listener for selection
                root.setOnClickListener {
                    // Passes the bound category to onCategorySelected, which then closes the
                    // drawer.
                    onClick(category)
                }
            }
        }
    }
}
