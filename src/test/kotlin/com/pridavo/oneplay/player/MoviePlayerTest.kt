/*
 * Drives the movie player under Robolectric on a landscape TV-sized screen with the leanback
 * feature switched on. setUp prepares the database, the provider manager and a signed-in, synced
 * provider, then each test opens a movie and waits for the player's effect. Two tests start
 * PlayerActivity from the intent that PlayerNavigationHelper.launchPlayer records on a bare
 * FragmentActivity. The third uses the phone layout and navigates the mobile main screen's
 * NavController instead. Playback counts as started once standInPlaylistViews for the movie's
 * title rises above the count read before opening.
 */
package com.pridavo.oneplay.player

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.PlayerActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.standInPlaylistViews
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.PlayerNavigationHelper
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The TV movie player, opened the way the movie screens open it (PlayerNavigationHelper.launchPlayer). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MoviePlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var providerId: String
    /**
     * Set in setUp from the signed-in provider; the token lets the tests count playlist views made
     * by that account.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        StandIns.start()
        // Makes the package manager report the leanback feature for the whole test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        AppDatabase.setup(app)
        // The launcher sets this up before any screen can open the player.
        CustomProviderManager.setup(app)
        db = AppDatabase.getInstance(app)
        // Returns the id of the provider it signs in and syncs; both !! below fail setUp if that
        // provider or its token was not stored.
        providerId = signInAndSyncStandIn(app)
        token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken!!
    }

    @Test
    fun aMovieResumesTenSecondsBeforeItsSavedPosition() {
        // Movie 1001 has to be among the rows the sync in setUp wrote.
        val movie = db.movieDao().getById("1001", providerId)!!
        // Saved position 95_000 ms of a 6_120_000 ms movie, stamped with the current time.
        movie.watchHistory = WatchItem.WatchHistory(System.currentTimeMillis(), 95_000, 6_120_000)
        db.movieDao().update(movie)
        // Read before opening, so the wait below passes only on a view made after the player
        // starts.
        val before = standInPlaylistViews(token, movie.title)

        val player = open(movie)
        advanceMainUntil { standInPlaylistViews(token, movie.title) > before }

        val position = player.findViewById<PlayerView>(R.id.pv_player).player!!.currentPosition
        // The resume point is 95_000 - 10_000 = 85_000; the range admits that plus up to ten
        // seconds of progress and rejects the unchanged saved position.
        assertTrue("position $position", position in 85_000 until 95_000)
    }

    @Test
    fun aMovieTheProviderHasNoStreamForShowsTheErrorAndClosesThePlayer() {
        // Built in memory with id 4040 rather than read from the database, so the provider has no
        // stream for it.
        val player = open(Movie(id = "4040", title = "Missing", providerId = providerId))

        advanceMainUntil { player.isFinishing }
        assertEquals(app.getString(R.string.toast_error_playing), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun onThePhoneTheExoPlayerPreferenceOpensThePlayerDestinationAndPlaysTheMovie() {
        // Both preferences are set before MainMobileActivity is built, so it starts in the mobile
        // layout with ExoPlayer chosen for movies.
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        UserPreferences.moviesPlayerType = UserPreferences.PlayerType.EXOPLAYER
        val movie = db.movieDao().getById("1002", providerId)!!
        val before = standInPlaylistViews(token, movie.title)
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment).navController

        // A null poster becomes an empty string; unlike open, isAdult is not passed.
        PlayerNavigationHelper.navigateToPlayer(nav, movie.id, movie.title, "", Video.Type.Movie(movie.id, movie.title, "", movie.poster ?: ""))

        // The destination is already R.id.player here, before any wait on the main looper.
        assertEquals(R.id.player, nav.currentDestination?.id)
        advanceMainUntil { standInPlaylistViews(token, movie.title) > before }
    }

    /** Starts the player through the helper the movie screens use and returns the started PlayerActivity. */
    private fun open(movie: Movie): PlayerActivity {
        // Robolectric records the intent that launchPlayer starts instead of running it, so
        // nextStartedActivity hands it back and buildActivity runs PlayerActivity with it through
        // setup.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PlayerNavigationHelper.launchPlayer(
            screen, movie.id, movie.title, "",
            Video.Type.Movie(movie.id, movie.title, "", movie.poster ?: "", movie.isAdult)
        )
        val intent = shadowOf(screen).nextStartedActivity
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }
}
