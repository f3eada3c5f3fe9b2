/*
 * Opens the phone Settings screen by tapping the main screen's Settings button and building
 * SettingsMobileActivity from the intent that tap started. It returns the fragment that the
 * settings navigation host shows first.
 */
package com.pridavo.oneplay.testing

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.SettingsMobileActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.fragments.settings.SettingsMobileFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Opens the phone Settings screen the way the user does: the phone main screen, then its header Settings button. */
fun openMobileSettings(): SettingsMobileFragment {
    val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
    main.findViewById<View>(R.id.btn_settings).performClick()
    // Robolectric only records the started intent, so the settings activity is built from it by
    // hand.
    val settings = Robolectric.buildActivity(SettingsMobileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    val host = settings.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_settings) as NavHostFragment
    // The cast fails if the host's primary navigation fragment is not SettingsMobileFragment.
    return host.childFragmentManager.primaryNavigationFragment as SettingsMobileFragment
}
