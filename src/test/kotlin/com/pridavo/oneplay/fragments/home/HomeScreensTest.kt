/*
 * Drives the phone and TV home screens and the My List row through Robolectric activities, and
 * checks both the adapter rows and views that are actually laid out on screen. Each test signs in
 * and syncs first. It then builds MainMobileActivity through phone(), or MainTvActivity with the
 * leanback feature turned on. Rows are read from the AppAdapter behind a home list and keyed by
 * category name, with idleMainUntil polling until the asynchronously loaded rows meet a condition.
 * The last test calls HomeViewModel directly to check that fetching the featured details keeps a
 * favourite flag.
 */
package com.pridavo.oneplay.fragments.home

import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(app)

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
    }

    /**
     * Set by phone(); shown() and the showsText checks on main.window read it, so they are valid
     * only after phone() has run.
     */
    private lateinit var main: MainMobileActivity

    private fun phone(): NavController {
        // The layout mode is set before the activity is built, so the activity is created under
        // it.
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        // The nav host is looked up after setup(), once the activity has created its fragments.
        return (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment).navController
    }

    /** The screen the phone's navigation host shows. */
    private fun shown(): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment

    /** The rows an AppAdapter of [list] shows, by name. */
    private fun rows(list: RecyclerView): Map<String, List<AppAdapter.Item>> {
        // The home list may wrap the AppAdapter in a ConcatAdapter, in which case its first child
        // adapter is taken; the cast throws if that is not an AppAdapter.
        val adapter = list.adapter.let { if (it is ConcatAdapter) it.adapters.first() else it } as AppAdapter
        // Only Category items count as rows; if two categories share a name, associate keeps the
        // later one.
        return adapter.items.filterIsInstance<Category>().associate { it.name to it.list }
    }

    /** Whether a text reading [text] is laid out and shown under [view]. */
    private fun showsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && view.isShown && view.height > 0
        is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Polls until [ready] accepts the rows of the shown screen's rv_home_mobile list; a screen
     * with no view or list yet counts as an empty map.
     */
    private fun homeRows(ready: (Map<String, List<AppAdapter.Item>>) -> Boolean): Map<String, List<AppAdapter.Item>> {
        var seen = emptyMap<String, List<AppAdapter.Item>>()
        // seen is reassigned on every poll, so the map returned is the one read last.
        idleMainUntil {
            seen = shown()?.view?.findViewById<RecyclerView>(R.id.rv_home_mobile)?.let { rows(it) } ?: emptyMap()
            ready(seen)
        }
        return seen
    }

    @Test
    fun phoneHomeShowsTheFeaturedTitleAndTheSyncedRows() {
        signInAndSyncStandIn(app)
        phone()
        // Any rows at all end the wait; the exact four row names and their order are asserted
        // next.
        val rows = homeRows { it.isNotEmpty() }

        assertEquals(listOf("Featured", "Recently added movies", "Live now", "Discover TV shows"), rows.keys.toList())
        // Recently added means by the date the provider added a title, newest first.
        assertEquals("Midnight Courier", (rows.getValue("Recently added movies").first() as Movie).title)
        // single() also asserts that the Featured row holds exactly one item.
        val featured = rows.getValue("Featured").single() as Movie
        // The rows are laid out and shown, not only held by the adapter.
        idleMainUntil { showsText(main.window.decorView, featured.title) }
    }

    @Test
    fun tvHomeShowsContinueWatchingAndFavouriteChannels() {
        val id = signInAndSyncStandIn(app)
        runBlocking {
            // Giving movie 1003 a watch history is what the Continue watching assertion below
            // depends on.
            val movie = db.movieDao().getById("1003", id)!!.apply {
                watchHistory = WatchItem.WatchHistory(System.currentTimeMillis(), 600_000, 3_300_000)
            }
            db.movieDao().update(movie)
            // Channel 102 is looked up by its provider channelId, but updateFavorite takes the
            // row's own database id.
            db.channelDao().updateFavorite(db.channelDao().getByChannelId(id, "102")!!.id, true)
        }
        // With the leanback feature set, the package manager reports a TV device when
        // MainTvActivity is built.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        var rows = emptyMap<String, List<AppAdapter.Item>>()
        // The wait ends once the favourite-channels row appears; the Continue watching row is then
        // read with getValue, which throws if that row is missing.
        idleMainUntil {
            rows = tv.findViewById<RecyclerView>(R.id.vgv_home)?.let { rows(it) } ?: emptyMap()
            rows.containsKey(app.getString(R.string.home_favorite_channels))
        }

        assertEquals(listOf("Deep Blue Archive"), rows.getValue(app.getString(R.string.home_continue_watching)).map { (it as Movie).title })
        assertEquals(1, rows.getValue(app.getString(R.string.home_favorite_channels)).size)

        // From a rest on Movies, moving up row by row to Continue watching shows its title in the header
        // above the rows, laid out on screen.
        val grid = tv.findViewById<VerticalGridView>(R.id.vgv_home)
        // Selects the grid row for [name] by its index among the collected row keys, waits for
        // that row to be bound, and returns its horizontal grid under either of the two row layout
        // ids.
        fun shelf(name: String): HorizontalGridView {
            val row = rows.keys.indexOf(name)
            grid.selectedPosition = row
            idleMainUntil { grid.findViewHolderForAdapterPosition(row) != null }
            val rowView = grid.findViewHolderForAdapterPosition(row)!!.itemView
            return rowView.findViewById(R.id.hgv_category) ?: rowView.findViewById(R.id.hgv_leanback_category)
        }
        val movies = app.getString(R.string.category_movies)
        val restMovie = rows.getValue(movies).first() as Movie
        // Focusing the Movies shelf first gives the header a resting title, restMovie, to move
        // away from.
        shelf(movies).requestFocus()
        // The header follows a title after a short pause on it (hidden while a two-row shelf has focus).
        val title = tv.findViewById<TextView>(R.id.tv_header_title)
        advanceMainUntil { title.text == restMovie.title }
        // The prefetch of the title just left may finish as the user reaches Continue watching: the header still
        // follows the focus.
        val home = FragmentManager.findFragment<HomeTvFragment>(grid)
        val continueWatchingRow = rows.keys.indexOf(app.getString(R.string.home_continue_watching))
        // Whenever focus moves while Continue watching is the selected row, the listener replays a
        // header update for restMovie, so the header must still end on the focused title.
        grid.viewTreeObserver.addOnGlobalFocusChangeListener { _, _ ->
            if (grid.selectedPosition == continueWatchingRow) home.updateFeaturedMovieHeaderIfFocused(restMovie.id, restMovie)
        }
        // Favourite channels is focused on the way, so the move reaches Continue watching one row
        // at a time.
        shelf(app.getString(R.string.home_favorite_channels)).requestFocus()
        val continueWatching = shelf(app.getString(R.string.home_continue_watching)).apply { requestFocus() }
        advanceMainUntil { title.isShown && title.text == "Deep Blue Archive" }
        idleMainUntil { continueWatching.childCount > 0 }
        val card = continueWatching.getChildAt(0)
        // getGlobalVisibleRect returns true only if part of the card lies inside the visible
        // screen area, which adds to the shown and height checks.
        assertTrue(card.isShown && card.height > 0 && card.getGlobalVisibleRect(Rect()))
    }

    @Test
    fun addingAMovieToMyListShowsItInTheMyListRow() {
        signInAndSyncStandIn(app)
        val nav = phone()
        // Movie 1002 is opened through the nav graph's movie destination, with its id as the
        // argument.
        nav.navigate(R.id.movie, bundleOf("id" to "1002"))
        idleMainUntil { shown()?.view?.findViewById<android.view.View>(R.id.scroll_content)?.isShown == true }
        val details = shown()!!.requireView()
        // The My List button is laid out with a size before the user can tap it.
        val favorite = details.findViewById<android.view.View>(R.id.btn_favorite_container)
        idleMainUntil { favorite.isShown && favorite.height > 0 }
        // The click is made only after the wait above, so the button has a size when it is tapped.
        favorite.performClick()
        // The screen shows the new state (after its save) before the user moves on.
        val icon = details.findViewById<android.widget.ImageView>(R.id.iv_favorite)
        // The icon is matched by the resource id that Robolectric's shadow records for the
        // drawable, so the check holds only once the drawable has been set from that resource.
        idleMainUntil { shadowOf(icon.drawable).createdFromResId == R.drawable.ic_favorite_enable }

        nav.navigate(R.id.navigation_my_list)
        // The My List screen is read through rv_home_mobile by homeRows, waiting until a Movies
        // row exists.
        val rows = homeRows { it.containsKey("Movies") }
        assertEquals(listOf("Paper Moon Bakery"), rows.getValue("Movies").map { (it as Movie).title })
        idleMainUntil { showsText(main.window.decorView, "Paper Moon Bakery") }
    }

    @Test
    fun fetchingTheFeaturedDetailsKeepsAMoviesMyListFlag() {
        val id = signInAndSyncStandIn(app)
        // With arguments 1 and 0, the query is expected to return exactly one movie; single()
        // fails otherwise.
        val featured = runBlocking { db.movieDao().getAllByProviderPaginated(id, 1, 0) }.single()
        // A copy merged from the stored movie, with isFavorite set, is saved over it.
        db.movieDao().save(featured.copy().apply { merge(featured); isFavorite = true })

        // getHome runs in the background; the wait ends once the stored overview is non-null, and
        // the favourite flag is checked after that.
        HomeViewModel(db).getHome()
        idleMainUntil { db.movieDao().getById(featured.id, id)?.overview != null }
        assertTrue(db.movieDao().getById(featured.id, id)!!.isFavorite)
    }
}
