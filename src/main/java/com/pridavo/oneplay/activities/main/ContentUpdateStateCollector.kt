/*
 * Receives content auto-update states from a flow, stores each one on the activity, then redraws
 * the update overlay with it.
 */
package com.pridavo.oneplay.activities.main

import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import kotlinx.coroutines.flow.FlowCollector

class ContentUpdateStateCollector(private val activity: MainTvActivity) : FlowCollector<ContentAutoUpdateManager.AutoUpdateState> {
    override suspend fun emit(value: ContentAutoUpdateManager.AutoUpdateState) {
        activity.currentContentUpdateState = value
        activity.renderAutoUpdateOverlay()
    }
}
