/*
 * Runs a full-screen picker where the user chooses 2, 3 or 4 screens and then fills each screen
 * with a channel, one slot at a time. show() builds the dialog and starts at two screens.
 * selectScreenCount resets the picks so slot 0 holds the playing channel, then redraws the
 * buttons, label, summary and list. Each pick appends to selectedChannels, advances currentSlot
 * and refilters the list. When the last slot is filled, the dialog closes and the callback gets
 * the count and the channels in slot order.
 */
package com.pridavo.oneplay.views.player

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.models.Channel

/**
 * Each show() call builds a new Dialog and reassigns every view field, so dismiss() only reaches
 * the most recently shown dialog.
 */
class MultiscreenPickerDialog(
    private val context: Context,
    private val channels: List<Channel>,
    private val currentChannel: Channel,
    private val onStartMultiscreen: (screenCount: Int, channels: List<Channel>) -> Unit
) {
    private lateinit var dialog: Dialog
    private lateinit var btn2: TextView
    private lateinit var btn3: TextView
    private lateinit var btn4: TextView
    private lateinit var slotLabel: TextView
    private lateinit var channelPicker: VerticalGridView
    private lateinit var summaryContainer: LinearLayout

    /**
     * Set only to 2, 3 or 4 by the buttons; it fixes how many summary rows are drawn and how many
     * picks finish the flow.
     */
    private var screenCount = 2
    private var currentSlot = 0 // 0=first slot (the current channel), 1=second, etc.
    /**
     * Kept in slot order; while picking, its size equals currentSlot because every pick appends
     * and increments together.
     */
    private val selectedChannels = mutableListOf<Channel>()
    private lateinit var adapter: ChannelListAdapter

    fun show() {
        dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_multiscreen_picker)
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The dim flag is set but with zero amount, so the content behind is not darkened.
            setDimAmount(0f)
        }

        btn2 = dialog.findViewById(R.id.btn_2_screens)
        btn3 = dialog.findViewById(R.id.btn_3_screens)
        btn4 = dialog.findViewById(R.id.btn_4_screens)
        slotLabel = dialog.findViewById(R.id.tv_slot_label)
        channelPicker = dialog.findViewById(R.id.rv_channel_picker)
        summaryContainer = dialog.findViewById(R.id.selected_channels_summary)

        setupScreenCountButtons()
        selectScreenCount(2) // Default

        dialog.show()
    }

    private fun setupScreenCountButtons() {
        btn2.setOnClickListener { selectScreenCount(2) }
        btn3.setOnClickListener { selectScreenCount(3) }
        btn4.setOnClickListener { selectScreenCount(4) }
    }

    /**
     * Changing the count throws away earlier picks: choosing 3 after filling Screen 2 of a
     * 4-screen layout restarts at Screen 2 with only the current channel kept.
     */
    private fun selectScreenCount(count: Int) {
        screenCount = count
        selectedChannels.clear()
        // Slot 0 is always the channel currently playing
        selectedChannels.add(currentChannel)
        currentSlot = 1

        updateScreenCountButtonStates()
        updateSlotLabel()
        updateSummary()
        // A new adapter is built so the list again offers every channel except the current one.
        setupChannelPicker()
    }

    private fun updateScreenCountButtonStates() {
        val buttons = listOf(btn2 to 2, btn3 to 3, btn4 to 4)
        for ((btn, count) in buttons) {
            if (count == screenCount) {
                btn.setBackgroundColor(Color.WHITE)
                btn.setTextColor(Color.BLACK)
            } else {
                btn.setBackgroundResource(R.drawable.bg_btn_round)
                btn.setTextColor(Color.WHITE)
            }
        }
    }

    private fun updateSlotLabel() {
        val slotNum = currentSlot + 1 // 1-indexed for display
        slotLabel.text = "Select channel for Screen $slotNum:"
    }

    private fun setupChannelPicker() {
        val availableChannels = getAvailableChannels()

        adapter = ChannelListAdapter(
            availableChannels.toMutableList(),
            { channel, _ -> onChannelPicked(channel) },
            null,
            null
        )

        channelPicker.setNumColumns(1)
        channelPicker.windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
        channelPicker.windowAlignmentOffsetPercent = 50f
        channelPicker.itemAlignmentOffsetPercent = 50f
        channelPicker.adapter = adapter
    }

    private fun getAvailableChannels(): List<Channel> {
        // Filtering is by id, so every entry in channels that shares an id with a picked channel
        // is hidden, including duplicates.
        val selectedIds = selectedChannels.map { it.id }.toSet()
        return channels.filter { it.id !in selectedIds }
    }

    private fun onChannelPicked(channel: Channel) {
        selectedChannels.add(channel)
        // Example with 3 screens: the first pick makes currentSlot 2 and asks for Screen 3; the
        // second pick makes it 3, which starts multiscreen.
        currentSlot++

        if (currentSlot >= screenCount) {
            // All slots filled — start multiscreen
            dialog.dismiss()
            // The dialog closes before the callback runs. The list is handed over as a copy, so a
            // later reset of selectedChannels does not alter it.
            onStartMultiscreen(screenCount, selectedChannels.toList())
        } else {
            // Move to next slot
            updateSlotLabel()
            updateSummary()
            refreshChannelList()
        }
    }

    private fun refreshChannelList() {
        val availableChannels = getAvailableChannels()
        adapter.updateChannels(availableChannels)
    }

    private fun updateSummary() {
        summaryContainer.removeAllViews()

        for (i in 0 until screenCount) {
            val slotView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Margins in LayoutParams are raw pixels, and the last slot gets none so the
                    // row has no trailing gap.
                    marginEnd = if (i < screenCount - 1) 24 else 0
                }
                gravity = Gravity.CENTER
                textSize = 14f
                setTypeface(null, android.graphics.Typeface.BOLD)
            }

            when {
                // Filled slots show the channel name, or "Unknown" when the name is null.
                i < selectedChannels.size -> {
                    val ch = selectedChannels[i]
                    slotView.text = "Screen ${i + 1}: ${ch.name ?: "Unknown"}"
                    slotView.setTextColor(Color.WHITE)
                }
                // Because currentSlot equals selectedChannels.size, only the single next slot is
                // marked in gold; later ones stay grey.
                i == currentSlot -> {
                    slotView.text = "Screen ${i + 1}: ..."
                    slotView.setTextColor(Color.parseColor("#FFD700"))
                }
                else -> {
                    slotView.text = "Screen ${i + 1}: —"
                    slotView.setTextColor(Color.parseColor("#888888"))
                }
            }

            summaryContainer.addView(slotView)
        }
    }

    fun dismiss() {
        // The guard lets dismiss() be called before show() without touching an uninitialized
        // lateinit property.
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
