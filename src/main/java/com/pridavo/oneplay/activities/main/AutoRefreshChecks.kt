/*
 * Suspending extension that awaits the activity's auto-refresh checks and returns their result.
 */
package com.pridavo.oneplay.activities.main

suspend fun MainTvActivity.awaitAutoRefreshChecks() = runAutoRefreshChecks()
