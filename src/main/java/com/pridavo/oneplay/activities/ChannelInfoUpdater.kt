/*
 * Shows the clock and the current and next programme in the fullscreen player overlay. Any
 * programme that is null has its container hidden, and missing start or end times are shown as
 * "--:--". The progress bar is set only when the current programme has a positive duration.
 */
package com.pridavo.oneplay.activities

import android.view.View

import com.pridavo.oneplay.models.Program

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun FullscreenPlayerActivity.updateChannelInfo(
    currentTime: Long,
    currentProgram: Program?,
    nextProgram: Program?
) {
    // A new 24-hour "HH:mm" formatter in the default locale is built on each call and used for the
    // clock and all programme times.
    val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    // Update current time
    tvCurrentTimeOverlay.text = dateFormat.format(Date(currentTime))

    // Update current program
    if (currentProgram != null) {
        currentProgramContainer.visibility = View.VISIBLE
        val startTime = currentProgram.startTime?.let { dateFormat.format(it) } ?: "--:--"
        val endTime = currentProgram.endTime?.let { dateFormat.format(it) } ?: "--:--"
        tvProgramStartTime.text = startTime
        tvProgramEndTime.text = endTime
        tvCurrentProgramTitle.text = currentProgram.title ?: "No program info"

        // Calculate and update program progress
        val startMs = currentProgram.startTime?.time ?: currentTime
        // A missing start or end falls back to currentTime, so the duration becomes zero or
        // negative and the bar keeps its previous value.
        val endMs = currentProgram.endTime?.time ?: currentTime
        val duration = endMs - startMs
        val elapsed = currentTime - startMs
        if (duration > 0) {
            // For example, a programme from 20:00 to 21:00 viewed at 20:15 gives 15 of 60 minutes,
            // so progress is 25.
            val progress = ((elapsed.toFloat() / duration.toFloat()) * 100).toInt()
            // The clamp handles a clock that is before the start (negative progress) or after the
            // end (more than 100).
            pbCurrentProgramProgress.progress = progress.coerceIn(0, 100)
        }
    } else {
        currentProgramContainer.visibility = View.GONE
    }

    // Update next program
    if (nextProgram != null) {
        nextProgramContainer.visibility = View.VISIBLE
        val startTime = nextProgram.startTime?.let { dateFormat.format(it) } ?: "--:--"
        val endTime = nextProgram.endTime?.let { dateFormat.format(it) } ?: "--:--"
        tvNextProgramTime.text = "$startTime-$endTime"
        tvNextProgramTitle.text = nextProgram.title ?: "No program info"
    } else {
        nextProgramContainer.visibility = View.GONE
    }
}
