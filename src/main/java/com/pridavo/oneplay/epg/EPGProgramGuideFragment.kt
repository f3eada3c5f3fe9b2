package com.pridavo.oneplay.epg

import android.os.Bundle
import android.util.Log
import android.view.View
import com.dratarel.androidtvprogramguide.ProgramGuideFragment
import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.views.EPGGridView.OnDrawerOpenRequestListener
import com.pridavo.oneplay.views.EPGGridView.OnLoadMoreChannelsListener
import com.pridavo.oneplay.views.EPGGridView.OnNotificationListener
import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Custom EPG Program Guide Fragment that extends the library's ProgramGuideFragment
 * Provides a clean API for the rest of the app
 */
class EPGProgramGuideFragment : ProgramGuideFragment<Program>() {

    // Library configuration - overriding base properties
    override val DISPLAY_LOCALE: Locale = Locale.US
    /**
     * Read once when the fragment is constructed; a later change of the device zone does not reach
     * this instance.
     */
    override val DISPLAY_TIMEZONE: ZoneId = ZoneId.systemDefault()
    override val SELECTABLE_DAYS_IN_PAST: Int = 7
    override val SELECTABLE_DAYS_IN_FUTURE: Int = 7
    override val USE_HUMAN_DATES: Boolean = true
    override val CAN_FOCUS_CHANNEL: Boolean = false
    override val DISPLAY_CURRENT_TIME_INDICATOR: Boolean = true
    override val SCROLL_SYNCING: Boolean = false
    public override val DISPLAY_SHOW_PROGRESS: Boolean = true

    interface Callbacks {
        fun onNotification(message: String)
        fun onProgramSelected(channel: Channel, program: Program?)
        fun onProgramClicked(channel: Channel, program: Program?)
        fun onProgramLongPressed(channel: Channel, program: Program?)
        fun onChannelSelected(channel: Channel)
        fun onChannelClicked(channel: Channel)
        fun onRequestProgramsForDate(date: LocalDate)
        fun onRefreshRequested()
        fun onChannelFocusChanged(channel: Channel, program: Program?)
        fun onLoadMoreChannels(offset: Int, limit: Int)
        fun onDrawerOpenRequested()
        fun isTopMenuVisible(): Boolean
    }

    private var callbacks: Callbacks? = null
    private var channelMap: Map<String, Channel> = emptyMap()
    private var isMenuVisible: Boolean = false

    companion object {
        private const val TAG = "EPGProgramGuideFragment"

        fun newInstance(): EPGProgramGuideFragment {
            return EPGProgramGuideFragment()
        }
    }

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners are registered once per fragment instance and forward through the nullable
        // callbacks field, so setCallbacks may be called before or after this.
        setupLibraryListeners()
    }

    /**
     * Setup library's native interface listeners
     * Delegates all events to the custom Callbacks interface
     */
    private fun setupLibraryListeners() {
        // Handle pagination - pass through to our callbacks
        setOnLoadMoreChannelsListener(object : OnLoadMoreChannelsListener {
            override fun onLoadMoreChannels(offset: Int, limit: Int) {
                callbacks?.onLoadMoreChannels(offset, limit)
            }
        })

        // Handle drawer open request - delegate to callbacks
        setOnDrawerOpenRequestListener(object : OnDrawerOpenRequestListener {
            override fun onDrawerOpenRequested() {
                callbacks?.onDrawerOpenRequested()
            }

            override fun onDrawerToggleRequested() {
                // Toggle is delegated as an open request
                callbacks?.onDrawerOpenRequested()
            }

        })

        // Handle notifications from the EPG
        setOnNotificationListener(object : OnNotificationListener {
            override fun onNotification(message: String) {
                callbacks?.onNotification(message)
            }
        })

        // Handle channel focus changes
        setOnChannelFocusChangeListener(object : OnChannelFocusChangeListener<Program> {
            override fun onChannelFocusChanged(
                channel: ProgramGuideChannel,
                schedule: ProgramGuideSchedule<Program>?,
            ) {
                // Focus events for channels not in the most recent setEPGData call are dropped.
                val channelModel = channelMap[channel.id]
                val program = schedule?.program
                if (channelModel != null) {
                    callbacks?.onChannelFocusChanged(channelModel, program)
                }
            }
        })

        // Handle program long press
        setOnProgramLongPressListener(object : OnProgramLongPressListener<Program> {
            override fun onProgramLongPressed(
                channel: ProgramGuideChannel,
                schedule: ProgramGuideSchedule<Program>?,
            ) {
                val channelModel = channelMap[channel.id]
                // program is null when the long press has no schedule, matching the nullable
                // parameter of the callback.
                val program = schedule?.program
                if (channelModel != null) {
                    callbacks?.onProgramLongPressed(channelModel, program)
                }
            }
        })

        // Handle program selection/focus
        setOnProgramSelectedListener(object : OnProgramSelectedListener<Program> {
            override fun onProgramSelected(
                channel: ProgramGuideChannel?,
                schedule: ProgramGuideSchedule<Program>?,
            ) {}
        })
    }

    fun setTopMenuVisible(visible: Boolean) {
        isMenuVisible = visible
        // If view is already created, update it. Otherwise, it will be handled in lifecycle callbacks.
        if (view != null) {
            setTopMenuVisibility(visible)
        }
    }

    override fun isTopMenuVisible(): Boolean {
        // The host's answer wins whenever callbacks are set; the local flag only applies when none
        // are attached, such as after onDestroyView.
        return callbacks?.isTopMenuVisible() ?: isMenuVisible
    }

    /**
     * Override requestingProgramGuideFor to provide real EPG data
     */
    override fun requestingProgramGuideFor(localDate: LocalDate) {
        Log.d(TAG, "Requesting program guide for date: $localDate")
        callbacks?.onRequestProgramsForDate(localDate)
    }

    /**
     * Override requestRefresh to refresh EPG data
     */
    override fun requestRefresh() {
        Log.d(TAG, "Request refresh")
        callbacks?.onRefreshRequested()
    }

    override fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<Program>?) {}

    override fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<Program>) {
        val program = programGuideSchedule.program

        // Try to find the channel from the currently focused channel
        val focusedChannelId = focusedChannel?.id
        if (focusedChannelId != null) {
            val channel = channelMap[focusedChannelId]
            if (channel != null) {
                callbacks?.onProgramClicked(channel, program)
                return
            } else {
                // The click is dropped and only logged when the focused channel is absent from the
                // last data set.
                Log.w(TAG, "Channel not found in channelMap for focused channel id: $focusedChannelId")
            }
        } else {
            Log.w(TAG, "Could not determine focused channel for schedule click")
        }
    }

    /**
     * Override onChannelSelected to handle channel selection
     */
    override fun onChannelSelected(channel: ProgramGuideChannel) {
        // Extract the original channel model from the adapter
        if (channel is EPGChannelAdapter) {
            callbacks?.onChannelSelected(channel.channel)
        }
    }

    /**
     * Override onChannelClicked to handle channel clicking
     */
    override fun onChannelClicked(channel: ProgramGuideChannel) {
        // Extract the original channel model from the adapter
        if (channel is EPGChannelAdapter) {
            callbacks?.onChannelClicked(channel.channel)
        }
    }

    /**
     * Set EPG data from our model classes
     * Converts and updates the library's display
     */
    fun setEPGData(channels: List<Channel>, programsByChannel: Map<String, List<Program>>, selectedDate: LocalDate = LocalDate.now()) {
        Log.d(TAG, "setEPGData called with ${channels.size} channels")

        // Debug: Check for duplicate channel IDs in the input
        val channelIds = channels.map { it.id }
        val uniqueIds = channelIds.toSet()
        if (channelIds.size != uniqueIds.size) {
            Log.e(TAG, "DUPLICATE CHANNELS DETECTED! Total: ${channelIds.size}, Unique: ${uniqueIds.size}")
            val duplicates = channelIds.groupingBy { it }.eachCount().filter { it.value > 1 }
            duplicates.forEach { (id, count) ->
                Log.e(TAG, "Channel ID $id appears $count times")
            }
        } else {
            Log.d(TAG, "No duplicate channels in input")
        }

        // Build channel map for later reference
        channelMap = channels.associateBy { it.id }

        // Convert our models to library entities
        val guideChannels = EPGDataMapper.mapChannels(channels)
        val guideSchedules = EPGDataMapper.mapPrograms(programsByChannel)

        Log.d(TAG, "Mapped ${guideChannels.size} guide channels, calling setData()")

        // Update the EPG's view directly using the library's setData method
        setData(guideChannels, guideSchedules, selectedDate)
    }

    /**
     * Scroll to a specific channel by its ID
     */
    fun scrollToChannel(channelId: String) {
        // Call the parent class scrollToChannelWithId method
        scrollToChannelWithId(channelId)
    }

    /**
     * Update a program in the EPG grid
     */
    fun updateProgramInEPG(program: Program) {
        val guideSchedule = EPGDataMapper.mapProgram(program)
        updateProgram(guideSchedule)
    }

    /**
     * Helper to find which channel ID a schedule belongs to
     */
    private fun findChannelIdForSchedule(schedule: ProgramGuideSchedule<Program>?): String? {
       return schedule?.program?.channelId
    }

    fun setPlayingChannel(channelId: String?) {
        setCurrentlyPlayingChannel(channelId)
    }

    fun focusChannel(channelId: String) {
        setFocusedChannel(channelId)
    }

    /**
     * Jump to a specific time and optionally focus on a specific channel
     *
     * @param timeMillis The target time in milliseconds to jump to
     * @param channelId Optional channel ID to focus on
     */
    fun jumpToTime(timeMillis: Long, channelId: String? = null) {
        try {
            // Use reflection to call the non-public jumpTo method of ProgramGuideManager
            val manager = programGuideManager
            // getDeclaredMethod only searches the manager's runtime class, not its superclasses,
            // so a jumpTo inherited from a parent type throws NoSuchMethodException here.
            val jumpToMethod = manager.javaClass.getDeclaredMethod("jumpTo", Long::class.javaPrimitiveType)
            jumpToMethod.isAccessible = true
            jumpToMethod.invoke(manager, timeMillis)

            // If a channel ID is provided, scroll to it and focus it
            if (channelId != null) {
                scrollToChannel(channelId)
                focusChannel(channelId)
            }

            Log.d(TAG, "Jumped to time: $timeMillis${if (channelId != null) " and focused channel: $channelId" else ""}")
        } catch (e: Exception) {
            Log.e(TAG, "Error jumping to time: ${e.message}", e)
        }
    }

    /**
     * Get all channels currently in the guide
     */
    fun getAllChannels(): List<Channel> {
        // A fresh list copy, so callers cannot alter channelMap through it.
        return channelMap.values.toList()
    }

    /**
     * Get the currently focused channel
     */
    fun getCurrentFocusedChannel(): Channel? {
        val channelId = focusedChannel?.id
        // Null both when nothing is focused and when the focused id is missing from channelMap.
        return if (channelId != null) channelMap[channelId] else null
    }

    /**
     * Get the currently focused program
     */
    fun getCurrentFocusedProgram(): Program? {
        return focusedProgram?.program
    }

    /**
     * Get the currently focused schedule
     */
    fun getCurrentFocusedSchedule(): ProgramGuideSchedule<Program>? {
        return focusedProgram
    }

    /**
     * Get the current channel index
     */
    fun getCurrentFocusedChannelIndex(): Int? {
        return currentChannelIndex
    }

    /**
     * Set the loading state
     */
    fun setLoadingMoreState(loading: Boolean) {
        setLoadingMore(loading)
    }

    /**
     * Set if there are more channels to load
     */
    fun setHasMoreChannelsState(hasMore: Boolean) {
        setHasMoreChannels(hasMore)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Apply initial visibility state
        setTopMenuVisibility(isMenuVisible)
    }

    override fun onDestroyView() {
        // Cleared before super so no event during view teardown reaches the host; the listeners
        // from onCreate stay registered, so setCallbacks must be called again for a recreated
        // view.
        callbacks = null
        super.onDestroyView()
    }
}
