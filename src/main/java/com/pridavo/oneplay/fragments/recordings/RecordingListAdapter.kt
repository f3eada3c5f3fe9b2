/*
 * Turns recordings into a flat list of date header rows and recording rows for a D-pad driven
 * screen, and renders them with two view holder types. submitGroupedList rebuilds the rows, then
 * notifies only changed recording rows when the row layout is unchanged, or refreshes everything
 * otherwise. Each recording row has a focusable body and an action icon; focus and key listeners
 * move focus between the two and switch among three styling methods. A per-holder isRecording
 * flag, set in bind, decides whether the icon offers delete. Focus, click and delete requests go
 * back through the constructor callbacks.
 */
package com.pridavo.oneplay.fragments.recordings

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RecordingListAdapter(
    private val onRecordingFocused: (Recording) -> Unit,
    private val onClick: (Recording) -> Unit,
    private val onDeleteClick: (Recording) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returned by getItemViewType and read back by onCreateViewHolder to pick the layout.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_RECORDING = 1
    }

    /**
     * Positions used by RecyclerView index into this list; only submitGroupedList replaces it.
     */
    private var items: List<RecordingListItem> = emptyList()

    /**
     * groupBy keeps keys in first-seen order and recordings in input order, so the caller's
     * ordering decides header order: input [today A, March 3 B, today C] yields Today, A, C, March
     * 3, B.
     */
    fun submitGroupedList(recordings: List<Recording>) {
        val dateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
        // Today is read once per call; recCal is reused for every recording rather than allocated
        // each time.
        val todayCal = Calendar.getInstance()
        val recCal = Calendar.getInstance()

        val grouped = recordings.groupBy { recording ->
            recCal.timeInMillis = recording.startTime
            // Same year and day of year in the default time zone counts as today; the label is a
            // literal, while other days get the locale's full date text.
            if (recCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                recCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)
            ) {
                "Today"
            } else {
                dateFormat.format(Date(recording.startTime))
            }
        }

        val newItems = mutableListOf<RecordingListItem>()
        for ((dateLabel, recs) in grouped) {
            newItems.add(RecordingListItem.DateHeader(dateLabel))
            recs.forEach { newItems.add(RecordingListItem.RecordingItem(it)) }
        }

        // Use granular updates when structure is unchanged (same size, positional type match)
        val oldItems = items
        // Granular updates are only tried when the row count is unchanged.
        if (oldItems.size == newItems.size) {
            // Any position whose row kind, header label or recording id differs counts as a
            // structural change.
            val structureChanged = oldItems.indices.any { i ->
                when {
                    oldItems[i] is RecordingListItem.DateHeader && newItems[i] is RecordingListItem.DateHeader ->
                        (oldItems[i] as RecordingListItem.DateHeader).dateLabel != (newItems[i] as RecordingListItem.DateHeader).dateLabel
                    oldItems[i] is RecordingListItem.RecordingItem && newItems[i] is RecordingListItem.RecordingItem ->
                        (oldItems[i] as RecordingListItem.RecordingItem).recording.id != (newItems[i] as RecordingListItem.RecordingItem).recording.id
                    else -> true
                }
            }
            if (!structureChanged) {
                // Items are swapped before notifying, so the rebinds triggered below read the new
                // recordings.
                items = newItems
                for (i in oldItems.indices) {
                    val oldItem = oldItems[i]
                    val newItem = newItems[i]
                    if (oldItem is RecordingListItem.RecordingItem && newItem is RecordingListItem.RecordingItem) {
                        // Only recording rows whose data differ are rebound, e.g. one row
                        // switching from RECORDING to COMPLETED at the same position; headers are
                        // known to match.
                        if (oldItem.recording != newItem.recording) {
                            notifyItemChanged(i)
                        }
                    }
                }
                return
            }
        }

        items = newItems
        // Insertions, removals and reorders all fall back to rebinding every row.
        notifyDataSetChanged()
    }

    fun getRecordingAtPosition(position: Int): Recording? {
        // Null for header rows and for positions outside the list.
        return (items.getOrNull(position) as? RecordingListItem.RecordingItem)?.recording
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RecordingListItem.DateHeader -> TYPE_HEADER
        is RecordingListItem.RecordingItem -> TYPE_RECORDING
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            DateHeaderViewHolder(inflater.inflate(R.layout.item_recording_date_header, parent, false))
        } else {
            RecordingViewHolder(inflater.inflate(R.layout.item_recording_list, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is RecordingListItem.DateHeader -> (holder as DateHeaderViewHolder).bind(item)
            is RecordingListItem.RecordingItem -> (holder as RecordingViewHolder).bind(item.recording)
        }
    }

    inner class DateHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvDateHeader: TextView = view.findViewById(R.id.tv_date_header)

        fun bind(header: RecordingListItem.DateHeader) {
            tvDateHeader.text = header.dateLabel
            // Headers are not focusable, so D-pad navigation passes over them.
            itemView.isFocusable = false
        }
    }

    inner class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tv_recording_title)
        private val tvTime: TextView = view.findViewById(R.id.tv_recording_time)
        private val progressRecording: ProgressBar = view.findViewById(R.id.progress_recording)
        private val viewRecordingDot: View = view.findViewById(R.id.view_recording_dot)
        private val ivChannelLogo: android.widget.ImageView = view.findViewById(R.id.iv_channel_logo)
        private val tvChannelName: TextView = view.findViewById(R.id.tv_channel_name)
        private val ivActionIcon: android.widget.ImageView = view.findViewById(R.id.iv_action_icon)

        /**
         * Holds the status of the recording last bound; listeners and style methods read it when
         * they run, not when they were set.
         */
        private var isRecording = false
        /**
         * Created once per holder and reused on every bind; the start time omits the AM/PM marker
         * that the end time carries.
         */
        private val timeFormat = SimpleDateFormat("h:mm", Locale.getDefault())
        private val timeAmPmFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

        @Suppress("DEPRECATION")
        fun bind(recording: Recording) {
            isRecording = recording.status == RecordingStatus.RECORDING

            tvTitle.text = recording.programTitle ?: recording.channelName

            val startStr = timeFormat.format(Date(recording.startTime))
            val endStr = timeAmPmFormat.format(Date(recording.endTime))

            if (isRecording) {
                // E.g. "9:00 — 10:30 AM", with the marker in the default locale.
                tvTime.text = "$startStr — $endStr"
                // Truncated minutes: start 9:00, end 10:30, now 9:20:59 gives 20 of 90.
                val totalMin = ((recording.endTime - recording.startTime) / 60_000).toInt()
                val elapsedMin = ((System.currentTimeMillis() - recording.startTime) / 60_000).toInt()
                progressRecording.max = totalMin
                progressRecording.progress = elapsedMin
                progressRecording.visibility = View.VISIBLE
                viewRecordingDot.visibility = View.VISIBLE
                ivActionIcon.setImageResource(R.drawable.ic_recording_active)
                ivActionIcon.setColorFilter(0xFF000000.toInt())
                ivActionIcon.visibility = View.VISIBLE
                // A live recording has no delete target; the right-key listener and the icon's
                // click listener also check isRecording.
                ivActionIcon.isFocusable = false
            } else {
                val durationMin = (recording.endTime - recording.startTime) / 60_000
                // E.g. 20:00 to 21:00 gives "8:00 — 9:00 PM, 60 min".
                tvTime.text = "$startStr — $endStr, ${durationMin} min"
                progressRecording.visibility = View.GONE
                viewRecordingDot.visibility = View.GONE
                ivActionIcon.setImageResource(R.drawable.ic_recording_delete)
                ivActionIcon.setColorFilter(0xFFCCCCCC.toInt())
                // INVISIBLE keeps the icon's space so the row does not shift; setFocusedStyle
                // shows it when the row gains focus, before a right press can move focus onto it.
                ivActionIcon.visibility = View.INVISIBLE
                ivActionIcon.isFocusable = true
                ivActionIcon.isFocusableInTouchMode = true
            }

            tvChannelName.text = recording.channelName
            // A null or empty logo hides the image view instead of loading.
            if (!recording.channelLogo.isNullOrEmpty()) {
                ivChannelLogo.visibility = View.VISIBLE
                Glide.with(itemView.context).load(recording.channelLogo).into(ivChannelLogo)
            } else {
                ivChannelLogo.visibility = View.GONE
            }

            itemView.setOnClickListener { onClick(recording) }

            // isRecording is checked at click time, so a rebound holder uses its current status.
            ivActionIcon.setOnClickListener {
                if (!isRecording) onDeleteClick(recording)
            }

            // Only the row body reports focus to the caller; losing focus applies the plain style
            // unless the action icon holds focus at that moment.
            itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setFocusedStyle()
                    onRecordingFocused(recording)
                } else if (!ivActionIcon.hasFocus()) {
                    setUnfocusedStyle()
                }
            }

            // When the icon loses focus the plain style is applied only if the row body has not
            // taken focus.
            ivActionIcon.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setDeleteFocusedStyle()
                } else if (!itemView.hasFocus()) {
                    setUnfocusedStyle()
                }
            }

            // Only a key-down right press on a non-recording row is consumed; every other key
            // returns false and keeps default navigation.
            itemView.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN && !isRecording) {
                    ivActionIcon.requestFocus()
                    true
                } else {
                    false
                }
            }

            // Left, up and down on the icon all return focus to its own row and are consumed, so
            // vertical moves from the icon do not jump straight to another row.
            ivActionIcon.setOnKeyListener { _, keyCode, event ->
                when {
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN -> {
                        itemView.requestFocus()
                        true
                    }
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.action == KeyEvent.ACTION_DOWN -> {
                        itemView.requestFocus()
                        true
                    }
                    else -> false
                }
            }
        }

        @Suppress("DEPRECATION")
        private fun setFocusedStyle() {
            itemView.background = itemView.context.getDrawable(R.drawable.bg_recording_list_item_focused)
            // The delete icon appears only while a non-recording row is focused.
            if (!isRecording) ivActionIcon.visibility = View.VISIBLE
            tvTitle.setTextColor(0xFF000000.toInt())
            tvTime.setTextColor(0xFF444444.toInt())
            tvChannelName.setTextColor(0xFF333333.toInt())
            ivActionIcon.setColorFilter(0xFF333333.toInt())
            // On the focused background, live rows also switch to the dark dot and darker progress
            // tints.
            if (isRecording) {
                viewRecordingDot.background = itemView.context.getDrawable(R.drawable.bg_recording_dot_dark)
                progressRecording.progressTintList = android.content.res.ColorStateList.valueOf(0xFF000000.toInt())
                progressRecording.progressBackgroundTintList = android.content.res.ColorStateList.valueOf(0xFFCCCCCC.toInt())
            }
        }

        @Suppress("DEPRECATION")
        private fun setDeleteFocusedStyle() {
            // Row background and text go back to plain while the icon stays visible and dark, so
            // focus shows on the icon alone; dot and progress tints are left unchanged.
            itemView.background = itemView.context.getDrawable(R.drawable.bg_recording_list_item)
            ivActionIcon.visibility = View.VISIBLE
            tvTitle.setTextColor(0xFFFFFFFF.toInt())
            tvTime.setTextColor(0xFF999999.toInt())
            tvChannelName.setTextColor(0xFFCCCCCC.toInt())
            ivActionIcon.setColorFilter(0xFF000000.toInt())
        }

        @Suppress("DEPRECATION")
        private fun setUnfocusedStyle() {
            itemView.background = itemView.context.getDrawable(R.drawable.bg_recording_list_item)
            // Live rows keep their icon visible but dimmed; other rows hide it again.
            if (!isRecording) {
                ivActionIcon.visibility = View.INVISIBLE
            } else {
                ivActionIcon.setColorFilter(0xFFCCCCCC.toInt())
            }
            tvTitle.setTextColor(0xFFFFFFFF.toInt())
            tvTime.setTextColor(0xFF999999.toInt())
            tvChannelName.setTextColor(0xFFCCCCCC.toInt())
            // Reverses the dot and progress tints that setFocusedStyle applied.
            if (isRecording) {
                viewRecordingDot.background = itemView.context.getDrawable(R.drawable.bg_recording_dot)
                progressRecording.progressTintList = android.content.res.ColorStateList.valueOf(0xFFFFFFFF.toInt())
                progressRecording.progressBackgroundTintList = android.content.res.ColorStateList.valueOf(0xFF444444.toInt())
            }
        }
    }
}
