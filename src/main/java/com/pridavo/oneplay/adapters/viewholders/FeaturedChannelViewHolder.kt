/*
 * Binds a Channel into a featured TV card and turns its clicks into playback. bind fills in the
 * name, the logo through Glide and the current program with HH:mm times, and keeps the optional
 * channel list in allChannels. A click on the card or the Watch Now button goes through
 * startPlayer to startFullscreenPlayer, which packs the channel and a copy of that list into
 * FullscreenPlayerActivity extras. A long press opens ChannelOptionsTvDialog and, when the last
 * fragment is NewEpgTvFragment, passes a callback that refreshes it. Every action catches and logs
 * its exceptions, so no failure reaches the click handler.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.databinding.ItemFeaturedChannelTvBinding
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.DeviceTypeDetector
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * ViewHolder for featured channel cards with focus handling
 */
class FeaturedChannelViewHolder(
    private val binding: ItemFeaturedChannelTvBinding
) : RecyclerView.ViewHolder(binding.root) {

    private var channel: Channel? = null
    /**
     * Read only when a click builds the player intent, so it holds whatever list the latest bind
     * passed; if that was null, no channel list is sent.
     */
    private var allChannels: ArrayList<Channel>? = null
    /**
     * The item view's context, used for strings, device-type checks, dialogs and starting the
     * player activity.
     */
    private val context: Context = itemView.context

    fun bind(item: Channel, channelsList: ArrayList<Channel>? = null) {
        this.channel = item
        this.allChannels = channelsList

        // Set channel name
        binding.tvChannelName.text = item.name ?: ""


        // Load channel logo with Glide
        Glide.with(binding.ivChannelLogo)
            .load(item.logo)
            .fallback(R.drawable.placeholder_poster_tv)
            .error(R.drawable.placeholder_poster_tv)
            .fitCenter() // Show full logo without cropping
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.ivChannelLogo)

        // Set current program info if available
        val currentProgram = item.currentProgram

        // The program line is always shown; only the time line is hidden when there is no current
        // program.
        if (currentProgram != null) {
            binding.tvCurrentProgram.text = currentProgram.title ?: context.getString(R.string.no_information)
            binding.tvCurrentProgram.visibility = View.VISIBLE
            
            // Show program times
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Each missing time becomes a placeholder on its own. A program starting at 20:00 with
            // no end time shows "20:00 - --:--".
            val startTime = currentProgram.startTime?.let { timeFormat.format(it) } ?: "--:--"
            val endTime = currentProgram.endTime?.let { timeFormat.format(it) } ?: "--:--"
            binding.tvProgramTime.text = "$startTime - $endTime"
            binding.tvProgramTime.visibility = View.VISIBLE
        } else {
            binding.tvCurrentProgram.text = context.getString(R.string.no_information)
            binding.tvCurrentProgram.visibility = View.VISIBLE
            binding.tvProgramTime.visibility = View.GONE
        }

        // TV only: switch card background on focus
        if (!DeviceTypeDetector.isMobile(context) && !DeviceTypeDetector.isTablet(context)) {
            // Only TV devices get these listeners. The card and its Watch Now button switch the
            // same cardContainer background, so the card looks focused while either of them holds
            // focus.
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                binding.cardContainer.setBackgroundResource(
                    if (hasFocus) R.drawable.bg_featured_channel_card_focused
                    else R.drawable.bg_featured_channel_card
                )
            }

            binding.btnWatchNow.setOnFocusChangeListener { _, hasFocus ->
                binding.cardContainer.setBackgroundResource(
                    if (hasFocus) R.drawable.bg_featured_channel_card_focused
                    else R.drawable.bg_featured_channel_card
                )
            }
        }

        // Click listener for Watch Now button
        binding.btnWatchNow.setOnClickListener {
            Log.d("FeaturedChannelViewHolder", "Watch Now clicked for: ${item.name}")
            // The card click and the button click both lead to the same player start.
            startPlayer(item)
        }

        // Click listener for the card
        binding.root.setOnClickListener {
            Log.d("FeaturedChannelViewHolder", "Card clicked for: ${item.name}")
            startPlayer(item)
        }

        // Long press listener for options dialog
        binding.root.setOnLongClickListener {
            // Returning true consumes the long press, so no click fires after it. Returning false
            // after an error leaves the press unconsumed.
            try {
                // Refresh My List afterwards if the top fragment is NewEpgTvFragment
                var refreshFunction: (() -> Unit)? = null
                val activity = context as? FragmentActivity
                // The last fragment in the manager's list is treated as the one on top. If the
                // context is not a FragmentActivity or that fragment is not NewEpgTvFragment,
                // refreshFunction stays null and the dialog gets no refresh callback.
                val fragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
                if (fragment is NewEpgTvFragment) {
                    refreshFunction = {
                        fragment.refreshIfMyList()
                    }
                }

                ChannelOptionsTvDialog(
                    context,
                    item,
                    null,
                    refreshFunction
                ).show()
                true
            } catch (e: Exception) {
                Log.e("FeaturedChannelViewHolder", "Error showing options dialog: ${e.message}", e)
                false
            }
        }
    }

    /**
     * startFullscreenPlayer already catches its own errors, so this outer catch only sees failures
     * that escape it.
     */
    private fun startPlayer(channel: Channel) {
        try {
            startFullscreenPlayer(channel)
        } catch (e: Exception) {
            Log.e("FeaturedChannelViewHolder", "Error starting player: ${e.message}", e)
        }
    }

    private fun startFullscreenPlayer(channel: Channel) {
        try {
            // The player receives the channel through these keys, and content_type is always
            // "live" from this card.
            val intent = Intent(context, FullscreenPlayerActivity::class.java).apply {
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("content_url", channel.streamUrl)
                putExtra("content_type", "live")
                putExtra("channel_is_adult", channel.isAdult)
                
                // Pass the full channel list to the player
                allChannels?.let { channelsList ->
                    // Create a new ArrayList copy of the channels
                    val copy = channelsList.map { ch ->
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
                        ).apply {
                            // itemType is not a constructor argument, so it is set after
                            // construction. Only the named fields and itemType are carried into
                            // each copy.
                            itemType = ch.itemType
                        }
                    }
                    // Writing the extra requires each Channel to be serializable.
                    putExtra("channels_list", ArrayList(copy))
                }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("FeaturedChannelViewHolder", "Error starting player: ${e.message}", e)
        }
    }

    /**
     * When the context is a FragmentActivity, this shows the PIN dialog and starts the player only
     * after the PIN is verified. A failed or cancelled entry is only logged, and any other context
     * shows nothing.
     */
    private fun showPinEntryDialog(channel: Channel) {
        try {
            val activity = context as? FragmentActivity
            if (activity != null) {
                val pinDialog = PinEntryDialog.newInstance()
                pinDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                    override fun onPinVerified() {
                        startFullscreenPlayer(channel)
                    }
                    override fun onPinFailed() {
                        Log.d("FeaturedChannelViewHolder", "PIN verification failed")
                    }
                    override fun onPinCancelled() {
                        Log.d("FeaturedChannelViewHolder", "PIN entry cancelled")
                    }
                })
                // The dialog is added to the activity's fragment manager under the tag
                // "PinEntryDialog".
                pinDialog.show(activity.supportFragmentManager, "PinEntryDialog")
            }
        } catch (e: Exception) {
            Log.e("FeaturedChannelViewHolder", "Error showing PIN dialog: ${e.message}", e)
        }
    }
}
