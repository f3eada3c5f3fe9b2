/*
 * Models recording list rows as a sealed choice: a date header holding its label, or a row
 * wrapping one Recording.
 */
package com.pridavo.oneplay.fragments.recordings

import com.pridavo.oneplay.database.entities.Recording

// ── UI state models ───────────────────────────────────────────────────────────

sealed class RecordingListItem {
    data class DateHeader(val dateLabel: String) : RecordingListItem()
    data class RecordingItem(val recording: Recording) : RecordingListItem()
}
