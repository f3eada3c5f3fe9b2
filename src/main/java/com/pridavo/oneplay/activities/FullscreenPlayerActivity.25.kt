/*
 * Builds the lists for a fullscreen player dialog: a clickable list of dates, and a program list
 * grouped under date headers. The dates adapter only reports which date was clicked. The programs
 * adapter turns the program list into alternating header and program rows, keyed by a formatted
 * date string. A caller can then use getHeaderPosition or getProgramPosition to find a row.
 * Catchup icons depend on the channel given through setChannel, which is read each time a row is
 * bound.
 */
package com.pridavo.oneplay.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import java.text.SimpleDateFormat
import java.util.Locale

class FullscreenPlayerActivity : BaseActivity() {

    private var currentChannel: Channel? = null

    // List class

    sealed class ProgramListItem {
        /**
         * The date string is both the text shown and the key that getHeaderPosition matches
         * against, so it must come from the same dateFormatter.
         */
        data class Header(val date: String) : ProgramListItem()
        data class ProgramItem(val program: Program) : ProgramListItem()
    }

    // Dates adapter
    inner class DialogDatesAdapter(
        private val onDateClick: (DateInfo) -> Unit
    ) : RecyclerView.Adapter<DialogDatesAdapter.ViewHolder>() {

        /**
         * Replaced as a whole by submitList, never changed in place.
         */
        private var dates: List<DateInfo> = emptyList()

        fun submitList(newDates: List<DateInfo>) {
            dates = newDates
            // No diff is computed, so every visible row is bound again.
            notifyDataSetChanged()
        }

        /**
         * Returns -1 when nothing matches; if dates repeat, the first match wins.
         */
        fun getPositionForDate(fullDate: String): Int {
            return dates.indexOfFirst { it.fullDate == fullDate }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_date, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(dates[position])
        }

        override fun getItemCount() = dates.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val dateTime: TextView = view.findViewById(R.id.date_time)

            fun bind(dateInfo: DateInfo) {
                dateTime.text = dateInfo.displayDate

                // Set again on each bind, so a recycled view reports the date it now shows, not an
                // older one.
                itemView.setOnClickListener {
                    onDateClick(dateInfo)
                }
            }
        }
    }

    // Adapter for programs in catchup
    inner class DialogProgramsAdapter(
        private val onProgramClick: (Program) -> Unit,
        private val onProgramFocus: (Program) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<ProgramListItem> = emptyList()
        /**
         * Only setChannel changes this field, and bind reads it to decide which catchup icons to
         * show.
         */
        private var currentChannel: Channel? = null
        private val TYPE_HEADER = 0
        private val TYPE_PROGRAM = 1

        /**
         * Locale.getDefault() is read once, when the adapter is built, so later locale changes do
         * not change these formats.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        private val dateFormatter = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())

        /**
         * Set the current channel for determining if programs have catchup
         */
        fun setChannel(channel: Channel?) {
            // Does not notify the adapter, so rows already bound keep their old icons until they
            // are bound again.
            currentChannel = channel
        }

        /**
         * A header is added only when a program's date differs from the one before it, so the
         * input should be sorted by start time. For days A, A, B, A the rows are Header A, P, P,
         * Header B, P, Header A, P.
         */
        fun submitList(newPrograms: List<Program>) {
            val flatList = mutableListOf<ProgramListItem>()
            var lastDate: String? = null

            for (program in newPrograms) {
                // Programs with no start time are left out of the rows completely.
                val startTime = program.startTime ?: continue
                val currentDate = dateFormatter.format(startTime)

                if (currentDate != lastDate) {
                    flatList.add(ProgramListItem.Header(currentDate))
                    lastDate = currentDate
                }

                flatList.add(ProgramListItem.ProgramItem(program))
            }

            items = flatList
            notifyDataSetChanged()
        }

        /**
         * Compares the whole formatted string and returns -1 when no header has that date.
         */
        fun getHeaderPosition(fullDate: String): Int {
            return items.indexOfFirst {
                it is ProgramListItem.Header && it.date == fullDate
            }
        }

        /**
         * Matches by id, so another instance with the same id is still found; returns -1 if there
         * is none.
         */
        fun getProgramPosition(program: Program): Int {
            return items.indexOfFirst {
                it is ProgramListItem.ProgramItem && it.program.id == program.id
            }
        }

        /**
         * Returns null for a position out of range instead of throwing.
         */
        fun getItemAtPosition(position: Int): ProgramListItem? {
            return items.getOrNull(position)
        }

        override fun getItemViewType(position: Int): Int {
            // The sealed class makes this when cover every case, so no else branch is needed.
            return when (items[position]) {
                is ProgramListItem.Header -> TYPE_HEADER
                is ProgramListItem.ProgramItem -> TYPE_PROGRAM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than TYPE_HEADER gets a program row.
            return if (viewType == TYPE_HEADER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_catchup_date_header, parent, false)
                HeaderViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_program, parent, false)
                ProgramViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // These casts are safe only because getItemViewType gives each item type its own
            // holder type.
            when (val item = items[position]) {
                is ProgramListItem.Header -> (holder as HeaderViewHolder).bind(item.date)
                is ProgramListItem.ProgramItem -> (holder as ProgramViewHolder).bind(item.program)
            }
        }

        override fun getItemCount() = items.size

        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val headerText: TextView = view.findViewById(R.id.date_header_text)
            fun bind(date: String) {
                headerText.text = date
            }
        }

        inner class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val programTitle: TextView = view.findViewById(R.id.program_title)
            private val programTime: TextView = view.findViewById(R.id.program_time)
            private val playIcon: ImageView = view.findViewById(R.id.play_icon)
            private val catchupIcon: ImageView = view.findViewById(R.id.catchup_icon)
            private val liveIcon: ImageView = view.findViewById(R.id.live_icon)

            /**
             * Decides live and catchup state from the clock at bind time, so the icons do not
             * update while a row stays bound.
             */
            fun bind(program: Program) {
                // Set title
                programTitle.text = program.title ?: "Unknown Program"

                // Format time
                val startTimeStr = program.startTime?.let { timeFormat.format(it) } ?: "--:--"
                val endTimeStr = program.endTime?.let { timeFormat.format(it) } ?: "--:--"
                programTime.text = "$startTimeStr - $endTimeStr"

                // Determine program status
                val currentTime = System.currentTimeMillis()
                // A missing start counts as epoch 0, so the program has always started. A missing
                // end counts as Long.MAX_VALUE, so the program is never past. A program with no
                // end time and a start already passed therefore shows as live.
                val startTimeMs = program.startTime?.time ?: 0L
                val endTimeMs = program.endTime?.time ?: Long.MAX_VALUE

                val isPast = endTimeMs < currentTime
                // A program is current when now is in the range from start, included, to end,
                // excluded. At exactly its end time it is past, not live.
                val isCurrent = startTimeMs <= currentTime && endTimeMs > currentTime

                val channelHasCatchup = currentChannel?.hasCatchup == true
                // All three must hold: the program has ended, the channel allows catchup, and the
                // program allows catchup. A past program on a channel without catchup shows no
                // icons.
                val showCatchup = isPast && channelHasCatchup && program.hasCatchup
                // The play icon and the catchup icon always have the same visibility.
                val showPlayIcon = showCatchup
                val showLiveIcon = isCurrent

                // GONE takes hidden icons out of the layout, so the row's other views move into
                // the freed space.
                liveIcon.visibility = if (showLiveIcon) View.VISIBLE else View.GONE
                playIcon.visibility = if (showPlayIcon) View.VISIBLE else View.GONE
                catchupIcon.visibility = if (showCatchup) View.VISIBLE else View.GONE

                android.util.Log.d("FullscreenPlayerActivity", "DIALOG BIND: ${program.title}")
                android.util.Log.d("FullscreenPlayerActivity", "  - isLive=$showLiveIcon, liveIcon=${if (showLiveIcon) "VISIBLE" else "GONE"}")
                android.util.Log.d("FullscreenPlayerActivity", "  - isCatchup=$showPlayIcon, playIcon=${if (showPlayIcon) "VISIBLE" else "GONE"}, catchupIcon=${if (showCatchup) "VISIBLE" else "GONE"}")
                android.util.Log.d("FullscreenPlayerActivity", "  - liveIcon tint=${liveIcon.imageTintList}, playIcon tint=${playIcon.imageTintList}")
                android.util.Log.d("FullscreenPlayerActivity", "  - programTitle color=${programTitle.currentTextColor}, programTime color=${programTime.currentTextColor}")

                // Selecting the title lets a marquee scroll while the row has focus.
                // onProgramFocus is called only when focus is gained, not when it is lost.
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    programTitle.isSelected = hasFocus
                    android.util.Log.d("FullscreenPlayerActivity", "DIALOG FOCUS CHANGE: ${program.title}, hasFocus=$hasFocus")
                    android.util.Log.d("FullscreenPlayerActivity", "  - After focus: programTitle color=${programTitle.currentTextColor}, liveIcon tint=${liveIcon.imageTintList}")

                    if (hasFocus) {
                        onProgramFocus(program)
                    }
                }

                // Clicks reach onProgramClick for every program, whatever icons it shows, so the
                // callback must decide what it can play.
                itemView.setOnClickListener {
                    onProgramClick(program)
                }
            }
        }
    }
}
