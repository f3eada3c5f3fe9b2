/*
 * Shows recordings as cards in a RecyclerView, diffing each submitted list by recording id for
 * identity and by equals for content. Each holder's bind chooses a display by status: a live
 * recording shows elapsed and total minutes with a progress bar, a scheduled one shows its start
 * time and date, a completed one shows its date and length, and any other status shows its enum
 * name. Click and long click hand the bound recording to the constructor's callbacks.
 */
package com.pridavo.oneplay.fragments.recordings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.databinding.ItemRecordingCardBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordingCardAdapter(
    private val onClick: (Recording) -> Unit,
    private val onLongClick: (Recording) -> Unit
) : ListAdapter<Recording, RecordingCardAdapter.ViewHolder>(DiffCallback) {

    /**
     * Matching on id lets an edited recording be rebound in place rather than removed and
     * inserted; any field difference under equals triggers that rebind.
     */
    object DiffCallback : DiffUtil.ItemCallback<Recording>() {
        override fun areItemsTheSame(a: Recording, b: Recording): Boolean = a.id == b.id
        override fun areContentsTheSame(a: Recording, b: Recording): Boolean = a == b
    }

    inner class ViewHolder(private val binding: ItemRecordingCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Captured once from the inflated layout so the fallback branch can undo a tint left by an
         * earlier status when a holder is recycled.
         */
        private val defaultIconColors = binding.tvCardStatusIcon.textColors

        fun bind(recording: Recording) {
            // Uses the channel name when programTitle is null.
            binding.tvCardTitle.text = recording.programTitle ?: recording.channelName

            val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
            val dateFormat = SimpleDateFormat("MMM d", Locale.getDefault())

            // Each branch sets the visibility of the icon, time and progress bar itself, because a
            // recycled holder still shows whatever the previous status left visible.
            when (recording.status) {
                RecordingStatus.RECORDING -> {
                    binding.tvCardStatusIcon.text = "⏺"
                    binding.tvCardStatusIcon.setTextColor(0xFFF44336.toInt())
                    binding.tvCardStatusIcon.visibility = View.VISIBLE
                    binding.tvCardTime.visibility = View.GONE
                    // Integer division truncates: start 10:00, end 11:30, now 10:45:30 gives 45 of
                    // 90 minutes; the value only changes when the card is bound again.
                    val elapsedMinutes = (System.currentTimeMillis() - recording.startTime) / 60_000
                    val totalMinutes = (recording.endTime - recording.startTime) / 60_000
                    binding.tvCardSubtitle.text = "Recording • ${elapsedMinutes}min / ${totalMinutes}min"
                    binding.progressRecording.visibility = View.VISIBLE
                    binding.progressRecording.max = totalMinutes.toInt()
                    binding.progressRecording.progress = elapsedMinutes.toInt()
                }
                RecordingStatus.SCHEDULED -> {
                    binding.tvCardStatusIcon.visibility = View.GONE
                    binding.tvCardTime.visibility = View.VISIBLE
                    binding.tvCardTime.text = timeFormat.format(Date(recording.startTime))
                    binding.tvCardSubtitle.text = "${recording.channelName} • ${dateFormat.format(Date(recording.startTime))}"
                    binding.progressRecording.visibility = View.GONE
                }
                RecordingStatus.COMPLETED -> {
                    binding.tvCardStatusIcon.text = "▶"
                    binding.tvCardStatusIcon.setTextColor(0xFF4CAF50.toInt())
                    binding.tvCardStatusIcon.visibility = View.VISIBLE
                    binding.tvCardTime.visibility = View.GONE
                    val totalMin = (recording.endTime - recording.startTime) / 60_000
                    binding.tvCardSubtitle.text = "${recording.channelName} • ${dateFormat.format(Date(recording.startTime))} • ${totalMin}min"
                    binding.progressRecording.visibility = View.GONE
                }
                else -> {
                    binding.tvCardStatusIcon.text = "✖"
                    // Restores the layout's own icon colours, not a fixed one.
                    binding.tvCardStatusIcon.setTextColor(defaultIconColors)
                    binding.tvCardStatusIcon.visibility = View.VISIBLE
                    binding.tvCardTime.visibility = View.GONE
                    // Shows the raw enum constant name.
                    binding.tvCardSubtitle.text = recording.status.name
                    binding.progressRecording.visibility = View.GONE
                }
            }

            binding.root.setOnClickListener { onClick(recording) }
            binding.root.setOnLongClickListener {
                onLongClick(recording)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Not attached here; RecyclerView attaches the row itself.
        val binding = ItemRecordingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
