/*
 * Checks two settings reached from the phone Settings screen that openMobileSettings opens. First,
 * the startup page chosen in a list dialog is applied by a newly built main screen. Second, the
 * account details dialog shows the expiry that the server's user-info answer reports. setUp starts
 * the servers, sets the phone layout and signs in, in that order, because the sign-in needs the
 * servers.
 */
package com.pridavo.oneplay.settings

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.openMobileSettings
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.ui.AccountDetailsDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsMobileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
        // Set before any main screen is built so the phone screens are used.
        UserPreferences.layoutMode = UserPreferences.LayoutMode.MOBILE
        signInToStandIn(app)
    }

    @Test
    fun theStartupPageChosenInSettingsOpensOnTheNextStart() {
        val settings = openMobileSettings()
        val startupPage = settings.findPreference<ListPreference>("p_startup_page")!!
        startupPage.performClick()
        // Lets the list dialog open before its list view is read.
        shadowOf(settings.requireActivity().mainLooper).idle()
        // The main screen's access check may show its own dialog meanwhile: take the list's.
        val choices = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().listView
        // Clicks the row at the index of the "movies" value, as a user's tap on that choice would.
        choices.performItemClick(null, startupPage.findIndexOfValue("movies"), 0)
        // Lets the choice take effect before the next main screen is built.
        shadowOf(settings.requireActivity().mainLooper).idle()

        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment).navController
        // The new main screen should land on the movies destination; otherwise the wait fails
        // after its timeout.
        idleMainUntil { nav.currentDestination?.id == R.id.navigation_movies }
    }

    @Test
    fun accountDetailsShowTheStandInExpiry() {
        val settings = openMobileSettings()
        val token = CustomProviderManager.getActiveProviderSync()!!.authToken
        // Asks the server directly, with the active provider's token, for the expiry the dialog
        // should show.
        val served = JSONObject(URL("https://server.example:8443/play/b2c/v1/user/info?token=$token").readText())
            .getJSONObject("user_info").getString("expire_at").toLong()
        // expire_at is in seconds while Date takes milliseconds, hence the factor 1000. The
        // pattern and US locale must produce exactly the dialog's text for the assertion to hold.
        val expected = "Expires: " + SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US).format(Date(served * 1000))

        settings.findPreference<Preference>("p_account_details")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AccountDetailsDialog
        val expiry = dialog.findViewById<TextView>(R.id.tv_account_expiration_date)
        // The expiry text is filled in later, so the test waits until it is non-empty.
        idleMainUntil { expiry.text.isNotEmpty() }
        assertEquals(expected, expiry.text.toString())
    }
}
