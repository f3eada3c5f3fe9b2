/*
 * Keeps the fragment's pendingAutoRefreshAfterSync flag in step with the background EPG
 * auto-update and reloads the guide from the database at most once per flagged run. Checking or
 * Updating sets the flag. Success, or Idle while AutoRefreshRunner is not running, clears the flag
 * and calls refreshEpgData. Error clears the flag without reloading. RefreshEventCollector also
 * sets this flag when it defers a reload, so a refresh event that arrives mid-update is served
 * here.
 */
package com.pridavo.oneplay.fragments.newepg

/**
 * Collector for EPG auto-update state changes
 * Reloads the EPG from the database once a background update has finished
 */
internal class AutoUpdateStateCollector(
    private val fragment: NewEpgTvFragment
) : kotlinx.coroutines.flow.FlowCollector<com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState> {
    override suspend fun emit(state: com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState) {
        when (state) {
            is com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState.Checking,
            is com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState.Updating -> {
                fragment.pendingAutoRefreshAfterSync = true
            }

            is com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState.Success -> {
                // The flag check means a Success with no Checking, Updating or deferred event
                // before it does not reload.
                if (fragment.pendingAutoRefreshAfterSync) {
                    fragment.pendingAutoRefreshAfterSync = false
                    android.util.Log.d(
                        "NewEpgTvFragment",
                        "Auto-update completed - reloading EPG from database"
                    )
                    fragment.refreshEpgData()
                }
            }

            is com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState.Error -> {
                // Clearing here drops any deferred reload as well, so the guide is not reloaded
                // after a failed update.
                fragment.pendingAutoRefreshAfterSync = false
            }

            is com.pridavo.oneplay.utils.EpgAutoUpdateManager.AutoUpdateState.Idle -> {
                // Covers runs that end without a Success state. If the runner is still going, the
                // flag is kept so a later Idle or Success does the reload.
                if (fragment.pendingAutoRefreshAfterSync &&
                    !com.pridavo.oneplay.utils.AutoRefreshRunner.isRunning()
                ) {
                    fragment.pendingAutoRefreshAfterSync = false
                    android.util.Log.d(
                        "NewEpgTvFragment",
                        "Background auto-refresh finished without EPG update - reloading EPG from database"
                    )
                    fragment.refreshEpgData()
                }
            }
        }
    }
}
