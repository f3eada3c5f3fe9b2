/*
 * Shows a catch-up browser made of three leanback lists: the channels that offer catch-up for the
 * active provider, the past programs of the chosen channel grouped under date headers, and the
 * distinct days of those programs as jump targets. Focusing a channel is debounced before its
 * programs load from the offline EPG repository. Focusing a program only refreshes the info text.
 * A first click plays the program's catchup URL in the embedded preview, and a second click on the
 * same program opens the fullscreen player activity. On launch the preview's player is detached
 * and parked in ActivePlayerManager. The result callback then either reattaches that player or
 * rebuilds the preview at the returned position, with selectedChannel, programs and the
 * lastPreview fields carrying state between these steps.
 */
package com.pridavo.oneplay.fragments.catchup

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.databinding.FragmentCatchupBinding
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.CustomProviderManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CatchupFragment : BaseTvFragment() {

    private var _binding: FragmentCatchupBinding? = null
    /**
     * Non-null view binding. It throws if read before onCreateView or after onDestroyView sets
     * _binding to null, which is why onPause and onDestroyView log through _binding?. instead.
     */
    private val binding get() = _binding!!

    private lateinit var channelsAdapter: ChannelsAdapter
    private lateinit var programsAdapter: ProgramsAdapter
    private lateinit var datesAdapter: DatesAdapter

    private var channels: List<Channel> = emptyList()
    /**
     * Programs last loaded for selectedChannel, in the order the repository returned them;
     * onDateSelected searches this list.
     */
    private var programs: List<Program> = emptyList()
    /**
     * Channel whose programs are shown. A click or the debounced focus runnable sets it.
     * loadPrograms reads it to drop stale results, and the preview and fullscreen paths use it to
     * build the stream model.
     */
    private var selectedChannel: Channel? = null
    private var selectedProgram: Program? = null
    /**
     * Program started in the preview by the last first click; a later click on an equal program
     * takes the fullscreen branch instead of restarting the preview.
     */
    private var currentlyPlayingProgram: Program? = null
    private var lastFocusedProgram: Program? = null  // Track focused program
    private var focusRunnable: Runnable? = null  // Debounce runnable
    /**
     * Runs on the main looper, so the debounced load and everything it touches happen on the UI
     * thread.
     */
    private val focusHandler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Time a channel must keep focus before its programs load; with 300 ms, D-pad scrolling
     * through several channels loads only the one it stops on.
     */
    private val FOCUS_DEBOUNCE_MS = 300L
    private val dateFormatter = SimpleDateFormat("EEE, MMM dd", Locale.getDefault())
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Grouping key for days. It must stay identical to the pattern in ProgramsAdapter.submitList,
     * because getActualPosition matches header strings against DateInfo.fullDate; if the two
     * differ, no header matches and date clicks no longer scroll.
     */
    private val fullDateFormatter = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
    private val timeRangeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Turns a parsed full date into the short label shown in the dates list.
     */
    private val shortDateFormatter = SimpleDateFormat("MMM dd", Locale.getDefault())
    // Remember last played program and channel to recreate preview if needed
    private var lastPreviewProgram: Program? = null
    /**
     * Set only by playVideoPreview. The fullscreen result callback reads these to know which
     * program to reattach or replay.
     */
    private var lastPreviewChannel: Channel? = null

    // Activity result launcher for fullscreen player
    private val fullscreenPlayerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "[CATCHUP-DEBUG] fullscreenPlayerLauncher result: resultCode=${result.resultCode}, hasData=${result.data != null}, isTransitioning=${ActivePlayerManager.isTransitioning()}, sharedPlayer=${ActivePlayerManager.getSharedPlayer()?.hashCode()}")
        // Registered as a property initializer, so registration happens while the fragment is
        // constructed, as the Activity Result API requires. An OK result resumes the last preview
        // program, either by reusing the player handed back through the manager or by building a
        // new preview at the returned position.
        if (result.resultCode == Activity.RESULT_OK) {
            val program = lastPreviewProgram
            if (program != null) {
                // Position reported back by the fullscreen player; a missing extra or missing data
                // both yield 0, which playVideoPreview treats as starting without a seek.
                val resumePosition = result.data?.getLongExtra("result_playback_position", 0L) ?: 0L

                // Check if shared player is available for seamless return
                if (ActivePlayerManager.hasSharedPlayer() && ActivePlayerManager.isTransitioning()) {
                    // Taking the player out of the manager makes the preview view its owner. A
                    // null here skips reattachment, but the transition is still ended below.
                    val player = ActivePlayerManager.consumeSharedPlayer()
                    if (player != null) {
                        Log.d(TAG, "[CATCHUP-DEBUG] Seamless return: reattaching player=${player.hashCode()}, isPlaying=${player.isPlaying}, program=${program.title}")
                        binding.channelPreview.reattachPlayer(player)
                        programsAdapter.setCurrentlyPlayingProgram(program)
                    }
                    // End transition after delay (player stays alive)
                    view?.postDelayed({
                        // Runs 500 ms later on the view's message queue, so the transition flag
                        // stays set, and onPause keeps skipping the stop, until then. If the view
                        // is already gone, view is null and nothing is posted.
                        ActivePlayerManager.endTransition()
                        Log.d(TAG, "[CATCHUP-DEBUG] Transition ended")
                    }, 500)
                } else {
                    // Fallback: create fresh player at result position
                    Log.d(TAG, "[CATCHUP-DEBUG] Fallback: recreating preview for program=${program.title}, position=${resumePosition}ms")
                    // Drops whatever the manager still holds before a fresh player is built, so a
                    // leftover shared player is not picked up later.
                    ActivePlayerManager.clear()
                    if (lastPreviewChannel != null) {
                        // Replays from the returned position. For example, 125000 ms seeks the new
                        // preview 2 min 5 s in, while 0 starts it from the beginning.
                        playVideoPreview(program, resumePosition)
                        programsAdapter.setCurrentlyPlayingProgram(program)
                    }
                }
            }
        } else {
            // Activity was cancelled - still need to handle shared player cleanup
            val player = ActivePlayerManager.consumeSharedPlayer()
            if (player != null) {
                Log.d(TAG, "[CATCHUP-DEBUG] Non-OK result: releasing returned player=${player.hashCode()}")
                try {
                    player.stop()
                    player.release()
                } catch (e: Exception) {
                    Log.e(TAG, "[CATCHUP-DEBUG] Error releasing returned player", e)
                }
            }
            ActivePlayerManager.clear()
        }
    }

    companion object {
        private const val TAG = "CatchupFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCatchupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(TAG, "[PREVIEW-NAV] onViewCreated: channelPreview=${binding.channelPreview.hashCode()}")

        // Adapters must exist before loadChannels runs, because its coroutine calls
        // channelsAdapter.submitList when the query returns.
        setupAdapters()
        loadChannels()
    }

    /**
     * Configures the three leanback lists identically so the focused row sits at the vertical
     * centre, then wires each adapter's callbacks back into this fragment.
     */
    private fun setupAdapters() {
        // Setup Channels List
        binding.channelsList.apply {
            setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f) // Center vertically
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f) // Center items
            // Half the screen height of padding on each side lets the first and last rows also
            // reach the 50% line; on a 1080 px tall screen that is 540 px top and bottom.
            setPadding(0, resources.displayMetrics.heightPixels / 2, 0, resources.displayMetrics.heightPixels / 2) // Top and bottom padding to center items
            setClipToPadding(false) // Allow scrolling to extend into padding
        }
        // Focus goes through the debounce, while a click loads the channel's programs at once.
        channelsAdapter = ChannelsAdapter(
            onChannelFocus = { channel -> onChannelFocused(channel) },
            onChannelClick = { channel -> onChannelSelected(channel) }
        )
        binding.channelsList.adapter = channelsAdapter

        // Setup Programs List
        binding.programsList.apply {
            setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f) // Center vertically
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f) // Center items
            setPadding(0, resources.displayMetrics.heightPixels / 2, 0, resources.displayMetrics.heightPixels / 2) // Top and bottom padding to center items
            setClipToPadding(false) // Allow scrolling to extend into padding
        }
        // Focus only refreshes the info panel; playback starts on click.
        programsAdapter = ProgramsAdapter(
            onProgramFocus = { program -> onProgramFocused(program) },
            onProgramClick = { program -> onProgramSelected(program) }
        )
        binding.programsList.adapter = programsAdapter

        // Setup Dates List
        binding.datesList.apply {
            setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE)
            setWindowAlignmentOffset(0)
            setWindowAlignmentOffsetPercent(50f) // Center vertically
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(50f) // Center items
            setPadding(0, resources.displayMetrics.heightPixels / 2, 0, resources.displayMetrics.heightPixels / 2) // Top and bottom padding to center items
            setClipToPadding(false) // Allow scrolling to extend into padding
        }
        // Dates have only a click callback, so focusing a date does nothing until it is clicked.
        datesAdapter = DatesAdapter(
            onDateClick = { dateInfo -> onDateSelected(dateInfo) }
        )
        binding.datesList.adapter = datesAdapter
    }

    /**
     * Each new focus cancels the pending runnable. Passing channels A, B and C less than 300 ms
     * apart therefore loads only C's programs, and selectedChannel changes only once the delay
     * elapses.
     */
    private fun onChannelFocused(channel: Channel) {
        // Debounce: cancel any pending focus action
        focusRunnable?.let { focusHandler.removeCallbacks(it) }
        
        // Schedule new focus action after delay
        focusRunnable = Runnable {
            selectedChannel = channel
            loadPrograms(channel)
        }
        focusHandler.postDelayed(focusRunnable!!, FOCUS_DEBOUNCE_MS)
    }
    
    /**
     * Focus never touches playback; only the title, time and description panel follow the focused
     * row.
     */
    private fun onProgramFocused(program: Program) {
        lastFocusedProgram = program
        updateProgramInfo(program)  // Only update text, no play
    }

    /**
     * Reads one snapshot of the catch-up channels for the active provider. first() takes the
     * flow's first emission, so later database changes do not refresh the list. With no active
     * provider the coroutine returns and the list stays empty.
     */
    private fun loadChannels() {
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                val providerId = provider?.id ?: return@launch

                val channelDao = AppDatabase.getInstance(requireContext()).channelDao()
                channels = withContext(Dispatchers.IO) {
                    channelDao
                        .getCatchupChannelsByProvider(providerId)
                        .first()
                }

                channelsAdapter.submitList(channels)
                Log.d(TAG, "Loaded ${channels.size} channels with catchup")
            } catch (e: Exception) {
                Log.e(TAG, "Error loading channels", e)
            }
        }
    }

    /**
     * Click path: sets the channel and loads at once without the debounce. A focus runnable that
     * is already queued is not cancelled here and still runs when its delay ends.
     */
    private fun onChannelSelected(channel: Channel) {
        selectedChannel = channel
        loadPrograms(channel)
    }

    /**
     * Loads past programs for a channel on the IO dispatcher, then updates the program list, the
     * empty state and the dates list back on the main thread through lifecycleScope.
     */
    private fun loadPrograms(channel: Channel) {
        lifecycleScope.launch {
            try {
                // Get provider from active provider
                val provider = CustomProviderManager.getActiveProvider()
                val providerId = provider?.id ?: return@launch

                val database = AppDatabase.getInstance(requireContext())
                val epgRepository = EpgRepository.offline(database)

                val loadedPrograms = withContext(Dispatchers.IO) {
                    epgRepository.getPastProgramsForCatchup(providerId, channel.channelId)
                }
                // A newer channel was selected while this query ran; its own load shows the list.
                if (selectedChannel != channel) return@launch
                programs = loadedPrograms

                programsAdapter.submitList(programs)
                Log.d(TAG, "Loaded ${programs.size} past programs for ${channel.name}")
                
                // Show/hide empty state and video preview based on programs availability
                if (programs.isEmpty()) {
                    showNoProgramsMessage()
                } else {
                    hideNoProgramsMessage()
                    // Update dates list from all programs
                    updateDatesList(programs)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs", e)
            }
        }
    }

    /**
     * Programs without a catchup URL are recorded as selected but neither play nor open
     * fullscreen.
     */
    private fun onProgramSelected(program: Program) {
        selectedProgram = program

        if (program.catchupUrl.isNullOrEmpty()) {
            Log.w(TAG, "No catchup URL for program: ${program.title}")
            return
        }
        
        // Check if this program is already playing - clicking again opens fullscreen
        if (currentlyPlayingProgram == program) {
            Log.d(TAG, "[CATCHUP-DEBUG] onProgramSelected: already playing, launching fullscreen for: ${program.title}")
            launchFullscreenPlayer(program)
        } else {
            Log.d(TAG, "[CATCHUP-DEBUG] onProgramSelected: starting preview for: ${program.title}")
            // First click - stop current video and start new one in preview
            currentlyPlayingProgram = program
            updateProgramInfo(program)
            if (selectedChannel != null) {
                playVideoPreview(program)
                programsAdapter.setCurrentlyPlayingProgram(program)
            }
        }
    }
    
    /**
     * Builds one DateInfo per distinct calendar day, in program order. For example, programs
     * starting Monday 22:00, Monday 23:30 and Tuesday 08:00 yield two entries, Monday first. Each
     * full-date string is parsed back into a Date only to produce its short label.
     */
    private fun updateDatesList(programsList: List<Program>) {
        // Extract unique full dates from programs
        val fullDates = programsList.map { 
            fullDateFormatter.format(it.startTime)
        }.distinct()
        
        // Convert to DateInfo objects with short display format
        val dateInfos = fullDates.map { fullDate ->
            val date = fullDateFormatter.parse(fullDate) ?: java.util.Date()
            DateInfo(
                displayDate = shortDateFormatter.format(date),
                fullDate = fullDate
            )
        }
        
        // Update adapter
        datesAdapter.submitList(dateInfos)
        Log.d(TAG, "Loaded ${dateInfos.size} unique dates")
    }
    
    /**
     * Scrolls the program list to the header of the clicked day. The search over programs only
     * confirms that some program falls on that day; the scroll target is the header's row index,
     * which counts earlier headers. With programs Mon, Mon, Tue the rows are [Mon header, P, P,
     * Tue header, P], so clicking Tue scrolls to row 3.
     */
    private fun onDateSelected(dateInfo: DateInfo) {
        Log.d(TAG, "Date selected: ${dateInfo.fullDate}")
        
        // Find first program matching the selected full date
        val firstProgramIndex = programs.indexOfFirst { program ->
            val programDate = fullDateFormatter.format(program.startTime)
            programDate == dateInfo.fullDate
        }
        
        if (firstProgramIndex >= 0) {
            // Calculate actual position including headers
            val actualPosition = programsAdapter.getActualPosition(dateInfo.fullDate)
            if (actualPosition >= 0) {
                binding.programsList.smoothScrollToPosition(actualPosition)
                Log.d(TAG, "Scrolling to position: $actualPosition")
            }
        }
    }

    /**
     * Fills the info panel from the current selectedChannel and the given program, showing a fixed
     * placeholder when the description is null. Any exception is logged, so a formatting failure
     * does not break focus handling.
     */
    private fun updateProgramInfo(program: Program) {
        try {
            binding.channelName.text = selectedChannel?.name ?: ""
            binding.programTitle.text = program.title

            // Format time range
            val timeRange = "${timeRangeFormatter.format(program.startTime)} - ${timeRangeFormatter.format(program.endTime)}"
            binding.programTime.text = timeRange

            binding.programDescription.text = program.description ?: "No description available"
        } catch (e: Exception) {
            Log.e(TAG, "Error updating program info", e)
        }
    }

    /**
     * Only visibility changes here; the preview's playback state is left as it is.
     */
    private fun showNoProgramsMessage() {
        binding.noProgramsMessage.visibility = View.VISIBLE
        binding.programsList.visibility = View.GONE
        binding.datesContainer.visibility = View.GONE
        binding.videoPreviewContainer.visibility = View.GONE
        Log.d(TAG, "No programs available - hiding sections")
    }

    private fun hideNoProgramsMessage() {
        binding.noProgramsMessage.visibility = View.GONE
        binding.programsList.visibility = View.VISIBLE
        binding.datesContainer.visibility = View.VISIBLE
        binding.videoPreviewContainer.visibility = View.VISIBLE
    }

    /**
     * Builds a channel model whose stream URL is the program's catchup URL and hands it to the
     * preview. A seek of 0 or less uses the overload without a position. lastPreviewChannel and
     * lastPreviewProgram are recorded first, so the fullscreen result handler can replay this
     * program.
     */
    private fun playVideoPreview(program: Program, seekToPositionMs: Long = 0L) {
        try {
            if (selectedChannel != null && !program.catchupUrl.isNullOrEmpty()) {
                // Create a copy of the channel with the catchup URL
                val catchupChannelModel = selectedChannel!!.toModel().copy(streamUrl = program.catchupUrl)

                // Remember for potential resume
                lastPreviewChannel = selectedChannel
                lastPreviewProgram = program

                Log.d(TAG, "[CATCHUP-DEBUG] playVideoPreview: program=${program.title}, seekTo=${seekToPositionMs}ms, previewView=${binding.channelPreview.hashCode()}")

                // Bind channel to preview player with optional seek
                if (seekToPositionMs > 0) {
                    binding.channelPreview.updateChannel(catchupChannelModel, program, seekToPositionMs)
                } else {
                    binding.channelPreview.updateChannel(catchupChannelModel, program)
                }
            } else {
                Log.w(TAG, "Cannot play preview - missing channel or catchup URL")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error playing video preview", e)
        }
    }

    /**
     * Called from onPause and onDestroyView; failures are only logged.
     */
    private fun stopVideoPreview() {
        try {
            Log.d(TAG, "[CATCHUP-DEBUG] stopVideoPreview: previewView=${binding.channelPreview.hashCode()}")
            binding.channelPreview.stopAllPlayback()
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping video preview", e)
        }
    }

    /**
     * Hands the current preview over to the fullscreen player activity. The position is read
     * before the player is detached, so it reflects where the preview was, and the intent carries
     * it along with the channel and program metadata. If the preview gives up its player, the
     * manager holds it and use_shared_player tells the activity to take it. Otherwise the preview
     * is stopped, its resume state is cleared, and the activity starts from the intent alone.
     */
    private fun launchFullscreenPlayer(program: Program) {
        try {
            if (!program.catchupUrl.isNullOrEmpty()) {
                // Get current playback position before stopping
                val currentPosition = binding.channelPreview.getCurrentPlaybackPosition()

                // Throws when no channel is selected; the outer catch logs it and nothing is
                // launched.
                val catchupChannel = selectedChannel!!.toModel().copy(streamUrl = program.catchupUrl)
                // A null start or end time is sent as 0.
                val programStartTime = program.startTime?.time ?: 0L
                val programEndTime = program.endTime?.time ?: 0L
                
                Log.d(TAG, "[CATCHUP-DEBUG] launchFullscreenPlayer: position=${currentPosition}ms, channel=${catchupChannel.id}")

                // Build intent for the fullscreen player
                val intent = android.content.Intent(requireContext(), com.pridavo.oneplay.activities.FullscreenPlayerActivity::class.java).apply {
                    putExtra("content_type", "catchup")
                    putExtra("content_url", program.catchupUrl)
                    putExtra("channel_id", selectedChannel?.channelId ?: "")
                    putExtra("channel_name", selectedChannel?.name ?: "")
                    putExtra("channel_logo", selectedChannel?.logo ?: "")
                    putExtra("channel_is_adult", selectedChannel?.isAdult ?: false)
                    putExtra("program_title", program.title ?: "Catchup")
                    putExtra("program_description", program.description)
                    putExtra("program_start_time", programStartTime)
                    putExtra("program_end_time", programEndTime)
                    putExtra("channel_has_catchup", catchupChannel.hasCatchup)
                    putExtra("channel_tv_archive_id", catchupChannel.tvArchiveId)
                    putExtra("playback_position", currentPosition)
                    putExtra("standalone_catchup", true)
                }

                // Try to detach player for seamless transition
                val detachedPlayer = binding.channelPreview.detachPlayerForTransition()
                var activityOptions: androidx.core.app.ActivityOptionsCompat? = null

                Log.d(TAG, "[CATCHUP-DEBUG] launchFullscreenPlayer: detached previewPlayer=${detachedPlayer?.hashCode()}, isPlaying=${detachedPlayer?.isPlaying}")

                if (detachedPlayer != null) {
                    // Register player with ActivePlayerManager for seamless transition
                    com.pridavo.oneplay.player.ActivePlayerManager.prepareForTransition(
                        detachedPlayer, catchupChannel, program
                    )
                    intent.putExtra("use_shared_player", true)
                    Log.d(TAG, "[CATCHUP-DEBUG] launchFullscreenPlayer: shared player set, isTransitioning=${com.pridavo.oneplay.player.ActivePlayerManager.isTransitioning()}")
                } else {
                    Log.d(TAG, "[CATCHUP-DEBUG] launchFullscreenPlayer: no player to detach, stopping preview")
                    // Fallback: stop preview and clear
                    binding.channelPreview.stopAllPlayback()
                    binding.channelPreview.clearResumeState()
                    com.pridavo.oneplay.player.ActivePlayerManager.clear()
                }

                // Find PlayerView for shared element transition
                val playerView = binding.channelPreview.findViewById<View>(com.pridavo.oneplay.R.id.player_view)
                if (playerView != null) {
                    activityOptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                        requireActivity(), playerView, "shared_player_view"
                    )
                }

                fullscreenPlayerLauncher.launch(intent, activityOptions)
                Log.d(TAG, "[CATCHUP-DEBUG] launchFullscreenPlayer: launched for: ${program.title}")
            } else {
                Log.w(TAG, "Cannot launch player - missing catchup URL")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error launching fullscreen player", e)
        }
    }

    /**
     * Stops the preview on every pause except during a hand-off. At that point the player belongs
     * to the fullscreen activity, and stopping it would cut that playback.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "[PREVIEW-NAV] onPause: isTransitioning=${com.pridavo.oneplay.player.ActivePlayerManager.isTransitioning()}, channelPreview=${_binding?.channelPreview?.hashCode()}")
        // Stop video preview when fragment is paused (not in transition)
        // Do not stop if the player is being transferred to fullscreen
        if (!ActivePlayerManager.isTransitioning()) {
            stopVideoPreview()
        } else {
            Log.d(TAG, "[PREVIEW-NAV] onPause: SKIPPING stopVideoPreview - player being transferred")
        }
    }

    /**
     * Cancels a queued channel load and stops the preview before the binding is nulled; after
     * that, binding would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "[PREVIEW-NAV] onDestroyView: channelPreview=${_binding?.channelPreview?.hashCode()}")
        focusRunnable?.let { focusHandler.removeCallbacks(it) }
        stopVideoPreview()
        _binding = null
    }

    /**
     * Flat list of channels; submitList replaces the whole list and redraws every row.
     */
    private class ChannelsAdapter(
        private val onChannelFocus: (Channel) -> Unit,
        private val onChannelClick: (Channel) -> Unit
    ) : RecyclerView.Adapter<ChannelsAdapter.ViewHolder>() {

        private var items: List<Channel> = emptyList()

        fun submitList(newItems: List<Channel>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catchup_channel, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position], onChannelFocus, onChannelClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val channelLogo: ImageView = view.findViewById(R.id.channel_logo)
            private val channelName: TextView = view.findViewById(R.id.channel_name)

            /**
             * Listeners are set again on every bind because holders are recycled between channels,
             * and the lambdas capture this bind's channel. Gaining focus sets isSelected so the
             * name can run as a marquee, and only gaining focus reports the channel.
             */
            fun bind(
                channel: Channel,
                onFocus: (Channel) -> Unit,
                onClick: (Channel) -> Unit
            ) {
                channelName.text = channel.name

                // A null or empty logo shows the live icon directly. Otherwise Glide uses that
                // icon as both placeholder and error image.
                if (!channel.logo.isNullOrEmpty()) {
                    Glide.with(itemView.context)
                        .load(channel.logo)
                        .placeholder(R.drawable.ic_menu_live)
                        .error(R.drawable.ic_menu_live)
                        .into(channelLogo)
                } else {
                    channelLogo.setImageResource(R.drawable.ic_menu_live)
                }

                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // Enable marquee when focused
                        channelName.isSelected = true
                        onFocus(channel)
                    } else {
                        // Disable marquee when not focused
                        channelName.isSelected = false
                    }
                }

                itemView.setOnClickListener {
                    onClick(channel)
                }
            }
        }
    }

    /**
     * Turns a program list into rows, with a date header before each run of same-day programs. The
     * program equal to currentlyPlayingProgram is marked with a play icon.
     */
    private class ProgramsAdapter(
        private val onProgramFocus: (Program) -> Unit,
        private val onProgramClick: (Program) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        sealed class ProgramListItem {
            data class Header(val date: String) : ProgramListItem()
            data class ProgramItem(val program: Program) : ProgramListItem()
        }

        private var items: List<ProgramListItem> = emptyList()
        private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        private var currentlyPlayingProgram: Program? = null

        /**
         * A header is added whenever a program's day differs from the previous program's, so an
         * unsorted list repeats a day's header and getActualPosition returns the first one. For
         * example, Mon, Tue, Mon produces three headers.
         */
        fun submitList(newItems: List<Program>) {
            // Insert date headers when date changes
            val result = mutableListOf<ProgramListItem>()
            var lastDate: String? = null
            val dateFormatter = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())

            for (program in newItems) {
                val currentDate = dateFormatter.format(program.startTime)
                if (currentDate != lastDate) {
                    result.add(ProgramListItem.Header(currentDate))
                    lastDate = currentDate
                }
                result.add(ProgramListItem.ProgramItem(program))
            }

            items = result
            notifyDataSetChanged()
        }

        /**
         * Redraws all rows so the play icon moves from the old program to the new one.
         */
        fun setCurrentlyPlayingProgram(program: Program?) {
            currentlyPlayingProgram = program
            notifyDataSetChanged()
        }
        
        /**
         * Returns the index of the first header row whose text equals fullDate, or -1 if there is
         * none.
         */
        fun getActualPosition(fullDate: String): Int {
            // Find the header position and return it (headers are at the date boundaries)
            return items.indexOfFirst { item ->
                when (item) {
                    is ProgramListItem.Header -> item.date == fullDate
                    else -> false
                }
            }
        }

        /**
         * Row type comes from the sealed item class, so onCreateViewHolder and onBindViewHolder
         * agree on which holder each row gets.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is ProgramListItem.Header -> TYPE_HEADER
                is ProgramListItem.ProgramItem -> TYPE_PROGRAM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_HEADER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_catchup_date_header, parent, false)
                HeaderViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_catchup_program, parent, false)
                ProgramViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts rely on getItemViewType having chosen the matching holder type for the
            // same position.
            when (val item = items[position]) {
                is ProgramListItem.Header -> {
                    (holder as HeaderViewHolder).bind(item.date)
                }
                is ProgramListItem.ProgramItem -> {
                    (holder as ProgramViewHolder).bind(
                        item.program,
                        timeFormatter,
                        currentlyPlayingProgram == item.program,
                        onProgramFocus,
                        onProgramClick
                    )
                }
            }
        }

        override fun getItemCount(): Int = items.size

        companion object {
            private const val TYPE_HEADER = 0
            private const val TYPE_PROGRAM = 1
        }

        class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val headerText: TextView = view.findViewById(R.id.date_header_text)

            fun bind(date: String) {
                headerText.text = date
            }
        }

        class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val programTitle: TextView = view.findViewById(R.id.program_title)
            private val programTime: TextView = view.findViewById(R.id.program_time)
            private val playIcon: ImageView = view.findViewById(R.id.play_icon)

            /**
             * isPlaying comes from the adapter's equality check against the playing program. The
             * focus and click listeners are replaced on each bind because the holder is recycled.
             */
            fun bind(
                program: Program,
                timeFormatter: SimpleDateFormat,
                isPlaying: Boolean,
                onFocus: (Program) -> Unit,
                onClick: (Program) -> Unit
            ) {
                programTitle.text = program.title

                // Only the start time is shown in the row; the full range appears in the info
                // panel.
                programTime.text = timeFormatter.format(program.startTime)

                // Show play icon for currently playing program
                playIcon.visibility = if (isPlaying) View.VISIBLE else View.GONE

                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // Enable marquee when focused
                        programTitle.isSelected = true
                        onFocus(program)
                    } else {
                        // Disable marquee when not focused
                        programTitle.isSelected = false
                    }
                }

                itemView.setOnClickListener {
                    onClick(program)
                }
            }
        }
    }

    /**
     * fullDate is the key matched against program headers; displayDate is only the visible label.
     */
    data class DateInfo(
        val displayDate: String,  // "MMM dd" format
        val fullDate: String      // "EEEE, MMMM dd, yyyy" format
    )

    /**
     * Flat list of dates that responds only to clicks; submitList replaces all items and redraws
     * every row.
     */
    private class DatesAdapter(
        private val onDateClick: (DateInfo) -> Unit
    ) : RecyclerView.Adapter<DatesAdapter.ViewHolder>() {

        private var items: List<DateInfo> = emptyList()

        fun submitList(newItems: List<DateInfo>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catchup_date, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position], onDateClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val dateDay: TextView = view.findViewById(R.id.date_day)

            fun bind(
                dateInfo: DateInfo,
                onClick: (DateInfo) -> Unit
            ) {
                dateDay.text = dateInfo.displayDate

                itemView.setOnClickListener {
                    onClick(dateInfo)
                }
            }
        }
    }
}
