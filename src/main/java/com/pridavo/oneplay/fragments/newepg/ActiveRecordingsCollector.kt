package com.pridavo.oneplay.fragments.newepg

import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for active recordings flow changes
 * When recordings change, we update the visual indicators in the EPG
 */
internal class ActiveRecordingsCollector(
    private val fragment: NewEpgTvFragment.EpgInnerFragment
) : FlowCollector<List<Recording>> {
    override suspend fun emit(value: List<Recording>) {
        // Each emission is the full recording list. Recordings in any other status appear in
        // neither list passed on.
        val activeRecordings = value.filter {
            it.status == RecordingStatus.RECORDING
        }

        val scheduledRecordings = value.filter {
            it.status == RecordingStatus.SCHEDULED
        }

        fragment.updateRecordingIndicators(activeRecordings, scheduledRecordings)
    }
}
