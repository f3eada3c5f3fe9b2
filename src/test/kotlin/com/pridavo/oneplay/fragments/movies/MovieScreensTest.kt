/*
 * Exercises the movie screens after a sync: a category list and its sort, the details screen with
 * cast, trailer and play, a cast member's filmography, the PIN prompt for an adult movie on phone
 * and TV, and MovieViewModel's fallback to the stored movie. setUp signs in and syncs before each
 * test. phone() must run before shown(), view() and items(), which read the activity and nav
 * controller it sets. The screen tests poll with idleMainUntil or advanceMainUntil until views or
 * adapter items appear, then act through clicks as a user would.
 */
package com.pridavo.oneplay.fragments.movies

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.fragments.movie.MovieViewModel
import com.pridavo.oneplay.fragments.player.PlayerViewModel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.People
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.optionShowing
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.UserPreferences
import org.junit.Assert.assertEquals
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
class MovieScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainMobileActivity
    private lateinit var nav: NavController

    @Before
    fun signInAndSync() {
        StandIns.start()
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
        signInAndSyncStandIn(app)
    }

    /** Opens the phone's main screen on the stand-in's catalogue. */
    private fun phone() {
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        // The player type is fixed to EXOPLAYER; the play test expects Play to reach the app's own
        // player destination.
        UserPreferences.moviesPlayerType = UserPreferences.PlayerType.EXOPLAYER
        main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment).navController
    }

    private fun shown(): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment

    /**
     * Looks only inside the currently shown destination's view, so an id reused by another screen
     * resolves to the visible one.
     */
    private fun view(id: Int): View? = shown()?.view?.findViewById(id)

    /**
     * A missing view, a view that is not a RecyclerView, or an adapter that is not an AppAdapter
     * all give an empty list, so polls treat anything not yet loaded as zero items.
     */
    private fun items(listId: Int): List<AppAdapter.Item> = ((view(listId) as? RecyclerView)?.adapter as? AppAdapter)?.items.orEmpty()

    private fun openMovie(id: String) {
        phone()
        nav.navigate(R.id.movie, bundleOf("id" to id))
        // The details screen counts as open once scroll_content is shown.
        idleMainUntil { view(R.id.scroll_content)?.isShown == true }
    }

    @Test
    fun aCategoryListsItsMoviesInTheChosenSort() {
        // The sort is set before the screen opens, so the first load already uses it.
        UserPreferences.moviesSortOrder = UserPreferences.SortOrder.DATE_ADDED
        phone()
        nav.navigate(R.id.navigation_movies)
        idleMainUntil { items(R.id.rv_movies).size == 6 }
        // Newest added first.
        assertEquals("Midnight Courier", (items(R.id.rv_movies).first() as Movie).title)

        val categories = view(R.id.rv_categories) as RecyclerView
        // The category is found by its shown name rather than by a position, because the list
        // position is not fixed here.
        idleMainUntil { (0 until categories.childCount).any { (categories.getChildAt(it).findViewById<TextView>(R.id.tv_category_name)).text == "Action" } }
        (0 until categories.childCount).map { categories.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_category_name).text == "Action" }.performClick()
        // After Action is chosen the list narrows to two items, still newest added first.
        idleMainUntil { items(R.id.rv_movies).size == 2 }
        assertEquals(listOf("Midnight Courier", "The Lighthouse Keeper's Map"), items(R.id.rv_movies).map { (it as Movie).title })
    }

    @Test
    fun movieDetailsShowTheCastAndPlayStartsThePlayerOnTheStandInsStream() {
        openMovie("1001")
        // The cast list fills after the screen is shown, so it gets a wait of its own.
        idleMainUntil { items(R.id.rv_cast).isNotEmpty() }
        assertEquals(listOf("Mara Quillon", "Tobin Hale"), items(R.id.rv_cast).map { (it as People).name })
        assertEquals("The Lighthouse Keeper's Map", (view(R.id.tv_movie_title) as TextView).text)
        // The title stands above the plot it heads.
        val title = view(R.id.tv_movie_title)!!
        val plot = view(R.id.tv_movie_plot)!!
        // Positions are compared only once neither view has a pending layout; before that, bottom
        // and top could be stale.
        idleMainUntil { !title.isLayoutRequested && !plot.isLayoutRequested }
        assertTrue(title.bottom <= plot.top)
        // The Trailer button shows its word and opens the trailer.
        idleMainUntil { main.window.decorView.optionShowing("Trailer") != null }
        main.window.decorView.optionShowing("Trailer")!!.performClick()
        // The trailer's target activity is not launched; its data URI is read from the next
        // started intent.
        assertEquals("https://www.youtube.com/watch?v=lhk0map0001", shadowOf(main).nextStartedActivity.dataString)

        view(R.id.btn_play)!!.performClick()
        idleMainUntil { nav.currentDestination?.id == R.id.player && shown()?.view != null }
        assertEquals("1001", nav.currentBackStackEntry!!.arguments!!.getString("id"))
        // The view model is scoped to the shown player fragment, so this is the same instance that
        // screen uses.
        val player = ViewModelProvider(shown()!!)[PlayerViewModel::class.java]
        idleMainUntil { player.currentVideoSource.isNotEmpty() }
        val source = player.currentVideoSource
        // Only the host prefix and the 1001.m3u8 ending are checked, and the source itself is the
        // failure message.
        assertTrue(source, source.startsWith("https://server.example:8443/play/movie/") && source.endsWith("/1001.m3u8"))
    }

    @Test
    fun aCastMembersPageListsTheTitlesTheyAppearIn() {
        openMovie("1001")
        val cast = view(R.id.rv_cast) as RecyclerView
        // Position 1 is the second cast member; its view holder exists only once that row is
        // bound.
        idleMainUntil { cast.findViewHolderForAdapterPosition(1) != null }
        cast.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        idleMainUntil { nav.currentDestination?.id == R.id.people && items(R.id.rv_people_filmography_mobile).isNotEmpty() }
        // The filmography mixes Movie and TvShow items; any other item type fails the cast.
        val titles = items(R.id.rv_people_filmography_mobile).map { (it as? Movie)?.title ?: (it as TvShow).title }
        assertEquals(setOf("The Lighthouse Keeper's Map", "Midnight Courier", "Copper Valley"), titles.toSet())
    }

    @Test
    fun anAdultMovieAsksForThePinBeforePlaying() {
        // With a PIN set, Play must open PinEntryDialog inside the details fragment and stay on
        // the movie destination.
        PinManager.setPin("2580")
        openMovie("1009")
        view(R.id.btn_play)!!.performClick()

        idleMainUntil { shown()?.childFragmentManager?.findFragmentByTag("PinEntryDialog") is PinEntryDialog }
        assertEquals(R.id.movie, nav.currentDestination?.id)
    }

    @Test
    fun onTheTvAnAdultMovieAsksForThePinBeforePlaying() {
        PinManager.setPin("2580")
        // The leanback feature makes the package manager report a TV device before MainTvActivity
        // is built.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val host = tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The test waits for home to become current before navigating, so the navigate call does
        // not race the start destination.
        idleMainUntil { host.navController.currentDestination?.id == R.id.home }
        host.navController.navigate(R.id.movies)
        // Looked up again on each call, because the fragment and its grid exist only after
        // navigation settles.
        fun screen() = host.childFragmentManager.primaryNavigationFragment as? MoviesTvFragment
        fun grid() = screen()?.view?.findViewById<VerticalGridView>(R.id.vgv_movies)

        // In title order the adult "After Hours" comes first; selecting it loads its details.
        advanceMainUntil { (grid()?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_movie_title))?.text == "After Hours" }
        grid()!!.setSelectedPosition(0)
        // The row is selected before the click, so the click acts on the focused item.
        grid()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail state replaces the browse heading with the action buttons.
        advanceMainUntil { screen()!!.requireView().findViewById<View>(R.id.tv_browse_heading).visibility == View.GONE }
        screen()!!.requireView().findViewById<View>(R.id.btn_play).performClick()

        advanceMainUntil { screen()!!.childFragmentManager.findFragmentByTag("PinEntryDialog") is PinEntryDialog }
        // No started activity means Play opened nothing outside the app before the PIN was
        // entered.
        assertNull(shadowOf(tv).nextStartedActivity)
    }

    @Test
    fun withoutTheProvidersAnswerTheStoredMovieIsShown() {
        val db = AppDatabase.getInstance(app)
        // The provider id is copied across, so the new row belongs to the same provider as movie
        // 1002.
        val stored = db.movieDao().getById("1002")!!
        // The copy gets id 7777 and a new title, so only the stored row can supply what the view
        // model loads.
        db.movieDao().save(stored.copy().apply { merge(stored); id = "7777"; title = "Only Stored"; providerId = stored.providerId })
        val model = MovieViewModel("7777", db)
        idleMainUntil { model.state.value !is MovieViewModel.State.Loading }
        assertEquals("Only Stored", (model.state.value as MovieViewModel.State.SuccessLoading).movie.title)
        // An id with no stored row must end in FailedLoading.
        val missing = MovieViewModel("no-such-movie", db)
        idleMainUntil { missing.state.value !is MovieViewModel.State.Loading }
        assertTrue(missing.state.value is MovieViewModel.State.FailedLoading)
    }
}
