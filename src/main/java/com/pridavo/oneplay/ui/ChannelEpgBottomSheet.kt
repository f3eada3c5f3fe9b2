/*
 * Shows one channel's programme guide in a bottom sheet and starts playback from it. onViewCreated
 * fills the header and attaches the adapter, then loads programmes. Programmes already on the
 * channel are shown at once; otherwise a coroutine reads the local EPG table for the active
 * provider and builds archive URLs when the channel has catchup. The nested adapter marks each row
 * as current, past or future by comparing the clock with its start and end, and sends taps to
 * onProgramClicked. That method starts live or catchup playback in the fullscreen player, which
 * also dismisses the sheet, or else shows a toast.
 */
package com.pridavo.oneplay.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.databinding.BottomSheetChannelEpgBinding
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Bottom sheet that shows the EPG (Electronic Program Guide) for a channel.
 * 
 * Behavior:
 * - Shows channel logo and name header
 * - Lists programs with time, title, description
 * - Current program highlighted as "LIVE" with progress bar
 * - Past programs with catchup icon if available
 * - Click on catchup program starts playback in FullscreenPlayerActivity
 * - Click on current program closes and plays live
 */
class ChannelEpgBottomSheet : BottomSheetDialogFragment() {
    
    /**
     * Holds the view binding only between onCreateView and onDestroyView; binding throws if read
     * outside that window, so every view update must happen while the view exists.
     */
    private var _binding: BottomSheetChannelEpgBinding? = null
    private val binding get() = _binding!!
    
    /**
     * Set either by newInstance before the fragment is attached or, in onCreate, from the
     * serialized arguments.
     */
    private lateinit var channel: Channel
    /**
     * When null, live playback puts no channels_list extra on the intent.
     */
    private var allChannels: ArrayList<Channel>? = null
    /**
     * The list currently shown, either the channel's own programmes or the rows mapped from the
     * database.
     */
    private var programs: List<Program> = emptyList()
    
    /**
     * Created with the fragment; rows call back into onProgramClicked with the Program they were
     * bound to.
     */
    private val programsAdapter = ProgramsAdapter { program ->
        onProgramClicked(program)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than in a view callback.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        // A sheet the system recreates gets its channel back from the arguments.
        if (!::channel.isInitialized) channel = requireArguments().getSerializable(ARG_CHANNEL) as Channel
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog host adds the returned root view itself.
        _binding = BottomSheetChannelEpgBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Header and list are set up before loading, so displayPrograms and the empty state find
        // the adapter and views ready.
        setupHeader()
        setupProgramsList()
        loadPrograms()
    }
    
    private fun setupHeader() {
        binding.tvChannelName.text = channel.name
        
        // Load channel logo using Glide
        Glide.with(this)
            .load(channel.logo)
            .placeholder(R.drawable.notfound)
            .error(R.drawable.notfound)
            .fitCenter()
            .into(binding.ivChannelLogo)
        
        // Close button
        binding.btnClose.setOnClickListener {
            dismiss()
        }
    }
    
    private fun setupProgramsList() {
        binding.rvPrograms.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = programsAdapter
        }
    }
    
    /**
     * Uses the programmes carried by the channel when there are any; only an empty list triggers
     * the database query.
     */
    private fun loadPrograms() {
        programs = channel.programs
        
        if (programs.isNotEmpty()) {
            displayPrograms(programs)
        } else {
            // Try to fetch from database
            binding.progressBar.visibility = View.VISIBLE
            binding.rvPrograms.visibility = View.GONE
            binding.emptyStateContainer.visibility = View.GONE
            
            // lifecycleScope resumes on the main thread, so the visibility changes after the IO
            // call run on the UI thread.
            lifecycleScope.launch {
                val fetchedPrograms = fetchProgramsFromDatabase()
                binding.progressBar.visibility = View.GONE
                
                if (fetchedPrograms.isNotEmpty()) {
                    programs = fetchedPrograms
                    displayPrograms(fetchedPrograms)
                } else {
                    showEmptyState()
                }
            }
        }
    }
    
    /**
     * Runs on the IO dispatcher; no active provider, no matching rows or any exception all give an
     * empty list, which loadPrograms turns into the empty state.
     */
    private suspend fun fetchProgramsFromDatabase(): List<Program> = withContext(Dispatchers.IO) {
        try {
            val database = AppDatabase.getInstance(requireContext())
            val activeProvider = CustomProviderManager.getActiveProvider() ?: return@withContext emptyList()
            
            // EPG rows are keyed by the channel's EPG id when it has one, otherwise by its own id.
            val epgChannelId = channel.epgChannelId ?: channel.id
            val currentTime = System.currentTimeMillis()
            // The window runs from 12 hours back to 24 hours ahead of now; for example at 12:00 it
            // covers 00:00 today to 12:00 tomorrow, and the DAO call caps the result at 50 rows.
            val yesterday = currentTime - (12 * 60 * 60 * 1000L) // 12h ago
            val tomorrow = currentTime + (24 * 60 * 60 * 1000L)   // 24h ahead
            
            val epgPrograms = database.epgProgramDao()
                .getProgramsForChannelLimited(activeProvider.id, epgChannelId, yesterday, tomorrow, 50)
            
            // Every row gets a catchup URL only when the channel reports catchup; otherwise the
            // Program is built with a null URL.
            epgPrograms.map { epgProgram ->
                val catchupUrl = if (channel.hasCatchup) generateCatchupUrl(epgProgram, activeProvider) else null
                Program.fromEpgProgram(epgProgram, catchupUrl)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching programs from database: ${e.message}", e)
            emptyList()
        }
    }
    
    /**
     * Returns null when the provider has no auth token or building the string throws; otherwise
     * the URL is base, play/link_archive, stream id, token, UTC start and duration in minutes,
     * ending in .m3u8.
     */
    private fun generateCatchupUrl(epgProgram: EpgProgram, provider: CustomProvider): String? {
        return try {
            if (provider.authToken.isNullOrEmpty()) return null
            
            // The archive id is preferred for the stream segment, with the channel id as fallback.
            val streamId = channel.tvArchiveId ?: channel.id
            // Integer division truncates: a 90‑minute slot (5,400,000 ms) gives 90, while 89
            // minutes 59 seconds gives 89.
            val durationMinutes = ((epgProgram.endTime - epgProgram.startTime) / 60000).toInt()
            val startDate = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(epgProgram.startTime),
                ZoneOffset.UTC
            )
            // The start is formatted in UTC, not device time, as the date, a colon, then hour and
            // minute joined by a hyphen, such as 20-00 for an 8 pm UTC start.
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")
            val formattedDate = startDate.format(formatter)
            
            // Adds a trailing slash only when it is missing, so the path that follows never loses
            // its separator.
            val baseUrl = if (provider.baseUrl.endsWith("/")) provider.baseUrl else "${provider.baseUrl}/"
            "${baseUrl}play/link_archive/$streamId/${provider.authToken}/$formattedDate/duration_$durationMinutes.m3u8"
        } catch (e: Exception) {
            Log.e(TAG, "Error generating catchup URL: ${e.message}", e)
            null
        }
    }
    
    /**
     * Shows the list and hides the empty state; callers pass either the channel's programmes or
     * the fetched ones.
     */
    private fun displayPrograms(programList: List<Program>) {
        binding.rvPrograms.visibility = View.VISIBLE
        binding.emptyStateContainer.visibility = View.GONE
        
        // Sort by start time
        val sortedPrograms = programList.sortedBy { it.startTime }
        // Programmes without a start time sort before all others, because sortedBy treats null as
        // smallest.
        programsAdapter.submitList(sortedPrograms)
        
        // Scroll to current program
        val currentTime = System.currentTimeMillis()
        // Here a missing start counts as 0 and a missing end as Long.MAX_VALUE, so a started
        // programme with no end is treated as running and can be the scroll target.
        val currentIndex = sortedPrograms.indexOfFirst { program ->
            val start = program.startTime?.time ?: 0
            val end = program.endTime?.time ?: Long.MAX_VALUE
            currentTime >= start && currentTime < end
        }
        // If nothing is airing now (for example all rows are in the future), the list stays at the
        // top.
        if (currentIndex >= 0) {
            binding.rvPrograms.scrollToPosition(currentIndex)
        }
    }
    
    /**
     * Hides the list and wires the watch‑live button, the only action offered when no programmes
     * were found.
     */
    private fun showEmptyState() {
        binding.rvPrograms.visibility = View.GONE
        binding.emptyStateContainer.visibility = View.VISIBLE
        
        // Start Live button
        binding.btnWatchLive.setOnClickListener {
            startLivePlayback()
        }
    }
    
    /**
     * A missing start is read as 0 and a missing end as 0, so a programme without an end always
     * falls into the past branches below.
     */
    private fun onProgramClicked(program: Program) {
        val currentTime = System.currentTimeMillis()
        val programStart = program.startTime?.time ?: 0
        val programEnd = program.endTime?.time ?: 0
        
        // Branches are tested in order: airing now, past with a usable URL, past without one, and
        // otherwise not yet started.
        when {
            // Current program - play live
            currentTime >= programStart && currentTime < programEnd -> {
                startLivePlayback()
            }
            // Past program with catchup
            currentTime >= programEnd && program.hasCatchup && !program.catchupUrl.isNullOrEmpty() -> {
                startCatchupPlayback(program)
            }
            // Past program without catchup - show message
            currentTime >= programEnd -> {
                Toast.makeText(requireContext(), "Catchup not available for this program", Toast.LENGTH_SHORT).show()
            }
            // Future program - show message
            else -> {
                Toast.makeText(requireContext(), "This program hasn't started yet", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * Live playback from both the empty state and the current row goes through this single entry
     * point.
     */
    private fun startLivePlayback() {
        startLivePlaybackDirect()
    }
    
    /**
     * Sends the channel's identity, stream URL and adult flag; the sheet is dismissed only after
     * startActivity returns, so a failure leaves it open with an error toast.
     */
    private fun startLivePlaybackDirect() {
        try {
            val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("content_url", channel.streamUrl)
                putExtra("content_type", "live")
                putExtra("channel_is_adult", channel.isAdult)
                // Pass copies of all channels to the player
                allChannels?.let { channels ->
                    val copiedChannels = channels.map { ch ->
                        Channel(
                            id = ch.id,
                            name = ch.name,
                            streamUrl = ch.streamUrl,
                            logo = ch.logo,
                            isLive = ch.isLive,
                            isAdult = ch.isAdult,
                            category = ch.category,
                            number = ch.number,
                            epgChannelId = ch.epgChannelId,
                            isFavorite = ch.isFavorite,
                            providerId = ch.providerId,
                            hasCatchup = ch.hasCatchup
                        ).also { copy ->
                            copy.itemType = ch.itemType
                        }
                    }
                    putExtra("channels_list", ArrayList(copiedChannels))
                }
            }
            startActivity(intent)
            dismiss()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting live playback: ${e.message}", e)
            Toast.makeText(requireContext(), getString(R.string.toast_error_playback), Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Only onPinVerified runs the callback; cancelling or a wrong PIN leaves playback unstarted.
     * The dialog is shown on the parent fragment manager.
     */
    private fun showPinDialog(onSuccess: () -> Unit) {
        try {
            val pinDialog = PinEntryDialog.newInstance()
            pinDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    onSuccess()
                }
                override fun onPinCancelled() {
                    // User cancelled, don't play
                }
                override fun onPinFailed() {
                    // PIN failed, don't play
                }
            })
            pinDialog.show(parentFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            Log.e(TAG, "Error showing PIN dialog: ${e.message}", e)
            Toast.makeText(requireContext(), getString(R.string.toast_error_pin_dialog), Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * A missing start or end is sent as 0, a missing title as "Catchup"; the intent carries the
     * archive URL built earlier plus channel data and the standalone_catchup flag.
     */
    private fun startCatchupPlayback(program: Program) {
        try {
            val programStart = program.startTime?.time ?: 0L
            val programEnd = program.endTime?.time ?: 0L
            val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                putExtra("content_type", "catchup")
                putExtra("content_url", program.catchupUrl)
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("channel_is_adult", channel.isAdult)
                putExtra("program_title", program.title ?: "Catchup")
                putExtra("program_description", program.description)
                putExtra("program_start_time", programStart)
                putExtra("program_end_time", programEnd)
                putExtra("channel_has_catchup", channel.hasCatchup)
                putExtra("channel_tv_archive_id", channel.tvArchiveId)
                putExtra("standalone_catchup", true)
            }
            startActivity(intent)
            dismiss()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting catchup playback: ${e.message}", e)
            Toast.makeText(requireContext(), getString(R.string.toast_error_catchup), Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Dropping the binding here lets the views be collected while the fragment itself may still
     * live.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    
    /**
     * Adapter for programs list
     */
    private class ProgramsAdapter(
        private val onProgramClick: (Program) -> Unit
    ) : RecyclerView.Adapter<ProgramsAdapter.ProgramViewHolder>() {
        
        /**
         * Replaces the whole list and redraws every row; there is no item diffing.
         */
        private var programs: List<Program> = emptyList()
        /**
         * One formatter is shared by all rows; it uses the device locale and default time zone,
         * unlike the UTC catchup timestamps.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        
        fun submitList(newPrograms: List<Program>) {
            programs = newPrograms
            notifyDataSetChanged()
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_program_epg, parent, false)
            return ProgramViewHolder(view)
        }
        
        /**
         * Passes the shared formatter and click callback into each bind so the holder keeps no
         * adapter reference.
         */
        override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
            holder.bind(programs[position], timeFormat, onProgramClick)
        }
        
        override fun getItemCount() = programs.size
        
        class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val container: View = view.findViewById(R.id.container)
            private val tvTime: TextView = view.findViewById(R.id.tv_time)
            private val tvTitle: TextView = view.findViewById(R.id.tv_title)
            private val tvDescription: TextView = view.findViewById(R.id.tv_description)
            private val ivCatchupIcon: ImageView = view.findViewById(R.id.iv_catchup_icon)
            private val tvLiveBadge: TextView = view.findViewById(R.id.tv_live_badge)
            private val pbProgress: ProgressBar = view.findViewById(R.id.pb_progress)
            
            /**
             * Row state is computed when the row is bound, so the live badge and progress only
             * change when the row is bound again.
             */
            fun bind(program: Program, timeFormat: SimpleDateFormat, onClick: (Program) -> Unit) {
                val currentTime = System.currentTimeMillis()
                val programStart = program.startTime?.time ?: 0
                val programEnd = program.endTime?.time ?: 0
                
                // Time
                val startStr = program.startTime?.let { timeFormat.format(it) } ?: "--:--"
                // A missing time prints as --:--, so a row with no end reads like 20:00 - --:--.
                val endStr = program.endTime?.let { timeFormat.format(it) } ?: "--:--"
                tvTime.text = "$startStr - $endStr"
                
                // Title
                tvTitle.text = program.title ?: "Unknown Program"
                
                // Description
                if (!program.description.isNullOrEmpty()) {
                    tvDescription.text = program.description
                    tvDescription.visibility = View.VISIBLE
                } else {
                    tvDescription.visibility = View.GONE
                }
                
                // Determine program state
                val isCurrent = currentTime >= programStart && currentTime < programEnd
                val isPast = currentTime >= programEnd
                
                // Live badge
                tvLiveBadge.visibility = if (isCurrent) View.VISIBLE else View.GONE
                
                // Catchup icon (for past programs with catchup)
                ivCatchupIcon.visibility = if (isPast && program.hasCatchup) View.VISIBLE else View.GONE
                
                // Progress bar for current program
                if (isCurrent) {
                    // Progress is elapsed over total as a percentage: start 20:00, end 21:00, now
                    // 20:15 gives 900000 / 3600000 = 0.25, shown as 25.
                    val totalDuration = programEnd - programStart
                    val elapsed = currentTime - programStart
                    if (totalDuration > 0) {
                        val progress = ((elapsed.toFloat() / totalDuration) * 100).toInt()
                        pbProgress.progress = progress.coerceIn(0, 100)
                        pbProgress.visibility = View.VISIBLE
                    } else {
                        pbProgress.visibility = View.GONE
                    }
                } else {
                    pbProgress.visibility = View.GONE
                }
                
                // Styling based on state
                container.alpha = when {
                    isCurrent -> 1.0f
                    isPast -> 0.7f
                    else -> 0.85f
                }
                
                // Click handler
                container.setOnClickListener { onClick(program) }
            }
        }
    }
    
    companion object {
        private const val TAG = "ChannelEpgBottomSheet"
        private const val ARG_CHANNEL = "channel"
        
        /**
         * Create a new instance of ChannelEpgBottomSheet
         * @param channel The channel to show EPG for
         * @param allChannels Optional list of all channels passed on to the player
         */
        fun newInstance(channel: Channel, allChannels: ArrayList<Channel>? = null): ChannelEpgBottomSheet {
            // Fields are set on the new instance before any lifecycle callback, so onCreate sees
            // channel already initialized and skips reading the arguments.
            return ChannelEpgBottomSheet().apply {
                // The channel also goes into the arguments (a copy, without its programme) so a
                // recreated sheet has it; allChannels is set only here.
                this.channel = channel
                this.allChannels = allChannels
                arguments = Bundle().apply { putSerializable(ARG_CHANNEL, channel.copy()) }
            }
        }
    }
}
