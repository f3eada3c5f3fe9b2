/*
 * Checks that the phone main screen shows an ExpirationWarningDialog naming the account when the
 * subscription ends within 72 hours, and shows none for a later end. Each case signs in, builds
 * MainMobileActivity and waits until UserInfoManager's cache holds that user's info, and only then
 * looks at the dialogs ShadowDialog has recorded.
 */
package com.pridavo.oneplay.account

import android.os.Looper
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.ui.ExpirationWarningDialog
import com.pridavo.oneplay.utils.UserInfoManager
import com.pridavo.oneplay.utils.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionExpiryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
        UserPreferences.layoutMode = UserPreferences.LayoutMode.MOBILE
    }

    /** Starts the phone main screen for [username] and waits until its expiry check has read the user info. */
    private fun startAs(username: String, password: String) {
        signInToStandIn(app, username, password)
        Robolectric.buildActivity(MainMobileActivity::class.java).setup()
        // The wait is keyed to the username because the cache still holds the previous user's info
        // after the first case; only a change of name shows this screen has read its own.
        idleMainUntil { UserInfoManager.getCachedUserInfo(app)?.userInfo?.username == username }
    }

    private fun warnings() = ShadowDialog.getShownDialogs().filterIsInstance<ExpirationWarningDialog>()

    @Test
    fun anExpiryWithin72HoursWarnsAndALaterOneDoesNot() {
        // alice's subscription ends in 30 days by the stand-in's clock.
        startAs("alice", "wonderland")
        // A warning could appear only after the screen's loads finish, so about 25 rounds of
        // sleeping and idling pass before the test asserts that none was shown.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(warnings().isEmpty())

        // demo's ends in 48 hours.
        startAs("demo", "demo123")
        idleMainUntil { warnings().isNotEmpty() }
        // single() fails on zero or several dialogs, so it proves demo got exactly one warning.
        val warning = warnings().single()
        assertEquals("Account: demo", warning.findViewById<TextView>(R.id.tv_expiration_username).text.toString())
    }
}
