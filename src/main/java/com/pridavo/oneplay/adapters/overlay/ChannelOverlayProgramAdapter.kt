package com.pridavo.oneplay.adapters.overlay

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Program
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChannelOverlayProgramAdapter(
    private val onProgramFocused: (program: Program, index: Int) -> Unit,
    private val onProgramClicked: (program: Program, index: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val programs = mutableListOf<Program>()
    private val items = mutableListOf<ListItem>()
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateFormatter = SimpleDateFormat("EEE, MMM d", Locale.getDefault())
    // Note: These are current app time, not guaranteed server time.
    private var currentTime = Date()

    // Track which program is currently playing
    private var currentlyPlayingProgram: Program? = null
    private var channelHasCatchup = false // Track if channel supports catch-up

    /**
     * cal1, cal2 and the formatters are shared, unsynchronised state, so these methods must not
     * run concurrently.
     */
    private val cal1 = Calendar.getInstance()
    private val cal2 = Calendar.getInstance()

    private sealed class ListItem {
        data class ProgramItem(val program: Program, val originalIndex: Int) : ListItem()
        data class DateHeader(val displayText: String) : ListItem()
    }

    companion object {
        private const val VIEW_TYPE_PROGRAM = 1
        private const val VIEW_TYPE_DATE_HEADER = 0
    }

    override fun getItemViewType(position: Int): Int {
        // Direct assignment from item list. Assumes 'items' is correctly built for the current dataset.
        return if (items.getOrNull(position) is ListItem.DateHeader) {
            VIEW_TYPE_DATE_HEADER
        } else {
            VIEW_TYPE_PROGRAM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the header type inflates a program row.
        return if (viewType == VIEW_TYPE_DATE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlay_date_header, parent, false)
            DateHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlay_program, parent, false)
            ProgramViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Direct access to the corresponding item in 'items'.
        // Assumes 'items' list is correctly and completely populated beforehand.
        when (val item = items[position]) {
            is ListItem.DateHeader -> {
                val dateHolder = holder as DateHeaderViewHolder
                dateHolder.dateText.text = item.displayText
                // Header and program rows use separate view types, so this never leaks onto a
                // recycled program row.
                holder.itemView.isFocusable = false // Date headers are not focusable
            }
            is ListItem.ProgramItem -> {
                val programHolder = holder as ProgramViewHolder
                val program = item.program

                programHolder.programTime.text = timeFormatter.format(program.startTime)
                // A null or blank title shows "No information".
                programHolder.programTitle.text = program.title?.takeIf { it.isNotBlank() } ?: "No information"

                val isCurrentlyAiring = program.isCurrentlyAiring(currentTime) // Uses local currentTime

                // Check if program has ended and is eligible for catch-up
                val isCatchupAvailable = program.endTime.before(currentTime) &&
                                       channelHasCatchup &&
                                       program.hasCatchup

                // Check if this program is currently being watched
                val isThisProgramCurrentlyPlaying = currentlyPlayingProgram?.id == program.id

                // Show play icon if this program is currently playing, otherwise hide
                programHolder.playIcon.visibility = if (isThisProgramCurrentlyPlaying) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Show live icon only if program is currently airing AND not played
                programHolder.liveIcon.visibility = if (isCurrentlyAiring && !isThisProgramCurrentlyPlaying) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Show catch-up icon if program is available for catch-up AND not currently playing
                programHolder.catchupIcon.visibility = if (isCatchupAvailable && !isThisProgramCurrentlyPlaying) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                Log.d("ChannelOverlayAdapter", "OVERLAY BIND: ${program.title}, isLive=$isCurrentlyAiring, isPlaying=$isThisProgramCurrentlyPlaying, playIcon=${programHolder.playIcon.visibility}, liveIcon=${programHolder.liveIcon.visibility}")

                // Focus handling is managed by ProgramViewHolder's explicit listeners
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size // Assumes 'items' is correctly and fully populated beforehand.
    }

    // Public API
    fun submitPrograms(newPrograms: List<Program>, playingProgram: Program? = null, channelHasCatchup: Boolean = false) {
        programs.clear()
        programs.addAll(newPrograms)
        currentlyPlayingProgram = playingProgram
        this.channelHasCatchup = channelHasCatchup
        currentTime = Date()
        rebuildItems()
        notifyDataSetChanged()
    }

    // Update the currently playing program without full refresh
    fun setCurrentlyPlayingProgram(program: Program?) {
        // The current time and the item list are left as they are. Only the icons are rebound.
        currentlyPlayingProgram = program
        notifyDataSetChanged()
    }

    private fun rebuildItems() {
        items.clear()
        if (programs.isEmpty()) return

        val today = Date()
        // -1 is never a real day, so the first program always gets a header.
        var lastDay = -1
        var lastYear = -1

        programs.forEachIndexed { originalIndex, program ->
            cal1.time = program.startTime
            // Day and year are read before isSameDay runs below, because isSameDay reuses cal1 and
            // overwrites its time.
            val currentDay = cal1.get(Calendar.DAY_OF_YEAR)
            val currentYear = cal1.get(Calendar.YEAR)

            // Both fields are compared because DAY_OF_YEAR alone repeats across years, and Dec 31
            // to Jan 1 goes from 365 to 1. A header is only added when the day differs from the
            // previous program's, so an unsorted list repeats a date header.
            if (currentDay != lastDay || currentYear != lastYear) {
                // "Today" is fixed when items are rebuilt and stays until the next submitPrograms,
                // even past midnight.
                val dateText = if (isSameDay(program.startTime, today)) {
                    "Today"
                } else {
                    dateFormatter.format(program.startTime)
                }
                items.add(ListItem.DateHeader(dateText))
                lastDay = currentDay
                lastYear = currentYear
            }
            items.add(ListItem.ProgramItem(program, originalIndex))
        }
    }

    fun findCurrentProgramIndex(): Int {
        // Refreshing currentTime here also changes which rows later binds show as live or
        // catch-up.
        currentTime = Date() // Uses local currentTime
        var sequentialIndex = 0
        for (item in items) {
            if (item is ListItem.ProgramItem) {
                if (item.program.isCurrentlyAiring(currentTime)) { // Uses local currentTime
                    // This is a display position, headers included, so it can be passed straight
                    // to the RecyclerView.
                    return sequentialIndex
                }
            }
            // Increment index for all items (headers and programs)
            // to match adapter's display position index.
            sequentialIndex++
        }
        return -1
    }

    fun getProgramAtItemIndex(index: Int): Program? {
        return (items.getOrNull(index) as? ListItem.ProgramItem)?.program
    }

    fun findFirstProgramIndexForDate(date: Date): Int {
        var sequentialIndex = 0
        for (item in items) {
            if (item is ListItem.ProgramItem) {
                if (isSameDay(item.program.startTime, date)) {
                    // This points at the program row, not its header, which sits one position
                    // earlier.
                    return sequentialIndex
                }
            }
            // Increment index for all items (headers and programs)
            // to match adapter's display position index.
            sequentialIndex++
        }
        return -1 // Date not found among programs or no programs on that date
    }

    fun isEmpty(): Boolean {
        // items is only empty when programs is empty, so either list gives the same answer.
        return programs.isEmpty()
    }

    // Helper in Adapter
    private fun isSameDay(date1: Date, date2: Date): Boolean {
        cal1.time = date1
        cal2.time = date2
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
               cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    inner class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val programTime: TextView = itemView.findViewById(R.id.program_time)
        val programTitle: TextView = itemView.findViewById(R.id.program_title)
        val playIcon: ImageView = itemView.findViewById(R.id.play_icon)
        val liveIcon: ImageView = itemView.findViewById(R.id.live_icon)
        val catchupIcon: ImageView = itemView.findViewById(R.id.catchup_icon)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION shows up when the holder is between layouts or has been removed, so
                // the click is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    (items.getOrNull(position) as? ListItem.ProgramItem)?.let { programItem ->
                        onProgramClicked(programItem.program, programItem.originalIndex)
                    }
                }
            }

            itemView.setOnFocusChangeListener { _, hasFocus ->
                programTitle.isSelected = hasFocus // Keep marquee effect working

                Log.d("ChannelOverlayAdapter", "OVERLAY FOCUS: hasFocus=$hasFocus, textColor=${programTitle.currentTextColor}, iconTint=${liveIcon.imageTintList}")

                if (hasFocus) {
                    // The focus callback gets the display position, which counts header rows,
                    // while the click callback gets originalIndex. With [Today header, P0, P1, Tue
                    // header, P2], focusing P2 reports 4 but clicking it reports 2.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        (items.getOrNull(position) as? ListItem.ProgramItem)?.let { programItem ->
                            onProgramFocused(programItem.program, position)
                        }
                    }
                }
            }
        }
    }

    inner class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateText: TextView = itemView.findViewById(R.id.date_header_text)
    }
}
