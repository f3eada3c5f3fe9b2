/*
 * Tests the adult-channel PIN end to end in the mobile layout. The PIN is set through the settings
 * dialog, then the channel the synced data marks as adult is opened in the fullscreen player. A
 * wrong PIN must leave the playlist unfetched, and the PIN set in settings must start playback.
 * Playback is detected through standInPlaylistViews, which counts playlist fetches for a channel
 * name under the provider's token, compared with a count read before the player opens. The tap
 * extension types a code on either dialog by clicking its digit buttons in order.
 */
package com.pridavo.oneplay.pin

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.preference.Preference
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.openMobileSettings
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.testing.standInPlaylistViews
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.ui.PinManagementDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdultChannelPinTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Digit buttons in value order, so the index of each id equals its digit.
     */
    private val digits = listOf(R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)

    /**
     * Each character minus '0' gives its index, so "24" clicks btn2 then btn4; a character outside
     * '0'..'9' gives an index out of range and throws.
     */
    private fun View.tap(code: String) = code.forEach { findViewById<View>(digits[it - '0']).performClick() }

    @Test
    fun aPinSetInSettingsGuardsTheAdultChannel() {
        // There is no @Before here, so the setup runs inline before anything else.
        StandIns.start()
        // What LauncherActivity sets up before any screen.
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
        // Peer sharing needs WebRTC's natives; the direct HTTP path is what plays here.
        UserPreferences.p2pEnabled = false
        // The mobile layout makes openMobileSettings and the PIN dialogs the phone versions.
        UserPreferences.layoutMode = UserPreferences.LayoutMode.MOBILE
        // Signs in and syncs the channels into the database; the provider id keys the channel
        // query and the token lookup below.
        val providerId = signInAndSyncStandIn(app)

        // Settings: set up the PIN, entered twice.
        val settings = openMobileSettings()
        settings.findPreference<Preference>("p_adult_content_pin_setup")!!.performClick()
        val manager = settings.parentFragmentManager
        // Runs the posted fragment transaction so the dialog can be found by its tag.
        shadowOf(settings.requireActivity().mainLooper).idle()
        val setup = manager.findFragmentByTag("PinManagementDialog") as PinManagementDialog
        // A masked result of 0 means FLAG_NOT_TOUCH_MODAL is not set, so the setup dialog is
        // modal.
        assertEquals(0, setup.dialog!!.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // Eight digits: the PIN 2468, then the same four again as confirmation.
        setup.requireView().tap("24682468")

        // The stand-in marks "Late Lounge" as adult; the player opens it with the extras a channel card sends
        // (ChannelViewHolder) and asks for the PIN first.
        val channels = runBlocking { EpgRepository.offline(AppDatabase.getInstance(app)).getChannelsFromDatabase(providerId) }
        // single fails unless exactly one synced channel is marked adult.
        val adult = channels.single { it.isAdult }
        val name = adult.name!!
        assertEquals("Late Lounge", name)
        val intent = Intent(app, FullscreenPlayerActivity::class.java)
            .putExtra("channel_id", adult.id)
            .putExtra("channel_name", name)
            .putExtra("content_url", adult.streamUrl)
            .putExtra("content_type", "live")
            .putExtra("channel_is_adult", adult.isAdult)
        val token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken!!
        // Baseline playlist fetches for this channel, taken before the player opens.
        val before = standInPlaylistViews(token, name)
        // setup() runs through resume, so the PIN dialog has already been added when it is looked
        // up by tag next.
        val player = Robolectric.buildActivity(FullscreenPlayerActivity::class.java, intent).setup().get()
        val pin = player.supportFragmentManager.findFragmentByTag("PinEntryDialog") as PinEntryDialog
        // Touches outside the dialog stay with it and never reach the player behind.
        assertEquals(0, pin.dialog!!.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

        pin.requireView().tap("1357")
        val error = pin.requireView().findViewById<TextView>(R.id.tv_error)
        // The wrong PIN 1357 shows the error at once; the wait that follows expects it to clear by
        // itself.
        assertTrue(error.isShown)
        advanceMainUntil { !error.isShown }
        // An unchanged count shows the wrong PIN fetched no playlist.
        assertEquals(before, standInPlaylistViews(token, name))

        pin.requireView().tap("2468")
        // The PIN from settings starts playback, seen as a new playlist fetch.
        advanceMainUntil { standInPlaylistViews(token, name) > before }
    }
}
