/*
 * Renders an electronic program guide as a vertical list of channel rows, each row holding its own
 * horizontal list of program cells for a shared time window. The outer adapter owns the channel
 * list, a per-channel program map, the window bounds and the id of the playing channel, and each
 * row holder reads all of these when it is bound. Program lists are sorted and padded with null
 * entries that stand for gaps, and those null cells are still clickable. Callers feed data through
 * updateChannels, addChannels and updateProgramsForChannel, and move the window with
 * updateTimeWindow. Binding a row near the end of the list asks for more channels through
 * onLoadMore.
 */
package com.pridavo.oneplay.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * onLoadMore is given the current item count, which the caller can use as the offset for the next
 * page of channels.
 */
class EPGRecyclerAdapter(
    private val onChannelClick: (Channel) -> Unit,
    private val onProgramClick: (Channel, Program?) -> Unit,
    private val onLoadMore: (Int) -> Unit
) : RecyclerView.Adapter<EPGRecyclerAdapter.ChannelViewHolder>() {

    private val channels = mutableListOf<Channel>()
    /**
     * Each value holds only the programs that overlapped the window when it was stored. A later
     * move of the window re-filters this list but cannot bring back entries that were dropped when
     * the list was stored.
     */
    private val programsMap = mutableMapOf<String, List<Program>>() // channelId -> programs
    /**
     * Both bounds are set in init, so these initial values are never read.
     */
    private var windowStartTime: Date = Date()
    private var windowEndTime: Date = Date()
    private var currentlyPlayingChannelId: String? = null
    
    companion object {
        private const val VISIBLE_HOURS = 4
        private const val PROGRAM_HEIGHT = 80 // dp
        private const val CHANNEL_WIDTH = 120 // dp
        /**
         * For example, with 30 rows, binding any position from 25 to 29 triggers onLoadMore(30).
         */
        private const val LOAD_MORE_THRESHOLD = 5
        
        // Glide options for channel logos
        private val glideOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .override(80, 60)
            .centerInside()
    }
    
    /**
     * One formatter is shared by every program cell and renders 24-hour hours and minutes in the
     * device locale.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        // Set default time window (2 hours ago to 2 hours ahead)
        val calendar = Calendar.getInstance()
        // Example: at 14:30 the window runs from 12:30 to 16:30, because the end is the start plus
        // VISIBLE_HOURS.
        calendar.add(Calendar.HOUR, -2)
        windowStartTime = calendar.time
        calendar.add(Calendar.HOUR, VISIBLE_HOURS)
        windowEndTime = calendar.time
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_epg_channel_row, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        holder.bind(channel, position)
    }
    
    override fun onViewRecycled(holder: ChannelViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun getItemCount() = channels.size

    fun updateChannels(newChannels: List<Channel>) {
        // The diff must be computed before the list is cleared, because the callback holds a
        // reference to this same mutable list as its old list.
        val diffResult = DiffUtil.calculateDiff(ChannelDiffCallback(channels, newChannels))
        channels.clear()
        channels.addAll(newChannels)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * This only appends, with no diffing and no duplicate check, so only the new range is animated
     * as inserted.
     */
    fun addChannels(moreChannels: List<Channel>) {
        val startPosition = channels.size
        channels.addAll(moreChannels)
        notifyItemRangeInserted(startPosition, moreChannels.size)
    }

    fun updateProgramsForChannel(channelId: String, programs: List<Program>) {
        // Example: with a window of 12:00 to 16:00, a program from 11:00 to 12:00 is dropped and
        // one from 11:30 to 12:15 is kept.
        programsMap[channelId] = programs.filter { it.overlapsTimeRange(windowStartTime, windowEndTime) }
        
        // If the channel is not listed yet, the programs are still stored and will appear when
        // that row is bound later.
        val channelIndex = channels.indexOfFirst { it.id == channelId }
        if (channelIndex >= 0) {
            notifyItemChanged(channelIndex)
        }
    }

    /**
     * The window length defaults to VISIBLE_HOURS. Every row is rebound, and each one re-filters
     * its stored programs against the new bounds.
     */
    fun updateTimeWindow(startTime: Date, hours: Int = VISIBLE_HOURS) {
        windowStartTime = startTime
        val calendar = Calendar.getInstance()
        calendar.time = startTime
        calendar.add(Calendar.HOUR, hours)
        windowEndTime = calendar.time
        
        // Refresh all channels with new time window
        notifyDataSetChanged()
    }

    /**
     * The list is filtered again because the window may have moved since the programs were stored.
     */
    private fun getVisiblePrograms(channelId: String): List<Program?> {
        val programs = programsMap[channelId] ?: emptyList()
        val filteredPrograms = programs.filter { it.overlapsTimeRange(windowStartTime, windowEndTime) }
        
        // Fill the gaps between programs with placeholders
        return fillProgramGaps(filteredPrograms)
    }

    /**
     * At most one null is inserted before each program, and one after the last, however long the
     * gap is. Example: for a window of 12:00 to 16:00 and programs running 12:30 to 13:00 and
     * 13:00 to 15:00, the result is [null, A, B, null].
     */
    private fun fillProgramGaps(programs: List<Program>): List<Program?> {
        if (programs.isEmpty()) {
            // A single null cell makes an empty row show one "no program" card instead of nothing.
            return listOf(null) // Empty timeline
        }

        val result = mutableListOf<Program?>()
        var currentTime = windowStartTime
        
        programs.sortedBy { it.startTime }.forEach { program ->
            // Add gap if there's a time difference
            if (program.startTime.after(currentTime)) {
                result.add(null) // Gap
            }
            result.add(program)
            currentTime = program.endTime
        }
        
        // Add final gap if needed
        if (currentTime.before(windowEndTime)) {
            result.add(null)
        }
        
        return result
    }

    /**
     * Both the old row and the new row are rebound, so the indicator disappears from one and
     * appears on the other. Passing null only clears the indicator.
     */
    fun setCurrentlyPlayingChannel(channelId: String?) {
        val previousChannelId = currentlyPlayingChannelId
        currentlyPlayingChannelId = channelId
        
        // Notify changes for both old and new channels
        if (previousChannelId != null) {
            val prevIndex = channels.indexOfFirst { it.id == previousChannelId }
            if (prevIndex >= 0) notifyItemChanged(prevIndex)
        }
        
        if (channelId != null) {
            val newIndex = channels.indexOfFirst { it.id == channelId }
            if (newIndex >= 0) notifyItemChanged(newIndex)
        }
    }

    /**
     * The time window and the playing channel id are kept.
     */
    fun clear() {
        channels.clear()
        programsMap.clear()
        notifyDataSetChanged()
    }

    inner class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val channelLogo: ImageView = view.findViewById(R.id.channel_logo)
        val channelName: TextView = view.findViewById(R.id.channel_name)
        val channelNumber: TextView = view.findViewById(R.id.channel_number)
        val programsRecycler: RecyclerView = view.findViewById(R.id.programs_recycler)
        val playingIndicator: View = view.findViewById(R.id.playing_indicator)

        private var programAdapter: ProgramAdapter? = null
        /**
         * The program click lambda is created only once per holder and reads this field at click
         * time, so a reused holder reports the channel it currently shows.
         */
        private var boundChannel: Channel? = null

        fun bind(channel: Channel, position: Int) {
            // Clear any previous Glide request for this view
            Glide.with(channelLogo).clear(channelLogo)
            
            // Channel info
            channelName.text = channel.name
            channelNumber.text = channel.number.toString()
            
            // Show/hide playing indicator
            playingIndicator.visibility = if (channel.id == currentlyPlayingChannelId) View.VISIBLE else View.GONE
            
            // Load channel logo
            if (!channel.logo.isNullOrEmpty()) {
                Glide.with(channelLogo)
                    .load(channel.logo)
                    .apply(glideOptions)
                    .into(channelLogo)
            }
            
            // Setup programs recycler
            boundChannel = channel
            // The inner adapter and its horizontal layout manager are created once per holder and
            // reused on every later bind.
            if (programAdapter == null) {
                programAdapter = ProgramAdapter { program ->
                    boundChannel?.let { onProgramClick(it, program) }
                }
                programsRecycler.apply {
                    layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = programAdapter
                    isNestedScrollingEnabled = false
                    setHasFixedSize(true)
                }
            }
            
            // Update programs
            val visiblePrograms = getVisiblePrograms(channel.id)
            programAdapter?.updatePrograms(visiblePrograms)
            
            // Channel click
            itemView.setOnClickListener {
                onChannelClick(channel)
            }
            
            // Load more channels when near end
            if (position >= itemCount - LOAD_MORE_THRESHOLD) {
                onLoadMore(itemCount)
            }
        }
        
        fun recycle() {
            // Clear the logo request and the programs
            Glide.with(channelLogo).clear(channelLogo)
            // Emptying the inner list drops the program cells of the row being recycled.
            programAdapter?.clear()
        }
    }

    inner class ProgramAdapter(
        private val onProgramClick: (Program?) -> Unit
    ) : RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder>() {

        private val programs = mutableListOf<Program?>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_epg_program, parent, false)
            return ProgramViewHolder(view)
        }

        override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
            // A position with no entry binds as a null, which renders as a gap cell.
            holder.bind(programs.getOrNull(position))
        }

        override fun getItemCount() = programs.size

        /**
         * The list is replaced wholesale, with no diffing.
         */
        fun updatePrograms(newPrograms: List<Program?>) {
            programs.clear()
            programs.addAll(newPrograms)
            notifyDataSetChanged()
        }
        
        fun clear() {
            programs.clear()
            notifyDataSetChanged()
        }

        inner class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val programTitle: TextView = view.findViewById(R.id.program_title)
            val programTime: TextView = view.findViewById(R.id.program_time)
            val catchupIcon: TextView = view.findViewById(R.id.catchup_icon)
            val programCard: View = view.findViewById(R.id.program_card)

            fun bind(program: Program?) {
                if (program != null) {
                    // Regular program
                    programTitle.text = program.title
                    val startTime = timeFormat.format(program.startTime)
                    val endTime = timeFormat.format(program.endTime)
                    programTime.text = "$startTime - $endTime"
                    
                    // Show catch-up icon if available
                    catchupIcon.visibility = if (program.hasCatchup) View.VISIBLE else View.GONE
                    
                    // Highlight currently airing program
                    val now = Date()
                    // Both comparisons are strict, so a program that starts exactly now is not
                    // highlighted.
                    val isCurrentProgram = program.startTime.before(now) && program.endTime.after(now)
                    programCard.setBackgroundColor(
                        if (isCurrentProgram) Color.parseColor("#404040") 
                        else Color.parseColor("#333333")
                    )
                    
                    // Click handler
                    itemView.setOnClickListener { onProgramClick(program) }
                } else {
                    // Gap or no data
                    programTitle.text = itemView.context.getString(R.string.no_program)
                    programTime.text = ""
                    catchupIcon.visibility = View.GONE
                    programCard.setBackgroundColor(Color.parseColor("#1a1a1a"))
                    // A gap cell reports a null program, which the row's lambda pairs with its
                    // bound channel.
                    itemView.setOnClickListener { onProgramClick(null) }
                }
            }
        }
    }

    /**
     * Rows count as the same item when their ids match. Their contents are compared with Channel's
     * equals.
     */
    private class ChannelDiffCallback(
        private val oldList: List<Channel>,
        private val newList: List<Channel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].id == newList[newItemPosition].id
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}

/**
 * Both comparisons are strict, so a program that ends exactly at the window start, or starts
 * exactly at the window end, does not overlap.
 */
private fun Program.overlapsTimeRange(windowStartTime: Date, windowEndTime: Date): Boolean {
    return startTime.before(windowEndTime) && endTime.after(windowStartTime)
}
