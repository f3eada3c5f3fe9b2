/*
 * Shows a watch-history list in a RecyclerView, with one Clear item placed ahead of the channels
 * whenever the list is not empty, so adapter position p shows channels[p - 1]. submitList diffs
 * the old and new lists through ChannelDiffCallback, which counts that extra item the same way
 * getItemCount does, then swaps in the new list and dispatches the updates. Clicks go to
 * onChannelClick or onClearHistory, and focus changes snap each item back to normal scale.
 */
package com.pridavo.oneplay.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemWatchHistoryChannelBinding
import com.pridavo.oneplay.models.Channel

class WatchHistoryAdapter(
    private val onChannelClick: (Channel) -> Unit,
    private val onClearHistory: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_CLEAR = 0
        private const val VIEW_TYPE_CHANNEL = 1
    }

    /**
     * Starts empty, so nothing is shown, not even the Clear item, until a non-empty list is
     * submitted.
     */
    private var channels = listOf<Channel>()

    /**
     * Adapter layout - Clear button sits before the real items:
     * [Clear button] [Channel 0] [Channel 1] [Channel 2]
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The Clear item inflates the same layout the channel binding uses and finds its views
            // by id instead of through a binding.
            VIEW_TYPE_CLEAR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_watch_history_channel, parent, false)
                ClearHistoryViewHolder(view)
            }
            else -> {
                val binding = ItemWatchHistoryChannelBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ChannelViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ClearHistoryViewHolder -> {
                // Position 0 is the clear item
                holder.bind()
            }
            is ChannelViewHolder -> {
                // Positions 1..channels.size are real channels
                holder.bind(channels[position - 1])
            }
        }
    }

    override fun getItemCount(): Int {
        // The Clear item exists only when there is at least one channel: an empty list gives 0
        // items, three channels give 4 (Clear plus channels 0 to 2).
        return if (channels.isEmpty()) 0 else channels.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the Clear item; every other position is a channel, which
        // onBindViewHolder reads at position - 1.
        return if (position == 0) {
            VIEW_TYPE_CLEAR
        } else {
            VIEW_TYPE_CHANNEL
        }
    }

    fun submitList(newChannels: List<Channel>) {
        // The diff is computed against the old list before channels is replaced, and updates are
        // dispatched after the replacement so that rebinds read the new list.
        val diffCallback = ChannelDiffCallback(channels, newChannels)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        channels = newChannels
        diffResult.dispatchUpdatesTo(this)
    }

    private class ChannelDiffCallback(
        private val oldList: List<Channel>,
        private val newList: List<Channel>
    ) : DiffUtil.Callback() {

        /**
         * These sizes include the Clear item exactly as getItemCount does, so dispatched ranges
         * match adapter positions; going from empty to two channels reports three insertions.
         */
        override fun getOldListSize(): Int = if (oldList.isEmpty()) 0 else oldList.size + 1
        override fun getNewListSize(): Int = if (newList.isEmpty()) 0 else newList.size + 1

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Position 0 means the Clear item on both sides, so the two lists are compared by id
            // only after shifting by one.
            return if (oldItemPosition == 0 && newItemPosition == 0) {
                // Clear button is always the same
                true
            } else if (oldItemPosition == 0 || newItemPosition == 0) {
                false
            } else {
                oldList[oldItemPosition - 1].id == newList[newItemPosition - 1].id
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return if (oldItemPosition == 0 && newItemPosition == 0) {
                true
            } else if (oldItemPosition == 0 || newItemPosition == 0) {
                false
            } else {
                // Uses Channel equality, so a channel with the same id but changed fields is
                // rebound in place instead of being removed and reinserted.
                oldList[oldItemPosition - 1] == newList[newItemPosition - 1]
            }
        }
    }

    inner class ChannelViewHolder(
        private val binding: ItemWatchHistoryChannelBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(channel: Channel) {
            binding.apply {
                // Set channel name
                tvChannelName.text = channel.name

                // Load channel logo
                Glide.with(ivChannelLogo)
                    .load(channel.logo)
                    .fallback(R.drawable.notfound)
                    .error(R.drawable.notfound)
                    .fitCenter()
                    .override(120, 80)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(ivChannelLogo)

                // Set click listener for entire item
                root.setOnClickListener {
                    // The lambda captures the channel bound here, and each bind replaces the
                    // listener, so a recycled holder never reports the channel it showed before.
                    onChannelClick(channel)
                }

                // Keep the item at normal scale on focus changes
                root.setOnFocusChangeListener { view, hasFocus ->
                    // Stop any ongoing animations to prevent conflicts
                    view.animate().cancel()

                    // Cancelling the animation before resetting the scale keeps an in-flight scale
                    // animation from leaving the item enlarged after focus moves.
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                }
            }
        }
    }

    inner class ClearHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These ids belong to the channel layout, whose name and logo views the Clear item reuses
         * for its label and icon.
         */
        private val tvLabel: TextView = itemView.findViewById(R.id.tv_channel_name)
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_channel_logo)

        fun bind() {
            // Using existing TextView as "Clear" button
            tvLabel.text = "Clear"

            // Using existing ImageView for X icon
            ivIcon.setImageResource(R.drawable.ic_close)
            ivIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE

            // Set click listener
            itemView.setOnClickListener {
                onClearHistory()
            }

            // Keep the item at normal scale on focus changes
            itemView.setOnFocusChangeListener { view, hasFocus ->
                // Stop any ongoing animations to prevent conflicts
                view.animate().cancel()

                view.scaleX = 1.0f
                view.scaleY = 1.0f
            }
        }
    }
}
