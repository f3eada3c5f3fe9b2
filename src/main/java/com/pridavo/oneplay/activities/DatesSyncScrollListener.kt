/*
 * Keeps the dates column in step with the programs list. On each scroll of the programs grid it
 * walks back from the first visible row to the nearest date header, reformats that header's date,
 * and selects the matching entry in the dates grid. State lives in the two adapters: this listener
 * only reads the programs adapter and moves the dates grid's selection.
 */
package com.pridavo.oneplay.activities

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Custom scroll listener to sync dates column with programs list
 */
class DatesSyncScrollListener(
    private val programsAdapter: FullscreenPlayerActivity.DialogProgramsAdapter,
    private val datesAdapter: FullscreenPlayerActivity.DialogDatesAdapter,
    private val datesGridView: VerticalGridView,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        super.onScrolled(recyclerView, dx, dy)

        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            // Get the current first visible position
            val firstVisibleItem = layoutManager.getChildAt(0)
            // Falls back to 0 when no child is attached, so the header search starts from the top
            // of the list.
            val firstVisiblePosition =
                if (firstVisibleItem != null) {
                    recyclerView.getChildAdapterPosition(firstVisibleItem)
                } else {
                    0
                }

            // Find the date header for the current visible program
            var currentDate: String? = null
            for (i in firstVisiblePosition downTo 0) {
                val item = programsAdapter.getItemAtPosition(i)
                if (item is FullscreenPlayerActivity.ProgramListItem.Header) {
                    currentDate = item.date
                    break
                }
            }

            // Update dates grid to show the current visible date
            if (currentDate != null) {
                try {
                    // The header text must be in the full weekday, month-name, day and year form.
                    // It is reduced to an abbreviated month plus a two-digit day, and that string
                    // is the key passed to the dates adapter. A parse failure is swallowed, and
                    // the selection stays as it was.
                    val dateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
                    val date = dateFormat.parse(currentDate)
                    if (date != null) {
                        val formattedDate = outputFormat.format(date)
                        val position = datesAdapter.getPositionForDate(formattedDate)
                        // A negative position means the dates column has no entry for that key, so
                        // the selection is left unchanged.
                        if (position >= 0) {
                            datesGridView.setSelectedPosition(position)
                        }
                    }
                } catch (e: Exception) {
                    // Ignore parsing errors
                }
            }
        }
    }
}
