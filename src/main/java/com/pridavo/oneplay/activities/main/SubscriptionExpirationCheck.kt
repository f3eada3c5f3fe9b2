/*
 * Suspending extension that awaits the activity's subscription expiration check.
 */
package com.pridavo.oneplay.activities.main

suspend fun MainTvActivity.awaitSubscriptionExpirationCheck() = checkSubscriptionExpiration()
