/*
 * Shows catchup TV as two screens in one view: a list of channels and, after one is tapped, that
 * channel's programs, plus a category drawer and a date filter dialog. The fragment collects
 * several StateFlows from CatchupMobileViewModel and shows or hides a shared progress bar, empty
 * state and the two lists for each emission. User actions (channel tap, back, category, date
 * filter) only call the view model, and the resulting flow emissions switch the screen. Tapping a
 * program launches FullscreenPlayerActivity with the program's catchup URL. Refresh events from
 * the app's ContentRefreshViewModel of type ALL_CONTENT or LIVE_TV make the view model reload.
 */
package com.pridavo.oneplay.fragments.catchup

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.adapters.CategoryItem
import com.pridavo.oneplay.databinding.FragmentCatchupMobileBinding
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.ui.MobileLibraryDesign
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the view binding only between onCreateView and onDestroyView, while the adapters and
 * cached flow values live as long as the fragment instance.
 */
class CatchupMobileFragment : Fragment() {

    private var _binding: FragmentCatchupMobileBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView; every collector below runs in
     * viewLifecycleOwner's scope, so it is cancelled before the binding is cleared.
     */
    private val binding get() = _binding!!

    /**
     * A hand-written factory is needed because CatchupMobileViewModel takes the Application in its
     * constructor; the unchecked cast holds because this delegate only ever requests that one
     * class.
     */
    private val viewModel by viewModels<CatchupMobileViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CatchupMobileViewModel(requireActivity().application) as T
            }
        }
    }
    
    /**
     * Resolved lazily through OnePlayApp on first use in observeData, which needs the fragment to
     * be attached to an activity by then.
     */
    private val refreshViewModel: com.pridavo.oneplay.viewmodels.ContentRefreshViewModel by lazy {
        OnePlayApp.getContentRefreshViewModel(requireActivity().application)
    }

    /**
     * Both list adapters are created with the fragment, so they outlive any one view;
     * onDestroyView detaches them from the RecyclerViews.
     */
    private val channelsAdapter = ChannelsAdapter { channel ->
        onChannelSelected(channel)
    }

    private val programsAdapter = ProgramsAdapter { program ->
        playProgram(program)
    }

    /**
     * Assigned in setupCategoriesDrawer, which onViewCreated calls before observeData; the
     * categories collector would fail if that order were reversed.
     */
    private lateinit var categoryAdapter: CategoriesAdapter
    /**
     * Mirrors of the view model's categories and selection, read on demand by the lambdas given to
     * MobileLibraryDesign.attachBrowser, so the browser sees updates without being attached again.
     */
    private var mobileCategories: List<CategoryItem> = emptyList()
    private var mobileSelectedCategory: String? = null
    
    /**
     * Set by the selectedChannel collector; playProgram does nothing while this is null.
     */
    private var currentSelectedChannel: CatchupMobileViewModel.CatchupChannel? = null

    private var needsRefresh = false

    // Last refresh event acted on, so a replayed StateFlow value is not handled twice
    private var lastHandledRefreshEvent: Any? = null
    
    // Cached current date filter, read when the date filter dialog is shown
    private var currentDateFilter: CatchupMobileViewModel.DateFilter = CatchupMobileViewModel.DateFilter.ALL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCatchupMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wiring order matters: setupCategoriesDrawer has to create categoryAdapter before observeData
     * starts the collectors that use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null selection is passed to the browser as an empty string, the same id the category
        // list uses for "all".
        MobileLibraryDesign.attachBrowser(
            root = binding.drawerLayout,
            title = "On your schedule",
            allTitle = "All channels",
            categories = { mobileCategories },
            selected = { mobileSelectedCategory ?: "" },
            onSelect = ::onCategorySelected
        )
        setupChannelsList()
        setupProgramsList()
        setupCategoriesDrawer()
        setupToolbar()
        setupSwipeRefresh()
        observeData()
    }

    private fun setupChannelsList() {
        binding.rvChannels.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = channelsAdapter
        }
    }

    private fun setupProgramsList() {
        binding.rvPrograms.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = programsAdapter
        }
    }

    /**
     * No focus callback is given, so rows only react to clicks; a click selects the category and
     * closes the drawer through onCategorySelected.
     */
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
        
        // Set up FAB to open category drawer
        binding.fabFilter.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun setupToolbar() {
        // Going back only tells the view model; the selectedChannel collector then receives null
        // and swaps the lists.
        binding.btnBack.setOnClickListener {
            viewModel.backToChannels()
        }
        
        binding.btnDateFilter.setOnClickListener {
            showDateFilterDialog()
        }
    }

    private fun setupSwipeRefresh() {
        // Stops the pull-to-refresh spinner at once, so reloads only come from refresh events.
        binding.swipeRefresh.setOnRefreshListener {
            // Refresh disabled
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Each flow gets its own coroutine, and flowWithLifecycle on the fragment's lifecycle pauses
     * collection below STARTED. The channels and programs collectors write the same progressBar
     * and emptyState, so whichever emits last decides them.
     */
    private fun observeData() {
        // Observe channels state
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.channelsState.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { state ->
                when (state) {
                    is CatchupMobileViewModel.ChannelsState.Loading -> {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.rvChannels.visibility = View.GONE
                        binding.emptyState.visibility = View.GONE
                        // Clears the pull-to-refresh spinner in every branch, so it can never stay
                        // stuck.
                        binding.swipeRefresh.isRefreshing = false
                    }

                    is CatchupMobileViewModel.ChannelsState.Success -> {
                        binding.progressBar.visibility = View.GONE
                        binding.swipeRefresh.isRefreshing = false
                        
                        // On an empty result the adapter is not given the empty list; it keeps its
                        // previous items, hidden behind the empty state.
                        if (state.channels.isEmpty()) {
                            binding.rvChannels.visibility = View.GONE
                            binding.emptyState.visibility = View.VISIBLE
                        } else {
                            binding.rvChannels.visibility = View.VISIBLE
                            binding.emptyState.visibility = View.GONE
                            channelsAdapter.submitList(state.channels)
                        }
                    }

                    is CatchupMobileViewModel.ChannelsState.Error -> {
                        // Errors show the same empty state as an empty result; no error text is
                        // set here.
                        binding.progressBar.visibility = View.GONE
                        binding.swipeRefresh.isRefreshing = false
                        binding.rvChannels.visibility = View.GONE
                        binding.emptyState.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Observe programs state
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.programsState.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { state ->
                when (state) {
                    is CatchupMobileViewModel.ProgramsState.Idle -> {
                        // Do nothing, stay on channels view
                    }
                    
                    is CatchupMobileViewModel.ProgramsState.Loading -> {
                        // Same visibility pattern as the channel states, but applied to
                        // rvPrograms.
                        binding.progressBar.visibility = View.VISIBLE
                        binding.rvPrograms.visibility = View.GONE
                        binding.emptyState.visibility = View.GONE
                        binding.swipeRefresh.isRefreshing = false
                    }

                    is CatchupMobileViewModel.ProgramsState.Success -> {
                        binding.progressBar.visibility = View.GONE
                        binding.swipeRefresh.isRefreshing = false
                        
                        if (state.programs.isEmpty()) {
                            binding.rvPrograms.visibility = View.GONE
                            binding.emptyState.visibility = View.VISIBLE
                        } else {
                            binding.rvPrograms.visibility = View.VISIBLE
                            binding.emptyState.visibility = View.GONE
                            programsAdapter.submitList(state.programs)
                        }
                    }

                    is CatchupMobileViewModel.ProgramsState.Error -> {
                        binding.progressBar.visibility = View.GONE
                        binding.swipeRefresh.isRefreshing = false
                        binding.rvPrograms.visibility = View.GONE
                        binding.emptyState.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Observe selected channel for breadcrumb
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedChannel.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { channel ->
                currentSelectedChannel = channel
                // Decides which screen is shown: a non-null channel shows the toolbar with its
                // name and the program list, null shows the channel list. This overlaps with the
                // visibility set by the state collectors.
                if (channel != null) {
                    binding.appBar.visibility = View.VISIBLE
                    binding.rvChannels.visibility = View.GONE
                    binding.rvPrograms.visibility = View.VISIBLE
                    binding.fabFilter.visibility = View.GONE
                    binding.tvToolbarChannelName.text = channel.channel.name
                } else {
                    binding.appBar.visibility = View.GONE
                    binding.rvChannels.visibility = View.VISIBLE
                    binding.rvPrograms.visibility = View.GONE
                    binding.fabFilter.visibility = View.GONE
                }
            }
        }

        // Observe date filter changes (no suspend call needed)
        viewLifecycleOwner.lifecycleScope.launch {
            // Cached so showDateFilterDialog can preselect the current option without a suspend
            // call.
            viewModel.selectedDateFilter.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { filter ->
                currentDateFilter = filter
            }
        }

        // Observe categories
        viewLifecycleOwner.lifecycleScope.launch {
            // Feeds both the drawer list and the mobileCategories field read by
            // MobileLibraryDesign.
            viewModel.categories.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { categories ->
                mobileCategories = categories
                categoryAdapter.submitList(categories)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Null means no category is chosen, which CategoriesAdapter shows by highlighting the
            // row with an empty id.
            viewModel.selectedCategoryId.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { selectedCategoryId ->
                mobileSelectedCategory = selectedCategoryId
                categoryAdapter.setSelectedCategory(selectedCategoryId)
            }
        }
        
        // Observe refresh events
        Log.d("CatchupMobileFragment", "Setting up refresh event observer - refreshViewModel instance: ${refreshViewModel.hashCode()}")
        viewLifecycleOwner.lifecycleScope.launch {
            Log.d("CatchupMobileFragment", "Starting to collect refresh events - current StateFlow value: ${refreshViewModel.refreshEvent.value}")
            // The StateFlow hands its current value to every new collection, including each
            // restart after the lifecycle comes back to STARTED. The null and last-handled checks
            // keep that value from reloading the data again.
            refreshViewModel.refreshEvent.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { event ->
                val vmHashCode = refreshViewModel.hashCode()
                Log.d("CatchupMobileFragment", "Collected event: $event from ViewModel $vmHashCode")
                
                if (event == null) {
                    Log.d("CatchupMobileFragment", "Skipping null event (initial state)")
                    return@collect
                }
                // Uses the event's own equals; a new event that equals the last handled one is
                // skipped as well.
                if (event == lastHandledRefreshEvent) {
                    return@collect
                }
                lastHandledRefreshEvent = event
                
                // The event is destructured into its type and a timestamp; only the type decides
                // the action below.
                val (refreshType, timestamp) = event
                Log.d("CatchupMobileFragment", "Refresh event received: $refreshType at $timestamp")
                
                // Only full-content and live-TV refreshes reload catchup data; every other type is
                // logged and ignored.
                when (refreshType) {
                    com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent.ALL_CONTENT,
                    com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent.LIVE_TV -> {
                        Log.d("CatchupMobileFragment", "Refreshing catchup data")
                        viewModel.refresh()
                    }
                    else -> {
                        Log.d("CatchupMobileFragment", "Ignoring refresh event: $refreshType")
                    }
                }
            }
        }
    }

    private fun onChannelSelected(channel: CatchupMobileViewModel.CatchupChannel) {
        // The screen switch happens through the selectedChannel flow, not here.
        viewModel.selectChannel(channel)
    }

    private fun onCategorySelected(category: CategoryItem) {
        // An empty id, used for the "all" row, becomes null, which is the view model's value for
        // no category filter.
        viewModel.selectCategory(category.id.takeIf { it.isNotEmpty() })
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * The options array and the two whens below must keep the same order: index 0 to 3 map to ALL,
     * TODAY, YESTERDAY, LAST_7_DAYS in both directions.
     */
    private fun showDateFilterDialog() {
        // Use cached value instead of suspend call
        val currentFilter = currentDateFilter
        
        val options = arrayOf(
            "All Programs",
            "Today",
            "Yesterday", 
            "Last 7 Days"
        )
        
        // This when has no else branch, so adding a DateFilter constant fails to compile until it
        // gets an index here and an entry in options.
        val currentSelection = when (currentFilter) {
            CatchupMobileViewModel.DateFilter.ALL -> 0
            CatchupMobileViewModel.DateFilter.TODAY -> 1
            CatchupMobileViewModel.DateFilter.YESTERDAY -> 2
            CatchupMobileViewModel.DateFilter.LAST_7_DAYS -> 3
        }
        
        AlertDialog.Builder(requireContext())
            .setTitle("Filter by Date")
            .setSingleChoiceItems(options, currentSelection) { dialog, which ->
                val filter = when (which) {
                    0 -> CatchupMobileViewModel.DateFilter.ALL
                    1 -> CatchupMobileViewModel.DateFilter.TODAY
                    2 -> CatchupMobileViewModel.DateFilter.YESTERDAY
                    3 -> CatchupMobileViewModel.DateFilter.LAST_7_DAYS
                    else -> CatchupMobileViewModel.DateFilter.ALL
                }
                // A tap applies the filter at once and closes the dialog; Cancel leaves the
                // current filter unchanged.
                viewModel.selectDateFilter(filter)
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun playProgram(program: Program) {
        // Returns silently if no channel is selected. A missing start or end time is sent as 0L.
        val channel = currentSelectedChannel?.channel ?: return
        val programStartTime = program.startTime?.time ?: 0L
        val programEndTime = program.endTime?.time ?: 0L

        Log.d("CatchupMobileFragment", "[CATCHUP-LAUNCH] playProgram: channel=" + channel.name + ", hasCatchup=" + channel.hasCatchup + ", tvArchiveId=" + channel.tvArchiveId + ", program=" + program.title + ", catchupUrl=" + program.catchupUrl + ", STANDALONE_CATCHUP=true")

        // The extras are keyed by string literals, so renaming a key here changes what the player
        // receives. "standalone_catchup" and content_type "catchup" mark this launch as catchup
        // playback.
        val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
            // Standalone catchup mode
            putExtra("content_type", "catchup")
            putExtra("content_url", program.catchupUrl)

            // Channel info
            putExtra("channel_id", channel.id)
            putExtra("channel_name", channel.name)
            putExtra("channel_logo", channel.logo)
            putExtra("channel_is_adult", channel.isAdult)

            // Program info
            putExtra("program_title", program.title ?: "Catchup")
            putExtra("program_description", program.description)
            putExtra("program_start_time", programStartTime)
            putExtra("program_end_time", programEndTime)

            // Store channel catchup info
            putExtra("channel_has_catchup", channel.hasCatchup)
            putExtra("channel_tv_archive_id", channel.tvArchiveId)

            // Enable standalone catchup mode
            putExtra("standalone_catchup", true)
        }

        startActivity(intent)
    }

    /**
     * The adapters are fragment fields that outlive the view, so they are detached before the
     * binding is dropped and the old RecyclerViews can be released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.rvChannels.adapter = null
        binding.rvPrograms.adapter = null
        binding.rvCategories.adapter = null
        _binding = null
    }
    
    /**
     * Has no diffing: every list or selection change rebinds all rows through
     * notifyDataSetChanged.
     */
    private class CategoriesAdapter(
        private val onCategoryFocus: ((CategoryItem) -> Unit)?,
        private val onCategoryClick: (CategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        private var items: List<CategoryItem> = emptyList()
        private var selectedCategoryId: String? = null

        fun submitList(newItems: List<CategoryItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        /**
         * Called for every selection emission and redraws every row so only the new selection is
         * highlighted.
         */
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
            val category = items[position]
            // An empty id stands for "all categories", selected when no category is chosen
            val isSelected = category.id == selectedCategoryId ||
                (category.id.isEmpty() && selectedCategoryId == null)
            // Example: with no selection (null), the row with id "" is highlighted; after
            // selecting id "news", only the "news" row is.
            holder.bind(category, isSelected, onCategoryFocus, onCategoryClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)

            fun bind(
                category: CategoryItem,
                isSelected: Boolean,
                onCategoryFocus: ((CategoryItem) -> Unit)?,
                onCategoryClick: (CategoryItem) -> Unit
            ) {
                categoryName.text = category.name
                // Sets the row's selected state alongside the text color set below.
                itemView.isSelected = isSelected

                // Update text color based on selection
                categoryName.setTextColor(
                    if (isSelected) {
                        itemView.context.getColor(R.color.text_primary)
                    } else {
                        itemView.context.getColor(R.color.text_secondary)
                    }
                )

                // The focus listener is only installed when a callback is supplied; this fragment
                // passes null, so it is never installed here.
                if (onCategoryFocus != null) {
                    itemView.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            onCategoryFocus(category)
                        }
                    }
                }

                // The click listener is replaced on every bind, so a recycled row reports the
                // category it currently shows.
                itemView.setOnClickListener {
                    onCategoryClick(category)
                }
            }
        }
    }

    /**
     * Channels Adapter - Displays catchup channels
     */
    private class ChannelsAdapter(
        private val onChannelClick: (CatchupMobileViewModel.CatchupChannel) -> Unit
    ) : RecyclerView.Adapter<ChannelsAdapter.ViewHolder>() {

        private var channels: List<CatchupMobileViewModel.CatchupChannel> = emptyList()

        fun submitList(newChannels: List<CatchupMobileViewModel.CatchupChannel>) {
            channels = newChannels
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catchup_channel_mobile, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The click callback is passed at bind time, so a recycled row always reports its
            // current channel.
            holder.bind(channels[position], onChannelClick)
        }

        override fun getItemCount(): Int = channels.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val ivChannelLogo: ImageView = view.findViewById(R.id.iv_channel_logo)
            private val tvChannelName: TextView = view.findViewById(R.id.tv_channel_name)
            private val tvProgramCount: TextView = view.findViewById(R.id.tv_program_count)

            fun bind(item: CatchupMobileViewModel.CatchupChannel, onClick: (CatchupMobileViewModel.CatchupChannel) -> Unit) {
                // Glide ties the request to the image view, so rebinding a recycled row replaces
                // its earlier load; the same drawable is used while loading and on failure.
                Glide.with(ivChannelLogo)
                    .load(item.channel.logo)
                    .placeholder(R.drawable.notfound)
                    .error(R.drawable.notfound)
                    .fitCenter()
                    .into(ivChannelLogo)
                
                tvChannelName.text = item.channel.name

                // Picks singular or plural wording: a count of 1 gives "1 program available", 0 or
                // 5 give "0 programs available" or "5 programs available".
                val programText = if (item.programCount == 1) {
                    "1 program available"
                } else {
                    "${item.programCount} programs available"
                }
                tvProgramCount.text = programText
                
                itemView.setOnClickListener { onClick(item) }
            }
        }
    }

    /**
     * Programs Adapter - Displays catchup programs for selected channel
     */
    private class ProgramsAdapter(
        private val onProgramClick: (Program) -> Unit
    ) : RecyclerView.Adapter<ProgramsAdapter.ViewHolder>() {

        private var programs: List<Program> = emptyList()

        fun submitList(newPrograms: List<Program>) {
            programs = newPrograms
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catchup_program_mobile, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(programs[position], onProgramClick)
        }

        override fun getItemCount(): Int = programs.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val tvProgramTitle: TextView = view.findViewById(R.id.tv_program_title)
            private val tvTimeInfo: TextView = view.findViewById(R.id.tv_time_info)
            private val tvChannelName: TextView = view.findViewById(R.id.tv_channel_name)

            fun bind(program: Program, onClick: (Program) -> Unit) {
                // Channel name is hidden in every row, because the list only holds programs of the
                // selected channel.
                tvChannelName.visibility = View.GONE
                tvProgramTitle.text = program.title ?: "Unknown Program"

                // A missing start time becomes 0L, so the row shows a date around 1970 via the
                // different-year branch.
                val timeText = getRelativeTime(program.startTime?.time ?: 0L)
                // A missing end time makes the duration negative, which calculateDuration shows as
                // "< 1m".
                val duration = calculateDuration(program.startTime?.time ?: 0L, program.endTime?.time ?: 0L)
                tvTimeInfo.text = "$timeText • $duration"

                itemView.setOnClickListener { onClick(program) }
            }

            /**
             * Picks a label from calendar fields in the default time zone, checked in order:
             * different year, same day, previous day, less than 7 days ago, else month and day.
             * Example: now is Thursday 10:00, program Monday 21:00 of the same year gives "Monday
             * at 9:00 PM".
             */
            private fun getRelativeTime(timestamp: Long): String {
                val now = System.currentTimeMillis()
                val diff = now - timestamp
                
                val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())
                val timePart = timeFormatter.format(timestamp)
                
                val programCalendar = Calendar.getInstance()
                programCalendar.timeInMillis = timestamp
                val programDay = programCalendar.get(Calendar.DAY_OF_YEAR)
                val programYear = programCalendar.get(Calendar.YEAR)
                
                val nowCalendar = Calendar.getInstance()
                nowCalendar.timeInMillis = now
                val nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR)
                val nowYear = nowCalendar.get(Calendar.YEAR)
                
                return when {
                    // Checked first, so a program on Dec 31 seen on Jan 1 gets a full date, not
                    // "Yesterday", because the day-of-year comparison below only works within one
                    // year.
                    programYear != nowYear -> {
                        SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(timestamp) + " at $timePart"
                    }
                    programDay == nowDay -> {
                        "Today at $timePart"
                    }
                    programDay == nowDay - 1 -> {
                        "Yesterday at $timePart"
                    }
                    // Future start times have a negative diff, so any not on the current or
                    // previous calendar day land here and show a weekday name.
                    diff < TimeUnit.DAYS.toMillis(7) -> {
                        val dayFormatter = SimpleDateFormat("EEEE", Locale.getDefault())
                        dayFormatter.format(timestamp) + " at $timePart"
                    }
                    else -> {
                        SimpleDateFormat("MMM d", Locale.getDefault()).format(timestamp) + " at $timePart"
                    }
                }
            }

            /**
             * Both values are truncated to whole units. Example: 95 minutes gives hours 1 and
             * minutes 95, remainder 35, so "1h 35m"; 120 minutes gives "2h"; 45 minutes gives
             * "45m"; under a minute or a negative span gives "< 1m".
             */
            private fun calculateDuration(startTime: Long, endTime: Long): String {
                val durationMs = endTime - startTime
                val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)
                val hours = TimeUnit.MILLISECONDS.toHours(durationMs)
                
                return when {
                    hours > 0 -> {
                        val remainingMinutes = minutes % 60
                        if (remainingMinutes > 0) {
                            "${hours}h ${remainingMinutes}m"
                        } else {
                            "${hours}h"
                        }
                    }
                    minutes > 0 -> "${minutes}m"
                    else -> "< 1m"
                }
            }
        }
    }
}
