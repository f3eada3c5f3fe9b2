/*
 * Builds a TV program guide screen with a collapsible category list on the left, a live preview
 * player and a program-info panel, and turns guide callbacks into preview updates or fullscreen
 * playback. Channels and programs come from EpgRepository for the active provider and the selected
 * category: loadRealEPGData fills allChannels and allProgramsCache and pushes them to the child
 * EPGProgramGuideFragment, and onLoadMoreChannels appends further pages. A first select on a
 * program puts it in the preview and records a selection key; a second select with the same key
 * opens FullscreenPlayerActivity behind a session PIN check, and the activity result restores the
 * guide position. A generation counter and a pending-reload flag stop overlapping loads from
 * mixing pages of different lists. The companion exposes the instance whose view is alive, so
 * other code can read channels, scroll the guide or mark the playing channel.
 */
package com.pridavo.oneplay.epg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dratarel.androidtvprogramguide.ProgramGuideFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.adapters.CategoryItem
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.views.CatchupPlayerView
import com.pridavo.oneplay.views.ChannelPreviewView
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * Implements the guide's Callbacks so that focus, selection, paging, refresh and drawer requests
 * from the child guide fragment arrive here; the link is made by setCallbacks in onViewCreated.
 */
class EPGFragment : Fragment(), EPGProgramGuideFragment.Callbacks {

    /**
     * Static entry points that reach the one instance whose view currently exists; each returns
     * null or an empty list, or does nothing, while no such instance is set.
     */
    companion object {
        private const val TAG = "EPGFragment"

        var currentCatchupPlayer: CatchupPlayerView? = null
            /**
             * Outside this class the value can only be read or cleared through
             * clearCurrentCatchupPlayer.
             */
            private set

        fun clearCurrentCatchupPlayer() {
            currentCatchupPlayer = null
        }

        /** Set when the view is created, cleared when the view is destroyed. */
        var currentInstance: EPGFragment? = null
            private set

        /**
         * toList returns a snapshot copy, so callers cannot change the fragment's list, and pages
         * appended later do not show up in a list already returned.
         */
        fun getCurrentChannels(): List<Channel> = currentInstance?.allChannels?.toList() ?: emptyList()

        /** Returns the EpgRepository for the currently active fragment, or null if not attached. */
        fun getEpgRepository(): EpgRepository? =
            currentInstance?.epgRepository

        /** Scroll the program guide to the given channel and focus it. */
        fun scrollToChannel(channelId: String) {
            // Runs scroll and then focus on the same guide, the same order used when returning
            // from live fullscreen playback.
            currentInstance?.epgProgramGuideFragment?.scrollToChannel(channelId)
            currentInstance?.epgProgramGuideFragment?.focusChannel(channelId)
        }

        /** Set which channel is currently playing. */
        fun setPlayingChannel(channelId: String) {
            // Only marks the channel in the guide; the preview and the selection key stay as they
            // are.
            currentInstance?.epgProgramGuideFragment?.setPlayingChannel(channelId)
        }
    }

    /**
     * This host never reports a visible top menu to the guide.
     */
    override fun isTopMenuVisible(): Boolean = false
    /**
     * Guide notifications are shown to the user as long toasts.
     */
    override fun onNotification(message: String) {
        showError(message)
    }
    /**
     * Debounces focus moves: each call cancels the pending job and starts a new 500 ms timer, so
     * only a row that keeps focus that long updates the info panel. Example: focus A at 0 ms and B
     * at 200 ms cancels A, and B's panel appears at 700 ms. Only the panel changes here, not the
     * preview player. Calls are dropped while the back handler is scrolling.
     */
    override fun onChannelFocusChanged(channel: Channel, program: Program?) {
        if (isSuppressingCallbacks) return
        previewUpdateJob?.cancel()

        previewUpdateJob = lifecycleScope.launch {
            delay(PREVIEW_UPDATE_DELAY)
            updateProgramInfoPanel(channel, program)
        }
    }
    /**
     * Two-step selection: a key that differs from currentPreviewSelectionKey loads the preview,
     * and the same key a second time opens fullscreen. Only an ended program with hasCatchup and a
     * non-empty catchupUrl gets a catchup key; every other case, including future programs, null
     * programs and ended programs without catchup, becomes "live:<channelId>". Example: OK on
     * channel 5's current show sets "live:5" and previews it; OK on any non-catchup program of
     * channel 5 after that opens live fullscreen.
     */
    override fun onProgramSelected(channel: Channel, program: Program?) {
        if (isSuppressingCallbacks) {
            Log.d(TAG, "Suppressing onProgramSelected during scroll operation")
            return
        }
        // The playing mark is set before the key check, so both the first and the second press
        // move it.
        epgProgramGuideFragment.setPlayingChannel(channel.id)
        val now = System.currentTimeMillis()
        // A null program or a null end time counts as not past.
        val isPastProgram = program?.endTime?.let { it.time < now } ?: false
        val selectionKey = if (isPastProgram && program != null && program.hasCatchup && !program.catchupUrl.isNullOrEmpty()) {
            "catchup:${channel.id}:${program.id}:${program.startTime.time}"
        } else {
            "live:${channel.id}"
        }
        // The catchup key includes the program id and start time, so only the exact same past
        // program matches it twice, while any live key matches on channel alone.
        if (selectionKey == currentPreviewSelectionKey) {
            if (selectionKey.startsWith("catchup:") && isPastProgram && program != null && program.hasCatchup && !program.catchupUrl.isNullOrEmpty()) {
                launchCatchupPlayer(program.catchupUrl!!, channel, program)
            } else {
                launchFullscreenPlayer(channel, program)
            }
        } else {
            // First press: the preview, the panel and the remembered key, channel and program all
            // change together; onResume later restarts the preview from lastPreviewChannel and
            // lastPreviewProgram.
            channelPreviewView.updateChannel(channel, program)
            updateProgramInfoPanel(channel, program)
            currentPreviewSelectionKey = selectionKey
            lastPreviewChannel = channel
            lastPreviewProgram = program
            // Only catchup previews announce themselves with a toast.
            if (selectionKey.startsWith("catchup:")) {
                showCatchupNotification("Playing catchup in preview: ${program?.title}")
            }
        }
    }
    /**
     * Long press opens the options dialog for the channel whatever program is focused; a failure
     * to show it is only logged.
     */
    override fun onProgramLongPressed(channel: Channel, program: Program?) {
        Log.d(TAG, "Program long pressed: ${program?.title} on channel ${channel.name}")

        try {
            val dialog =
                    ChannelOptionsTvDialog(requireContext(), channel)
            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "Error showing channel options dialog: ${e.message}", e)
        }
    }
    /**
     * A click takes the same two-step path as a selection.
     */
    override fun onProgramClicked(channel: Channel, program: Program?) {
        onProgramSelected(channel, program)
    }
    /**
     * Channel selection and clicks are only logged here.
     */
    override fun onChannelSelected(channel: Channel) {
        Log.d(TAG, "Channel selected: ${channel.name}")
    }
    override fun onChannelClicked(channel: Channel) {
        Log.d(TAG, "Channel clicked: ${channel.name}")
    }
    /**
     * Opens the category list if needed, then moves focus onto it after 100 ms.
     */
    override fun onDrawerOpenRequested() {
        showCategories {
            view?.postDelayed({ requestFocusOnCategories() }, 100)
        }
    }
    /**
     * No date-based loading happens here; the request is only logged.
     */
    override fun onRequestProgramsForDate(date: LocalDate) {
        Log.d(TAG, "Requesting programs for date: $date")
    }
    /**
     * Performs a full reload from the first page, which is queued if a load is already running.
     */
    override fun onRefreshRequested() {
        Log.d(TAG, "Refresh requested")

        loadRealEPGData()
    }
    /**
     * Appends the next page of channels for the current provider and category. The repository call
     * carries only the provider and category ids. The busy flag and the guide's loading state are
     * reset in finally, so errors and early returns never leave paging blocked.
     */
    override fun onLoadMoreChannels(offset: Int, limit: Int) {
        Log.d(TAG, "onLoadMoreChannels called - library offset: $offset, limit: $limit")

        // A second request while a page is loading is dropped rather than queued.
        if (isLoadingMoreChannels) {
            Log.w(TAG, "onLoadMoreChannels called but already loading more - ignoring duplicate call")
            return
        }

        lifecycleScope.launch {
            try {
                isLoadingMoreChannels = true
                // The generation is captured before the suspending call so that a full reload
                // finishing in between can be detected afterwards.
                val generation = epgDataGeneration
                Log.d(TAG, "*** STARTING TO LOAD MORE CHANNELS ***")

                val provider =
                        CustomProviderManager.getActiveProvider()
                val providerId = provider?.id

                if (providerId != null) {
                    val result = epgRepository.loadMoreChannels(
                            providerId = providerId,
                            categoryId = selectedCategoryId
                    )

                    // A reload started meanwhile; this page belongs to the previous list.
                    if (generation != epgDataGeneration) return@launch

                    // An empty page ends paging for this list.
                    if (result.channels.isEmpty()) {
                        Log.w(TAG, "No more channels to load")
                        epgProgramGuideFragment.setHasMoreChannelsState(false)
                        return@launch
                    }

                    Log.d(TAG, "Loaded ${result.channels.size} more channels from repository")

                    // Pages are appended in arrival order; putAll replaces the program list of any
                    // channel id that is already cached.
                    allChannels.addAll(result.channels)
                    allProgramsCache.putAll(result.programsMap)

                    // The guide receives a fresh copy of the channel list together with the shared
                    // program map.
                    epgProgramGuideFragment.setEPGData(allChannels.toList(), allProgramsCache)

                    // The repository's hasMore decides whether the guide asks for another page.
                    epgProgramGuideFragment.setHasMoreChannelsState(result.hasMore)

                    // Listeners receive only the channels of this page, not the whole list.
                    channelsAddedListeners.forEach { listener ->
                        listener.onChannelsAdded(result.channels)
                    }

                    Log.d(TAG, "Total channels loaded: ${allChannels.size}, hasMore: ${result.hasMore}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading more channels", e)
                showError("Error loading more channels: ${e.message}")

                // After an error paging stays off for this list until a full reload sets the
                // has-more state again.
                epgProgramGuideFragment.setHasMoreChannelsState(false)
            } finally {
                // Runs on success, error and every early return.
                epgProgramGuideFragment.setLoadingMoreState(false)
                isLoadingMoreChannels = false
            }
        }
    }
    /**
     * Created on first access and then kept for the fragment's lifetime; the first access needs an
     * attached context because of requireContext.
     */
    internal val epgRepository: EpgRepository by lazy {
        val database = AppDatabase.getInstance(requireContext())
        EpgRepository(
            channelDao = database.channelDao(),
            epgProgramDao = database.epgProgramDao()
        )
    }

    private lateinit var categoriesContainer: LinearLayout
    private lateinit var epgProgramGuideFragment: EPGProgramGuideFragment
    private lateinit var categoryAdapter: CategoriesAdapter
    internal lateinit var channelPreviewView: ChannelPreviewView
    private lateinit var channelNameText: TextView
    private lateinit var programTitleText: TextView
    private lateinit var programTimeText: TextView
    private lateinit var programDescriptionText: TextView
    /**
     * While true, the back handler consumes every back press that past-program handling does not.
     */
    private var isPreviewFullscreen = false
    /**
     * Set while the back handler scrolls the guide, so that focus and selection callbacks caused
     * by that scroll do not change the preview or the panel.
     */
    private var isSuppressingCallbacks = false
    private lateinit var focusCatcher: View

    /**
     * null means the "All" category, "my_list" means favorites, and any other value is a provider
     * category id passed to the repository.
     */
    private var selectedCategoryId: String? = null
    private var categories: List<EpgCategoryItem> = emptyList()
    /**
     * Mirrors the visibility of categoriesContainer; showCategories and hideCategories change it
     * only when it differs.
     */
    private var areCategoriesVisible = true
    /**
     * The first resume opens the categories; every later resume hides them and focuses the guide.
     */
    private var isFirstResume = true
    private val focusHandler = Handler(Looper.getMainLooper())
    /**
     * Pending category-load runnable; it is replaced on each focus change and removed in
     * onDestroyView.
     */
    private var focusRunnable: Runnable? = null
    /**
     * isLoadingEPGData and pendingEPGReload together let at most one full load run, plus one
     * queued behind it.
     */
    private var isLoadingEPGData = false
    private var pendingEPGReload = false
    /**
     * Increased by each full load; a page from onLoadMoreChannels is applied only if the value did
     * not change while it loaded.
     */
    private var epgDataGeneration = 0
    /**
     * A category must keep focus this long before its channels are loaded.
     */
    private val FOCUS_DEBOUNCE_MS = 300L

    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Receives only pages from onLoadMoreChannels; the initial load and addChannelsToEpg do not
     * notify listeners.
     */
    private val channelsAddedListeners = mutableListOf<OnChannelsAddedListener>()

    private var isLoadingMoreChannels = false
    /**
     * Last content shown in the preview; onResume restarts playback from it, and a non-null value
     * stops reloads from replacing the preview.
     */
    internal var lastPreviewChannel: Channel? = null
    internal var lastPreviewProgram: Program? = null
    /**
     * Cleared only after categories load from the database, so position 1 is auto-selected on that
     * first success alone.
     */
    private var isFirstLoad = true

    /**
     * Handles the player's result only for RESULT_OK with a channel id that is in allChannels;
     * otherwise nothing changes. A positive result_program_start_time means a return from catchup:
     * the guide jumps to that time on the channel and the preview shows that program. Without one,
     * the guide scrolls to the channel and the preview goes back to live. Example: returning with
     * a start time of a 20:00 program jumps the guide to 20:00 on that row.
     */
    private val fullscreenPlayerLauncher =
            registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val channelId = result.data?.getStringExtra("result_channel_id")
                    // A missing extra yields 0, which takes the live branch.
                    val programStartTime = result.data?.getLongExtra("result_program_start_time", 0L) ?: 0L

                    if (channelId != null) {
                        // Find the channel and update the preview
                        val channel = allChannels.find { it.id == channelId }
                        if (channel != null) {
                            if (programStartTime > 0) {
                                Log.d(TAG, "Returning from catchup - jumping to program time: $programStartTime for channel: ${channel.name}")

                                epgProgramGuideFragment.jumpToTime(programStartTime, channelId)

                                epgProgramGuideFragment.setPlayingChannel(channelId)

                                // Runs in a coroutine because handleCatchupReturn is a suspend
                                // function.
                                lifecycleScope.launch {
                                    handleCatchupReturn(channelId, channel, programStartTime)
                                }
                            } else {
                                Log.d(TAG, "Returning from live channel - restoring to current position")

                                epgProgramGuideFragment.scrollToChannel(channelId)
                                epgProgramGuideFragment.focusChannel(channelId)
                                epgProgramGuideFragment.setPlayingChannel(channelId)

                                channelPreviewView.updateChannel(channel, null)
                                updateProgramInfoPanel(channel, null)

                                // With this key set, the next select on any program of this
                                // channel that gives a live key opens fullscreen directly.
                                currentPreviewSelectionKey = "live:${channel.id}"
                                lastPreviewChannel = channel
                                lastPreviewProgram = null
                            }
                        }
                    }
                }
            }

    /**
     * Every loaded page in order; cleared at the start of each full load and read by the result
     * handler, the intents and the companion.
     */
    private val allChannels: MutableList<Channel> = mutableListOf()
    /**
     * Program lists keyed by channel id, filled together with allChannels.
     */
    private val allProgramsCache: MutableMap<String, List<Program>> = mutableMapOf()

    private val PREVIEW_UPDATE_DELAY = 500L
    private var previewUpdateJob: Job? = null

    /**
     * Either "live:<channelId>" or "catchup:<channelId>:<programId>:<startMillis>";
     * onProgramSelected compares new selections against it.
     */
    internal var currentPreviewSelectionKey: String? = null

    /**
     * Ensures a guide fragment sits in epg_container. A fresh start creates one. On restore the
     * child manager has already recreated it, so it is looked up, and a new one is added only if
     * the lookup fails. It also binds the views that the info panel writes to.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_epg_with_preview, container, false)

        categoriesContainer = view.findViewById(R.id.categories_container)
        focusCatcher = view.findViewById(R.id.focus_catcher)

        if (savedInstanceState == null) {
            epgProgramGuideFragment = EPGProgramGuideFragment.newInstance()
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.epg_container, epgProgramGuideFragment).commit()
        } else {
            epgProgramGuideFragment =
                    childFragmentManager.findFragmentById(R.id.epg_container)
                            as?
                            EPGProgramGuideFragment
                            ?: EPGProgramGuideFragment.newInstance().also {
                                childFragmentManager.beginTransaction()
                                        .replace(R.id.epg_container, it)
                                        .commit()
                            }
        }

        channelPreviewView = view.findViewById(R.id.channel_preview)
        channelNameText = view.findViewById(R.id.channel_name)
        programTitleText = view.findViewById(R.id.program_title)
        programTimeText = view.findViewById(R.id.program_time)
        programDescriptionText = view.findViewById(R.id.program_description)

        return view
    }

    /**
     * The order matters: initializeCategories creates categoryAdapter before loadCategories
     * submits to it, and the guide gets its callbacks before loadRealEPGData feeds it data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentInstance = this

        val contentContainer = view.findViewById<LinearLayout>(R.id.epg_content_container)
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // Reserves 50 dp for the navigation panel. Example: 1920 px wide at density 2.0 gives a
        // 100 px panel and 1820 px of content.
        val navPanelWidth = (50 * displayMetrics.density).toInt()
        val contentWidth = screenWidth - navPanelWidth

        // Changes the existing layout params in place before the first layout pass.
        contentContainer.layoutParams.width = contentWidth
        Log.d(TAG, "Set EPG content container width: screen=$screenWidth, nav=$navPanelWidth, content=$contentWidth")

        epgProgramGuideFragment.setCallbacks(this)

        initializeCategories()

        setupBackButtonHandling()

        loadCategories()

        loadRealEPGData()
    }

    /**
     * Writes go through runOnUiThread, which runs at once on the UI thread and posts from others;
     * nothing happens while the fragment has no activity.
     */
    internal fun updateProgramInfoPanel(channel: Channel, program: Program?) {
        activity?.runOnUiThread {
            channelNameText.text = channel.name

            if (program != null) {
                programTitleText.text = program.title
                // A null description shows a placeholder instead of an empty field.
                programDescriptionText.text = program.description ?: "No description available"

                // 24-hour times in the default locale and time zone, for example "20:00 - 21:30".
                val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                val startTime = timeFormat.format(program.startTime)
                val endTime = timeFormat.format(program.endTime)
                programTimeText.text = "$startTime - $endTime"
            } else {
                programTitleText.text = "No program information"
                programTimeText.text = ""
                programDescriptionText.text =
                        "Program information will appear here when available."
            }
        }
    }

    /**
     * Full reload for the active provider and selected category: clears the lists, loads the first
     * page, hands it to the guide, focuses the first channel and, if nothing is playing yet,
     * previews that channel's current program. Any error or empty result puts the guide into an
     * error state with a message.
     */
    private fun loadRealEPGData() {
        // A call made while a load is running is queued once and runs when that load ends.
        if (isLoadingEPGData) {
            Log.w(TAG, "loadRealEPGData() called but already loading - queued until it ends")
            pendingEPGReload = true
            return
        }

        lifecycleScope.launch {
            try {
                isLoadingEPGData = true
                // Raising the generation here drops any page from onLoadMoreChannels that is still
                // in flight for the old list.
                epgDataGeneration++
                Log.d(TAG, "Loading initial EPG data...")

                // Cleared before the fetch, so after an error or an empty result both stay empty.
                allChannels.clear()
                allProgramsCache.clear()

                val provider =
                        CustomProviderManager.getActiveProvider()
                val providerId = provider?.id

                if (providerId == null) {
                    Log.e(TAG, "No active provider found")
                    epgProgramGuideFragment.setState(ProgramGuideFragment.State.Error("No provider selected"))
                    return@launch
                }

                val result = epgRepository.loadInitialEpgData(
                        providerId = providerId,
                        categoryId = selectedCategoryId
                )

                if (result.channels.isEmpty()) {
                    Log.w(TAG, "No channels found")
                    // "my_list" has its own empty message; every other category shares the offline
                    // one.
                    val errorMessage = when (selectedCategoryId) {
                        "my_list" -> "No favorite channels"
                        else -> "No channels available offline"
                    }
                    epgProgramGuideFragment.setState(ProgramGuideFragment.State.Error(errorMessage))
                    return@launch
                }

                Log.d(TAG, "Loaded ${result.channels.size} initial channels from repository")

                allChannels.addAll(result.channels)
                allProgramsCache.putAll(result.programsMap)

                epgProgramGuideFragment.setEPGData(allChannels.toList(), allProgramsCache)

                epgProgramGuideFragment.setState(ProgramGuideFragment.State.Content)

                // Lets the guide request further pages through onLoadMoreChannels.
                epgProgramGuideFragment.setHasMoreChannelsState(result.hasMoreChannels)

                if (allChannels.isNotEmpty()) {
                    val firstChannel = allChannels[0]

                    // Scroll and focus wait 100 ms after the data is set, in the same
                    // scroll-then-focus order used elsewhere.
                    view?.postDelayed({
                                epgProgramGuideFragment.scrollToChannel(firstChannel.id)
                                epgProgramGuideFragment.focusChannel(firstChannel.id)
                            },
                            100
                    )

                    val currentTime = System.currentTimeMillis()
                    val channelPrograms = allProgramsCache[firstChannel.id]
                    // A missing start counts as 0 and a missing end as open-ended, and both bounds
                    // are inclusive. Example: at 20:15, a 20:00–21:00 program matches; at exactly
                    // 21:00 both it and a show starting at 21:00 match, and find returns the one
                    // earlier in the list.
                    val currentProgram =
                            channelPrograms?.find { program ->
                                val programStart = program.startTime?.time ?: 0L
                                val programEnd = program.endTime?.time ?: Long.MAX_VALUE
                                currentTime >= programStart && currentTime <= programEnd
                            }

                    // Only the first load starts the preview; later reloads, such as category
                    // changes, keep the current playback and update only the panel.
                    if (lastPreviewChannel == null) {
                        channelPreviewView.updateChannel(firstChannel, currentProgram)
                        updateProgramInfoPanel(firstChannel, currentProgram)
                        lastPreviewChannel = firstChannel
                        lastPreviewProgram = currentProgram
                        currentPreviewSelectionKey = "live:${firstChannel.id}"
                    } else {
                        updateProgramInfoPanel(firstChannel, currentProgram)
                    }
                }

                Log.d(
                        TAG,
                        "EPG data loaded - ${allChannels.size} channels, ${allProgramsCache.size} with programs, hasMore: ${result.hasMoreChannels}"
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error loading EPG data", e)
                val errorMessage = "Error loading offline data: ${e.message}"
                epgProgramGuideFragment.setState(ProgramGuideFragment.State.Error(errorMessage))
            } finally {
                // The flag is cleared before the queued reload runs, so that reload is not queued
                // again; several calls during one load collapse into a single reload.
                isLoadingEPGData = false
                if (pendingEPGReload) {
                    pendingEPGReload = false
                    loadRealEPGData()
                }
            }
        }
    }

    /**
     * Long toast on the UI thread; nothing happens without an activity.
     */
    private fun showError(message: String) {
        activity?.runOnUiThread {
            Toast.makeText(context, message, Toast.LENGTH_LONG)
                    .show()
        }
    }

    /**
     * Same as showError but with a short toast.
     */
    private fun showCatchupNotification(message: String) {
        activity?.runOnUiThread {
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * A failure to read the field leaves isPinVerified false, so the PIN dialog is shown.
     * getBoolean(null) reads a static field.
     */
    private fun launchCatchupPlayer(catchupUrl: String, channel: Channel, program: Program) {
        // The session PIN state is read from ChannelPreviewView's companion by reflection
        var isPinVerified = false
        try {
            val pinVerifiedField = ChannelPreviewView::class.java.getDeclaredField("isPinVerifiedForSession")
            pinVerifiedField.isAccessible = true
            isPinVerified = pinVerifiedField.getBoolean(null)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to read session PIN state: ${e.message}", e)
        }

        try {
            if (isPinVerified) {
                launchCatchupPlayerInternal(catchupUrl, channel, program)
            } else {
                showPinEntryDialogForCatchupFullscreen(catchupUrl, channel, program)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in launchCatchupPlayer: ${e.message}", e)
        }
    }

    /**
     * A correct PIN stores true in the same static field so later fullscreen launches skip the
     * dialog, and launches even if storing fails. A wrong PIN shows a toast, and cancelling does
     * nothing.
     */
    private fun showPinEntryDialogForCatchupFullscreen(catchupUrl: String, channel: Channel, program: Program) {
        try {
            val pinEntryDialog = PinEntryDialog.newInstance()
            pinEntryDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    try {
                        val pinVerifiedField = ChannelPreviewView::class.java.getDeclaredField("isPinVerifiedForSession")
                        pinVerifiedField.isAccessible = true
                        pinVerifiedField.set(null, true)
                    } catch (e: Exception) {
                        Log.e(TAG, "Unable to store session PIN state: ${e.message}", e)
                    }
                    launchCatchupPlayerInternal(catchupUrl, channel, program)
                }
                override fun onPinFailed() {
                    Toast.makeText(requireContext(), getString(R.string.toast_incorrect_pin), Toast.LENGTH_SHORT).show()
                }
                override fun onPinCancelled() {}
            })
            pinEntryDialog.show(parentFragmentManager, "PinEntryDialogCatchupFullscreen")
        } catch (e: Exception) {
            Log.e(TAG, "Error showing PIN dialog for catchup fullscreen: ${e.message}", e)
        }
    }

    /**
     * Starts the player through fullscreenPlayerLauncher so that the result handler runs when it
     * returns. channels_list is an ArrayList copy of every loaded channel, so it does not follow
     * later changes.
     */
    private fun launchCatchupPlayerInternal(catchupUrl: String, channel: Channel, program: Program) {
        try {
            Log.d(TAG, "Stopping preview player before launching catchup fullscreen")

            val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                putExtra("content_type", "catchup")
                putExtra("content_url", catchupUrl)
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("program_title", program.title ?: "Catchup Content")
                // 0 is sent when the program has no start time.
                putExtra("program_start_time", program.startTime?.time ?: 0L)
                putExtra("channels_list", ArrayList(allChannels))
            }

            showCatchupNotification("Launching catchup for: ${program.title}")

            fullscreenPlayerLauncher.launch(intent)

            // Applied right after launch so the reveal animation is used for this transition.
            activity?.overridePendingTransition(R.anim.activity_circular_reveal_enter, R.anim.activity_circular_reveal_exit)
        } catch (e: Exception) {
            Log.e(TAG, "Error launching catchup fullscreen player", e)
            Toast.makeText(
                    requireContext(),
                    getString(R.string.toast_error_catchup_player, e.message ?: ""),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Same PIN gate as launchCatchupPlayer; it ends in the live player instead.
     */
    private fun launchFullscreenPlayer(channel: Channel, program: Program?) {
        // The session PIN state is read from ChannelPreviewView's companion by reflection
        var isPinVerified = false
        try {
            val pinVerifiedField = ChannelPreviewView::class.java.getDeclaredField("isPinVerifiedForSession")
            pinVerifiedField.isAccessible = true
            isPinVerified = pinVerifiedField.getBoolean(null)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to read session PIN state: ${e.message}", e)
        }

        try {
            if (isPinVerified) {
                launchFullscreenPlayerInternal(channel, program)
            } else {
                showPinEntryDialogForFullscreen(channel, program)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in launchFullscreenPlayer: ${e.message}", e)
        }
    }

    /**
     * Same listener handling as the catchup PIN dialog, using a different dialog tag.
     */
    private fun showPinEntryDialogForFullscreen(channel: Channel, program: Program?) {
        try {
            val pinEntryDialog = PinEntryDialog.newInstance()
            pinEntryDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    try {
                        val pinVerifiedField = ChannelPreviewView::class.java.getDeclaredField("isPinVerifiedForSession")
                        pinVerifiedField.isAccessible = true
                        pinVerifiedField.set(null, true)
                    } catch (e: Exception) {
                        Log.e(TAG, "Unable to store session PIN state: ${e.message}", e)
                    }
                    launchFullscreenPlayerInternal(channel, program)
                }
                override fun onPinFailed() {
                    Toast.makeText(requireContext(), getString(R.string.toast_incorrect_pin), Toast.LENGTH_SHORT).show()
                }
                override fun onPinCancelled() {}
            })
            pinEntryDialog.show(parentFragmentManager, "PinEntryDialogFullscreen")
        } catch (e: Exception) {
            Log.e(TAG, "Error showing PIN dialog for fullscreen: ${e.message}", e)
        }
    }

    /**
     * Live intent: the URL is the channel stream, program_title is added only when known, and no
     * start time is sent.
     */
    private fun launchFullscreenPlayerInternal(channel: Channel, program: Program?) {
        try {
            Log.d(TAG, "Stopping preview player before launching fullscreen")

            val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                putExtra("content_type", "live")
                putExtra("content_url", channel.streamUrl)
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                program?.title?.let { putExtra("program_title", it) }
                putExtra("channels_list", ArrayList(allChannels))
            }

            fullscreenPlayerLauncher.launch(intent)

            activity?.overridePendingTransition(R.anim.activity_circular_reveal_enter, R.anim.activity_circular_reveal_exit)
        } catch (e: Exception) {
            Log.e(TAG, "Error launching fullscreen player", e)
            Toast.makeText(
                    requireContext(),
                    getString(R.string.toast_error_player, e.message ?: ""),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Called with each page of channels that onLoadMoreChannels adds.
     */
    interface OnChannelsAddedListener {
        fun onChannelsAdded(newChannels: List<Channel>)
    }

    /**
     * Appends without checking the generation or the loading flags, without skipping duplicates
     * and without notifying listeners; the guide receives a copy of the whole list.
     */
    fun addChannelsToEpg(newChannels: List<Channel>, programsMap: Map<String, List<Program>>) {
        Log.d(TAG, "Adding ${newChannels.size} new channels to EPG")

        allChannels.addAll(newChannels)

        allProgramsCache.putAll(programsMap)

        epgProgramGuideFragment.setEPGData(allChannels.toList(), allProgramsCache)

        Log.d(TAG, "EPG now has ${allChannels.size} total channels")
    }

    /**
     * Hides the whole fragment view and makes it fully transparent.
     */
    private fun hideEpgViews() {
        view?.let { epgView ->
            epgView.alpha = 0f
            epgView.visibility = View.GONE
        }
    }

    /**
     * Shows the view again and, after 100 ms, gives focus back to the guide.
     */
    private fun showEpgViews() {
        view?.let { epgView ->
            epgView.visibility = View.VISIBLE
            epgView.alpha = 1f
            epgView.postDelayed({ epgProgramGuideFragment.view?.requestFocus() }, 100)
        }
    }

    /**
     * Restarts the preview from the last shown content. The first resume waits 50 ms and, if
     * categories are already loaded, selects position 1 and opens the list. Every later resume
     * hides the categories and focuses the guide after 100 ms.
     */
    override fun onResume() {
        super.onResume()

        lastPreviewChannel?.let { channel ->
            Log.d(TAG, "Resuming preview playback for: ${channel.name}")
            channelPreviewView.updateChannel(channel, lastPreviewProgram)
        }

        if (isFirstResume) {
            isFirstResume = false

            view?.postDelayed(
                    {
                        if (categories.isNotEmpty()) {
                            // Position 1 is "All", because every list built by loadCategories
                            // starts with My List followed by All.
                            view?.findViewById<VerticalGridView>(R.id.vgv_categories)
                                    ?.setSelectedPosition(1)
                            showCategories()
                        }
                    },
                    50
            )
        } else {
            hideCategories()
            view?.postDelayed({ requestFocusOnProgramGuide() }, 100)
        }
    }

    /**
     * Removes the pending category load and the back callback, releases the preview, and clears
     * the companion only if it still points to this instance, not to a newer one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        focusRunnable?.let { focusHandler.removeCallbacks(it) }
        backPressedCallback?.remove()
        backPressedCallback = null
        channelPreviewView.cleanup()
        if (currentInstance == this) currentInstance = null
    }

    fun requestFocusOnProgramGuide() {
        epgProgramGuideFragment.view?.requestFocus()
    }

    /**
     * Moves focus to the selected category. null becomes "", which matches the All item, and an id
     * not in the list falls back to index 0. Example: selectedCategoryId null maps to index 1.
     * Selection and focus are posted so they happen after the adapter rebind started by
     * setSelectedCategory.
     */
    fun requestFocusOnCategories() {
        view?.let { fragmentView ->
            val categoriesList = fragmentView.findViewById<VerticalGridView>(R.id.vgv_categories)
            if (categoriesList != null) {
                val selectedId = selectedCategoryId ?: ""
                val selectedIndex = categories.indexOfFirst { it.id == selectedId }
                val targetIndex = if (selectedIndex >= 0) selectedIndex else 0

                categoryAdapter.setSelectedCategory(selectedCategoryId)

                categoriesList.post {
                    categoriesList.setSelectedPosition(targetIndex)
                    categoriesList.requestFocus()
                }
            }
        }
    }

    /**
     * Listeners are kept until removed and are called in the order they were added.
     */
    fun addChannelsAddedListener(listener: OnChannelsAddedListener) {
        channelsAddedListeners.add(listener)
    }

    fun removeChannelsAddedListener(listener: OnChannelsAddedListener) {
        channelsAddedListeners.remove(listener)
    }

    /**
     * id "" stands for All and "my_list" for favorites; the other ids come from the database.
     */
    data class EpgCategoryItem(override val id: String, override val name: String) : CategoryItem

    /**
     * Sets up the category grid to keep the focused item centred. Padding of half the screen
     * height above and below lets the first and last items reach the middle; for example, 1080 px
     * gives 540 px each side with clipToPadding off. The adapter is attached last, and focus and
     * click are routed to the two handlers below.
     */
    private fun initializeCategories() {
        categoriesContainer.visibility = View.VISIBLE

        val verticalGridView = view?.findViewById<VerticalGridView>(R.id.vgv_categories)
        verticalGridView?.apply {
            visibility = View.VISIBLE
            isFocusable = true
            isFocusableInTouchMode = true
            setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f)

            val screenHeight = resources.displayMetrics.heightPixels
            val verticalPadding = screenHeight / 2
            setPadding(0, verticalPadding, 0, verticalPadding)
            clipToPadding = false

            // RIGHT hides the list and moves focus to the guide, but returns false so the grid
            // still gets the key.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "RIGHT key from categories, hiding categories")
                    hideCategories()
                    getView()?.post { requestFocusOnProgramGuide() }
                }
                false
            }
        }

        categoryAdapter = CategoriesAdapter(
                onCategoryFocus = ::onCategoryFocused,
                onCategoryClick = ::onCategorySelected
        )
        verticalGridView?.adapter = categoryAdapter
    }

    /**
     * Focus loads a category only after it holds focus for 300 ms; each new focus removes the
     * previous runnable. Example: News at 0 ms and Sports at 150 ms cancel News, and Sports loads
     * at 450 ms. Refocusing the category already selected does nothing.
     */
    private fun onCategoryFocused(category: EpgCategoryItem) {
        val categoryId = if (category.id.isEmpty()) null else category.id

        if (categoryId == selectedCategoryId) {
            Log.d(TAG, "Category ${category.name} already selected, skipping reload")
            return
        }

        focusRunnable?.let { focusHandler.removeCallbacks(it) }

        focusRunnable = Runnable {
            Log.d(TAG, "Loading category: ${category.name}")
            selectedCategoryId = categoryId

            categoryAdapter.setSelectedCategory(selectedCategoryId)

            loadRealEPGData()
        }
        focusHandler.postDelayed(focusRunnable!!, FOCUS_DEBOUNCE_MS)
    }

    /**
     * A click applies the category at once without the debounce, then hides the list and focuses
     * the guide. Clicking the category already selected only hides the list and focuses the guide.
     */
    private fun onCategorySelected(category: EpgCategoryItem) {
        val categoryId = if (category.id.isEmpty()) null else category.id

        if (categoryId == selectedCategoryId) {
            Log.d(TAG, "Category ${category.name} already selected on click, skipping reload")
            hideCategories()
            requestFocusOnProgramGuide()
            return
        }

        selectedCategoryId = categoryId

        categoryAdapter.setSelectedCategory(selectedCategoryId)

        hideCategories()

        loadRealEPGData()

        requestFocusOnProgramGuide()
    }

    /**
     * Every change calls notifyDataSetChanged, so a new selection redraws all rows.
     */
    private class CategoriesAdapter(
            private val onCategoryFocus: (EpgCategoryItem) -> Unit,
            private val onCategoryClick: (EpgCategoryItem) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        private var items: List<EpgCategoryItem> = emptyList()
        private var selectedCategoryId: String? = null // null means "All" is selected

        fun submitList(newItems: List<EpgCategoryItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        fun setSelectedCategory(categoryId: String?) {
            selectedCategoryId = categoryId
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_category_filter, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            // A row is selected when its id matches, or when it is the empty-id All row and
            // nothing is selected.
            val isSelected = item.id == selectedCategoryId || (item.id.isEmpty() && selectedCategoryId == null)
            holder.bind(item, isSelected, onCategoryFocus, onCategoryClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)

            fun bind(
                    category: EpgCategoryItem,
                    isSelected: Boolean,
                    onFocus: (EpgCategoryItem) -> Unit,
                    onClick: (EpgCategoryItem) -> Unit
            ) {
                categoryName.text = category.name
                itemView.isSelected = isSelected

                // Listeners are set again on every bind, so a recycled view always reports the
                // item it currently shows.
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        onFocus(category)
                    }
                }

                itemView.setOnClickListener { onClick(category) }
            }
        }
    }

    /**
     * The callback is tied to viewLifecycleOwner and also removed in onDestroyView. When
     * handleBackPressed returns false, it turns itself off, passes the press on through the
     * activity so the next handler or the default runs, and then turns itself back on.
     */
    private fun setupBackButtonHandling() {
        backPressedCallback =
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        val backHandled = handleBackPressed()

                        if (!backHandled) {
                            isEnabled = false

                            requireActivity().onBackPressed()

                            isEnabled = true
                        }
                    }
                }

        requireActivity()
                .onBackPressedDispatcher
                .addCallback(viewLifecycleOwner, backPressedCallback!!)
    }

    /**
     * Returns true when back was consumed. Order: leave the past-program view, swallow while the
     * preview is fullscreen, react to the focused schedule, then swallow whenever the categories
     * are hidden. It returns false only with the categories visible and none of the earlier cases
     * applying. Example: with the list open and a current program focused, back goes to the
     * activity.
     */
    fun handleBackPressed(): Boolean {
        if (epgProgramGuideFragment.arePastProgramsDisplayed()) {
            epgProgramGuideFragment.excludePastProgramsFromDisplay()
            Log.d(TAG, "Past programs excluded - returning to initial state")
            return true
        }

        if (isPreviewFullscreen) {
            return true
        }

        val focusedChannel = epgProgramGuideFragment.getCurrentFocusedChannel()
        val focusedSchedule = epgProgramGuideFragment.getCurrentFocusedSchedule()

        if (focusedChannel != null && focusedSchedule != null) {
            val currentTimeMillis = System.currentTimeMillis()
            val scheduleStartMillis = focusedSchedule.startsAtMillis
            val scheduleStopMillis = focusedSchedule.endsAtMillis
            val isActualGap = focusedSchedule.isGap

            // Current is half-open: a program from 20:00 to 21:00 is current at 20:59 but not at
            // 21:00.
            val isFutureProgram = scheduleStartMillis > currentTimeMillis
            val isCurrentProgram =
                    scheduleStartMillis <= currentTimeMillis &&
                            currentTimeMillis < scheduleStopMillis

            if (isActualGap) {
                Log.d(
                        TAG,
                        "BACK from gap program - jumping to current program on channel ${focusedChannel.name}"
                )

                // During the scroll a hidden focus catcher holds focus, the guide blocks focus for
                // its children, and callbacks are suppressed; 200 ms later all three are undone
                // and focus returns to the guide.
                val contentView = epgProgramGuideFragment.view as? ViewGroup

                focusCatcher.visibility = View.VISIBLE
                focusCatcher.requestFocus()
                contentView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

                isSuppressingCallbacks = true
                epgProgramGuideFragment.scrollToChannel(focusedChannel.id)
                view?.postDelayed(
                        {
                            contentView?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                            focusCatcher.visibility = View.GONE
                            isSuppressingCallbacks = false

                            requestFocusOnProgramGuide()
                        },
                        200
                )

                return true
            } else if (isFutureProgram) {
                Log.d(
                        TAG,
                        "BACK from future program - jumping to current program on channel ${focusedChannel.name}"
                )

                val contentView = epgProgramGuideFragment.view as? ViewGroup

                focusCatcher.visibility = View.VISIBLE
                focusCatcher.requestFocus()
                contentView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

                isSuppressingCallbacks = true
                epgProgramGuideFragment.scrollToChannel(focusedChannel.id)
                view?.postDelayed(
                        {
                            contentView?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                            focusCatcher.visibility = View.GONE
                            isSuppressingCallbacks = false

                            requestFocusOnProgramGuide()
                        },
                        200
                )

                return true
            } else if (isCurrentProgram && !areCategoriesVisible) {
                Log.d(TAG, "BACK from current program - showing categories")
                showCategories { requestFocusOnCategories() }
                return true
            }
        }

        // With the categories hidden, back never leaves this screen.
        if (!areCategoriesVisible) {
            return true
        }

        return false
    }

    /**
     * Only changes the container and the flag; focus is moved by the callers.
     */
    private fun hideCategories() {
        if (!areCategoriesVisible) {
            return
        }

        categoriesContainer.visibility = View.GONE
        areCategoriesVisible = false
    }

    /**
     * onComplete runs right away in both cases, after the container is visible.
     */
    private fun showCategories(onComplete: (() -> Unit)? = null) {
        if (areCategoriesVisible) {
            onComplete?.invoke()
        } else {
            categoriesContainer.visibility = View.VISIBLE
            areCategoriesVisible = true
            onComplete?.invoke()
        }
    }

    /**
     * Builds the category list as My List, then All, then the provider's live categories in the
     * order the flow's first emission lists them. With no provider, or on any error, only My List
     * and All are shown. A successful first load also selects position 1 and opens the list.
     */
    private fun loadCategories() {
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                val providerId = provider?.id

                if (providerId == null) {
                    Log.w(TAG, "No active provider found for loading categories")
                    val basicCategories =
                            listOf(
                                    EpgCategoryItem("my_list", getString(R.string.category_my_list)),
                                    EpgCategoryItem("", getString(R.string.category_all))
                            )
                    categories = basicCategories
                    categoryAdapter.submitList(basicCategories)
                    return@launch
                }

                val categoryDao =
                        AppDatabase.getInstance(requireContext())
                                .contentCategoryDao()
                val categoryListFlow = categoryDao.getCategoriesByType(providerId, "live")
                // first() takes only the current emission; later database changes do not refresh
                // this list.
                val contentCategories = categoryListFlow.first()

                val allCategories = mutableListOf<EpgCategoryItem>()

                allCategories.add(
                        EpgCategoryItem(
                                id = "my_list",
                                name = getString(R.string.category_my_list)
                        )
                )

                allCategories.add(EpgCategoryItem(id = "", name = getString(R.string.category_all)))

                contentCategories.forEach { dbCategory ->
                    allCategories.add(
                            EpgCategoryItem(id = dbCategory.categoryId, name = dbCategory.categoryName)
                    )
                }

                categories = allCategories
                categoryAdapter.submitList(allCategories)

                // Reapplies the current selection, because submitList does not keep it in view.
                categoryAdapter.setSelectedCategory(selectedCategoryId)

                if (isFirstLoad && allCategories.isNotEmpty()) {
                    isFirstLoad = false
                    view?.post {
                        view?.findViewById<VerticalGridView>(R.id.vgv_categories)?.setSelectedPosition(1)
                        showCategories()
                    }
                }

                Log.d(TAG, "Loaded ${contentCategories.size} categories from offline database")
            } catch (e: Exception) {
                Log.e(TAG, "Error loading categories from offline database", e)
                val basicCategories =
                        listOf(
                                EpgCategoryItem("my_list", getString(R.string.category_my_list)),
                                EpgCategoryItem("", getString(R.string.category_all))
                        )
                categories = basicCategories
                categoryAdapter.submitList(basicCategories)
            }
        }
    }

    /**
     * LEFT from the activity opens and focuses the categories when hidden; it returns false when
     * they are already visible so the key is handled normally.
     */
    fun handleLeftKeyFromActivity(): Boolean {
        if (areCategoriesVisible) {
            return false
        }

        showCategories { requestFocusOnCategories() }

        return true
    }

    /**
     * Consumes RIGHT only when the visible category list has focus; it then hides the list and
     * focuses the guide.
     */
    fun handleRightKeyFromActivity(): Boolean {
        val categoriesView = getView()?.findViewById<VerticalGridView>(R.id.vgv_categories)

        if (categoriesView != null && categoriesView.hasFocus() && areCategoriesVisible) {
            Log.d(TAG, "RIGHT key from categories, hiding categories")
            hideCategories()
            getView()?.post { requestFocusOnProgramGuide() }
            return true
        }

        return false
    }

    /**
     * Shows earlier programs only when the focused schedule is live at this moment, using the same
     * half-open test as the back handler; errors are logged.
     */
    fun includePastProgramsIfOnCurrentProgram() {
        try {
            val focusedSchedule = epgProgramGuideFragment.getCurrentFocusedSchedule()

            if (focusedSchedule != null) {
                val now = System.currentTimeMillis()
                val scheduleStart = focusedSchedule.startsAtMillis
                val scheduleEnd = focusedSchedule.endsAtMillis

                // Only include past programs if the user is currently focused on a program
                // that is happening RIGHT NOW (live program)
                val isOnCurrentProgram = scheduleStart <= now && now < scheduleEnd

                if (isOnCurrentProgram) {
                    epgProgramGuideFragment.includePastProgramsInDisplay()
                    Log.d(TAG, "Including past programs - user is on current program")
                } else {
                    Log.d(
                        TAG,
                        "Ignoring long-press LEFT - not on current program (user must navigate to current time first)"
                    )
                }
            } else {
                Log.w(TAG, "No focused schedule - cannot determine if on current program")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error including past programs: ${e.message}", e)
        }
    }

    /** Called when the player returns from catchup; shows the returned program in the preview. */
    private suspend fun handleCatchupReturn(channelId: String, channel: Channel, programStartTime: Long) {
        // Matches by exact start millis; with no match the preview and the panel get a null
        // program. The selection key is left as it was.
        val program = allProgramsCache[channelId]?.find { it.startTime?.time == programStartTime }
        channelPreviewView.updateChannel(channel, program)
        updateProgramInfoPanel(channel, program)
        lastPreviewChannel = channel
        lastPreviewProgram = program
    }
}
