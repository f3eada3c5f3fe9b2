/*
 * Drives the TV PIN screen with digit key presses in setup, change and verify modes. It checks
 * each result through the activity's finishing state, its result code and PinManager.verifyPin.
 * enter builds the activity for a mode and types each given PIN in turn, idling the main looper
 * around every PIN. The change mode takes the current PIN and then the new one. The PIN lives in
 * PinManager, so the second and later screens check against what earlier steps stored.
 */
package com.pridavo.oneplay.pin

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.PinPickerActivity
import com.pridavo.oneplay.utils.PinManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvPinPickerTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens the TV PIN screen in [mode] and types each of [pins] on the D-pad pickers; returns the activity. */
    private fun enter(mode: String, vararg pins: String): PinPickerActivity {
        val activity = Robolectric.buildActivity(PinPickerActivity::class.java, PinPickerActivity.createIntent(app, mode))
            .setup().get()
        for (pin in pins) {
            // Runs pending main-thread work before each PIN, so a step posted after the previous
            // entry finishes before the next digits arrive.
            shadowOf(activity.mainLooper).idle()
            for (digit in pin) {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so '7' maps to KEYCODE_0 + 7, which is
                // KEYCODE_7.
                val key = KeyEvent.KEYCODE_0 + (digit - '0')
                // Both the down and the up event go through dispatchKeyEvent, as a full press on
                // the remote would.
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            }
            shadowOf(activity.mainLooper).idle()
        }
        return activity
    }

    @Test
    fun setAndChangeThePin() {
        val setup = enter(PinPickerActivity.MODE_SETUP, "1357")
        assertTrue(setup.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
        // The PIN typed once in setup mode is the one PinManager now accepts.
        assertTrue(PinManager.verifyPin("1357"))

        // Current PIN first, then the new one.
        val change = enter(PinPickerActivity.MODE_CHANGE, "1357", "2468")
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertTrue(PinManager.verifyPin("2468"))
        assertFalse(PinManager.verifyPin("1357"))
    }

    @Test
    fun aWrongPinIsRefusedAndTheScreenStaysOpen() {
        // Stores the PIN directly in PinManager, skipping the setup screen.
        PinManager.setPin("2468")

        val wrong = enter(PinPickerActivity.MODE_VERIFY, "1111")
        // A refused PIN leaves the activity running.
        assertFalse(wrong.isFinishing)
        assertEquals(View.VISIBLE, wrong.findViewById<View>(R.id.tv_pin_error).visibility)

        assertTrue(enter(PinPickerActivity.MODE_VERIFY, "2468").isFinishing)
    }
}
