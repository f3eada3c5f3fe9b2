/*
 * Decides, for each content refresh event, whether to reload the EPG now or defer it. A null value
 * is ignored, and the Long in the pair is not used. Only ALL_CONTENT, LIVE_TV and EPG events
 * matter. The reload runs right away only when neither EpgAutoUpdateManager nor AutoRefreshRunner
 * is busy. Otherwise the event only sets pendingAutoRefreshAfterSync, and AutoUpdateStateCollector
 * performs the reload when the update reports Success or Idle.
 */
package com.pridavo.oneplay.fragments.newepg

/**
 * Collector for refresh events triggered by auto-refresh or content sync
 */
internal class RefreshEventCollector(
    private val fragment: NewEpgTvFragment
) : kotlinx.coroutines.flow.FlowCollector<Pair<com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent, Long>?> {
    override suspend fun emit(value: Pair<com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent, Long>?) {
        value?.let { (event, _) ->
            when (event) {
                com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent.ALL_CONTENT,
                com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent.LIVE_TV,
                com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshEvent.EPG -> {
                    // Reloading during a background run would read a database that is still being
                    // written. The deferral waits for that run to finish.
                    if (!com.pridavo.oneplay.utils.EpgAutoUpdateManager.isUpdating() &&
                        !com.pridavo.oneplay.utils.AutoRefreshRunner.isRunning()
                    ) {
                        android.util.Log.d(
                            "NewEpgTvFragment",
                            "Refresh event received: $event - reloading EPG"
                        )
                        fragment.refreshEpgData()
                    } else {
                        android.util.Log.d(
                            "NewEpgTvFragment",
                            "Refresh event received during background auto-refresh - deferring EPG reload"
                        )
                        fragment.pendingAutoRefreshAfterSync = true
                    }
                }
                else -> { /* Ignore other events */ }
            }
        }
    }
}
