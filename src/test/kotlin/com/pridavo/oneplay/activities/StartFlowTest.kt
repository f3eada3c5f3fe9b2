package com.pridavo.oneplay.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.forgetEarlierTestsViewModelApplication
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.optionShowing
import com.pridavo.oneplay.utils.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = forgetEarlierTestsViewModelApplication()

    /** Starts LauncherActivity with [intent] (the launcher's by default) and returns the intent it started. */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Intent {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        return shadowOf(launcher).nextStartedActivity
    }

    @Test
    fun newInstallOpensOnboardingOnAPhoneAndTheTvHomeOnATv() {
        assertEquals(LayoutOnboardingMobileActivity::class.java.name, launch().component?.className)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tvHome = launch()
        assertEquals(MainTvActivity::class.java.name, tvHome.component?.className)
        // Without a provider the TV home opens on its provider list.
        val tv = Robolectric.buildActivity(MainTvActivity::class.java, tvHome).setup().get()
        val nav = (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        idleMainUntil { nav.currentDestination?.id == R.id.providers }
        // No update runs without a provider, so no update message is shown over the list.
        assertFalse(tv.findViewById<View>(R.id.epg_update_overlay).isShown)
    }

    @Test
    fun choosingThePhoneLayoutOpensTheProviderList() {
        val onboarding = Robolectric.buildActivity(LayoutOnboardingMobileActivity::class.java).setup().get()
        fun click(id: Int) = onboarding.findViewById<View>(id).performClick().also { shadowOf(onboarding.mainLooper).idle() }
        // The page dots stand in a row.
        val dots = onboarding.findViewById<ViewGroup>(R.id.dot_indicators)
        assertEquals(3, dots.childCount)
        assertTrue(dots.getChildAt(0).right <= dots.getChildAt(1).left && dots.getChildAt(1).right <= dots.getChildAt(2).left)
        click(R.id.btn_get_started)
        // Each layout card shows its word, and the user chooses by it: TV first, then back to Mobile.
        fun choose(word: String) = onboarding.window.decorView.optionShowing(word)!!.performClick().also { shadowOf(onboarding.mainLooper).idle() }
        choose("TV")
        choose("Mobile")
        click(R.id.btn_continue)
        click(R.id.btn_finish)

        assertEquals(UserPreferences.LayoutMode.MOBILE, UserPreferences.layoutMode)
        val restart = shadowOf(onboarding as Activity).nextStartedActivity
        assertEquals(ProvidersMobileActivity::class.java.name, launch(restart).component?.className)
    }

    @Test
    fun onATvTheLayoutOnboardingStepsWithTheDpadAndTheNextStartFollowsTheChoice() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // A D-pad key takes the window out of touch mode; keys sent to the activity here do not, so it starts out of it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val onboarding = Robolectric.buildActivity(LayoutOnboardingActivity::class.java).setup().visible().get()
        fun press(key: Int) {
            onboarding.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            onboarding.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            shadowOf(onboarding.mainLooper).idle()
        }
        val title = onboarding.findViewById<TextView>(androidx.leanback.R.id.title)
        fun titleShown(text: String) = advanceMainUntil { title.isShown && title.text.toString() == text }
        titleShown("Welcome")
        // The first page shows its content too, not only its title.
        assertTrue(onboarding.findViewById<View>(R.id.iv_onboarding_logo)?.isShown == true)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        titleShown("Choose a layout")
        // Both layout cards show their words, the TV one on the left where the left key chooses it.
        val window = onboarding.window.decorView
        advanceMainUntil { window.optionShowing("TV") != null && window.optionShowing("Mobile") != null }
        assertTrue(window.optionShowing("TV")!!.right <= window.optionShowing("Mobile")!!.left)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        titleShown("All set")
        press(KeyEvent.KEYCODE_DPAD_CENTER)

        assertEquals(UserPreferences.LayoutMode.MOBILE, UserPreferences.layoutMode)
        val restart = shadowOf(onboarding as Activity).nextStartedActivity
        assertEquals(ProvidersMobileActivity::class.java.name, launch(restart).component?.className)
    }
}
