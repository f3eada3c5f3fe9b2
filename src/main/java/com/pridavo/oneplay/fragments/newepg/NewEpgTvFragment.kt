/*
 * Drives the TV live screen: a preview player with programme info above, and either the channel
 * list or the program guide below. The outer fragment hosts EpgInnerFragment in
 * epg_fragment_container. The inner fragment loads channel pages from an offline EpgRepository,
 * converts them for the guide library, and reports every change back through setChannels.
 * setChannels updates the companion state that the fullscreen player reads, the list adapter and
 * the first preview. Focus and clicks from both the guide and the list go to onChannelFocused and
 * onProgramClicked. Start-up order is onViewCreated adding the guide, then loadCategories choosing
 * a category, which triggers the first loadGuide.
 */
package com.pridavo.oneplay.fragments.newepg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dratarel.androidtvprogramguide.ProgramGuideFragment
import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.adapters.CategoryFilterAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.databinding.FragmentNewEpgTvBinding
import com.pridavo.oneplay.epg.EPGDataMapper
import com.pridavo.oneplay.epg.EPGFragment
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.recording.RecordingScheduler
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.ui.TimedRecordingDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.views.ChannelPreviewView
import com.pridavo.oneplay.views.EPGGridView
import com.pridavo.oneplay.views.LiveTvLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * The TV live screen (nav "live"): a preview player with the programme info above, and below either
 * the channel list of the chosen category or the full programme guide ([EpgInnerFragment]). The guide
 * loads the channels page by page; the list shows the same channels.
 */
class NewEpgTvFragment : Fragment() {

    /**
     * Companion state outlives any one view and fragment instance, so the fullscreen player can
     * read the channel window and category without holding a reference to the fragment.
     */
    companion object {
        private const val TAG = "NewEpgTvFragment"
        private const val INFO_UPDATE_DELAY = 500L

        /** Set while the view exists. */
        var currentInstance: NewEpgTvFragment? = null
            private set

        /**
         * The guide's state shared with the fullscreen player: the category, the channels loaded (a
         * window of the category's list starting at [channelStartOffset]) and whether more lie after it.
         */
        var selectedCategoryId: String? = null
            private set
        var selectedCategoryName: String? = null
            private set
        var currentChannels: List<Channel> = emptyList()
            private set
        var channelStartOffset: Int = 0
            private set
        /**
         * This is written only by setChannels and read through hasMoreChannels.
         */
        private var moreChannels = false

        fun hasMoreChannels(): Boolean = moreChannels

        /**
         * The window starts further down the category when this is true. For example, an offset of
         * 50 means 50 channels come before the first loaded one.
         */
        fun hasEarlierChannels(): Boolean = channelStartOffset > 0
    }

    /**
     * setChannels notifies these listeners only with the channels a page load appended, never with
     * the full list.
     */
    interface OnChannelsAddedListener {
        fun onChannelsAdded(newChannels: List<Channel>)
    }

    private var _binding: FragmentNewEpgTvBinding? = null
    /**
     * This getter throws outside the interval between onCreateView and onDestroyView. Methods that
     * can run later, such as callbacks and coroutines, read _binding and return early instead.
     */
    private val binding get() = _binding!!
    /**
     * The adapter belongs to the fragment and not to its view, so it is reattached each time the
     * view is created.
     */
    private val channelAdapter = AppAdapter()
    private lateinit var categoryAdapter: CategoryFilterAdapter
    private var categories: List<EPGFragment.EpgCategoryItem> = emptyList()
    private val channelsAddedListeners = mutableListOf<OnChannelsAddedListener>()
    /**
     * The guide starts hidden, so the channel list is the first pane shown.
     */
    private var guideShown = false
    private var previewChannel: Channel? = null
    private var previewProgram: Program? = null
    /**
     * This holds the pending delayed info update. Each new focus cancels it, so only the focus
     * that rests gets shown.
     */
    private var infoJob: Job? = null

    /** A focused row of the channel list shows its channel's programme info. */
    private val listFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        val list = _binding?.liveChannels ?: return@OnGlobalFocusChangeListener
        // The focused view is mapped to the list row that contains it. Focus outside the list, or
        // on no view at all, is ignored.
        val row = newFocus?.let { list.findContainingItemView(it) } ?: return@OnGlobalFocusChangeListener
        // getOrNull covers NO_POSITION, which is -1 while the list is changing, and the safe cast
        // skips items that are not channels.
        val channel = channelAdapter.items.getOrNull(list.getChildAdapterPosition(row)) as? Channel
        channel?.let { onChannelFocused(it, currentProgramOf(it)) }
    }

    /** Set while a background sync runs; the guide reloads from the database when it ends. */
    var pendingAutoRefreshAfterSync = false

    /**
     * This is null while the fragment is not added, so callers can reach it without touching
     * childFragmentManager at the wrong time.
     */
    private val innerFragment: EpgInnerFragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.epg_fragment_container) as? EpgInnerFragment else null

    /** The player reports the channel (and for catch-up the programme start) it ended on. */
    private val playerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val channelId = result.data?.getStringExtra(FullscreenPlayerActivity.RESULT_CHANNEL_ID)
        // A cancelled result, or one without a channel id, leaves the guide and preview unchanged.
        if (result.resultCode != Activity.RESULT_OK || channelId == null) return@registerForActivityResult
        // This defaults to 0 when the player sent no programme start time.
        val programStartTime = result.data?.getLongExtra(FullscreenPlayerActivity.RESULT_PROGRAM_START_TIME, 0L) ?: 0L
        // The guide focuses the channel, and loads the page that begins at it if that channel is
        // not currently loaded.
        innerFragment?.showChannel(channelId)
        // The channel is looked up in the window as it is now. A channel that showChannel still
        // has to page in is not there yet, so in that case the preview is left as it was.
        val channel = currentChannels.find { it.id == channelId } ?: return@registerForActivityResult
        lifecycleScope.launch { loadPreviewProgram(channelId, programStartTime, channel) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewEpgTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentInstance = this
        // After the view is recreated, the child manager may already hold a restored guide, so a
        // new one is added only when none exists. commitNow makes it findable at once for the
        // first refresh.
        if (innerFragment == null) {
            childFragmentManager.beginTransaction().replace(R.id.epg_fragment_container, EpgInnerFragment()).commitNow()
        }

        binding.liveChannels.layoutManager = LinearLayoutManager(requireContext())
        binding.liveChannels.adapter = channelAdapter
        // The focus listener sits on the view tree and is removed in onDestroyView before the
        // binding is cleared.
        view.viewTreeObserver.addOnGlobalFocusChangeListener(listFocusListener)

        // This cast holds because the items passed to updateCategories in loadCategories are all
        // EpgCategoryItem.
        categoryAdapter = CategoryFilterAdapter(
            onCategorySelected = { onCategorySelected(it as EPGFragment.EpgCategoryItem) },
            onRightKeyPressed = { hideCategories() }
        )
        binding.vgvCategories.adapter = categoryAdapter
        binding.liveCategories.setOnClickListener { showCategories() }
        binding.liveGuideToggle.setOnClickListener { setGuideShown(!guideShown) }
        binding.liveWatch.setOnClickListener { previewChannel?.let { launchPlayer(it, previewProgram) } }
        // The layout is applied once here for the initial list mode, and again by setGuideShown on
        // every toggle.
        LiveTvLayout.apply(binding.root, guideShown)

        // Both collectors run only while the view is at least STARTED, and they end with the
        // view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            OnePlayApp.getContentRefreshViewModel(requireActivity().application).refreshEvent
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(RefreshEventCollector(this@NewEpgTvFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            EpgAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(AutoUpdateStateCollector(this@NewEpgTvFragment))
        }
        // This chooses the category and triggers the first guide load, which in turn fills the
        // list and the preview.
        loadCategories()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the preview, e.g. after the fullscreen player closed.
        previewChannel?.let { _binding?.channelPreview?.updateChannel(it, previewProgram) }
    }

    override fun onDestroyView() {
        // The teardown order matters. The pending info job and the focus listener must go before
        // the binding is cleared, because both read it.
        infoJob?.cancel()
        binding.root.viewTreeObserver.removeOnGlobalFocusChangeListener(listFocusListener)
        binding.channelPreview.cleanup()
        // currentInstance is cleared only if it still points here, so a newer view that already
        // registered itself keeps its reference.
        if (currentInstance == this) currentInstance = null
        _binding = null
        super.onDestroyView()
    }

    /** Reloads the guide (and the list) from the database. */
    fun refreshEpgData() {
        innerFragment?.loadGuide()
    }

    /** My List shows only favourites, so a favourite change reloads it. */
    fun refreshIfMyList() {
        // "my_list" is the id given to the My List item in loadCategories.
        if (selectedCategoryId == "my_list") refreshEpgData()
    }

    /** Back closes the categories, then the full guide's past programmes, then the guide itself. */
    fun handleBackPressed(): Boolean {
        val b = _binding ?: return false
        // Returns true when the press was used here. Returning false leaves the back press to the
        // caller.
        return when {
            b.categoriesContainer.visibility == View.VISIBLE -> { hideCategories(); true }
            guideShown && innerFragment?.arePastProgramsDisplayed() == true -> { innerFragment?.excludePastProgramsFromDisplay(); true }
            guideShown -> { setGuideShown(false); true }
            else -> false
        }
    }

    fun addChannelsAddedListener(listener: OnChannelsAddedListener) {
        channelsAddedListeners.add(listener)
    }

    fun removeChannelsAddedListener(listener: OnChannelsAddedListener) {
        channelsAddedListeners.remove(listener)
    }

    /** Channels the player paged in after the guide's last one join the guide and the list. */
    fun rememberChannelsFromPlayer(channels: List<Channel>) {
        // Channels are de-duplicated by id. For example, if the guide holds A and B and the player
        // paged A, B, C and D, only C and D are added.
        val known = currentChannels.map { it.id }.toSet()
        val newChannels = channels.filter { it.id !in known }.onEach { it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
        if (newChannels.isEmpty()) return
        val inner = innerFragment
        // Without a guide, only the list and the companion state grow, and no programmes are
        // loaded for the new channels.
        if (inner == null) {
            setChannels(currentChannels + newChannels, channelStartOffset, moreChannels)
            return
        }
        lifecycleScope.launch {
            // With no active provider, nothing is added at all.
            val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
            // Programmes for each new channel are read from the local database, keyed by channel
            // id.
            val programsMap = newChannels.associate { it.id to inner.epgRepository.getProgramsForChannelFromDatabase(providerId, it.id) }
            // rememberChannels updates the channel list and the host's list view; the grid rows
            // are then added by the next call.
            inner.rememberChannels(newChannels, programsMap)
            inner.addChannelsFromDialog(requireContext().applicationContext, programsMap, newChannels)
        }
    }

    /** Shows the channel in the preview player and its programme in the info panel. */
    fun updatePreview(channel: Channel, program: Program?) {
        // Without a view, nothing is remembered either, so the preview state never points to a
        // channel that was not shown.
        val b = _binding ?: return
        previewChannel = channel
        previewProgram = program
        b.channelPreview.updateChannel(channel, program)
        showProgramInfo(channel, program)
    }

    /** Called by the guide with the channels it holds, after every load. */
    internal fun setChannels(channels: List<Channel>, startOffset: Int, hasMore: Boolean, added: List<Channel> = emptyList()) {
        // The companion state is updated before the view check, so the fullscreen player sees the
        // current window even when this screen has no view.
        currentChannels = channels
        channelStartOffset = startOffset
        moreChannels = hasMore
        val b = _binding ?: return
        channelAdapter.setChannelsList(ArrayList(channels))
        channelAdapter.submitList(channels)
        // The list asks the guide for the next page only while more pages remain, so both views
        // grow through the same loadMore.
        channelAdapter.setOnLoadMoreListener(if (hasMore) ({ innerFragment?.loadMore() }) else null)
        b.liveEmpty.visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
        // Only the first load picks the preview channel. Later loads keep whatever channel the
        // user chose.
        if (previewChannel == null) channels.firstOrNull()?.let { updatePreview(it, currentProgramOf(it)) }
        // Iterating over a copy lets a listener remove itself during its callback.
        if (added.isNotEmpty()) channelsAddedListeners.toList().forEach { it.onChannelsAdded(added) }
    }

    /** A focused programme shows in the info panel once the focus rests. */
    internal fun onChannelFocused(channel: Channel, program: Program?) {
        if (_binding == null) return
        // Focus updates are debounced. For example, moving across five rows within 500 ms shows
        // only the last row's info.
        infoJob?.cancel()
        infoJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(INFO_UPDATE_DELAY)
            showProgramInfo(channel, program)
        }
    }

    /**
     * The first press on a channel or programme previews it; a second press on what the preview already
     * plays opens it fullscreen (a past programme with catch-up as catch-up).
     */
    internal fun onProgramClicked(channel: Channel, program: Program?) {
        val now = System.currentTimeMillis()
        val catchup = isCatchup(program)
        // For catch-up, the click matches only when the preview already plays that same programme
        // id. For live, it matches when the preview's programme has not ended, and no programme
        // counts as live. Clicking the live programme while the preview shows a past catch-up
        // programme of the same channel previews live first.
        val samePreview = channel.id == previewChannel?.id &&
            (if (catchup) program?.id == previewProgram?.id else previewProgram?.let { it.endTime.time < now } != true)
        if (samePreview) launchPlayer(channel, program) else updatePreview(channel, program)
    }

    /** The options panel of a channel: favourite, record, timed recording. */
    internal fun showChannelOptions(channel: Channel, program: Program?) {
        val context = requireContext()
        // A favourite change can alter My List, so it refreshes the guide only when My List is the
        // chosen category.
        ChannelOptionsTvDialog(
            context,
            channel,
            program,
            onFavoriteChanged = { refreshIfMyList() },
            onTimedRecordingRequested = { channelId, channelName, channelLogo ->
                TimedRecordingDialog(context, channelName) { minutes ->
                    lifecycleScope.launch {
                        // The minutes come from the dialog. Scheduling runs in the fragment's
                        // lifecycle scope, so it is cancelled if the fragment is destroyed first.
                        scheduleTimedRecordingForChannel(RecordingScheduler(context), channelId, channelName, channelLogo, minutes)
                    }
                }.show()
            }
        ).show()
    }

    /**
     * The programme airing now is taken from the guide's loaded programmes. The channel's own
     * currentProgram is used when the guide lacks the channel or nothing in it is airing.
     */
    private fun currentProgramOf(channel: Channel): Program? =
        innerFragment?.programsOf(channel.id)?.find { it.isCurrentlyAiring(Date()) } ?: channel.currentProgram

    /** A past programme the provider keeps an archive of. */
    private fun isCatchup(program: Program?): Boolean =
        program != null && program.endTime.time < System.currentTimeMillis() && program.hasCatchup && !program.catchupUrl.isNullOrEmpty()

    private fun launchPlayer(channel: Channel, program: Program?) {
        val catchup = isCatchup(program)
        val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
            putExtra("content_type", if (catchup) "catchup" else "live")
            // program is non-null here, because isCatchup returns true only for a non-null
            // programme.
            putExtra("content_url", if (catchup) program!!.catchupUrl else channel.streamUrl)
            putExtra("channel_id", channel.id)
            putExtra("channel_name", channel.name)
            putExtra("channel_logo", channel.logo)
            putExtra("channel_is_adult", channel.isAdult)
            putExtra("channel_has_catchup", channel.hasCatchup)
            putExtra("channel_tv_archive_id", channel.tvArchiveId)
            putExtra("adult_pin_verified", ChannelPreviewView.isPinVerifiedForSession())
            program?.let {
                putExtra("program_title", it.title)
                putExtra("program_start_time", it.startTime.time)
                putExtra("program_end_time", it.endTime.time)
            }
            // The whole loaded window is passed, so the player can switch between these channels.
            // Any channels it pages in beyond them come back through rememberChannelsFromPlayer.
            putExtra("channels_list", ArrayList(currentChannels))
        }
        // The result is handled by playerLauncher, which refocuses the guide on the channel the
        // player ended on.
        playerLauncher.launch(intent)
    }

    private fun showProgramInfo(channel: Channel, program: Program?) {
        val b = _binding ?: return
        b.channelName.text = channel.name
        if (program == null) {
            b.programTitle.text = getString(R.string.no_program)
            b.programTime.text = ""
            b.programDescription.text = ""
            b.programRemainingTime.text = ""
            b.programProgress.visibility = View.INVISIBLE
            return
        }
        // A new format is created on each call and follows the device's locale.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        b.programTitle.text = program.title
        b.programTime.text = "${format.format(program.startTime)} - ${format.format(program.endTime)}"
        b.programDescription.text = program.description.orEmpty()
        val now = System.currentTimeMillis()
        val airing = program.isCurrentlyAiring(Date(now))
        b.programProgress.visibility = if (airing) View.VISIBLE else View.INVISIBLE
        // Progress is the elapsed share of the programme in percent. For example, at 20:15 in a
        // 20:00–21:00 programme it is 15 × 100 / 60 = 25.
        b.programProgress.progress = if (airing) ((now - program.startTime.time) * 100 / (program.endTime.time - program.startTime.time)).toInt() else 0
        // Minutes are counted down with integer division and then 1 is added. With 30 seconds left
        // this shows 1; with exactly 45 minutes left it shows 46.
        b.programRemainingTime.text = if (airing) getString(R.string.live_minutes_left, (program.endTime.time - now) / 60000 + 1) else ""
    }

    private fun setGuideShown(shown: Boolean) {
        guideShown = shown
        LiveTvLayout.apply(binding.root, shown)
        // Focus moves to whichever pane is now visible, so the remote never stays on a hidden
        // view.
        if (shown) innerFragment?.view?.requestFocus() else binding.liveChannels.requestFocus()
    }

    private fun showCategories() {
        binding.categoriesContainer.visibility = View.VISIBLE
        // All is stored as null, so empty ids are matched as null. If nothing matches, the index
        // falls back to 0, the My List item.
        val index = categories.indexOfFirst { (it.id.ifEmpty { null }) == selectedCategoryId }.coerceAtLeast(0)
        // Posting waits until the container has been laid out, so the selection and focus apply to
        // visible rows.
        binding.vgvCategories.post { binding.vgvCategories.setSelectedPosition(index); binding.vgvCategories.requestFocus() }
    }

    private fun hideCategories() {
        binding.categoriesContainer.visibility = View.GONE
        if (guideShown) innerFragment?.view?.requestFocus() else binding.liveChannels.requestFocus()
    }

    private fun onCategorySelected(category: EPGFragment.EpgCategoryItem) {
        hideCategories()
        // The empty id is "All", kept as null.
        val categoryId = category.id.ifEmpty { null }
        // Choosing the same category again does nothing while channels are loaded. With an empty
        // list it reloads.
        if (categoryId == selectedCategoryId && currentChannels.isNotEmpty()) return
        selectedCategoryId = categoryId
        selectedCategoryName = category.name
        categoryAdapter.updateSelectedCategory(category.id)
        binding.liveHeading.text = category.name
        refreshEpgData()
    }

    /** "My List" and "All" first, then the provider's live categories; "All" is chosen at the start. */
    private fun loadCategories() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The two fixed items always come first, so list[1] is always All.
            val list = mutableListOf(
                EPGFragment.EpgCategoryItem("my_list", getString(R.string.category_my_list)),
                EPGFragment.EpgCategoryItem("", getString(R.string.category_all))
            )
            try {
                // If no provider is active, or the query fails, only the two fixed items are
                // offered.
                CustomProviderManager.getActiveProvider()?.id?.let { providerId ->
                    AppDatabase.getInstance(requireContext()).contentCategoryDao().getCategoriesByType(providerId, "live").first()
                        .forEach { list.add(EPGFragment.EpgCategoryItem(it.categoryId, it.categoryName)) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading live categories", e)
            }
            categories = list
            categoryAdapter.updateCategories(list)
            // A category kept in the companion from an earlier view is chosen again. Otherwise All
            // is chosen.
            val selected = list.find { it.id.ifEmpty { null } == selectedCategoryId } ?: list[1]
            selectedCategoryId = selected.id.ifEmpty { null }
            selectedCategoryName = selected.name
            categoryAdapter.updateSelectedCategory(selected.id)
            binding.liveHeading.text = selected.name
            // This is the first guide load after the view is created.
            refreshEpgData()
        }
    }

    /**
     * The programme guide of the live screen. It loads the channels of the chosen category page by page
     * (and the page before the first one shown, when it starts further down), marks the programmes being
     * recorded, and reports focus and clicks to the live screen.
     */
    class EpgInnerFragment : ProgramGuideFragment<Program>() {

        /** The guide's result converted for the library, with the channel and programme to preview first. */
        data class EpgConversionResult(
            val channels: List<ProgramGuideChannel>,
            val programsByChannelKey: Map<String, List<ProgramGuideSchedule<Program>>>,
            val firstChannel: Channel?,
            val currentProgram: Program?
        )

        /**
         * The repository reads only the app database. It is lazy so that requireContext runs after
         * the fragment is attached.
         */
        internal val epgRepository: EpgRepository by lazy { EpgRepository.offline(AppDatabase.getInstance(requireContext())) }

        /** Position in the category's list of the first channel shown. */
        internal var loadedStartOffset = 0
        /**
         * The guide reads the outer screen's companion state, so the list and the guide always
         * show the same category.
         */
        internal val selectedCategoryId: String? get() = NewEpgTvFragment.selectedCategoryId

        /**
         * This is null if the guide is placed anywhere other than inside NewEpgTvFragment, and
         * then all host calls are skipped.
         */
        private val host: NewEpgTvFragment? get() = parentFragment as? NewEpgTvFragment
        /**
         * channels, programs, guideChannels and schedules describe the same window and change
         * together, in replaceAll, appendChannels and rememberChannels.
         */
        private var channels: List<Channel> = emptyList()
        private val programs = mutableMapOf<String, List<Program>>()
        private val guideChannels = mutableListOf<ProgramGuideChannel>()
        private val schedules = mutableMapOf<String, List<ProgramGuideSchedule<Program>>>()
        private var activeRecordings: List<Recording> = emptyList()
        private var scheduledRecordings: List<Recording> = emptyList()
        private var hasMore = false
        /**
         * This flag keeps loadMore and loadEarlier from overlapping each other or a loadGuide that
         * is in progress.
         */
        private var loading = false

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The grid's offset and limit are ignored, and the next page comes from loadMore.
            setOnLoadMoreChannelsListener(object : EPGGridView.OnLoadMoreChannelsListener {
                override fun onLoadMoreChannels(offset: Int, limit: Int) = loadMore()
            })
            setOnChannelFocusChangeListener(object : OnChannelFocusChangeListener<Program> {
                override fun onChannelFocusChanged(channel: ProgramGuideChannel, schedule: ProgramGuideSchedule<Program>?) {
                    channelOf(channel)?.let { host?.onChannelFocused(it, schedule?.program) }
                }
            })
            setOnProgramLongPressListener(object : OnProgramLongPressListener<Program> {
                override fun onProgramLongPressed(channel: ProgramGuideChannel, schedule: ProgramGuideSchedule<Program>?) {
                    channelOf(channel)?.let { host?.showChannelOptions(it, schedule?.program) }
                }
            })
            // Recordings are observed for as long as the view exists, so the recording marks
            // follow changes in the database.
            viewLifecycleOwner.lifecycleScope.launch {
                AppDatabase.getInstance(requireContext()).recordingDao().getActiveAndScheduled()
                    .collect(ActiveRecordingsCollector(this@EpgInnerFragment))
            }
        }

        /**
         * No per-day fetch happens here; moving between days shows only the programmes already
         * loaded.
         */
        override fun requestingProgramGuideFor(localDate: LocalDate) {
            // The loaded programmes already cover the days the guide can show.
            Log.d(TAG, "Guide moved to $localDate")
        }

        override fun requestRefresh() = loadGuide()

        override fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<Program>?) {}

        override fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<Program>) {
            // A click is reported with the guide's focused channel. If that channel is not in the
            // loaded window, nothing happens.
            focusedChannel?.let(::channelOf)?.let { host?.onProgramClicked(it, programGuideSchedule.program) }
        }

        override fun onChannelSelected(channel: ProgramGuideChannel) {
            // Reaching the top row when the window does not start at 0 brings in the page before
            // it.
            if (currentChannelIndex == 0 && loadedStartOffset > 0) loadEarlier()
        }

        /** Loads the category's first page afresh. */
        fun loadGuide() {
            lifecycleScope.launch {
                val providerId = CustomProviderManager.getActiveProvider()?.id
                if (providerId == null) {
                    // With no active provider, the guide shows an error and nothing is loaded.
                    setState(State.Error(getString(R.string.toast_no_channels)))
                    return@launch
                }
                loading = true
                setState(State.Loading)
                val result = epgRepository.loadInitialEpgData(providerId, selectedCategoryId)
                // The offset is reset before replaceAll, because replaceAll reports
                // loadedStartOffset to the host.
                loadedStartOffset = 0
                // The recording lists last received are applied, so new rows show their marks at
                // once.
                val conversion = convertEpgResult(result, activeRecordings, scheduledRecordings)
                replaceAll(result.channels, result.programsMap, conversion.channels, conversion.programsByChannelKey, result.hasMoreChannels)
                loading = false
                // An empty category is still passed to replaceAll first, so the host's list is
                // emptied as well.
                if (result.channels.isEmpty()) {
                    setState(State.Error(getString(R.string.live_empty)))
                    return@launch
                }
                setState(State.Content)
                // The first channel's info is shown without waiting for the user to focus a row.
                conversion.firstChannel?.let { host?.onChannelFocused(it, conversion.currentProgram) }
            }
        }

        /** Appends the next page of channels. */
        fun loadMore() {
            // This guard stops overlapping loads and stops requests after the last page.
            if (loading || !hasMore) return
            loading = true
            setLoadingMore(true)
            lifecycleScope.launch {
                try {
                    val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
                    val categoryId = selectedCategoryId
                    val result = epgRepository.loadMoreChannels(providerId, categoryId)
                    // The category changed meanwhile; this page belongs to the old list.
                    if (categoryId != selectedCategoryId) return@launch
                    // The current channel count is passed along with the page and the recording
                    // lists.
                    val (newChannels, newSchedules) = loadMoreChannels(result, activeRecordings, scheduledRecordings, channels.size)
                    hasMore = result.hasMore
                    setHasMoreChannels(result.hasMore)
                    rememberChannels(result.channels, result.programsMap)
                    appendChannels(newChannels, newSchedules)
                    // rememberChannels already refreshed the list. This second call passes the
                    // page as added, so the channels-added listeners learn of it.
                    host?.setChannels(channels, loadedStartOffset, hasMore, result.channels)
                } finally {
                    // The finally block clears the flag on every path, including the early return
                    // when no provider is active.
                    loading = false
                    setLoadingMore(false)
                }
            }
        }

        /** Puts the page before the first channel shown in front. */
        private fun loadEarlier() {
            if (loading) return
            loading = true
            lifecycleScope.launch {
                try {
                    val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
                    val result = epgRepository.loadEarlierChannels(providerId, selectedCategoryId, loadedStartOffset)
                    if (result.channels.isEmpty()) return@launch
                    // The new start sits one page earlier. For example, with an offset of 50 and a
                    // page of 25 channels it becomes 25.
                    val start = loadedStartOffset - result.channels.size
                    val (earlier, earlierSchedules) = convertLoadedChannels(result, activeRecordings, scheduledRecordings, start)
                    // The focused id is saved before the rows shift, so focus can be put back on
                    // the same channel afterwards.
                    val focusedId = focusedChannel?.id
                    loadedStartOffset = start
                    // The earlier page is put in front of every collection. The maps are merged
                    // with +, so on a shared key the earlier page's entry replaces the current
                    // one.
                    replaceAll(
                        result.channels + channels, programs + result.programsMap,
                        earlier + guideChannels, schedules + earlierSchedules, hasMore
                    )
                    focusedId?.let { setFocusedChannel(it) }
                } finally {
                    loading = false
                }
            }
        }

        /**
         * Focuses the channel; one that is not loaded gets the page starting at its position in the
         * category, with the earlier channels loaded when the focus reaches the top.
         */
        fun showChannel(channelId: String) {
            // A channel that is already loaded is only scrolled to, focused and marked as playing,
            // with no new load.
            if (channels.any { it.id == channelId }) {
                scrollToChannelWithId(channelId)
                setFocusedChannel(channelId)
                setCurrentlyPlayingChannel(channelId)
                return
            }
            lifecycleScope.launch {
                val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
                val position = epgRepository.getChannelPosition(providerId, selectedCategoryId, channelId)
                // Setting the pagination offset makes the next loadMoreChannels return the page
                // that begins at this channel.
                epgRepository.setPaginationOffset(providerId, selectedCategoryId, position)
                val result = epgRepository.loadMoreChannels(providerId, selectedCategoryId)
                if (result.channels.isEmpty()) return@launch
                // The window now starts at the channel's position, and loadEarlier fills in the
                // rows above it when focus reaches the top.
                loadedStartOffset = position
                val (newChannels, newSchedules) = loadMoreChannels(result, activeRecordings, scheduledRecordings, 0)
                replaceAll(result.channels, result.programsMap, newChannels, newSchedules, result.hasMore)
                setState(State.Content)
                setFocusedChannel(channelId)
                setCurrentlyPlayingChannel(channelId)
            }
        }

        /** Adds rows after the last one. */
        internal fun appendChannels(newChannels: List<ProgramGuideChannel>, newSchedules: Map<String, List<ProgramGuideSchedule<Program>>>) {
            guideChannels.addAll(newChannels)
            schedules.putAll(newSchedules)
            // Copies are handed to the library, so later changes to these collections do not
            // affect what it already shows.
            setData(guideChannels.toList(), schedules.toMap(), LocalDate.now())
        }

        /** Keeps channels appended after the loaded ones, with their programmes, and shows them in the list. */
        internal fun rememberChannels(newChannels: List<Channel>, programsMap: Map<String, List<Program>>) {
            // Channels are appended, not replaced. The item type makes them render as TV grid
            // items in the list.
            channels = channels + newChannels.onEach { it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
            programs.putAll(programsMap)
            host?.setChannels(channels, loadedStartOffset, hasMore)
        }

        /** Marks the programmes that overlap a recording of their channel as recording or scheduled. */
        internal fun markRecordingPrograms(
            programsMap: Map<String, List<Program>>,
            activeRecordings: List<Recording>,
            scheduledRecordings: List<Recording>
        ) {
            // A programme is marked if any recording on the same channel overlaps it. For example,
            // a 20:00–21:00 recording marks both 19:30–20:30 and 20:30–21:30.
            fun List<Recording>.covers(channelId: String, program: Program) = any {
                it.channelId == channelId && program.overlapsTimeRange(Date(it.startTime), Date(it.endTime))
            }
            programsMap.forEach { (channelId, list) ->
                list.forEach { program ->
                    program.recordingActive = activeRecordings.covers(channelId, program)
                    // The active and scheduled marks are computed independently, so a programme
                    // can carry both.
                    program.scheduledRecording = scheduledRecordings.covers(channelId, program)
                }
            }
        }

        internal fun toProgramGuideChannel(channel: Channel, number: Int): ProgramGuideChannel =
            EpgInnerProgramGuideChannel(channel, number)

        internal fun toProgramGuideSchedule(program: Program): ProgramGuideSchedule<Program> =
            EPGDataMapper.mapProgram(program)

        /** Redraws the recording marks of the programmes shown. */
        internal fun updateRecordingIndicators(activeRecordings: List<Recording>, scheduledRecordings: List<Recording>) {
            // The lists are stored so that later page loads mark their programmes with them.
            this.activeRecordings = activeRecordings
            this.scheduledRecordings = scheduledRecordings
            markRecordingPrograms(programs, activeRecordings, scheduledRecordings)
            // The grid is redrawn only when it already has rows; before the first load, the marks
            // are applied by loadGuide.
            if (guideChannels.isNotEmpty()) setData(guideChannels.toList(), schedules.toMap(), LocalDate.now())
        }

        internal fun programsOf(channelId: String): List<Program>? = programs[channelId]

        /**
         * A channel outside the loaded window gives null, and the callbacks that use this lookup
         * then do nothing.
         */
        private fun channelOf(channel: ProgramGuideChannel): Channel? = channels.find { it.id == channel.id }

        private fun replaceAll(
            newChannels: List<Channel>,
            newPrograms: Map<String, List<Program>>,
            newGuideChannels: List<ProgramGuideChannel>,
            newSchedules: Map<String, List<ProgramGuideSchedule<Program>>>,
            more: Boolean
        ) {
            // Callers must set loadedStartOffset before calling, because the last step reports it
            // to the host together with the new channels.
            channels = newChannels.onEach { it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
            programs.clear()
            programs.putAll(newPrograms)
            guideChannels.clear()
            guideChannels.addAll(newGuideChannels)
            schedules.clear()
            schedules.putAll(newSchedules)
            hasMore = more
            setHasMoreChannels(more)
            setData(guideChannels.toList(), schedules.toMap(), LocalDate.now())
            host?.setChannels(channels, loadedStartOffset, more)
        }
    }
}
