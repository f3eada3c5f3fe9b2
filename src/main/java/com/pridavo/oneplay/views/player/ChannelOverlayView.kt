package com.pridavo.oneplay.views.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.widget.VerticalGridView

import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.overlay.ChannelOverlayChannelAdapter
import com.pridavo.oneplay.adapters.overlay.ChannelOverlayDateAdapter
import com.pridavo.oneplay.adapters.overlay.ChannelOverlayProgramAdapter
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.ChannelIcons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Channel overlay with two stages:
 *
 * Stage 1 (Channels):  Channel list with info card
 * Stage 2 (Programs):  Channels collapse, programs panel opens with date bar
 *
 * Stage 1 → Stage 2: Press RIGHT.
 * Stage 2 → Stage 1: Press LEFT or BACK.
 * Stage 1 → Close: Press BACK or LEFT.
 */
class ChannelOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ChannelOverlayView"
        private const val FOCUS_DEBOUNCE_MS = 500L
        private const val CHANNELS_WIDTH_DP = 280
        private const val DATES_WIDTH_DP = 100
        private const val ANIMATION_DURATION_MS = 200L
        private const val STAGE_ANIMATION_DURATION_MS = 300L
    }

    // ============== STAGE STATE ==============
    sealed class Stage {
        /** Channel list fully open, programs panel hidden. */
        object Channels : Stage()
        /** Channel list hidden, programs + dates panel opens. */
        object Programs : Stage()
    }

    private var currentStage: Stage = Stage.Channels

    // Views - Three column containers
    private lateinit var channelsContainer: ViewGroup
    private lateinit var programsContainer: ViewGroup
    private lateinit var datesContainer: ViewGroup
    private lateinit var infoContainer: ViewGroup

    // Views - Lists
    private lateinit var channelsList: VerticalGridView
    private lateinit var programsList: VerticalGridView
    private lateinit var datesList: VerticalGridView

    // Views - Loading indicators
    private lateinit var channelsLoading: ProgressBar
    private lateinit var programsLoading: ProgressBar
    private lateinit var programsEmpty: TextView

    // Views - Channel header
    private lateinit var channelsHeader: TextView       // Category title
    private lateinit var channelsListContainer: ViewGroup // Channel list area
    private lateinit var channelHeader: ViewGroup        // Channel info card
    private lateinit var channelHeaderLogo: ImageView
    private lateinit var channelHeaderName: TextView
    private lateinit var channelHeaderSubtitle: TextView

    // Channel header for Stage 2
    private lateinit var channelHeaderStage2: ViewGroup
    private lateinit var channelHeaderLogoStage2: ImageView
    private lateinit var channelHeaderNameStage2: TextView
    private lateinit var channelHeaderSubtitleStage2: TextView

    // Views - Info card
    private lateinit var infoTitle: TextView
    private lateinit var infoDescription: TextView
    private lateinit var infoTime: TextView
    private lateinit var infoDuration: TextView
    private lateinit var infoProgressBar: ProgressBar
    private lateinit var infoCatchupIcon: ImageView

    // Adapters
    private lateinit var channelsAdapter: ChannelOverlayChannelAdapter
    private lateinit var programsAdapter: ChannelOverlayProgramAdapter
    private lateinit var datesAdapter: ChannelOverlayDateAdapter

    // State
    private var isShowing = false
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null
    private var focusedChannel: Channel? = null

    // Handlers
    private val focusHandler = Handler(Looper.getMainLooper())
    private var channelFocusRunnable: Runnable? = null
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())

    // Column widths (calculated from DP)
    private var channelsColumnWidth: Int = 0

    // Last focused program position for restoring focus
    private var lastProgramPosition: Int = 0

    // Running stage animation
    private var stageAnimator: AnimatorSet? = null

    // Listener for parent callbacks
    private var listener: OverlayListener? = null

    // When set, selections keep the overlay open; reselecting the playing channel+program closes it
    private var keepOpenOnSelection = false

    /**
     * Callback interface for parent activity
     */
    interface OverlayListener {
        fun onChannelSelected(channel: Channel, program: Program?)
        fun onProgramSelected(channel: Channel, program: Program)
        fun onLoadProgramsForChannel(channel: Channel, callback: (List<Program>) -> Unit)
        fun onOverlayClosed()
        fun onLoadMoreChannels()
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        // The overlay takes focus itself only when no child can take it.
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_channel_overlay, this, true)

        // Calculate column width from DP
        val density = resources.displayMetrics.density
        channelsColumnWidth = (CHANNELS_WIDTH_DP * density).toInt()

        // Three column containers
        channelsContainer = findViewById(R.id.channels_container)
        programsContainer = findViewById(R.id.programs_container)
        datesContainer = findViewById(R.id.dates_container)
        infoContainer = findViewById(R.id.info_container)

        // Lists
        channelsList = findViewById(R.id.channels_list)
        programsList = findViewById(R.id.programs_list)
        datesList = findViewById(R.id.dates_list)

        // Loading
        channelsLoading = findViewById(R.id.channels_loading)
        programsLoading = findViewById(R.id.programs_loading)
        programsEmpty = findViewById(R.id.programs_empty)

        // Channel header
        channelsHeader = findViewById(R.id.channels_header)
        channelsListContainer = findViewById(R.id.channels_list_container)
        channelHeader = findViewById(R.id.channel_header)
        channelHeaderLogo = findViewById(R.id.channel_header_logo)
        channelHeaderName = findViewById(R.id.channel_header_name)
        channelHeaderSubtitle = findViewById(R.id.channel_header_subtitle)

        // Stage 2 channel header
        channelHeaderStage2 = findViewById(R.id.channel_header_stage2)
        channelHeaderLogoStage2 = findViewById(R.id.channel_header_logo_stage2)
        channelHeaderNameStage2 = findViewById(R.id.channel_header_name_stage2)
        channelHeaderSubtitleStage2 = findViewById(R.id.channel_header_subtitle_stage2)

        // Info card
        infoTitle = findViewById(R.id.info_title)
        infoDescription = findViewById(R.id.info_description)
        infoTime = findViewById(R.id.info_time)
        infoDuration = findViewById(R.id.info_duration)
        infoProgressBar = findViewById(R.id.info_progress)
        infoCatchupIcon = findViewById(R.id.info_catchup_icon)

        // Setup lists
        setupLists()
        setupAdapters()
    }

    private fun setupLists() {
        // Channel list
        channelsList.apply {
            setNumColumns(1)
            // The selected row stays centred except near the list ends, where the list stops at
            // its edge.
            setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f)
            setHasFixedSize(true)
            setItemViewCacheSize(20)
        }

        programsList.apply {
            setNumColumns(1)
            setWindowAlignment(VerticalGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f)
            setHasFixedSize(true)
            setItemViewCacheSize(30)
            // Blocked in Stage 1, focusable in Stage 2
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        datesList.apply {
            setNumColumns(1)
            // NO_EDGE: selected date is kept at the middle, even at the list ends
            setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f)
            setHasFixedSize(true)
            setItemViewCacheSize(15)
            // Padding lets items scroll to center selected item
            val padding = resources.displayMetrics.heightPixels / 3
            // A third of the screen height as padding, for example 360 px on a 1080 px screen,
            // lets the first and last dates reach the middle.
            setPadding(0, padding, 0, padding)
            clipToPadding = false
        }
    }

    private fun setupAdapters() {
        // Channels adapter
        channelsAdapter = ChannelOverlayChannelAdapter(
            onChannelFocused = { channel, _ -> onChannelFocused(channel) },
            onChannelClicked = { channel, _ -> onChannelClicked(channel) }
        )
        channelsList.adapter = channelsAdapter

        // Programs adapter
        programsAdapter = ChannelOverlayProgramAdapter(
            onProgramFocused = { program, position -> onProgramFocused(program, position) },
            onProgramClicked = { program, _ -> onProgramClicked(program) }
        )
        programsList.adapter = programsAdapter

        // Dates adapter
        datesAdapter = ChannelOverlayDateAdapter { dateItem, _ -> onDateSelected(dateItem) }
        datesList.adapter = datesAdapter
        // These initial dates are replaced by generateDatesForRange once a channel's programs
        // arrive.
        datesAdapter.generateDates()
    }

    /**
     * Set listener for callbacks
     */
    fun setListener(listener: OverlayListener) {
        this.listener = listener
    }

    /**
     * When true, selections keep the overlay open, and selecting the current channel+program
     * (same as playing) closes the overlay without notifying the listener.
     */
    fun setKeepOpenOnSelection(keepOpen: Boolean) {
        this.keepOpenOnSelection = keepOpen
    }

    /**
     * Show the overlay with channels.
     * Always starts in Stage 1 (channel list). Does nothing if already showing.
     *
     * @param channels List of channels to display
     * @param currentChannel Currently playing channel (for info card, fallback)
     * @param currentProgram Currently playing program (for info card, fallback)
     * @param categoryName Name of the selected category (shown as header)
     */
    fun show(
        channels: List<Channel>,
        currentChannel: Channel?,
        currentProgram: Program?,
        categoryName: String? = null
    ) {
        // A second call while visible is ignored entirely, including its channels and category;
        // hide() must run first for new data to show.
        if (isShowing) return

        this.currentChannel = currentChannel
        this.currentProgram = currentProgram
        // Seeding focusedChannel with the playing channel lets this first load pass the id check
        // in loadProgramsForChannel. It also makes onChannelFocused ignore the initial focus on
        // that row.
        this.focusedChannel = currentChannel

        // Always show Stage 1 (channels open)
        currentStage = Stage.Channels
        // The layout is applied without animation, so the overlay opens directly in Stage 1 even
        // if it was closed while in Stage 2.
        applyStageVisuals(animate = false)

        // Show category name
        channelsHeader.text = categoryName
            ?: context.getString(R.string.category_all)

        // Scroll dates to today
        val todayPos = datesAdapter.getTodayPosition()
        // A negative position means today is not among the generated dates.
        if (todayPos >= 0) {
            datesList.scrollToPosition(todayPos)
        }

        // Update channels
        channelsAdapter.submitList(channels)
        channelsAdapter.setCurrentlyPlayingChannel(currentChannel?.id)

        // Update channel header
        updateChannelHeader(currentChannel)
        // With no playing channel the index is 0. A negative result means the channel isn't in the
        // submitted list; no scroll happens, and focus later goes to row 0.
        val currentIdx = currentChannel?.let { channelsAdapter.findChannelIndex(it.id) } ?: 0
        if (currentIdx >= 0) {
            channelsList.scrollToPosition(currentIdx)
        }

        // Load programs for current channel
        if (currentChannel != null) {
            loadProgramsForChannel(currentChannel)
            updateInfoCard(currentProgram)
        }

        visibility = View.VISIBLE
        // isShowing is set only after loadProgramsForChannel, but the posted result check runs
        // later, so it already sees true.
        isShowing = true

        // Set focus on channels list (Stage 1)
        post {
            // Deferred with post so the grid has laid out the newly submitted list before the row
            // is selected and focused.
            val targetPosition = currentIdx.coerceAtLeast(0)
            // Use setSelectedPosition to both scroll AND select in one step,
            // avoiding the race between scrollToPosition + requestFocus
            channelsList.selectedPosition = targetPosition
            channelsList.requestFocus()

            Log.d(TAG, "Set selected position to $targetPosition, hasFocus=${channelsList.hasFocus()}, focusedChild=${channelsList.focusedChild?.javaClass?.simpleName}")
            Log.d(TAG, "channelsList.descendantFocusability=${channelsList.descendantFocusability}, itemCount=${channelsAdapter.itemCount}")
        }

        Log.d(TAG, "Overlay shown with ${channels.size} channels")
    }

    /**
     * Hide the overlay
     */
    fun hide() {
        if (!isShowing) return

        // A pending debounced focus is dropped so a channel focused just before closing doesn't
        // start a program load for a hidden overlay.
        channelFocusRunnable?.let { focusHandler.removeCallbacks(it) }

        visibility = View.GONE
        // isShowing is cleared before onOverlayClosed, so the listener sees the overlay as closed,
        // and late program results are discarded.
        isShowing = false

        // Notify listener
        listener?.onOverlayClosed()

        // Clear programs for next time
        programsAdapter.submitPrograms(emptyList(), null, false)

        Log.d(TAG, "Overlay hidden")
    }

    /**
     * Check if overlay is visible
     */
    fun isShowing(): Boolean = isShowing

    /**
     * Refresh channels list
     */
    fun refreshChannels() {
        channelsAdapter.notifyDataSetChanged()
    }

    /**
     * Append more channels to the list (for pagination).
     *
     * @param channels The channels to add to the list
     */
    fun addMoreChannels(channels: List<Channel>) {
        channelsAdapter.addMoreChannels(channels)
    }

    /**
     * Prepend channels to the beginning of the list.
     */
    fun prependChannels(channels: List<Channel>) {
        channelsAdapter.prependChannels(channels)
    }

    /**
     * Get the set of channel IDs currently in the adapter (for deduplication).
     */
    fun getChannelIds(): Set<String> {
        return channelsAdapter.getChannelIds()
    }

    /**
     * Set callback for when user scrolls near end of channels list (pagination trigger)
     */
    fun setOnLoadMore(callback: () -> Unit) {
        Log.d(TAG, "setOnLoadMore callback registered")
        channelsAdapter.setOnLoadMore(callback)
    }

    /**
     * Set callback for when user scrolls to top (to load previous channels)
     */
    fun setOnLoadEarlier(callback: () -> Unit) {
        Log.d(TAG, "setOnLoadEarlier callback registered")
        channelsAdapter.setOnLoadEarlier(callback)
    }

    /**
     * Reset Load earlier state
     */
    fun resetLoadEarlierState() {
        channelsAdapter.resetLoadEarlierState()
    }

    /**
     * Set whether earlier channels are available
     */
    fun setHasEarlierChannels(hasEarlier: Boolean) {
        channelsAdapter.setHasEarlierChannels(hasEarlier)
    }

    // ============== KEY HANDLING ==============

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!isShowing) return super.dispatchKeyEvent(event)

        // Only key-down is handled; key-up events of these keys fall through to the default
        // dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_ESCAPE -> {
                    return handleBackKey()
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    return handleLeftKey()
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    return handleRightKey()
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * BACK key: Stage 2 → Stage 1, Stage 1 → close overlay
     */
    private fun handleBackKey(): Boolean {
        when (currentStage) {
            Stage.Programs -> {
                transitionToStage(Stage.Channels)
                return true
            }
            Stage.Channels -> {
                hide()
                return true
            }
        }
    }

    /**
     * RIGHT key: Stage 1 → Stage 2 (programs open)
     */
    private fun handleRightKey(): Boolean {
        when (currentStage) {
            // RIGHT is consumed even when there are no programs, so focus never leaves the channel
            // list sideways.
            Stage.Channels -> {
                // Only transition if there are programs to show
                if (!programsAdapter.isEmpty()) {
                    transitionToStage(Stage.Programs)
                }
                return true
            }
            // If the dates list already has focus, the request changes nothing and the key is
            // still consumed.
            Stage.Programs -> {
                // Move focus to dates panel when already in Stage 2
                datesList.requestFocus()
            }
        }
        return true
    }

    /**
     * LEFT key: Stage 2 → Stage 1, Stage 1 → close overlay
     */
    private fun handleLeftKey(): Boolean {
        when (currentStage) {
            // LEFT from the dates list stays in Stage 2 and returns to programs. Only LEFT from
            // programs goes back to Stage 1.
            Stage.Programs -> {
                // If focus is on dates, move back to programs
                if (datesList.hasFocus()) {
                    programsList.requestFocus()
                } else {
                    transitionToStage(Stage.Channels)
                }
                return true
            }
            Stage.Channels -> {
                // Close overlay when pressing LEFT at channel list
                hide()
                return true
            }
        }
    }

    // ============== STAGE TRANSITIONS ==============

    /**
     * Transition between stages, animated by default.
     */
    private fun transitionToStage(newStage: Stage, animate: Boolean = true) {
        if (currentStage == newStage) return

        Log.d(TAG, "Transitioning from $currentStage to $newStage")
        // applyStageVisuals reads currentStage to pick the layout, so the stage must be updated
        // first.
        currentStage = newStage
        applyStageVisuals(animate)

        if (!animate) {
            // Instant change — focus directly
            if (newStage == Stage.Channels) {
                channelsList.requestFocus()
            } else {
                // lastProgramPosition can come from a previous channel's longer list, so it is
                // range-checked before scrolling.
                if (lastProgramPosition >= 0 && lastProgramPosition < programsAdapter.itemCount) {
                    programsList.scrollToPosition(lastProgramPosition)
                }
                programsList.requestFocus()
            }
        }
        // With animation: focus is set in animateTo*() onAnimationEnd callbacks
    }

    /**
     * Apply visual state with smooth animated column width transitions.
     */
    private fun applyStageVisuals(animate: Boolean = true) {
        // Cancelling a running AnimatorSet still fires its onAnimationEnd. The interrupted stage's
        // final layout params and focus request therefore run first, and are then overwritten by
        // the stage set up below.
        stageAnimator?.cancel()
        val density = resources.displayMetrics.density
        val screenWidth = resources.displayMetrics.widthPixels
        // Widths are recomputed on each call from the current display metrics. At density 2.0
        // channels are 560 px and dates 200 px; at 1920 px screen width info is 768 px.
        val channelsWidth = (CHANNELS_WIDTH_DP * density).toInt()
        val datesWidth = (DATES_WIDTH_DP * density).toInt()
        val infoW = (screenWidth * 0.4f).toInt()

        if (!animate) {
            applyStageInstant(channelsWidth, datesWidth, infoW)
            return
        }

        when (currentStage) {
            Stage.Channels -> animateToStage1(channelsWidth, datesWidth, infoW)
            Stage.Programs -> animateToStage2(channelsWidth, datesWidth, infoW)
        }
    }

    /**
     * Apply Stage 1 or Stage 2 layout instantly.
     */
    private fun applyStageInstant(channelsWidth: Int, datesWidth: Int, infoW: Int) {
        when (currentStage) {
            Stage.Channels -> {
                channelsHeader.visibility = View.VISIBLE
                channelsListContainer.visibility = View.VISIBLE
                channelHeader.visibility = View.VISIBLE
                datesContainer.visibility = View.GONE

                // Blocking keeps D-pad focus out of the programs list while the channel list is
                // shown.
                programsList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                programsContainer.setBackgroundResource(R.drawable.bg_programs_gradient)

                setColumnLayoutParams(channelsContainer, channelsWidth, 0f)
                // Programs take whatever is left via weight 1. For example, with a 1920 px screen
                // at density 2: 1920 - 560 channels - 768 info = 592 px.
                setColumnLayoutParams(programsContainer, 0, 1f)
                setColumnLayoutParams(datesContainer, 0, 0f)
                setColumnLayoutParams(infoContainer, infoW, 0f)
            }
            Stage.Programs -> {
                channelsHeader.visibility = View.GONE
                channelsListContainer.visibility = View.GONE
                channelHeader.visibility = View.VISIBLE
                datesContainer.visibility = View.VISIBLE

                programsList.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                programsContainer.setBackgroundColor(0x99222228.toInt())

                // Final Stage 2 split is by weight, 0.5 + 0.1 + 0.4 with channels at 0. On a 1920
                // px screen that gives programs 960, dates 192 and info 768 px. The dates column
                // ends at this 10% weight, not at DATES_WIDTH_DP, which is only the animation's
                // target.
                setColumnLayoutParams(channelsContainer, 0, 0f)
                setColumnLayoutParams(programsContainer, 0, 0.5f)
                setColumnLayoutParams(datesContainer, 0, 0.1f)
                setColumnLayoutParams(infoContainer, 0, 0.4f)
            }
        }
    }

    /**
     * Animate from Stage 2 → Stage 1: channels expand, dates hide.
     */
    private fun animateToStage1(channelsWidth: Int, datesWidth: Int, infoW: Int) {
        // Starting from the measured width lets an interrupted transition continue from the
        // column's current size instead of jumping.
        val startChannels = channelsContainer.width
        val startDates = datesContainer.width

        // Pre-set target visibility state
        channelHeader.visibility = View.VISIBLE
        channelsHeader.visibility = View.VISIBLE
        channelsListContainer.visibility = View.VISIBLE
        programsContainer.setBackgroundResource(R.drawable.bg_programs_gradient)
        datesContainer.visibility = View.GONE

        // Set columns to final proportions so weight-based layout is stable during animation
        setColumnWidth(datesContainer, 0)
        setColumnLayoutParams(infoContainer, infoW, 0f)
        setColumnLayoutParams(programsContainer, 0, 1f)
        setColumnLayoutParams(datesContainer, 0, 0f)

        val channelsAnim = ValueAnimator.ofInt(startChannels, channelsWidth).apply {
            // animatedValue is an Int because the animator was built with ofInt.
            addUpdateListener { setColumnWidth(channelsContainer, it.animatedValue as Int) }
        }

        stageAnimator = AnimatorSet().apply {
            play(channelsAnim)
            duration = STAGE_ANIMATION_DURATION_MS
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Programs are blocked only once the channels column is back, just before
                    // focus returns to the channel list.
                    programsList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    // Switch to LinearLayout weights (stable final proportions)
                    setColumnLayoutParams(channelsContainer, channelsWidth, 0f)
                    setColumnLayoutParams(programsContainer, 0, 1f)
                    setColumnLayoutParams(datesContainer, 0, 0f)
                    setColumnLayoutParams(infoContainer, infoW, 0f)
                    channelsList.requestFocus()
                }
            })
            start()
        }
    }

    /**
     * Animate from Stage 1 → Stage 2: channels collapse, dates panel opens.
     */
    private fun animateToStage2(channelsWidth: Int, datesWidth: Int, infoW: Int) {
        val startChannels = channelsContainer.width
        val startDates = datesContainer.width

        // Pre-set target visibility state
        channelHeader.visibility = View.VISIBLE
        // Programs become focusable before the animation starts, so the focus request at its end
        // can land in the list.
        programsList.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        programsContainer.setBackgroundColor(0x99222228.toInt())
        datesContainer.visibility = View.VISIBLE

        val channelsAnim = ValueAnimator.ofInt(startChannels, 0).apply {
            addUpdateListener { setColumnWidth(channelsContainer, it.animatedValue as Int) }
        }
        val datesAnim = ValueAnimator.ofInt(startDates, datesWidth).apply {
            addUpdateListener { setColumnWidth(datesContainer, it.animatedValue as Int) }
        }

        stageAnimator = AnimatorSet().apply {
            playTogether(channelsAnim, datesAnim)
            duration = STAGE_ANIMATION_DURATION_MS
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The channel list stays visible while its column shrinks and is hidden only
                    // at the end, so its content is seen collapsing.
                    channelsHeader.visibility = View.GONE
                    channelsListContainer.visibility = View.GONE
                    // Final proportions with weights
                    setColumnLayoutParams(channelsContainer, 0, 0f)
                    setColumnLayoutParams(programsContainer, 0, 0.5f)
                    setColumnLayoutParams(datesContainer, 0, 0.1f)
                    setColumnLayoutParams(infoContainer, 0, 0.4f)
                    // Same range check as the instant path, because the program list may have been
                    // replaced since the position was stored.
                    if (lastProgramPosition >= 0 && lastProgramPosition < programsAdapter.itemCount) {
                        programsList.scrollToPosition(lastProgramPosition)
                    }
                    programsList.requestFocus()
                }
            })
            start()
        }
    }

    /**
     * Switch a column to weight-based layout params (used for stable final proportions).
     */
    private fun setColumnLayoutParams(view: View, width: Int, weight: Float) {
        // If the parent's params are not LinearLayout params this does nothing, and the column
        // keeps its layout.
        val lp = view.layoutParams as? LinearLayout.LayoutParams ?: return
        lp.width = width
        lp.weight = weight
        view.layoutParams = lp
    }

    /**
     * Set column to explicit pixel width.
     */
    private fun setColumnWidth(view: View, width: Int) {
        // Weight is left unchanged. The pixel width fixes the column size only while the weight is
        // 0, as the callers set it before animating.
        val lp = view.layoutParams
        lp.width = width
        view.layoutParams = lp
    }

    /**
     * Animate a column from its current width to a target width.
     */
    private fun animateColumnWidth(view: View, targetWidth: Int) {
        // A layout width may be MATCH_PARENT (-1) or WRAP_CONTENT (-2). Clamping to 0 makes those
        // start the animation from zero.
        val currentWidth = view.layoutParams.width.coerceAtLeast(0)
        if (currentWidth == targetWidth) return

        val animator = ValueAnimator.ofInt(currentWidth, targetWidth).apply {
            duration = ANIMATION_DURATION_MS
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val params = view.layoutParams
                params.width = animation.animatedValue as Int
                view.layoutParams = params
            }
        }
        animator.start()
    }

    // ============== EVENT HANDLERS ==============

    private fun onChannelFocused(channel: Channel) {
        // This compares against focusedChannel, which changes only when the debounced runnable
        // runs, not on every focus event.
        if (focusedChannel?.id == channel.id) {
            channelFocusRunnable?.let { focusHandler.removeCallbacks(it) }
            return
        }

        // Debounce: avoid rapid fire when scrolling fast
        channelFocusRunnable?.let { focusHandler.removeCallbacks(it) }

        // Only the last channel focused within FOCUS_DEBOUNCE_MS loads. Each new focus removes the
        // previous runnable, so scrolling past ten rows quickly costs one program request.
        channelFocusRunnable = Runnable {
            focusedChannel = channel
            updateChannelHeader(channel)
            loadProgramsForChannel(channel)
        }
        focusHandler.postDelayed(channelFocusRunnable!!, FOCUS_DEBOUNCE_MS)
    }

    /**
     * With keepOpenOnSelection, reselecting the playing channel whose current program matches the
     * playing one closes the overlay without notifying the listener. Two null program ids also
     * count as a match.
     */
    private fun onChannelClicked(channel: Channel) {
        Log.d(TAG, "Channel clicked: ${channel.name}")

        // If same as currently playing and we're keeping overlay open, close popup like BACK
        if (keepOpenOnSelection && currentChannel?.id == channel.id && currentProgram?.id == channel.currentProgram?.id) {
            hide()
            return
        }

        // Playing state is updated before the listener call, so a later reselect of this channel
        // is recognised as the playing one.
        currentChannel = channel
        currentProgram = channel.currentProgram
        channelsAdapter.setCurrentlyPlayingChannel(channel.id)
        listener?.onChannelSelected(channel, channel.currentProgram)

        // Close overlay when channel is selected (unless caller keeps it open)
        if (!keepOpenOnSelection) {
            hide()
        }
    }

    private fun onProgramFocused(program: Program, position: Int) {
        // Stored so re-entering Stage 2 restores focus to this program.
        lastProgramPosition = position

        // Sync date list to focused program's date
        datesAdapter.setSelectedDate(program.startTime)

        // Update info card
        updateInfoCard(program)
    }

    private fun onProgramClicked(program: Program) {
        Log.d(TAG, "Program clicked: ${program.title}")

        // A program click is ignored when no channel has been focused, because the program list
        // belongs to focusedChannel.
        val channel = focusedChannel ?: return
        currentChannel = channel
        currentProgram = program
        channelsAdapter.setCurrentlyPlayingChannel(channel.id)
        listener?.onProgramSelected(channel, program)

        // Close overlay when program is selected (unless caller keeps it open)
        if (!keepOpenOnSelection) {
            hide()
        }
    }

    private fun onDateSelected(dateItem: ChannelOverlayDateAdapter.DateItem) {
        Log.d(TAG, "Date selected: ${dateItem.dateText}")

        // Scroll programs list to the first program of the selected date
        val programPosition = programsAdapter.findFirstProgramIndexForDate(dateItem.date)
        // A negative index means no program starts on that date; the list and the stored position
        // are left unchanged.
        if (programPosition >= 0) {
            programsList.scrollToPosition(programPosition)
            lastProgramPosition = programPosition
        }
    }

    // ============== HEADERS & INFO ==============

    private fun updateChannelHeader(channel: Channel?) {
        if (channel == null) {
            channelHeaderName.text = ""
            channelHeaderSubtitle.text = ""
            channelHeaderLogo.setImageResource(R.drawable.ic_channel_placeholder)
            channelHeaderNameStage2.text = ""
            channelHeaderSubtitleStage2.text = ""
            channelHeaderLogoStage2.setImageResource(R.drawable.ic_channel_placeholder)
            return
        }

        // The number is shown only when positive. For example, 5 and "News" give "5  News", with
        // two spaces.
        val displayName = if (channel.number > 0) {
            "${channel.number}  ${channel.name ?: ""}"
        } else {
            channel.name ?: ""
        }
        channelHeaderName.text = displayName
        channelHeaderSubtitle.text = channel.category ?: ""
        // Also update Stage 2 header
        channelHeaderNameStage2.text = displayName
        channelHeaderSubtitleStage2.text = channel.category ?: ""

        // Load logo
        if (!channel.logo.isNullOrEmpty()) {
            // Each header starts its own request for the same logo.
            ChannelIcons.request(context, channel.logo).into(channelHeaderLogo)
            ChannelIcons.request(context, channel.logo).into(channelHeaderLogoStage2)
        } else {
            // Pending Glide loads are cleared so an earlier channel's logo can't arrive after the
            // placeholder is set.
            Glide.with(context.applicationContext).clear(channelHeaderLogo)
            Glide.with(context.applicationContext).clear(channelHeaderLogoStage2)
            channelHeaderLogo.setImageResource(R.drawable.ic_channel_placeholder)
            channelHeaderLogoStage2.setImageResource(R.drawable.ic_channel_placeholder)
        }
    }

    private fun loadProgramsForChannel(channel: Channel) {
        Log.d(TAG, "Loading ALL programs for channel: ${channel.name}")

        // The loading indicator is not shown here; it is only hidden once results arrive.
        programsEmpty.visibility = View.GONE

        // The callback may be invoked on any thread, or synchronously inside this call. Posting
        // moves the update to the main thread and runs it after show() has set isShowing.
        listener?.onLoadProgramsForChannel(channel) { programs ->
            // Make sure this is still the focused channel
            post {
                // Results are dropped if the overlay was hidden, or focus settled on another
                // channel, while the request was pending. Without this check a slow load for an
                // earlier channel would replace the current channel's programs.
                if (isShowing && focusedChannel?.id == channel.id) {
                    programsLoading.visibility = View.GONE

                    if (programs.isEmpty()) {
                        programsEmpty.visibility = View.VISIBLE
                        // The playing program, not the focused one, is passed so the adapter can
                        // mark what is playing.
                        programsAdapter.submitPrograms(emptyList(), currentProgram, channel.hasCatchup)
                    } else {
                        programsEmpty.visibility = View.GONE
                        programsAdapter.submitPrograms(programs, currentProgram, channel.hasCatchup)

                        // Generate date list from programs time range
                        val firstDate = programs.first().startTime
                        // The date range is taken from the first and last start times, which
                        // relies on the programs being in start-time order.
                        val lastDate = programs.last().startTime
                        datesAdapter.generateDatesForRange(firstDate, lastDate)

                        // Scroll to current program
                        val currentIdx = programsAdapter.findCurrentProgramIndex()
                        // Without a current program the list starts at the top.
                        lastProgramPosition = if (currentIdx >= 0) currentIdx else 0
                        programsList.scrollToPosition(lastProgramPosition)

                        // Set dates to match the scrolled-to program
                        val scrolledProgram = programsAdapter.getProgramAtItemIndex(lastProgramPosition)
                        if (scrolledProgram != null) {
                            datesAdapter.setSelectedDate(scrolledProgram.startTime)
                        }

                        // Update info card with current program
                        updateInfoCard(programsAdapter.getProgramAtItemIndex(currentIdx.coerceAtLeast(0)))
                    }
                }
            }
        }
    }

    private fun updateInfoCard(program: Program?) {
        if (program == null) {
            infoTitle.text = "No information"
            infoDescription.text = ""
            infoDescription.visibility = View.GONE
            infoTime.text = ""
            infoDuration.text = ""
            infoProgressBar.progress = 0
            infoCatchupIcon.visibility = View.GONE
            return
        }

        // One shared instant keeps the live and past checks consistent with each other.
        val now = Date()

        infoTitle.text = program.title
        val desc = program.description?.trim() ?: ""
        if (desc.isNotEmpty()) {
            infoDescription.text = desc
            infoDescription.visibility = View.VISIBLE
        } else {
            infoDescription.text = ""
            infoDescription.visibility = View.GONE
        }
        infoTime.text = "${timeFormatter.format(program.startTime)} – ${timeFormatter.format(program.endTime)}"
        infoDuration.text = "${program.durationMinutes} min"

        val isLive = program.isCurrentlyAiring(now)
        // A program ending exactly now is not yet past.
        val isPast = program.endTime.before(now)
        // The catchup icon needs both the focused channel and the program to allow catchup.
        val channelHasCatchup = focusedChannel?.hasCatchup ?: false

        // Progress bar
        if (isLive) {
            val elapsed = now.time - program.startTime.time
            val total = program.endTime.time - program.startTime.time
            // For example, a 60-minute program that started 15 minutes ago gives 25. A zero-length
            // program shows 0 instead of dividing by zero.
            val progress = if (total > 0) ((elapsed * 100) / total).toInt() else 0
            infoProgressBar.progress = progress
            infoProgressBar.visibility = View.VISIBLE
        } else {
            infoProgressBar.visibility = View.INVISIBLE
        }

        // Catchup icon
        infoCatchupIcon.visibility = if (isPast && channelHasCatchup && program.hasCatchup) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending focus work and the stage animation are stopped so they don't act on a detached
        // view.
        channelFocusRunnable?.let { focusHandler.removeCallbacks(it) }
        stageAnimator?.cancel()
        stageAnimator = null
    }
}
