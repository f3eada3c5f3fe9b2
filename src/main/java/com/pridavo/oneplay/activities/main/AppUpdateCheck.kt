/*
 * Exposes the activity's app update check as one extension call.
 */
package com.pridavo.oneplay.activities.main

fun MainTvActivity.runAppUpdateCheck() = checkForAppUpdates()
