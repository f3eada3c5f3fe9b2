/*
 * Binds a Channel to one of three item layouts, chosen by the concrete ViewBinding type given to
 * the constructor, and wires taps to the fullscreen player, an EPG bottom sheet or a channel
 * options dialog. bind stores the channel and the optional full channel list in fields, and the
 * click paths read allChannels later, so they see whatever the most recent bind stored. On all
 * three layouts a long press opens the same options dialog, adding a refresh callback only when
 * the activity's last fragment is one of two known fragment types. Dialogs and sheets need the
 * item's context to be a FragmentActivity, and failures are logged rather than rethrown.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.databinding.ItemChannelHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemChannelMobileBinding
import com.pridavo.oneplay.databinding.ItemChannelTvBinding
import com.pridavo.oneplay.fragments.live.LiveMobileFragment
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.ui.ChannelEpgBottomSheet
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.AnimationPool
import com.pridavo.oneplay.utils.DeviceTypeDetector
import java.text.SimpleDateFormat

/**
 * ViewHolder for channel items with different layouts
 * for TV, mobile and the mobile home screen.
 */
class ChannelViewHolder(
    private val _binding: androidx.viewbinding.ViewBinding
) : RecyclerView.ViewHolder(_binding.root) {

    private var channel: Channel? = null
    /**
     * Null when bind is called without a list; it is then left out of the player intent and handed
     * to the EPG sheet as null.
     */
    private var allChannels: ArrayList<Channel>? = null
    /**
     * Captured once from itemView at construction, so it is the context the item view was inflated
     * with; the casts to FragmentActivity below depend on it.
     */
    private val context: Context = itemView.context

    /**
     * Each call replaces the stored state and sets every listener again, so a recycled holder's
     * lambdas capture only the newest item.
     */
    fun bind(item: Channel, channelsList: ArrayList<Channel>? = null) {
        channel = item
        allChannels = channelsList

        // Any other ViewBinding type matches no branch: the fields are still updated but the view
        // keeps whatever it showed before.
        when (_binding) {
            is ItemChannelTvBinding -> displayTvItem(_binding, item)
            is ItemChannelMobileBinding -> displayMobileItem(_binding, item)
            is ItemChannelHomeMobileBinding -> displayHomeMobileItem(_binding, item)
        }
    }

    /**
     * Display TV layout (ConstraintLayout-based)
     */
    private fun displayTvItem(binding: ItemChannelTvBinding, item: Channel) {
        // Decides both whether the row is focusable and whether the focus animation listener is
        // attached further down.
        val isMobile = DeviceTypeDetector.isMobile(binding.root.context)
        
        binding.tvChannelName.text = item.name
        
        // Show/hide live indicator
        binding.tvLiveIndicator.visibility = if (item.isLive) android.view.View.VISIBLE else android.view.View.GONE
        
        // Load channel logo with Glide
        Glide.with(binding.ivChannelLogo)
            .load(item.logo)
            .fallback(R.drawable.notfound)
            .error(R.drawable.notfound)
            .centerCrop()
            .override(150, 150)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.ivChannelLogo)
        
        // Disable focus handling on mobile
        if (isMobile) {
            // On mobile both focus flags are cleared, so taps go straight to the click listener
            // instead of first giving the row focus.
            binding.root.isFocusable = false
            binding.root.isFocusableInTouchMode = false
        }
        
        // Set click listener
        binding.root.setOnClickListener {
            Log.d("ChannelViewHolder", "Channel clicked: ${item.name} (ID: ${item.id})")
            Log.d("ChannelViewHolder", "Stream URL: ${item.streamUrl}")
            Log.d("ChannelViewHolder", "Channel: ${item.name}")
            Log.d("ChannelViewHolder", "Channel isAdult: ${item.isAdult}")

            // Start fullscreen player
            Log.d("ChannelViewHolder", "Starting fullscreen player")
            // Playback starts directly; isAdult is only logged here and forwarded as an intent
            // extra, with no PIN step on this path.
            startFullscreenPlayer(item)
        }

        // Set long click listener for channel operations dialog
        binding.root.setOnLongClickListener {
            Log.d("ChannelViewHolder", "Channel long pressed: ${item.name} (ID: ${item.id})")
            // Returning true consumes the long press so no click follows it; an exception returns
            // false, leaving the event unconsumed.
            try {
                // Get the current visible fragment - could be NewEpgTvFragment or LiveMobileFragment
                val activity = context as? androidx.fragment.app.FragmentActivity
                
                // Only the last fragment in the activity's own manager is checked, not child
                // fragments; any other type, or a non-FragmentActivity context, gives a null
                // callback and the dialog opens without refresh.
                val currentFragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
                
                // Create refresh callback based on current context
                val refreshCallback: (() -> Unit)? = when (currentFragment) {
                    is NewEpgTvFragment -> { { currentFragment.refreshIfMyList() } }
                    is LiveMobileFragment -> { { currentFragment.refreshIfMyList() } }
                    else -> null
                }
                
                // Show the options dialog with refresh capability
                val dialog = com.pridavo.oneplay.ui.ChannelOptionsTvDialog(
                    context = binding.root.context,
                    channel = item,
                    onRecordingAction = null,
                    onFavoriteChanged = refreshCallback
                )
                dialog.show()

                true
            } catch (e: Exception) {
                Log.e("ChannelViewHolder", "Error showing channel options dialog: ${e.message}", e)
                false
            }
        }

        // Handle focus (TV only)
        if (!isMobile) {
            // Focus changes drive AnimationPool's focus animation, which only matters for D-pad
            // navigation on TV.
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                AnimationPool.applyFocusAnimation(binding.root, hasFocus)
            }
        }
    }

    /**
     * Display Mobile layout
     */
    private fun displayMobileItem(binding: ItemChannelMobileBinding, item: Channel) {
        binding.tvChannelName.text = item.name

        // Load channel logo
        Glide.with(binding.ivChannelLogo)
            .load(item.logo)
            .fallback(R.drawable.notfound)
            .error(R.drawable.notfound)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.ivChannelLogo)


        // Set program info from current program
        item.currentProgram?.let { program ->
            binding.tvProgramTitle.text = program.title ?: "No program info"
            
            // Format time
            val timeFormat = SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
            
            // A missing start or end time shows as "--:--" on its own side of the range.
            val startTime = program.startTime?.let { timeFormat.format(it) } ?: "--:--"
            val endTime = program.endTime?.let { timeFormat.format(it) } ?: "--:--"
            binding.tvProgramTime.text = "$startTime - $endTime"
            
            // Calculate program progress
            val now = System.currentTimeMillis()
            // Times are milliseconds; a missing bound falls back to now. Example: start 10:00, end
            // 11:00, now 10:15 gives duration 3,600,000 and elapsed 900,000, so 25%. Before the
            // start the value is negative and clamps to 0; after the end it clamps to 100.
            val startMcs = program.startTime?.time ?: now
            val endMcs = program.endTime?.time ?: now
            val duration = endMcs - startMcs
            val elapsed = now - startMcs
            // Guards the division: a missing end with a start in the past, or end not after start,
            // gives zero or negative duration and hides the bar.
            if (duration > 0) {
                val progressPercentage = ((elapsed.toFloat() / duration) * 100).toInt().coerceIn(0, 100)
                binding.pbProgramProgress.progress = progressPercentage
                binding.pbProgramProgress.visibility = android.view.View.VISIBLE
            } else {
                binding.pbProgramProgress.visibility = android.view.View.GONE
            }
        } ?: run {
            // Every view touched in the program branch is reset here too, because a recycled
            // holder may still show an earlier channel's program.
            binding.tvProgramTitle.text = "No program information"
            binding.tvProgramTime.text = ""
            binding.pbProgramProgress.visibility = android.view.View.GONE
        }

        // Set button content description for accessibility
        binding.btnGuide.contentDescription = context.getString(R.string.channel_guide_description, item.name)


        // Set click listeners
        binding.btnGuide.setOnClickListener {
            // Open EPG bottom sheet
            showEpgBottomSheet(item)
        }


        // On this layout a row tap plays the channel, while the guide button opens the EPG sheet.
        binding.root.setOnClickListener {
            Log.d("ChannelViewHolder", "Channel clicked (mobile): ${item.name}")
            startFullscreenPlayer(item)
        }

        // Same long-press logic as the TV layout, including the fragment-based refresh callback
        // and the true/false consumption rule.
        binding.root.setOnLongClickListener {
            // Show channel options dialog for long press on main view
            try {
                // Get the current visible fragment - could be NewEpgTvFragment or LiveMobileFragment
                val activity = context as? androidx.fragment.app.FragmentActivity
                
                val currentFragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
                
                // Create refresh callback based on current context
                val refreshCallback: (() -> Unit)? = when (currentFragment) {
                    is NewEpgTvFragment -> { { currentFragment.refreshIfMyList() } }
                    is LiveMobileFragment -> { { currentFragment.refreshIfMyList() } }
                    else -> null
                }

                val dialog = ChannelOptionsTvDialog(
                    binding.root.context, 
                    item,
                    onRecordingAction = null,
                    onFavoriteChanged = refreshCallback
                )
                dialog.show()
                true
            } catch (e: Exception) {
                Log.e("ChannelViewHolder", "Error showing options dialog: ${e.message}", e)
                false
            }
        }
    }

    /**
     * Display Home Mobile layout (minimal for home screen)
     */
    private fun displayHomeMobileItem(binding: ItemChannelHomeMobileBinding, item: Channel) {
        binding.tvChannelName.text = item.name

        // Load channel logo
        Glide.with(binding.ivChannelLogo)
            .load(item.logo)
            .fallback(R.drawable.notfound)
            .error(R.drawable.notfound)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.ivChannelLogo)

        // On the home layout a tap opens the EPG bottom sheet instead of starting playback.
        binding.root.setOnClickListener {
            Log.d("ChannelViewHolder", "Channel clicked (home mobile): ${item.name}")
            showEpgBottomSheet(item)
        }

        // Long press shows the same options dialog as the other layouts.
        binding.root.setOnLongClickListener {
            try {
                // Get the current visible fragment - could be NewEpgTvFragment or LiveMobileFragment
                val activity = context as? androidx.fragment.app.FragmentActivity
                
                val currentFragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
                
                // Create refresh callback based on current context
                val refreshCallback: (() -> Unit)? = when (currentFragment) {
                    is NewEpgTvFragment -> { { currentFragment.refreshIfMyList() } }
                    is LiveMobileFragment -> { { currentFragment.refreshIfMyList() } }
                    else -> null
                }

                // Show the options dialog with refresh capability
                val dialog = ChannelOptionsTvDialog(
                    binding.root.context, 
                    item,
                    onRecordingAction = null,
                    onFavoriteChanged = refreshCallback
                )
                dialog.show()
                true
            } catch (e: Exception) {
                Log.e("ChannelViewHolder", "Error showing options dialog: ${e.message}", e)
                false
            }
        }
    }

    /**
     * Start fullscreen player activity
     */
    private fun startFullscreenPlayer(channel: Channel) {

        try {
            // content_type is always "live" here; channel fields are passed as separate extras
            // rather than as one object.
            val intent = Intent(context, FullscreenPlayerActivity::class.java).apply {
                putExtra("channel_id", channel.id)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("content_url", channel.streamUrl)
                putExtra("content_type", "live")
                putExtra("channel_is_adult", channel.isAdult)
                putExtra("channel_has_catchup", channel.hasCatchup)
                
                // Pass current program if available
                channel.currentProgram?.let { program ->
                    putExtra("program_title", program.title)
                    // Title and description are put even when null; the start and end times are
                    // only put when present.
                    putExtra("program_description", program.description)
                    // Times travel as epoch millisecond longs, so the receiver must check for the
                    // key before reading them.
                    program.startTime?.let { putExtra("program_start_time", it.time) }
                    program.endTime?.let { putExtra("program_end_time", it.time) }
                }
                
                // Pass all channels
                allChannels?.let { channels ->
                    // Send fresh copies of the channels
                    val channelsCopy = channels.map { originalChannel ->
                        Channel(
                            id = originalChannel.id,
                            name = originalChannel.name,
                            streamUrl = originalChannel.streamUrl,
                            logo = originalChannel.logo,
                            isLive = originalChannel.isLive,
                            isAdult = originalChannel.isAdult,
                            category = originalChannel.category,
                            number = originalChannel.number,
                            epgChannelId = originalChannel.epgChannelId,
                            isFavorite = originalChannel.isFavorite,
                            providerId = originalChannel.providerId,
                            hasCatchup = originalChannel.hasCatchup
                        ).apply {
                            // itemType is set after construction because it is not a constructor
                            // argument in this call; properties not listed here, such as
                            // currentProgram, are not carried into the copies.
                            itemType = originalChannel.itemType
                        }
                    }
                    // Wrapped in an ArrayList so the list matches putExtra's Serializable
                    // overload, which a plain List does not.
                    putExtra("channels_list", ArrayList(channelsCopy))
                }
                
            }
            
            // Runs with the item view's context; any exception from the launch is caught below and
            // only logged, so a failed start gives the user no feedback.
            context.startActivity(intent)
            Log.d("ChannelViewHolder", "Successfully called FullscreenPlayerActivity.start() with stream URL: ${channel.streamUrl}")
        } catch (e: Exception) {
            Log.e("ChannelViewHolder", "Error starting FullscreenPlayerActivity: ${e.message}", e)
            
        }
    }

    /**
     * Show PIN entry dialog for protected content
     */
    private fun showPinEntryDialog(channel: Channel) {
        // Shows PinEntryDialog and starts the player only from onPinVerified; failure and cancel
        // just log, so the player is never started on those paths.
        try {
            Log.d("ChannelViewHolder", "Attempting to show PIN dialog for channel: ${channel.name}")
            // Without a FragmentActivity there is no fragment manager to show the dialog with, so
            // it logs and returns.
            val activity = context as? androidx.fragment.app.FragmentActivity
            if (activity != null) {
                Log.d("ChannelViewHolder", "Activity found, creating PIN dialog")
                val dialog = PinEntryDialog.newInstance()
                dialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                    override fun onPinVerified() {
                        Log.d("ChannelViewHolder", "PIN verified, starting fullscreen player")
                        startFullscreenPlayer(channel)
                    }

                    override fun onPinFailed() {
                        Log.d("ChannelViewHolder", "PIN verification failed")
                    }

                    override fun onPinCancelled() {
                        Log.d("ChannelViewHolder", "PIN entry cancelled")
                        // PIN entry cancelled, do nothing
                    }
                })
                Log.d("ChannelViewHolder", "Showing PIN dialog")
                // The listener must be set before show so the verification callback is in place
                // when the dialog reports a result.
                dialog.show(activity.supportFragmentManager, "PinEntryDialog")
            } else {
                Log.e("ChannelViewHolder", "Could not get activity for PIN dialog")
            }
        } catch (e: Exception) {
            Log.e("ChannelViewHolder", "Error showing PIN dialog: ${e.message}", e)
        }
    }

    /**
     * Show EPG bottom sheet for channel with program information
     */
    private fun showEpgBottomSheet(channel: Channel) {
        try {
            val activity = context as? androidx.fragment.app.FragmentActivity
            if (activity != null) {
                // The sheet gets the list from the last bind, which may be null when bind was
                // called without one.
                val bottomSheet = ChannelEpgBottomSheet.newInstance(
                    channel = channel,
                    allChannels = allChannels
                )
                // The tag lets the fragment manager find this sheet later; repeated taps each call
                // show with the same tag.
                bottomSheet.show(activity.supportFragmentManager, "ChannelEpgBottomSheet")
            } else {
                Log.e("ChannelViewHolder", "Could not get activity for EPG bottom sheet")
            }
        } catch (e: Exception) {
            // Errors while creating or showing the sheet are logged and swallowed, so the tap
            // simply does nothing visible.
            Log.e("ChannelViewHolder", "Error showing EPG bottom sheet: ${e.message}", e)
        }
    }
}
