/*
 * Holds the list of days shown in the date column, each with a label and a weekday name, and
 * tracks which single row is marked as selected. generateDates and generateDatesForRange both go
 * through fill, which rebuilds the list, marks today's row when today is in the range, and redraws
 * every row. A tap, or a call to setSelectedDate, moves the mark through select, which redraws
 * only the old and the new row. Days are matched by their local-midnight millis, so any time
 * within a day finds that day's row.
 */
package com.pridavo.oneplay.adapters.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date column of the channel overlay: one row per day, the selected day marked.
 */
class ChannelOverlayDateAdapter(
    private val onDateClicked: (DateItem, Int) -> Unit
) : RecyclerView.Adapter<ChannelOverlayDateAdapter.DateViewHolder>() {

    data class DateItem(val date: Date, val dateText: String, val dayOfWeek: String)

    companion object {
        private const val DEFAULT_DAYS_BACK = 7
        private const val DEFAULT_DAYS_AHEAD = 7
    }

    private val dates = mutableListOf<DateItem>()
    /**
     * NO_POSITION means no row is marked. fill sets this to today's index, which is -1 (the same
     * value) when today falls outside the range.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Both formatters use the default locale at the time the adapter is created, and all rows
     * share them.
     */
    private val dateFormatter = SimpleDateFormat("d MMM", Locale.getDefault())
    private val dayFormatter = SimpleDateFormat("EEE", Locale.getDefault())

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateText: TextView = itemView.findViewById(R.id.date_text)
        val dayOfWeek: TextView = itemView.findViewById(R.id.day_of_week)

        init {
            itemView.setOnClickListener {
                // While the adapter is changing, the position can be NO_POSITION, and the tap is
                // then ignored.
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // The row is marked before the callback runs, so the callback already sees the
                    // new selection.
                    select(pos)
                    onDateClicked(dates[pos], pos)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_overlay_date, parent, false)
        return DateViewHolder(view)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        val item = dates[position]
        holder.dateText.text = item.dateText
        holder.dayOfWeek.text = item.dayOfWeek
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount(): Int = dates.size

    /** Days around today, used until a channel's programmes give the real range. */
    fun generateDates() {
        val cal = startOfDay(Date())
        // For example, today 10 March gives rows from 3 March to 17 March inclusive, which is 15
        // rows.
        cal.add(Calendar.DAY_OF_YEAR, -DEFAULT_DAYS_BACK)
        val last = startOfDay(Date()).apply { add(Calendar.DAY_OF_YEAR, DEFAULT_DAYS_AHEAD) }
        fill(cal, last)
    }

    /** One row for every day from the first date's day to the last date's day. */
    fun generateDatesForRange(firstDate: Date, lastDate: Date) {
        // If lastDate's day comes before firstDate's day, the loop adds nothing and the list is
        // left empty.
        fill(startOfDay(firstDate), startOfDay(lastDate))
    }

    fun getTodayPosition(): Int = indexOfDay(Date())

    fun setSelectedDate(date: Date) {
        val pos = indexOfDay(date)
        // A day that is not in the list, or that is already selected, changes nothing and does not
        // call the callback.
        if (pos >= 0 && pos != selectedPosition) select(pos)
    }

    private fun fill(from: Calendar, to: Calendar) {
        dates.clear()
        val today = startOfDay(Date()).timeInMillis
        // from is stepped forward in place, and the range includes the day of to.
        while (!from.after(to)) {
            val day = from.time
            // Only a row whose millis exactly equal today's midnight gets the "Today" label.
            val text = if (from.timeInMillis == today) "Today" else dateFormatter.format(day)
            dates.add(DateItem(day, text, dayFormatter.format(day)))
            from.add(Calendar.DAY_OF_YEAR, 1)
        }
        selectedPosition = getTodayPosition()
        notifyDataSetChanged()
    }

    private fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        // The old row is redrawn so that its mark is cleared.
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    private fun indexOfDay(date: Date): Int {
        val day = startOfDay(date).timeInMillis
        // Stored dates are midnights stepped by whole days, so an exact millis match finds the
        // day.
        return dates.indexOfFirst { it.date.time == day }
    }

    /**
     * Uses local midnight in the default time zone.
     */
    private fun startOfDay(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
