/*
 * Shows channels with logos in a focusable list, tracks one selected row and asks for more data as
 * the user nears the end. A click stores selectedPosition, redraws the old and new rows and
 * reports the channel. Focus changes report the focused channel through onChannelFocused. Binding
 * a row near the end fires onLoadMore once per threshold. addMoreChannels clears the loading flag
 * so a later threshold can fire, while updateChannels resets all paging and selection state for a
 * fresh list. The channel list is a MutableList held by reference and edited in place.
 */
package com.pridavo.oneplay.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Channel

class ChannelListAdapter(
    private var channels: MutableList<Channel>,
    private val onChannelSelected: (Channel, Int) -> Unit,
    private var onLoadMore: (() -> Unit)? = null,
    private var onChannelFocused: ((Channel, Int) -> Unit)? = null
) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>() {

    /**
     * -1 means no row is selected.
     */
    private var selectedPosition = -1
    private var isLoadingMore = false
    /**
     * Threshold at which onLoadMore last fired, so one list length never fires twice; -1 means
     * none yet.
     */
    private var hasTriggeredLoadAt = -1

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivChannelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
        val tvChannelName: TextView = itemView.findViewById(R.id.channel_name)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // Both the old and the new row are redrawn, so only the new one gets the
                    // isSelected state set in onBindViewHolder.
                    val previous = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(previous)
                    notifyItemChanged(selectedPosition)
                    onChannelSelected(channels[position], position)
                }
            }

            // Focus listener for highlighting and notifying focus change
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    itemView.setBackgroundColor(0x40FFFFFF) // White highlight background
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onChannelFocused?.invoke(channels[position], position)
                    }
                } else {
                    itemView.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        holder.tvChannelName.text = channel.name
        holder.itemView.isSelected = position == selectedPosition

        if (!channel.logo.isNullOrEmpty()) {
            Glide.with(holder.itemView.context)
                .load(channel.logo)
                .placeholder(R.drawable.ic_channel_placeholder)
                .error(R.drawable.ic_channel_placeholder)
                .override(80, 80)
                .into(holder.ivChannelLogo)
        } else {
            Glide.with(holder.itemView.context).clear(holder.ivChannelLogo)
            holder.ivChannelLogo.setImageResource(R.drawable.ic_channel_placeholder)
        }

        // A view holds one focus listener, so on every bind this replaces the listener set in the
        // holder's init. Focus then marks the name view selected and reports the channel with the
        // position it was bound at.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.tvChannelName.isSelected = hasFocus
            if (hasFocus) {
                onChannelFocused?.invoke(channel, position)
            }
        }

        val triggerCallback  = onLoadMore
        // Example: with 50 channels the threshold is 40, so binding position 40 or later fires
        // onLoadMore once. hasTriggeredLoadAt blocks repeats at 40 until appended items raise the
        // threshold, say to 60. Lists shorter than 10 give a negative threshold, so the first bind
        // fires.
        val triggerThreshold = channels.size - 10
        if (triggerCallback != null &&
            !isLoadingMore &&
            position >= triggerThreshold &&
            hasTriggeredLoadAt != triggerThreshold
        ) {
            isLoadingMore   = true
            hasTriggeredLoadAt = triggerThreshold
            triggerCallback()
        }
    }

    override fun getItemCount(): Int = channels.size

    /**
     * Update the entire list
     */
    fun updateChannels(newChannels: List<Channel>) {
        // Edits the held list in place, so a list passed at construction changes as well.
        channels.clear()
        channels.addAll(newChannels)
        selectedPosition = -1
        isLoadingMore = false
        hasTriggeredLoadAt = -1
        notifyDataSetChanged()
    }

    /**
     * Add more channels to the list
     */
    fun addMoreChannels(newChannels: List<Channel>) {
        val startPosition = channels.size
        channels.addAll(newChannels)
        isLoadingMore = false
        // Announces only the appended range, so existing rows keep their views and focus.
        notifyItemRangeInserted(startPosition, newChannels.size)
    }

    /**
     * Set selected channel position
     */
    fun setSelectedPosition(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Set load more callback
     */
    fun setOnLoadMore(callback: () -> Unit) {
        this.onLoadMore = callback
    }

    /**
     * Find channel position by ID
     */
    fun findChannelIndex(channelId: String): Int {
        // Returns -1 when no channel has that id.
        return channels.indexOfFirst { it.id == channelId }
    }

}
