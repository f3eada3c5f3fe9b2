/*
 * Binds a Channel into a TV card and wires its input: a click opens FullscreenPlayerActivity for
 * the channel, a long press opens ChannelOptionsTvDialog, and focus zooms the card in or out. bind
 * stores the channel in a field that the listeners read only when they fire, so they always act on
 * the channel bound most recently. A PIN path builds the same player intent, but only after a
 * PinEntryDialog reports success.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.content.Intent
import android.util.Log
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.databinding.ItemPeopleTvBinding
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.ui.PinEntryDialog

class ChannelPeopleViewHolder(private val _binding: ViewBinding) :
    RecyclerView.ViewHolder(_binding.root) {

    /**
     * Reading this before bind throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: Channel

    fun bind(channel: Channel) {
        this.channel = channel

        // Only ItemPeopleTvBinding gets views filled and listeners set; any other binding just
        // stores the channel.
        when (_binding) {
            is ItemPeopleTvBinding -> displayTvItem(_binding)
        }
    }

    private fun displayTvItem(binding: ItemPeopleTvBinding) {
        // Listeners are set again on every bind, replacing those from the holder's previous
        // channel.
        binding.root.setOnClickListener {
            Log.d("ChannelPeopleViewHolder", "Channel clicked: ${channel.name} (ID: ${channel.id})")
            
            try {
                // Start the fullscreen player activity for this channel
                val intent = Intent(binding.root.context, FullscreenPlayerActivity::class.java).apply {
                    // The player reads these string keys back, and content_type "live" marks the
                    // stream as a live channel.
                    putExtra("channel_id", channel.id)
                    putExtra("channel_name", channel.name)
                    putExtra("channel_logo", channel.logo)
                    putExtra("content_url", channel.streamUrl)
                    putExtra("content_type", "live")
                    putExtra("channel_is_adult", channel.isAdult)
                }

                // Any exception from startActivity is caught and logged, so a failed launch leaves
                // the user on the card.
                binding.root.context.startActivity(intent)
                Log.d("ChannelPeopleViewHolder", "Successfully called FullscreenPlayerActivity.start()")
            } catch (e: Exception) {
                Log.e("ChannelPeopleViewHolder", "Error starting FullscreenPlayerActivity: ${e.message}", e)
            }
        }
        binding.root.setOnLongClickListener {
            Log.d("ChannelPeopleViewHolder", "Channel long pressed: ${channel.name} (ID: ${channel.id})")

            try {
                val context = binding.root.context
                // Resolve current fragment on NewEpg to detect My List usage
                val activity = context as? FragmentActivity
                // The last fragment in the activity's manager is taken as the visible one, and
                // only when it is NewEpgTvFragment does the dialog get a refresh callback.
                val fragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
                // The value is either a lambda or null, and is passed as the dialog's fourth
                // argument.
                val onVisibilityChanged = if (fragment is NewEpgTvFragment) {
                    {
                        // Refresh the EPG if it shows My List
                        fragment.refreshIfMyList()
                    }
                } else null

                ChannelOptionsTvDialog(binding.root.context, channel, null, onVisibilityChanged).show()
                // Returning true consumes the long press so the click listener does not also fire,
                // while false on error lets the event go on.
                true
            } catch (e: Exception) {
                Log.e("ChannelPeopleViewHolder", "Error showing channel options dialog: ${e.message}", e)
                false
            }
        }

        // The zoom animation is loaded again on each focus change, once in each direction.
        binding.root.setOnFocusChangeListener { _, hasFocus ->
            val animation = if (hasFocus) {
                AnimationUtils.loadAnimation(binding.root.context, R.anim.zoom_in)
            } else {
                AnimationUtils.loadAnimation(binding.root.context, R.anim.zoom_out)
            }
            binding.root.startAnimation(animation)
            // fillAfter keeps the card at the animation's end state, so a focused card stays
            // zoomed until focus leaves.
            animation.fillAfter = true
        }

        // Get the ImageView from the binding
        val imageView = binding.ivPeopleImage

        // Clip to outline and apply icon padding
        imageView.clipToOutline = true
        // The same dimension is used as padding on all four sides, so the logo sits inset from the
        // clipped outline.
        val padding = imageView.context.resources.getDimensionPixelSize(R.dimen.channel_icon_padding)
        imageView.setPadding(padding, padding, padding, padding)

        // Load channel logo; fall back to default icon if empty/blank
        Log.d("ChannelPeopleViewHolder", "Loading logo for ${channel.name}: ${channel.logo}")
        // A blank value such as "  " counts as missing, so Glide is never asked to load it as a
        // URL.
        val logo = channel.logo?.takeIf { it.isNotBlank() }
        if (logo != null) {
            // The live icon stands in both while the logo is loading and when the load fails.
            Glide.with(imageView.context)
                .load(logo)
                .placeholder(R.drawable.ic_menu_live)
                .error(R.drawable.ic_menu_live)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        } else {
            // Show default logo explicitly when no URL is present
            Glide.with(imageView.context)
                .load(R.drawable.ic_menu_live)
                .fitCenter()
                .into(imageView)
        }

        // Set channel name, falling back to a default label
        binding.tvPeopleName.text = channel.name?.takeIf { it.isNotBlank() } ?: "LIVE TV"
    }

    /**
     * Show PIN entry dialog and start the player once the PIN is verified
     */
    private fun showPinEntryDialog() {
        try {
            // The holder's own binding supplies the context, so this works without a binding
            // parameter.
            val context = _binding.root.context
            val activity = context as? FragmentActivity
            if (activity != null) {
                // The listener is set before show so the result callbacks are in place when the
                // dialog reports.
                val pinDialog = PinEntryDialog.newInstance()
                pinDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                    override fun onPinVerified() {
                        // PIN verified, start the fullscreen player
                        try {
                            // These extras match those of the click path, so the player receives
                            // the same data once the PIN is verified.
                            val intent = Intent(_binding.root.context, FullscreenPlayerActivity::class.java).apply {
                                putExtra("channel_id", channel.id)
                                putExtra("channel_name", channel.name)
                                putExtra("channel_logo", channel.logo)
                                putExtra("content_url", channel.streamUrl)
                                putExtra("content_type", "live")
                                putExtra("channel_is_adult", channel.isAdult)
                            }
                            _binding.root.context.startActivity(intent)
                        } catch (e: Exception) {
                            Log.e("ChannelPeopleViewHolder", "Error starting FullscreenPlayerActivity after PIN verification: ${e.message}", e)
                        }
                    }

                    // Cancelling does nothing here, so the player is not started.
                    override fun onPinCancelled() {
                        // User cancelled PIN entry
                    }

                    // A failed PIN likewise starts nothing here.
                    override fun onPinFailed() {
                        // PIN verification failed
                    }
                })
                pinDialog.show(activity.supportFragmentManager, "PinEntryDialog")
            } else {
                // A context that is not a FragmentActivity cannot host the dialog, so the attempt
                // ends with this log line.
                Log.e("ChannelPeopleViewHolder", "Could not get activity for PIN dialog")
            }
        } catch (e: Exception) {
            Log.e("ChannelPeopleViewHolder", "Error showing PIN dialog: ${e.message}", e)
        }
    }
}
