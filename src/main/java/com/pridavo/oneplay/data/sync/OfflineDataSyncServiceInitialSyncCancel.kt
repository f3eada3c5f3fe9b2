/*
 * Records a cancelled initial sync as a failure with a retry hint.
 */
package com.pridavo.oneplay.data.sync

internal suspend fun OfflineDataSyncService.markInitialSyncCancelled(providerId: String) {
    markInitialSyncFailed(providerId, "Sync cancelled. Retry to continue.")
}
