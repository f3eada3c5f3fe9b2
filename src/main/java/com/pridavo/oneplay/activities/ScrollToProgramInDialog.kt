/*
 * Fills the program dialog for one channel: the programs adapter gets the channel and sorted list,
 * the dates adapter one DateInfo per distinct day, then the grid selects the catchup or live
 * program.
 */
package com.pridavo.oneplay.activities

import android.util.Log

import androidx.leanback.widget.VerticalGridView

import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program

import java.text.SimpleDateFormat
import java.util.Locale

internal fun scrollToProgramInDialog(programsAdapter: FullscreenPlayerActivity.DialogProgramsAdapter, channel: Channel, sortedPrograms: List<Program>, datesAdapter: FullscreenPlayerActivity.DialogDatesAdapter, activity: FullscreenPlayerActivity, currentProgramIndex: Int, programsGridView: VerticalGridView) {
programsAdapter.setChannel(channel)
programsAdapter.submitList(sortedPrograms)

// Extract unique dates from programs for date selector
val dateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
val shortDateFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
// Each start time is formatted to a full date string and duplicates dropped, so several programs
// on one day yield one entry, kept in list order.
val uniqueDateInfos = sortedPrograms.mapNotNull { it.startTime }
.map { dateFormat.format(it) }
.distinct()
.mapNotNull { fullDateStr ->
try {
// The full string is parsed back to a Date only to reformat it short; a parse failure drops that
// day rather than failing the list.
val date = dateFormat.parse(fullDateStr)
date?.let {
FullscreenPlayerActivity.DateInfo(
displayDate = shortDateFormat.format(it),
fullDate = fullDateStr
)
}
} catch (e: Exception) {
null
}
}

datesAdapter.submitList(uniqueDateInfos)

// Scroll to appropriate program
// If in catchup mode, scroll to currentProgram (catchup program)
// Otherwise, scroll to current live program
val programToScrollTo = if (activity.currentProgram != null && activity.contentType == "catchup" && channel.id == activity.currentChannel?.id) {
Log.d("FullscreenPlayerActivity", "Scrolling to catchup program: ${activity.currentProgram?.title}")
activity.currentProgram
} else if (currentProgramIndex >= 0 && sortedPrograms.isNotEmpty()) {
Log.d("FullscreenPlayerActivity", "Scrolling to current live program")
sortedPrograms.getOrNull(currentProgramIndex)
} else {
null
}

if (programToScrollTo != null) {
val actualPosition = programsAdapter.getProgramPosition(programToScrollTo)
// A negative position is skipped, leaving the grid's selection as it is.
if (actualPosition >= 0) {
programsGridView.setSelectedPosition(actualPosition)
Log.d("FullscreenPlayerActivity", "Scrolled to program position: $actualPosition")
}
}
}
