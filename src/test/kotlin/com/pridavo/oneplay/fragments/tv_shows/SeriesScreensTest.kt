/*
 * Drives the series screens in Robolectric: setUp calls StandIns.start and sets up the database
 * and CustomProviderManager, and each test then signs in itself through signInAndSyncStandIn. The
 * phone test navigates to tv_show with id 3001 and reads the episode adapter and the season
 * selector. The TV test opens tv_shows and clicks the first grid entry. The third builds
 * TvShowViewModel for 3002 twice, with a resume point written to the episode DAO in between. Each
 * test waits on a condition read back from views or view-model state before it asserts.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.content.pm.PackageManager
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.fragments.tv_show.TvShowViewModel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.optionShowing
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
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
class SeriesScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
    }

    @Test
    fun aSeriesShowsItsSeasonsAndTheirEpisodes() {
        signInAndSyncStandIn(app)
        // Set before MainMobileActivity is built, because the test then looks up
        // nav_host_fragment_mobile in that activity.
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment
        host.navController.navigate(R.id.tv_show, bundleOf("id" to "3001"))
        // The helpers read the primary navigation fragment on each call, so every poll sees the
        // fragment that is shown at that moment.
        fun shown(): Fragment? = host.childFragmentManager.primaryNavigationFragment
        // Gives an empty list while the fragment, its view, rv_episodes or an AppAdapter is
        // missing, so the wait below can poll before the screen exists.
        fun episodes() = (shown()?.view?.findViewById<RecyclerView>(R.id.rv_episodes)?.adapter as? AppAdapter)?.items.orEmpty()
        // Once any episode is listed, season 1 has loaded, and the selector text and the titles
        // below can be checked.
        idleMainUntil { episodes().isNotEmpty() }

        val selector = shown()!!.requireView().findViewById<Button>(R.id.btn_season_selector)
        assertEquals("Season 1", selector.text)
        assertEquals(listOf("The Bell", "Night Shift", "Cave-In"), episodes().map { (it as Episode).title })
        // The Trailer option gets its own wait because it can appear after the episodes. Clicking
        // it must record an intent whose data string is the URL asserted next.
        idleMainUntil { main.window.decorView.optionShowing("Trailer") != null }
        main.window.decorView.optionShowing("Trailer")!!.performClick()
        // nextStartedActivity takes the intent that the Trailer click recorded.
        assertEquals("https://www.youtube.com/watch?v=cpv0vall301", shadowOf(main).nextStartedActivity.dataString)

        // The selector opens an AlertDialog. Clicking item 1 of its list picks the second entry,
        // which the text check expects to be Season 2.
        selector.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        // Season 2 holds two episodes, so a size of 2 shows that they have replaced the three of
        // season 1.
        idleMainUntil { episodes().size == 2 }
        assertEquals("Season 2", selector.text)
        assertEquals(listOf("Ballots", "Old Seams"), episodes().map { (it as Episode).title })
    }

    @Test
    fun onTheTvASeriesDetailShowsTheButtonsAndOneRowPerSeason() {
        signInAndSyncStandIn(app)
        // The leanback feature is declared before MainTvActivity is built, as the TV test needs.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val host = tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Navigation is held back until the graph reaches home, so the move to tv_shows starts
        // from there.
        idleMainUntil { host.navController.currentDestination?.id == R.id.home }
        host.navController.navigate(R.id.tv_shows)
        // as? gives null while some other fragment is primary, so the polls keep waiting instead
        // of throwing.
        fun screen() = host.childFragmentManager.primaryNavigationFragment as? TvShowsTvFragment
        fun grid() = screen()?.view?.findViewById<VerticalGridView>(R.id.vgv_tv_shows)

        // "Copper Valley" comes first in title order; selecting it loads its details.
        advanceMainUntil { grid()?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_tv_show_title)?.text == "Copper Valley" }
        // The row is selected before it is clicked, as a D-pad user would focus it first.
        grid()!!.setSelectedPosition(0)
        grid()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // This is a lambda rather than a stored view, so each poll finds vgv_seasons in the
        // current view of the screen.
        val seasons = { screen()!!.requireView().findViewById<VerticalGridView>(R.id.vgv_seasons) }
        // Three items means the buttons row plus one row for each of two seasons.
        advanceMainUntil { seasons().adapter?.itemCount == 3 }
        // Row 0 holds the buttons, then one row per season; D-pad down moves to the first season.
        seasons().setSelectedPosition(1)
        // The holder for position 1 may only bind on a later layout pass, so the test waits for it
        // before reading it.
        advanceMainUntil { seasons().findViewHolderForAdapterPosition(1) != null }
        val firstSeason = seasons().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Season 1", firstSeason.findViewById<TextView>(R.id.tv_season_label).text)
        // The first season's horizontal row must hold three episodes.
        assertEquals(3, firstSeason.findViewById<RecyclerView>(R.id.hgv_season_episodes).adapter!!.itemCount)
    }

    @Test
    fun reloadingASeriesKeepsTheResumePointsOfItsEpisodes() {
        // The returned id is reused as the second key of getById below.
        val id = signInAndSyncStandIn(app)
        val db = AppDatabase.getInstance(app)
        // Each TvShowViewModel loads series 3002 from db by itself. The first one supplies the
        // episode that gets marked.
        val first = TvShowViewModel("3002", db)
        idleMainUntil { first.state.value is TvShowViewModel.State.SuccessLoading }
        val episode = (first.state.value as TvShowViewModel.State.SuccessLoading).tvShow.seasons.first().episodes.first()
        // apply sets the history on the loaded episode and passes that same object to insert. The
        // 60_000 in it is the value read back below as lastPlaybackPositionMillis.
        db.episodeDao().insert(episode.apply { watchHistory = WatchItem.WatchHistory(1L, 60_000, 660_000) })

        // A second model reloads the series, as reopening the screen would. The test passes only
        // if that reload leaves the stored position in place.
        val again = TvShowViewModel("3002", db)
        idleMainUntil { again.state.value is TvShowViewModel.State.SuccessLoading }
        val reloaded = (again.state.value as TvShowViewModel.State.SuccessLoading).tvShow.seasons.first().episodes.first()
        assertEquals(60_000L, reloaded.watchHistory?.lastPlaybackPositionMillis)
        // The stored row is checked too, so both the reloaded model and the database must still
        // hold 60 000 ms.
        assertEquals(60_000L, db.episodeDao().getById(reloaded.id, id)!!.watchHistory?.lastPlaybackPositionMillis)
    }
}
