/*
 * Receives EPG auto-update states from a flow, stores each one on the activity, then redraws the
 * same update overlay.
 */
package com.pridavo.oneplay.activities.main

import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import kotlinx.coroutines.flow.FlowCollector

class EpgUpdateStateCollector(private val activity: MainTvActivity) : FlowCollector<EpgAutoUpdateManager.AutoUpdateState> {
    override suspend fun emit(value: EpgAutoUpdateManager.AutoUpdateState) {
        activity.currentEpgUpdateState = value
        activity.renderAutoUpdateOverlay()
    }
}
