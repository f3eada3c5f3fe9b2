/*
 * Shows the provider's live channels as a single scrolling list, with a drawer of categories and
 * each channel's programs and current program attached. Channels come from the database through
 * EpgRepository in pages of 50, and each page's programs are fetched in parallel before the page
 * is shown. Every load goes through loadData, which defers itself while an EPG auto update runs
 * and sets pendingReloadAfterAutoUpdate; the auto-update observer replays that reload on Success.
 * A full load and a next-page load share channelsJob, so a full load cancels whatever is running
 * and a next-page load never starts while another job is active. The category list, selection and
 * pagination fields live on the fragment, and each load rewrites them.
 */
package com.pridavo.oneplay.fragments.live

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentLiveMobileBinding
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Mobile Live TV - single column list with EPG.
 * Layout: fragment_live_mobile.xml
 */
class LiveMobileFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; code that may run after the view is
     * gone reads _binding directly.
     */
    private var _binding: FragmentLiveMobileBinding? = null
    /**
     * Throws NullPointerException when read while no view exists.
     */
    private val binding get() = _binding!!

    /**
     * Lazy, because requireActivity only works once the fragment is attached.
     */
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }
    /**
     * Lazy for the same reason: requireContext needs an attached fragment.
     */
    private val epgRepository: EpgRepository by lazy {
        EpgRepository.offline(AppDatabase.getInstance(requireContext()))
    }

    /**
     * Held by the fragment rather than the view, so the same adapter is reattached if the view is
     * recreated.
     */
    private val channelAdapter = AppAdapter()
    private lateinit var categoryAdapter: CategoriesAdapter

    // Pending reload if EPG auto update is in progress when a refresh event arrives
    private var pendingReloadAfterAutoUpdate = false

    // Channels data
    private val allChannels = mutableListOf<Channel>()
    // Programs per channel id
    private val channelProgramsMap = mutableMapOf<String, List<Program>>()

    // Pagination
    private var currentOffset = 0
    /**
     * A page returning fewer than this many channels ends pagination.
     */
    private val pageSize = 50
    private var hasMoreData = true
    private var isLoadingMore = false
    /**
     * Tracks either the full load or a next-page load, whichever started last.
     */
    private var channelsJob: Job? = null

    // Categories
    private var currentCategories: List<CategoryItem> = emptyList()
    /**
     * Null means all channels; the "" entry in the category list is turned into null when picked.
     */
    private var selectedCategoryId: String? = null

    // Loading footer model (for pagination)
    private val loadingFooter = Channel("loading_footer", "").apply {
        // Appended after the last channel only while hasMoreData is true; displayChannels
        // recognises it by its id.
        itemType = AppAdapter.Type.LOADING_ITEM
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLiveMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The browser gets lambdas rather than values, so it reads the current categories and
        // selection each time; a null selection is passed as "".
        MobileLibraryDesign.attachBrowser(
            binding.drawerLayout,
            "Something good is on",
            "All channels",
            { currentCategories },
            { selectedCategoryId ?: "" },
            { category -> onCategorySelected(category as CategoryItem) }
        )
        binding.fabFilter.visibility = View.GONE
        setupChannelsList()
        setupCategoriesDrawer()
        setupFilterButton()
        setupSwipeRefresh()
        observeRefreshEvents()
        observeAutoUpdateState()

        // Runs after setupCategoriesDrawer, because loadCategories uses the lateinit
        // categoryAdapter.
        loadData()
    }

    private fun observeRefreshEvents() {
        // Runs on the view's lifecycle and collects only while STARTED, so events arriving while
        // stopped are not handled by this loop.
        viewLifecycleOwner.lifecycleScope.launch {
            // The event is nullable, and its first component names the kind of content that
            // changed.
            refreshViewModel.refreshEvent
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { event ->
                    when (event?.first) {
                        ContentRefreshViewModel.RefreshEvent.LIVE_TV,
                        ContentRefreshViewModel.RefreshEvent.EPG,
                        ContentRefreshViewModel.RefreshEvent.ALL_CONTENT -> {
                            // Starting a load now would read the database while the update is
                            // still writing it.
                            if (EpgAutoUpdateManager.isUpdating()) {
                                // EPG update in progress - defer reload until auto update completes
                                pendingReloadAfterAutoUpdate = true
                            } else {
                                loadData()
                            }
                        }
                        else -> {}
                    }
                }
        }
    }

    private fun observeAutoUpdateState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Checking and Updating set the flag even without a refresh event, so every auto
            // update that reaches Success reloads the list once.
            EpgAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        is EpgAutoUpdateManager.AutoUpdateState.Checking,
                        is EpgAutoUpdateManager.AutoUpdateState.Updating -> {
                            pendingReloadAfterAutoUpdate = true
                        }
                        is EpgAutoUpdateManager.AutoUpdateState.Success -> {
                            // For example: a refresh event during Updating sets the flag, Success
                            // then clears it and calls loadData once.
                            if (pendingReloadAfterAutoUpdate) {
                                pendingReloadAfterAutoUpdate = false
                                loadData()
                            }
                        }
                        is EpgAutoUpdateManager.AutoUpdateState.Error -> {
                            // After a failed update no reload happens, including one deferred by a
                            // refresh event; a pull that waited for it stops its indicator.
                            pendingReloadAfterAutoUpdate = false
                            // Safe call, because this can arrive after the view is destroyed.
                            _binding?.swipeRefresh?.isRefreshing = false
                        }
                        // Idle: do nothing, don't clear the flag
                        is EpgAutoUpdateManager.AutoUpdateState.Idle -> {}
                    }
                }
        }
    }

    private fun setupChannelsList() {
        binding.rvChannels.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = channelAdapter

            // Pagination: load more when near the end
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Triggers when the last visible row is within 20 of the end; with 51 items (50
                // channels plus footer), reaching row 31 starts the next page.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    val totalItemCount = linearLayoutManager?.itemCount ?: 0
                    val lastVisibleItem =
                        linearLayoutManager?.findLastVisibleItemPosition() ?: 0
                    // totalItemCount > 0 keeps an empty list from paging before the first load
                    // fills it.
                    if (!isLoadingMore && hasMoreData && totalItemCount > 0 &&
                        lastVisibleItem >= totalItemCount - 20
                    ) {
                        loadMoreChannels()
                    }
                }
            })
        }
    }

    private fun setupCategoriesDrawer() {
        // Assigns the lateinit adapter; picking a category reloads channels through
        // onCategorySelected.
        categoryAdapter = CategoriesAdapter { category ->
            onCategorySelected(category)
        }
        binding.rvCategories.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = categoryAdapter
        }
    }

    private fun setupFilterButton() {
        binding.fabFilter.setOnClickListener {
            // Opens the same drawer that holds rvCategories.
            binding.drawerLayout.openDrawer(Gravity.START)
        }
    }

    private fun setupSwipeRefresh() {
        // If an auto update is running, loadData defers, and the spinner stays until Success
        // reloads or Error clears it.
        binding.swipeRefresh.setOnRefreshListener {
            loadData()
        }
    }

    private fun loadData() {
        // Also guards the swipe and category paths, so no load starts while the database is being
        // updated.
        if (EpgAutoUpdateManager.isUpdating()) {
            pendingReloadAfterAutoUpdate = true
            return
        }
        loadCategories()
        loadChannels()
    }

    private fun loadCategories() {
        // Launched on the fragment's scope, not the view's, so it is not cancelled when the view
        // is destroyed.
        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                // Without a provider only the two fixed entries are shown, and the selection
                // highlight is not reapplied.
                if (activeProvider == null) {
                    Log.w("LiveMobileFragment", "No active provider found")
                    val defaultItems = listOf(
                        CategoryItem("my_list", getString(R.string.category_my_list)),
                        CategoryItem("", getString(R.string.category_all))
                    )
                    currentCategories = defaultItems
                    categoryAdapter.submitList(defaultItems)
                    return@launch
                }

                // first() takes one snapshot of the categories; later database changes need
                // another loadData.
                val categories = AppDatabase.getInstance(requireContext())
                    .contentCategoryDao()
                    .getCategoriesByType(activeProvider.id, "live")
                    .first()

                // "my_list" and the empty-id All entry always precede the provider's categories.
                val categoryItems = mutableListOf(
                    CategoryItem("my_list", getString(R.string.category_my_list)),
                    CategoryItem("", getString(R.string.category_all))  // All channels
                )
                categoryItems.addAll(categories.map { category ->
                    CategoryItem(category.categoryId, category.categoryName)
                })

                currentCategories = categoryItems
                categoryAdapter.submitList(categoryItems)
                // Reapplies the current selection so the highlight survives a reload of the list.
                categoryAdapter.setSelectedCategory(selectedCategoryId)

                Log.d("LiveMobileFragment", "Loaded ${categoryItems.size} categories from database")
            } catch (e: Exception) {
                // Any failure falls back to the same two fixed entries as the no-provider case.
                Log.e("LiveMobileFragment", "Error loading categories", e)
                val defaultItems = listOf(
                    CategoryItem("my_list", getString(R.string.category_my_list)),
                    CategoryItem("", getString(R.string.category_all))
                )
                currentCategories = defaultItems
                categoryAdapter.submitList(defaultItems)
            }
        }
    }

    private fun loadChannels() {
        // Cancelling any running job keeps an old result from being appended to the new list.
        channelsJob?.cancel()
        // Reset the pagination guard for the new load
        isLoadingMore = false
        // Capture category at launch time
        val categoryAtLaunch = selectedCategoryId
        channelsJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Shared state is reset inside the coroutine, after the loading view is shown.
                showLoading()

                // Reset pagination and data
                currentOffset = 0
                hasMoreData = true
                allChannels.clear()
                channelProgramsMap.clear()

                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id
                if (providerId == null) {
                    // showError hides the spinner; finally still stops the swipe indicator.
                    showError("No provider selected")
                    return@launch
                }

                // Load first page of channels from DB
                val channels = epgRepository.getChannelsFromDatabase(
                    providerId = providerId,
                    categoryId = categoryAtLaunch,
                    limit = pageSize,
                    offset = 0
                )

                // Programs are fetched before any state is published, so the list never shows
                // channels without their program data.
                val programsMap = loadEPGProgramsForChannels(channels, providerId)
                // For example, 50 rows returned gives hasMoreData true and offset 50; 37 rows
                // gives false and offset 37.
                hasMoreData = channels.size >= pageSize
                allChannels.addAll(channels)
                channelProgramsMap.putAll(programsMap)
                currentOffset = channels.size

                // Empty results leave allChannels empty and show the empty view instead of the
                // list.
                if (channels.isEmpty()) {
                    showEmptyState()
                    return@launch
                }

                // Display channels
                displayChannels(allChannels)

            } catch (e: CancellationException) {
                // Rethrown so cancellation by a newer load is not reported as an error.
                throw e
            } catch (e: Exception) {
                Log.e("LiveMobileFragment", "Error loading channels", e)
                showError("Error loading channels")
            } finally {
                // Skipped when cancelled, so a replaced run does not hide the loading view that
                // its successor has just shown.
                if (isActive && _binding != null) {
                    hideLoading()
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun loadMoreChannels() {
        // Also blocks while a full load is running, since both jobs append to allChannels.
        if (channelsJob?.isActive == true) return
        if (isLoadingMore || !hasMoreData) return

        // Capture category and offset at launch time
        val categoryAtLaunch = selectedCategoryId
        // Captured so the page query uses the offset as it was when this page was requested.
        val offsetAtLaunch = currentOffset

        channelsJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                isLoadingMore = true

                val activeProvider = CustomProviderManager.getActiveProvider()
                // Without a provider, the job ends quietly; finally still clears isLoadingMore.
                val providerId = activeProvider?.id ?: return@launch

                val channels = epgRepository.getChannelsFromDatabase(
                    providerId = providerId,
                    categoryId = categoryAtLaunch,
                    limit = pageSize,
                    offset = offsetAtLaunch
                )

                val programsMap = loadEPGProgramsForChannels(channels, providerId)

                // For example, offset 50 plus a full page of 50 gives 100, and the next scroll
                // asks for rows 100 to 149.
                hasMoreData = channels.size >= pageSize
                currentOffset = offsetAtLaunch + channels.size

                channelProgramsMap.putAll(programsMap)

                allChannels.addAll(channels)
                // Redisplays the whole accumulated list, not just the new page.
                displayChannels(allChannels)

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("LiveMobileFragment", "Error loading more channels", e)
                // Unlike a full load, a failed page leaves the list as it was and only shows a
                // toast.
                Toast.makeText(requireContext(), getString(R.string.toast_error_loading_channels), Toast.LENGTH_SHORT).show()
            } finally {
                // When cancelled, the flag is left for loadChannels to reset.
                if (isActive) {
                    isLoadingMore = false
                }
            }
        }
    }

    /**
     * Runs one async query per channel inside coroutineScope, so all finish or are cancelled
     * together; a failing channel maps to an empty list rather than failing the page, and for
     * duplicate channel ids toMap keeps the later entry.
     */
    private suspend fun loadEPGProgramsForChannels(
        channels: List<Channel>,
        providerId: String
    ): Map<String, List<Program>> = coroutineScope {
        channels.map { channel ->
            async {
                val programs = try {
                    epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("LiveMobileFragment", "Error loading programs", e)
                    emptyList()
                }
                channel.id to programs
            }
        }.awaitAll().toMap()
    }

    /**
     * Mutates the Channel objects in place, so the changes also show in allChannels.
     */
    private fun displayChannels(channels: List<Channel>) {
        // Mark all channels as MOBILE_ITEM type
        channels.forEach { channel ->
            channel.itemType = AppAdapter.Type.CHANNEL_MOBILE_ITEM
        }

        // Attach programs and pick current program from the parallel map
        val nowMs = System.currentTimeMillis()
        channels.forEach { channel ->
            val programs = channelProgramsMap[channel.id].orEmpty()
            channel.programs = programs
            // The current program is the first one whose start <= now < end; a missing start
            // counts as 0 and a missing end as never, so a program with neither always matches.
            channel.currentProgram = programs.firstOrNull { program ->
                val start = program.startTime?.time ?: 0L
                val end = program.endTime?.time ?: Long.MAX_VALUE
                nowMs in start until end
            }
        }

        // Build display list with optional loading footer
        val displayList = if (hasMoreData) {
            channels + loadingFooter
        } else {
            channels
        }

        // The adapter's channel list never contains the loading footer
        channelAdapter.setChannelsList(ArrayList(allChannels.filter { it.id != "loading_footer" }))
        channelAdapter.submitList(displayList)

        binding.rvChannels.visibility = View.VISIBLE
        binding.emptyState.visibility = View.GONE
    }

    private fun onCategorySelected(category: CategoryItem) {
        // Maps the All entry's empty id to null, the value the repository query gets for no
        // category filter.
        selectedCategoryId = category.id.ifEmpty { null }
        categoryAdapter.setSelectedCategory(selectedCategoryId)
        binding.drawerLayout.closeDrawer(Gravity.START)
        // A full reload, so pagination restarts at offset 0 for the new category.
        loadChannels()
    }

    private fun showLoading() {
        binding.loadingContainer.visibility = View.VISIBLE
        binding.rvChannels.visibility = View.GONE
        binding.emptyState.visibility = View.GONE
    }

    private fun hideLoading() {
        binding.loadingContainer.visibility = View.GONE
    }

    private fun showEmptyState() {
        binding.emptyState.visibility = View.VISIBLE
        binding.rvChannels.visibility = View.GONE
    }

    /**
     * Hides only the spinner; the list stays hidden as showLoading left it.
     */
    private fun showError(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so later callbacks that check _binding see that the view is gone.
        _binding = null
    }

    /** Reloads the channels when My List is the selected category. */
    fun refreshIfMyList() {
        // Reloads only for My List; any other selection keeps its loaded pages.
        if (selectedCategoryId == "my_list") {
            loadChannels()
        }
    }

    // Categories Adapter for Drawer
    private class CategoriesAdapter(
        private val onCategoryClick: (CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        /**
         * Replaced whole on each submit, and each change rebinds every row through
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
            val item = items[position]
            // The empty-id All entry counts as selected when no category is chosen.
            val isSelected = item.id == selectedCategoryId ||
                    (item.id.isEmpty() && selectedCategoryId == null)
            holder.bind(item, isSelected, onCategoryClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)
            private val root: View = view

            fun bind(category: CategoryItem, isSelected: Boolean, onClick: (CategoryItem) -> Unit) {
                categoryName.text = category.name
                // Unselected rows are dimmed as well as given the secondary text color.
                root.alpha = if (isSelected) 1.0f else 0.6f
                categoryName.setTextColor(
                    if (isSelected) root.context.getColor(R.color.text_primary)
                    else root.context.getColor(R.color.text_secondary)
                )
                // The listener is set on each bind, so a reused row always reports the category it
                // currently shows.
                root.setOnClickListener { onClick(category) }
            }
        }
    }

    // Helper class for category items
    data class CategoryItem(
        override val id: String,
        override val name: String
    ) : com.pridavo.oneplay.adapters.CategoryItem
}
