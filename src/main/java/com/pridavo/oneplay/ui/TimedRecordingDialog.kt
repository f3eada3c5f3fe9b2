package com.pridavo.oneplay.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import com.pridavo.oneplay.databinding.DialogTimedRecordingBinding

/**
 * Asks how long to record a channel and passes the chosen minutes to onDurationSelected. The
 * preset buttons report 30, 60, 120 or 180 minutes, while Custom opens a second dialog with a
 * number picker.
 */
class TimedRecordingDialog(
    context: Context,
    private val channelName: String,
    private val onDurationSelected: (minutes: Int) -> Unit
) : Dialog(context) {

    private val binding = DialogTimedRecordingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Window: ~40% of screen width
        window?.apply {
            val metrics = context.resources.displayMetrics
            // For example, a display 1920 pixels wide gives a window 768 pixels wide.
            val width = (metrics.widthPixels * 0.4).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.6f)
        }

        binding.tvTimedTitle.text = "Record $channelName for:"

        binding.btn30min.setOnClickListener { select(30) }
        binding.btn1hr.setOnClickListener { select(60) }
        binding.btn2hr.setOnClickListener { select(120) }
        binding.btn3hr.setOnClickListener { select(180) }
        binding.btnCustom.setOnClickListener { showCustomPicker() }
        binding.btnTimedCancel.setOnClickListener { dismiss() }

        // Focus on 30 min by default
        binding.btn30min.requestFocus()
    }

    private fun select(minutes: Int) {
        // The dialog is dismissed before the callback runs, so the callback never sees it still
        // showing.
        dismiss()
        onDurationSelected(minutes)
    }

    private fun showCustomPicker() {
        // Custom durations run from 15 to 480 minutes and start at 60; the wheel stops at both
        // ends instead of wrapping.
        val picker = NumberPicker(context).apply {
            minValue = 15
            maxValue = 480
            value = 60
            wrapSelectorWheel = false
        }
        AlertDialog.Builder(context)
            .setTitle("Duration (minutes)")
            .setView(picker)
            .setPositiveButton("Start Recording") { _, _ ->
                dismiss()
                // The picker's value is read when the button is pressed, not when the picker was
                // built.
                onDurationSelected(picker.value)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
