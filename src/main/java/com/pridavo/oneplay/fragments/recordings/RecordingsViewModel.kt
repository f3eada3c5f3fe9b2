package com.pridavo.oneplay.fragments.recordings

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Recording

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class RecordingsViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)

    // Formatter for the short label: "Nov 23"
    private val shortDateFormat = SimpleDateFormat("MMM d", Locale.getDefault())
    // Formatter for the full date to use as the match key: "Nov 23, 2024"
    private val matchDateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    private val allRecordings = database.recordingDao().getAllVisible()

    // Categories built from the recordings: label = short date, id = "date:" + full date (same day shares one category)
    val categories: StateFlow<List<RecordingCategory>> =
        allRecordings.map { list ->
            buildList {
                // "All" is always first, even with no recordings, which matches the initial value.
                add(RecordingCategory("all", "All"))
                // Sorting before distinctBy keeps the first, newest, recording per date, so the
                // date categories run newest-first after "All".
                list.sortedByDescending { it.startTime }
                    .map { Pair(shortDateFormat.format(Date(it.startTime)), matchDateFormat.format(Date(it.startTime))) }
                    .distinctBy { it.second } // dedup by full date so two years with same month+day stay separate
                    .forEach { (shortLabel, fullDate) ->
                        add(RecordingCategory("date:$fullDate", shortLabel))
                    }
            }
        }.stateIn(viewModelScope, SharingStarted.Lazily, listOf(RecordingCategory("all", "All")))

    /**
     * Null means nothing is selected and shows every recording.
     */
    private val _selectedCategoryId = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategoryId

    // Filter matches recordings whose full date equals the category id after "date:" prefix
    val filteredRecordings: StateFlow<List<Recording>> =
        combine(_selectedCategoryId, allRecordings) { categoryId, recordings ->
            if (categoryId == null || categoryId == "all" || categoryId.startsWith("date:").not()) {
                recordings
            } else {
                val dateKey = categoryId.removePrefix("date:")
                // Each startTime is formatted with the same formatter that built the category ids,
                // so the keys match exactly. For example, "date:Nov 23, 2024" keeps only
                // recordings from that day.
                recordings.filter { recording ->
                    matchDateFormat.format(Date(recording.startTime)) == dateKey
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun selectCategory(categoryId: String?) { _selectedCategoryId.value = categoryId }

}
