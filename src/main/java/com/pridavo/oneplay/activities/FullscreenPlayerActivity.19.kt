/*
 * Plays live and catchup streams full screen and, in the code shown here, builds a three-column
 * channel picker dialog with channels, the focused channel's programs, and the dates those
 * programs span. Focusing a channel records it and, after a short debounce on a main-looper
 * handler, loads its programs into the program and date adapters. Picking a program either starts
 * catchup or switches to the live stream, while clicking a channel plays it live, behind a PIN
 * when it is adult and a PIN is set. Per-dialog state lives in locals captured by the callbacks,
 * while content fields such as contentType, currentChannel and the program times belong to the
 * activity and are updated together before the on-screen text changes.
 */
package com.pridavo.oneplay.activities

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import kotlinx.coroutines.launch

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    // ViewModel
    lateinit var viewModel: FullscreenPlayerViewModel

    // UI Components

    lateinit var tvTitle: TextView
    lateinit var tvSubtitle: TextView
    // Seekbar related UI
    private lateinit var seekBar: SeekBar
    /**
     * Nullable, so every visibility change uses safe calls, unlike the lateinit seek views, which
     * must be initialized before the program-selection callback touches them.
     */
    private var tvCurrentTime: TextView? = null
    private var tvTotalTime: TextView? = null
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnSeekForward: ImageView
    private lateinit var tvDurationCombined: TextView
    
    // Channel list state

    private var channelsList: ArrayList<Channel>? = null
    /**
     * Holds the single open channel dialog so that reopening can dismiss the previous one first.
     */
    private var channelListDialog: Dialog? = null

    // Repository for paginated channel list in the channel dialog

    var channelsPaginationRepository: EpgRepository? = null

    // Debounced program loading on channel focus

    private val channelFocusHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the latest pending program load; it is removed before each new one is posted, so
     * a quick run of focus changes ends in at most one load.
     */
    private var channelFocusRunnable: Runnable? = null
    /**
     * Example: focusing channels A, B and C 100 ms apart cancels the loads for A and B and loads
     * only C, 150 ms after C gained focus.
     */
    private val CHANNEL_FOCUS_DEBOUNCE_MS = 150L  // Delay before loading programs
    
    // Content state
    var contentType: String? = null
    var isLiveContent = false
    /**
     * Whole minutes between program end and start, never below 1.
     */
    private var catchupDurationMinutes = 0
    var currentChannel: Channel? = null
    var currentProgram: Program? = null // Current live or catchup program
    /**
     * Epoch milliseconds taken from the current program, set to 0 when the program has no start or
     * end.
     */
    var programStartTime = 0L
    var programEndTime = 0L
    private var isCatchupFromLive = false // True when catchup was started from live TV program selection
    private var originalLiveProgram: Program? = null // Original live program before catchup
    private var originalProgramTitle: String? = null // Original program title before catchup
    private var originalProgramStartTime: Long = 0L // Original program start time (Unix ms) before catchup
    private var originalProgramEndTime: Long = 0L // Original program end time (Unix ms) before catchup
    private var isCurrentLiveProgramCatchup = false // True when live program selected has catchup available



    /**
     * Builds and shows the channel dialog, reusing one offline repository across openings and
     * wiring focus, selection, pagination and date-sync callbacks into the three grids.
     */
    private fun showChannelListDialog() {
        hideControls(false)

        // Channels from the EPG screen, falling back to the local channel list
        val channels = NewEpgTvFragment.currentChannels.ifEmpty { channelsList ?: emptyList() }
        // With no channels at all, only a toast is shown and no dialog is built.
        if (channels.isEmpty()) {
            showToast(getString(R.string.toast_no_channels))
            return
        }

        // The repository is created on the first opening and kept for later ones; the non-null
        // assertion below relies on this assignment.
        if (channelsPaginationRepository == null) {
            channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this))
        }
        val repository = channelsPaginationRepository!!
        // Runs in lifecycleScope, so it is bound to the activity's lifecycle, and the dialog is
        // built without waiting for it.
        lifecycleScope.launch { ChannelListLoadTask(repository, channels) }
        Log.d(TAG, "showChannelListDialog - currentChannels.size=${channels.size}, using persistent repo=${channelsPaginationRepository != null}")

        // Cancel any pending focus callback and dismiss old dialog
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
        // Otherwise a debounced runnable from the old dialog could still fire and fill that
        // dialog's adapters after a new dialog is open.
        channelListDialog?.dismiss()
        
        Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(R.layout.dialog_channel_list)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            
            // Set proper layout params for the dialog window
            window?.let { win ->
                val layoutParams = win.attributes
                
                // Check device type for adaptive sizing
                if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                    // Mobile: 90% width, full height
                    val screenWidth = resources.displayMetrics.widthPixels
                    // Example: on a 1080 px wide screen the dialog is 972 px wide.
                    layoutParams.width = (screenWidth * 0.9).toInt()
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // TV: Full screen width and height
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                
                // The attributes are written back so the window applies the new size.
                win.attributes = layoutParams
                // Make window background transparent (the drawable provides the actual background)
                win.setBackgroundDrawableResource(android.R.color.transparent)
            }
            
            // Close button
            findViewById<ImageButton>(R.id.btn_close_dialog).setOnClickListener {
                dismiss()
            }
            
            val rvChannels = findViewById<VerticalGridView>(R.id.rv_channels)
            val rvPrograms = findViewById<VerticalGridView>(R.id.rv_programs)
            val rvDates = findViewById<VerticalGridView>(R.id.rv_dates)
            
            // Configure scrolling for mobile vs TV
            val columnAllListViews = listOf(rvPrograms, rvDates)
            
            // Half of this height pads the top and bottom of the grids; on a 1920 px screen that
            // is 960 px each side, so the first and last rows can reach the alignment point.
            val screenHeight = rvChannels.resources.displayMetrics.heightPixels
            if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                // Mobile (portrait): Each item is full-width, vertical scroll
                rvChannels.apply {
                    // Aligns to the low edge with percent item alignment off, so rows scroll as
                    // plain items instead of being centered on focus.
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
                    setWindowAlignmentOffset(0)
                    setWindowAlignmentOffsetPercent(0f)
                    setItemAlignmentOffset(0)
                    setItemAlignmentOffsetPercent(-1f)  // -1 = percent alignment disabled
                    // Add padding so first/last items can reach top/bottom when using scrollToPosition
                    setPadding(0, screenHeight / 2, 0, screenHeight / 2)
                    clipToPadding = false
                    // Starts with nothing selected on mobile; the current channel is scrolled into
                    // view later with scrollToPosition.
                    setSelectedPosition(RecyclerView.NO_POSITION)
                    setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM)
                }
            } else {
                // TV (landscape): Horizontal rows, vertical scroll
                rvChannels.apply {
                    // On TV the focused row is held at the vertical middle: 50% window offset and
                    // 50% item offset line up the item's center with the screen's center.
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
                    windowAlignmentOffset = 0
                    windowAlignmentOffsetPercent = 50f
                    itemAlignmentOffset = 0
                    itemAlignmentOffsetPercent = 50f
                    setPadding(0, screenHeight / 2, 0, screenHeight / 2)
                    clipToPadding = false
                }
            }
            
            // Programs and dates: centered alignment with half-screen padding
            for (targetColumn in columnAllListViews) {
                targetColumn.apply {
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
                    windowAlignmentOffset = 0
                    windowAlignmentOffsetPercent = 50f
                    itemAlignmentOffset = 0
                    itemAlignmentOffsetPercent = 50f
                    // The same half-screen padding lets the first and last program or date rows
                    // scroll to the middle.
                    val padding = resources.displayMetrics.heightPixels / 2
                    setPadding(0, padding, 0, padding)
                    clipToPadding = false
                }
            }
            
            // Track focused channel for program selection
            var focusedChannel: Channel? = currentChannel
            
            // Track last focused channel to avoid duplicate program fetches
            var lastLoadedChannelId: Any? = null
            
            // Programs Adapter with onProgramSelected and onProgramFocused callbacks
            val programsAdapter = DialogProgramsAdapter(
                { program ->
                    Log.d(TAG, "Program selected: ${program.title}")
                    // The dialog closes before playback changes, including when no channel is
                    // focused.
                    dismiss()
                    
                    val currentTime = System.currentTimeMillis()
                    // A missing start counts as already started, and a missing end as
                    // Long.MAX_VALUE, so such a program is never past and never plays as catchup.
                    val programStartMillis = program.startTime?.time ?: 0L
                    val programEndMillis = program.endTime?.time ?: Long.MAX_VALUE
                    // Example: a program ending at 20:00 viewed at 20:05 is past; one ending at
                    // 20:10 is not and plays live.
                    val isPastProgram = programEndMillis < currentTime  // Program has ENDED
                    // Check if program has STARTED
                    val programHasStarted = programStartMillis < currentTime
                    
                    // The channel last focused in the dialog, starting as currentChannel; with
                    // none, the pick is only logged.
                    val channel = focusedChannel
                    if (channel == null) {
                        Log.e(TAG, "No focused channel found")
                        return@DialogProgramsAdapter
                    }
                    
                    // Check if we should play catchup
                    // Catchup is available if:
                    // - Program has ENDED (can only catchup ended programs)
                    // - Channel has catchup enabled
                    // - Program has catchup available flag
                    // - Program has a valid catchup URL
                    val shouldPlayCatchup = isPastProgram && 
                                            channel.hasCatchup && 
                                            program.hasCatchup && 
                                            program.catchupUrl != null
                    
                    // Catchup needs all four conditions; any past program failing one of them
                    // falls through to the live stream of its channel.
                    if (shouldPlayCatchup) {
                        Log.d(TAG, "Playing catchup for past program: ${program.title} on channel: ${channel.name}")
                        
                        // Start catchup playback for past programs with URL
                        contentType = "catchup"
                        isLiveContent = false
                        // Catchup from program selection - clear any original live references
                        isCatchupFromLive = true
                        originalProgramStartTime = 0L
                        originalProgramEndTime = 0L
                        originalProgramTitle = ""
                        originalLiveProgram = null
                        
                        currentProgram = program
                        currentChannel = channel
                        
                        // Store program times for seekbar configuration
                        programStartTime = program.startTime?.time ?: 0L
                        programEndTime = program.endTime?.time ?: 0L
                        // Example: 20:00 to 21:30 is 5,400,000 ms, giving 90 minutes; a 30-second
                        // program gives 0, raised to 1.
                        catchupDurationMinutes = ((programEndTime - programStartTime) / 60000).toInt().coerceAtLeast(1)
                        
                        // Reset live reference flag (not a live program)
                        isCurrentLiveProgramCatchup = false

                        // Called before playCatchupUrl, after the program times above are set.
                        resetCatchupLiveReferenceToNow("programDialogCatchup")
                        
                        // The assertion rests on the null check inside shouldPlayCatchup.
                        playCatchupUrl(program.catchupUrl!!)

                        tvTitle.text = program.title ?: "Catchup"
                        tvSubtitle.text = channel.name
                        updateProgramInfoCard(channel.name, channel.logo, program.title)
                        
                        // CATCHUP STARTED: Show all controls including seekbar
                        btnSeekBackward.visibility = View.VISIBLE
                        // The seek views are made visible only in the catchup branch; the live
                        // branch leaves their visibility unchanged.
                        btnSeekForward.visibility = View.VISIBLE
                        seekBar.visibility = View.VISIBLE
                        tvCurrentTime?.visibility = View.VISIBLE
                        tvTotalTime?.visibility = View.VISIBLE
                        tvDurationCombined.visibility = View.VISIBLE
                    } else {
                        Log.d(TAG, "Playing live channel: ${channel.name} for program: ${program.title}")
                        
                        // Play live channel for:
                        // - ANY current/future program
                        // - Past programs without catchup available
                        
                        contentType = "live"
                        // Live branch: also taken for current or future programs, with the picked
                        // program kept only for the info display.
                        isLiveContent = true
                        
                        isCatchupFromLive = false // This is live TV, not catchup

                        // Clears leftover catchup seek and reference state before live playback
                        // starts.
                        clearPendingCatchupSeek()
                        clearCatchupLiveReference("programSelectionLive")
                        isCurrentLiveProgramCatchup = false
                        currentProgram = program // Set current program for info display

                        currentChannel = channel
                        // Plays the channel's live stream, not the program, so a future program
                        // still opens what is on now.
                        viewModel.playLiveChannel(channel)
                        
                        tvTitle.text = channel.name
                        tvSubtitle.text = program.title ?: "Live Stream"
                        updateProgramInfoCard(channel.name, channel.logo, program.title)
                    }
                },
                { program ->
                    // onProgramFocused callback - Leanback handles focus management
                    Log.d(TAG, "Program focused: ${program.title}")
                }
            )
            // The programs adapter is attached first because the date callback and the scroll
            // listener both read from it.
            rvPrograms.adapter = programsAdapter
            
            // Dates Adapter
            val datesAdapter = DialogDatesAdapter { dateInfo ->
                Log.d(TAG, "Date selected: ${dateInfo.fullDate}")
                // Scroll programs list to first program of this date
                val pos = programsAdapter.getHeaderPosition(dateInfo.fullDate)
                // A negative position means no header for that date, and then the list stays where
                // it is.
                if (pos >= 0) rvPrograms.smoothScrollToPosition(pos)
            }
            // Date taps scroll programs, and the scroll listener below moves the date highlight
            // back in step.
            rvDates.adapter = datesAdapter
            
            // Scroll listener for programs - sync dates with scroll position
            rvPrograms.addOnScrollListener(ProgramDateScrollListener(programsAdapter, datesAdapter, rvDates))
            
            // Create channel list adapter with onChannelFocused callback
            val channelListAdapter = ChannelListAdapter(
                channels = ArrayList(channels),
                onChannelClick = { channel, _ ->
                    Log.d(TAG, "Channel selected: ${channel.name}")
                    dismiss()
                    if (channel.isAdult && PinManager.isPinSet()) {
                        // Adult channels go through PIN entry when a PIN is set, and nothing is
                        // played here in that case.
                        showPinEntryDialogForChannelChange(channel)
                    } else {
                    // The stream starts before currentChannel and the titles change, then the
                    // current program is fetched to fill in the info.
                    viewModel.playLiveChannel(channel)
                    currentChannel = channel
                    tvTitle.text = channel.name
                    tvSubtitle.text = "Live Stream"
                    // Update program info card
                    updateProgramInfoCard(channel.name, channel.logo, null)
                    // Show the info overlay
                    showInfoOnly()
                    // Fetch current program info when channel changes
                    fetchCurrentProgramForChannel(channel)
                    // Only the direct-play path records a watch; the PIN path leaves that to its
                    // own dialog.
                    recordChannelWatch(channel)
                    }
                },
                onFavoriteToggle = null,  // No favorites in dialog
                onChannelFocused = { channel, position ->
                    // PERFORMANCE: Store focused channel (fast, no IO)
                    focusedChannel = channel
                    
                    // Debounce program loading: cancel any pending load
                    channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
                    
                    // Schedule program load after short delay
                    channelFocusRunnable = Runnable {
                        // Comparing with lastLoadedChannelId keeps refocusing the same channel,
                        // for example moving away and back within the list, from reloading its
                        // programs.
                        if (channel.id != lastLoadedChannelId) {
                            Log.d(TAG, "Channel focused: ${channel.name}, loading programs (debounced)")
                            lastLoadedChannelId = channel.id
                            loadProgramsForChannel(channel, programsAdapter, datesAdapter, rvPrograms)
                        } else {
                            Log.d(TAG, "Channel focused: ${channel.name}, already loaded")
                        }
                    }
                    channelFocusHandler.postDelayed(channelFocusRunnable!!, CHANNEL_FOCUS_DEBOUNCE_MS)
                }
            )
            
            // Attach load-more callback for pagination
            channelListAdapter.setOnLoadMore {
                // Fetches more channels from the shared repository into this adapter when the list
                // asks for more.
                loadMoreChannelsForDialog(channelListAdapter, repository)
            }
            
            // Set channel list adapter
            rvChannels.adapter = channelListAdapter
            // Only logged, as a check of what the adapter starts with.
            var firstBatch = channels.take(3)
            Log.d(TAG, "Initial channels adapter: count=${channelListAdapter.itemCount}")
            firstBatch.forEachIndexed { index, ch -> Log.d(TAG, "  Initial channel[$index]: id=${ch.id}, name=${ch.name}") }

            Log.d(TAG, "Setting up scroll listener for channels dialog - isUsingEpgChannels=true")
            // Scroll-driven pagination for the channel column uses the same repository as the
            // load-more callback.
            rvChannels.addOnScrollListener(ChannelsScrollListener(rvChannels, channelListAdapter, this@FullscreenPlayerActivity, repository))


            
            // Find current channel position and set it as selected, then load its programs
            currentChannel?.let { current ->
                val index = channelListAdapter.findChannelIndex(current.id)
                // When the current channel is not in the list, nothing is selected and the
                // programs column stays empty until a channel gains focus.
                if (index >= 0) {
                    if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                        // Mobile: use post to ensure adapter is ready before scrolling
                        rvChannels.post {
                            // Posted so the scroll runs after the adapter has been laid out.
                            rvChannels.scrollToPosition(index)
                        }
                    } else {
                        // TV: setSelectedPosition triggers Leanback focus and scroll
                        rvChannels.setSelectedPosition(index)
                    }
                    // Recorded before loading, so when the debounced focus callback fires for this
                    // same channel it finds the id already loaded and skips a second load.
                    lastLoadedChannelId = current.id
                    loadProgramsForChannel(current, programsAdapter, datesAdapter, rvPrograms)
                }
            }
            
            // Request focus on channels list
            rvChannels.post {
                // Posted so focus is requested once the dialog's views are laid out.
                rvChannels.requestFocus()
            }
            
            // Back key - dismiss
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // Back dismisses only on ACTION_UP; ACTION_DOWN returns false and is left to
                    // the dialog's default handling.
                    dismiss()
                    true
                } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    // Swallow channel up/down in channel list dialog
                    true
                } else false
            }
            
            // Stored before show() so the next opening can dismiss this dialog.
            channelListDialog = this
            show()
        }
    }
    


}
