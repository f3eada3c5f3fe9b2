package com.pridavo.oneplay.adapters.overlay

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.ChannelIcons

class ChannelOverlayChannelAdapter(
    private val onChannelFocused: (Channel, Int) -> Unit,
    private val onChannelClicked: (Channel, Int) -> Unit
) : RecyclerView.Adapter<ChannelOverlayChannelAdapter.ChannelViewHolder>() {

    private val channels = mutableListOf<Channel>()
    private var selectedPosition = RecyclerView.NO_POSITION
    private var currentlyPlayingChannelId: String? = null  // Track which channel is actively playing
    private var onLoadMore: (() -> Unit)? = null
    private var onLoadEarlier: (() -> Unit)? = null
    private var isLoadingMore = false
    private var isLoadingEarlier = false
    /**
     * -1 means load-more has not fired since the last list reset.
     */
    private var hasTriggeredLoadMoreAt = -1  // Track the trigger position of the last load-more
    private var hasTriggeredLoadEarlierAt = -1  // Track the last position when load-earlier was triggered
    private var hasEarlierChannelsAvailable = false  // Whether there are earlier channels to load

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val channelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
        val channelName: TextView = itemView.findViewById(R.id.channel_name)
        val programSubtitle: TextView = itemView.findViewById(R.id.program_subtitle)
        val nowPlayingIcon: ImageView = itemView.findViewById(R.id.now_playing_icon)
        val catchupIcon: ImageView = itemView.findViewById(R.id.catchup_icon)

        init {
            itemView.setOnClickListener {
                // The holder may be unbound or pending layout, where adapterPosition is
                // NO_POSITION and would not index channels.
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onChannelClicked(channels[pos], pos)
                }
            }

            itemView.setOnFocusChangeListener { _, hasFocus ->
                // Enable marquee when focused
                channelName.isSelected = hasFocus
                programSubtitle.isSelected = hasFocus

                if (hasFocus) {
                    val pos = adapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        onChannelFocused(channels[pos], pos)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_overlay_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // Log adapter state for debugging
        if (position <= 15 || position >= channels.size - 15) {
            Log.d("ChannelOverlayAdapter", "onBindViewHolder: pos=$position, total=${channels.size}")
        }

        val channel = channels[position]

        // Channel name with number - ALWAYS call explicitly to prevent recycled state bugs
        holder.channelName.text = if (channel.number > 0) {
            "${channel.number}  ${channel.name ?: ""}"
        } else {
            channel.name ?: ""
        }

        // Program subtitle - ALWAYS call explicitly to prevent stale data from recycled viewholders
        holder.programSubtitle.text = channel.currentProgram?.title ?: "No information"

        // Channel logo - ALWAYS call either Glide or else branch to prevent stale image
        if (!channel.logo.isNullOrEmpty()) {
            ChannelIcons.request(holder.itemView.context, channel.logo).into(holder.channelLogo)
        } else {
            Glide.with(holder.itemView.context).clear(holder.channelLogo)
            holder.channelLogo.setImageResource(R.drawable.ic_channel_placeholder)
        }
        
        // Show/hide icons - ALWAYS set visibility explicitly
        // Now playing icon - show only for the channel that is actively playing
        val isCurrentlyPlaying = channel.id == currentlyPlayingChannelId
        holder.nowPlayingIcon.visibility = if (isCurrentlyPlaying) View.VISIBLE else View.GONE
        holder.catchupIcon.visibility = if (channel.hasCatchup) View.VISIBLE else View.GONE
        
        // Trigger load more when reaching the end (only once per size)
        val triggerPosition = channels.size - 10
        if (position >= channels.size - 10) {
            Log.d("ChannelOverlayAdapter", "LOAD MORE CHECK: pos=$position, trigger=$triggerPosition, size=${channels.size}, loading=$isLoadingMore, triggered=$hasTriggeredLoadMoreAt, callback=${onLoadMore != null}")
        }
        // Load-more fires when a row among the last 10 is bound, once per list size. With 50
        // channels, binding position 40 or later fires it and stores 40. After 50 more are
        // appended, the next threshold is 90.
        if (onLoadMore != null && !isLoadingMore && position >= channels.size - 10) {
            // Only trigger if we haven't already triggered at this size
            if (hasTriggeredLoadMoreAt != channels.size - 10) {
                Log.d("ChannelOverlayAdapter", ">>> TRIGGERING LOAD MORE at position $position")
                isLoadingMore = true
                hasTriggeredLoadMoreAt = channels.size - 10
                onLoadMore?.invoke()
            }
        }
        
        // Trigger load earlier when scrolling to top (only once at each position)
        if (position <= 10 && hasEarlierChannelsAvailable) {
            Log.d("ChannelOverlayAdapter", "LOAD EARLIER CHECK: pos=$position, trigger=10, loading=$isLoadingEarlier, triggered=$hasTriggeredLoadEarlierAt, callback=${onLoadEarlier != null}")
        }
        if (onLoadEarlier != null && hasEarlierChannelsAvailable && !isLoadingEarlier && position <= 10) {
            // Only trigger if we haven't already triggered at this position
            if (hasTriggeredLoadEarlierAt != position) {
                Log.d("ChannelOverlayAdapter", ">>> TRIGGERING LOAD EARLIER at position $position")
                isLoadingEarlier = true
                hasTriggeredLoadEarlierAt = position
                onLoadEarlier?.invoke()
            }
        }
    }
    
    override fun getItemCount(): Int = channels.size

    override fun onViewRecycled(holder: ChannelViewHolder) {
        // Clear Glide to cancel pending image downloads when view is recycled
        Glide.with(holder.itemView.context.applicationContext).clear(holder.channelLogo)
        super.onViewRecycled(holder)
    }

    fun submitList(newChannels: List<Channel>) {
        // Skip when the same channel objects are already shown
        if (channels.size == newChannels.size &&
            channels.indices.all { channels[it] === newChannels[it] }) {
            // Same content, don't update (prevents unnecessary re-renders)
            return
        }

        Log.d("ChannelOverlayAdapter", "submitList: clearing and adding ${newChannels.size} channels")
        channels.clear()
        channels.addAll(newChannels)

        // Reset loading state when list is updated
        isLoadingMore = false
        isLoadingEarlier = false
        hasTriggeredLoadMoreAt = -1
        hasTriggeredLoadEarlierAt = -1

        // Use notifyDataSetChanged for full list updates
        notifyDataSetChanged()
    }

    fun addMoreChannels(newChannels: List<Channel>) {
        val insertStart = channels.size
        channels.addAll(newChannels)
        // The load-more marker is kept. If newChannels is empty the size does not change, so the
        // same threshold never fires again.
        isLoadingMore = false
        notifyItemRangeInserted(insertStart, newChannels.size)
    }

    /**
     * Prepend earlier channels to the beginning of the list.
     */
    fun prependChannels(newChannels: List<Channel>) {
        Log.d("ChannelOverlayAdapter", "prependChannels: adding ${newChannels.size} channels to beginning, current size=${channels.size}")
        // Prepending shifts every existing position by newChannels.size. The range insert at 0
        // tells the RecyclerView about that shift.
        channels.addAll(0, newChannels)
        isLoadingEarlier = false
        // Reset trigger position so we can trigger again at position <= 10 after new channels are loaded
        hasTriggeredLoadEarlierAt = -1
        Log.d("ChannelOverlayAdapter", "prependChannels: new size=${channels.size}, reset isLoadingEarlier=false, hasTriggeredLoadEarlierAt=-1")
        notifyItemRangeInserted(0, newChannels.size)
    }

    /**
     * Reset the load earlier state to allow loading more earlier channels.
     */
    fun resetLoadEarlierState() {
        Log.d("ChannelOverlayAdapter", "resetLoadEarlierState: resetting isLoadingEarlier=false")
        // Only the loading flag is cleared. Binding the same row that last fired will not fire
        // again; a different row within 0..10 will.
        isLoadingEarlier = false
    }

    /**
     * Set whether there are earlier channels available to load.
     */
    fun setHasEarlierChannels(hasEarlier: Boolean) {
        Log.d("ChannelOverlayAdapter", "setHasEarlierChannels: $hasEarlier")
        hasEarlierChannelsAvailable = hasEarlier
        if (!hasEarlier) {
            // Without earlier channels the marker is cleared, so a later true value can fire at
            // any row.
            hasTriggeredLoadEarlierAt = -1
        }
    }

    // Get IDs of all channels currently displayed
    fun getChannelIds(): Set<String> {
        // Duplicate ids collapse into one entry.
        return channels.map { it.id }.toSet()
    }
    
    // Update the program for a specific channel
    fun updateChannelProgram(channelId: String, program: Program?) {
        val index = channels.indexOfFirst { it.id == channelId }
        if (index >= 0) {
            // The Channel instance is changed in place, so any other list holding the same object
            // sees the new program too.
            channels[index].currentProgram = program
            notifyItemChanged(index)
        }
    }

    /**
     * Set which channel is currently playing.
     * This updates the "now playing" icon for the old and new playing channels.
     */
    fun setCurrentlyPlayingChannel(channelId: String?) {
        // Setting the same id again is a no-op. Passing null hides the icon on the old row only.
        if (currentlyPlayingChannelId == channelId) return

        val oldPlayingId = currentlyPlayingChannelId
        currentlyPlayingChannelId = channelId

        // Notify changes for old and new playing channels
        oldPlayingId?.let { oldId ->
            val oldIndex = channels.indexOfFirst { it.id == oldId }
            if (oldIndex >= 0) notifyItemChanged(oldIndex)
        }

        channelId?.let { newId ->
            val newIndex = channels.indexOfFirst { it.id == newId }
            if (newIndex >= 0) notifyItemChanged(newIndex)
        }
    }

    fun setOnLoadMore(callback: () -> Unit) {
        Log.d("ChannelOverlayAdapter", "setOnLoadMore: callback registered")
        onLoadMore = callback
    }

    fun setOnLoadEarlier(callback: () -> Unit) {
        Log.d("ChannelOverlayAdapter", "setOnLoadEarlier: callback registered")
        onLoadEarlier = callback
    }
    
    fun findChannelIndex(channelId: String): Int {
        // Returns -1 when no channel has this id.
        return channels.indexOfFirst { it.id == channelId }
    }

    fun getChannel(position: Int): Channel? {
        // Returns null for a position outside the list.
        return channels.getOrNull(position)
    }
}
