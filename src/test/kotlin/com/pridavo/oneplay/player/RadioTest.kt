/*
 * Checks the phone radio screen end to end. setUp switches the layout to mobile. openRadio builds
 * MainMobileActivity, navigates its NavHostFragment to navigation_radio and waits until the
 * RadioMobileFragment has a view. The test then reads the station list and plays its first entry.
 * The private View extensions walk the view tree recursively, so a wait can look for any TextView
 * that shows an exact text.
 */
package com.pridavo.oneplay.player

import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.data.repository.B2CLiveStream
import com.pridavo.oneplay.fragments.radio.RadioMobileFragment
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.utils.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Radio on the phone, opened from the main screen's More menu entry (navigation_radio). */
@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
    }

    @Test
    fun stationsComeFromTheStandInAndAPickedOneStartsPlaying() {
        signInToStandIn(app)
        val radio = openRadio()
        // single() fails unless the radio view tree holds exactly one ListView.
        val list = radio.requireView().findViewsOf<ListView>().single()
        // findViewWithText returns a lambda, so the trailing () calls it afresh each time the
        // condition is checked.
        advanceMainUntil { radio.requireView().findViewWithText("2 stations loaded")() }
        val station = list.adapter.getItem(0) as B2CLiveStream
        assertEquals("Coastline FM", station.name)
        // The host's media player does not decode; it is told the stream's length and how long preparing takes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.links.getValue("m3u8")), ShadowMediaPlayer.MediaInfo(-1, 10))

        // Clicks the first row with position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0)

        // The status text is "Playing · " followed by the station's name.
        advanceMainUntil { radio.requireView().findViewWithText("Playing · Coastline FM")() }
    }

    private fun openRadio(): RadioMobileFragment {
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment
        host.navController.navigate(R.id.navigation_radio)
        lateinit var radio: RadioMobileFragment
        // The safe cast and also capture the fragment only once it is the primary one; the wait
        // ends when its view exists, so the lateinit radio is always set before it is returned.
        advanceMainUntil { (host.childFragmentManager.primaryNavigationFragment as? RadioMobileFragment)?.also { radio = it }?.view != null }
        return radio
    }

    /**
     * Returns a condition rather than a result, so each call inspects the tree as it is at that
     * moment.
     */
    private fun android.view.View.findViewWithText(text: String): () -> Boolean =
        { findViewsOf<TextView>().any { it.text.toString() == text } }

    /**
     * reified T lets filterIsInstance keep only views of the requested type.
     */
    private inline fun <reified T> android.view.View.findViewsOf(): List<T> = descendants().filterIsInstance<T>()

    /**
     * Pre-order walk: the view first, then each child's descendants in index order; a view that is
     * not a ViewGroup yields only itself.
     */
    private fun android.view.View.descendants(): List<android.view.View> =
        listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())
}
