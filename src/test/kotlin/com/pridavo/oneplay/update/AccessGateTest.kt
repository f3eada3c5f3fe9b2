/*
 * Checks the access gate. When the signed-in account is refused, both the phone and TV main
 * screens show an UpdateDialogFragment tagged "payment_required_dialog" with the denial message.
 * The phone test also checks that the dialog survives BACK and updates in place on Retry. The last
 * test calls UpdateChecker and AppAccessState directly: a remembered verified refusal decides
 * while a later check cannot finish, and a verified grant clears it. setUp only starts the
 * servers; each test sets its own layout or device feature and signs in itself.
 */
package com.pridavo.oneplay.update

import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.ui.UpdateDialogFragment
import com.pridavo.oneplay.utils.AppAccessState
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessGateTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
    }

    @Test
    fun thePhoneMainScreenBlocksWithTheAccessDeniedDialog() {
        UserPreferences.layoutMode = UserPreferences.LayoutMode.MOBILE
        // Signs in with credentials for which the main screen is expected to show the denial.
        signInToStandIn(app, "dave", "forever")
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        // Looked up by tag on each call; the safe cast gives null until the dialog fragment has
        // been added.
        fun blockDialog() = main.supportFragmentManager.findFragmentByTag("payment_required_dialog") as? UpdateDialogFragment
        // Waits for the dialog's view, not just the fragment, before reading its texts.
        idleMainUntil { blockDialog()?.view != null }

        val dialog = blockDialog()!!
        val view = dialog.requireView()
        assertEquals("Access Denied", view.findViewById<TextView>(R.id.tv_update_title).text.toString())
        assertEquals(
            "Your device does not have access to this app. Contact support to activate it.",
            view.findViewById<TextView>(R.id.tv_release_notes).text.toString(),
        )
        // The version card is hidden with its texts: no empty version lines stand above the buttons.
        assertFalse(view.findViewById<View>(R.id.tv_current_version).isShown || view.findViewById<View>(R.id.tv_latest_version).isShown)
        // BACK does not close it.
        dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Sends a full BACK press, key down then key up, as a key press would.
        dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Runs anything the key events posted before checking that the dialog is still showing.
        shadowOf(main.mainLooper).idle()
        assertTrue(dialog.requireDialog().isShowing)

        // Retry asks the server again and updates the same dialog in place.
        val retry = view.findViewById<Button>(R.id.btn_update_now)
        retry.performClick()
        // The label changes at once on click, before the check answers.
        assertEquals("Checking…", retry.text.toString())
        // The label returns to "Retry" once the answer has arrived and the dialog has been
        // updated.
        idleMainUntil { retry.text.toString() == "Retry" }
        // The same instance is still under the tag, so Retry did not replace the dialog.
        assertTrue(blockDialog() === dialog && dialog.requireDialog().isShowing)
    }

    @Test
    fun theTvMainScreenBlocksWithTheServersMessage() {
        // Set before MainTvActivity is built so that the device reports the leanback feature.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        signInToStandIn(app, "dave", "forever")
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        fun blockDialog() = tv.supportFragmentManager.findFragmentByTag("payment_required_dialog") as? UpdateDialogFragment
        idleMainUntil { blockDialog()?.view != null }

        assertEquals(
            "Your device does not have access to this app. Contact support to activate it.",
            blockDialog()!!.requireView().findViewById<TextView>(R.id.tv_release_notes).text.toString(),
        )
    }

    @Test
    fun theLastVerifiedAnswerDecidesWhileChecksCannotFinish() {
        val state = AppAccessState(app)
        // A finished check against the server; the test relies on its result being a refusal.
        val refused = runBlocking { UpdateChecker(app).checkForUpdates() }
        // A check that could not finish (no answer) keeps the verified refusal in force.
        val unfinished = refused.copy(accessVerified = false, hasUpdate = false)
        // resolve weighs this unfinished result against what the access state remembers.
        val kept = state.resolve(unfinished)
        assertTrue(kept.shouldBlockAccess)
        assertEquals(
            "Your last verified app access was restricted. Retry to check its current status.",
            UpdateChecker.accessBlockInfo(kept).releaseNotes,
        )

        // A verified grant clears the kept refusal; an unfinished check after it blocks nothing.
        state.resolve(refused.copy(hasPaid = true, isActive = true))
        // After the grant, no restriction is remembered.
        assertNull(state.cachedRestriction())
        assertFalse(state.resolve(unfinished).shouldBlockAccess)
    }
}
