/*
 * Drives the TV search screen. setUp signs in and then openSearch starts MainTvActivity with the
 * leanback feature on, waits for the navigation host to reach home, navigates to search and keeps
 * the resulting fragment in `search`. Tests type into the fragment's field and read results from
 * its rowsAdapter, which holds one ListRow per kind of content. They also read the text views
 * drawn in the results grid. card finds a result's clickable card by its text, and clicking it
 * opens the player, a movie overlay or a series overlay; the test then checks the effects on
 * screen and in Room.
 */
package com.pridavo.oneplay.search

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.leanback.widget.ListRow
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.fragments.search.SearchTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.markCatalogueSynced
import com.pridavo.oneplay.testing.signInToStandIn
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Uses a 960 by 540 dp screen, a landscape, TV-shaped size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class SearchTvTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var providerId: String
    /**
     * Kept because started activities, such as the player, are recorded on this activity's shadow,
     * and the back press goes through its dispatcher.
     */
    private lateinit var main: MainTvActivity
    /**
     * Set by openSearch once the fragment has a view; the tests read its rowsAdapter and its view.
     */
    private lateinit var search: SearchTvFragment

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        providerId = signInToStandIn(app)
        markCatalogueSynced(app, providerId)
        // Opening search here means every test starts on the search screen.
        openSearch()
    }

    @Test
    fun aQueryShowsARowOfMoviesOfSeriesAndOfChannelsWithTheirCounts() {
        type("e c")
        // The wait is on the row count, which is three for this query.
        advanceMainUntil { search.rowsAdapter.size() == 3 }

        // One row per content kind, in this order: movies, series, live channels.
        assertEquals(listOf("Movies", "TV Shows", "Live TV"), rows().map { it.headerItem.name })
        // Each row holds exactly one title for this query; single() fails otherwise.
        assertEquals(listOf("Midnight Courier", "Copper Valley", "Little Comets"), rows().map { titles(it).single() })
        // The rows on screen head their cards with "loaded / total".
        advanceMainUntil { viewsOf(R.id.tv_row_header_count).map { it.text.toString() }.let { it.isNotEmpty() && it.all { c -> c == "1 / 1" } } }
    }

    @Test
    fun choosingAChannelStartsTheFullscreenPlayerOnItsStream() {
        type("Little Comets")
        // card waits until the title is drawn and returns its clickable ancestor, so no separate
        // wait for results is needed.
        card("Little Comets").performClick()

        // The player is started from the main activity that hosts the fragment, so the intent is
        // read from that activity's shadow.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(FullscreenPlayerActivity::class.java.name, started.component?.className)
        assertEquals("live", started.getStringExtra("content_type"))
        assertEquals("103", started.getStringExtra("channel_id"))
        assertTrue(started.getStringExtra("content_url")!!.endsWith("/103.m3u8"))
    }

    @Test
    fun aMovieOpensWithItsDetailsAndMyListStoresIt() {
        type("Midnight Courier")
        card("Midnight Courier").performClick()
        // The overlay fills in what only the movie's details carry.
        val overlay = search.requireView()
        // The safe calls allow for the progress bar not existing yet; the wait ends once it exists
        // and is hidden.
        advanceMainUntil { overlay.findViewById<View>(R.id.pb_loading)?.visibility == View.GONE }
        assertEquals("A bicycle courier carries the wrong package across a city in one night.", overlay.findViewById<TextView>(R.id.tv_header_description).text.toString())
        // The meta line joins year, running time and genres with bullets.
        assertEquals("2023 • 1h 48m • Action / Thriller", overlay.findViewById<TextView>(R.id.tv_header_meta).text.toString())

        val myList = overlay.findViewById<Button>(R.id.btn_my_list)
        // This label before the click shows the movie is not yet in My List.
        assertEquals("Add to My List", myList.text.toString())
        myList.performClick()
        // The label flips once the change is applied; the toast and the Room flag are checked
        // after that.
        advanceMainUntil { myList.text.toString() == "Remove from My List" }
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast())
        // Reads the flag back from Room by the movie's id and the provider id, on an IO thread.
        assertTrue(runBlocking(Dispatchers.IO) { AppDatabase.getInstance(app).movieDao().getById("1004", providerId) }!!.isFavorite)

        // Back closes the overlay and leaves the results.
        main.onBackPressedDispatcher.onBackPressed()
        // The button is gone from the fragment's view tree, so the overlay was removed, not just
        // hidden.
        assertNull(overlay.findViewById(R.id.btn_my_list))
        // The results are the same as before the overlay opened.
        assertEquals(listOf("Midnight Courier"), rows().flatMap { titles(it) })
    }

    @Test
    fun aSeriesOpensWithItsSeasonsAndItsEpisodesAreStored() {
        type("Copper Valley")
        card("Copper Valley").performClick()

        // The first row of the list holds the buttons, one row per season follows.
        advanceMainUntil { search.requireView().findViewById<RecyclerView>(R.id.vgv_seasons)?.adapter?.itemCount == 3 }
        // Episodes are stored in the background, so the wait polls Room until all five for show
        // "3001" are there.
        advanceMainUntil {
            runBlocking(Dispatchers.IO) { AppDatabase.getInstance(app).episodeDao().getByTvShowId("3001", providerId) }.size == 5
        }
    }

    private fun openSearch() {
        // Set before the activity is built so that the device reports the leanback feature when
        // MainTvActivity starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        main = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Waits for the start destination before navigating, so that search is pushed on top of
        // home.
        advanceMainUntil { host.navController.currentDestination?.id == R.id.home }
        host.navController.navigate(R.id.search)
        advanceMainUntil {
            // also assigns `search` as soon as the fragment exists, but the wait only ends once
            // its view has been created.
            host.childFragmentManager.fragments.filterIsInstance<SearchTvFragment>().firstOrNull()?.also { search = it }?.view != null
        }
    }

    /** Types into the search field and lets the search's debounce pass. */
    private fun type(query: String) {
        // Advances 600 ms of main-looper clock to pass the debounce; callers wait separately for
        // results.
        search.requireView().findViewById<TextView>(R.id.et_search).text = query
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Every entry of rowsAdapter is expected to be a ListRow; the cast fails for any other kind of
     * row.
     */
    private fun rows() = (0 until search.rowsAdapter.size()).map { search.rowsAdapter.get(it) as ListRow }

    private fun titles(row: ListRow) = (0 until row.adapter.size()).map {
        // Row items are the model objects themselves; any other type fails the test and names the
        // item.
        when (val item = row.adapter.get(it)) {
            is Movie -> item.title
            is TvShow -> item.title
            is Channel -> item.name
            else -> error("unexpected $item")
        }
    }

    /** The texts of the given id on the results screen, top to bottom. */
    private fun viewsOf(id: Int) = allTexts(search.requireView().findViewById(R.id.vgv_search_results)).filter { it.id == id }

    /** The card in a result row that shows [title]. */
    private fun card(title: String): View {
        lateinit var card: View
        advanceMainUntil {
            // Each false return keeps the wait going: there is no grid yet, no text with the title
            // yet, or no clickable ancestor.
            val grid = search.view?.findViewById<View>(R.id.vgv_search_results) ?: return@advanceMainUntil false
            var v: View = allTexts(grid).firstOrNull { it.text.toString() == title } ?: return@advanceMainUntil false
            // Up to the card itself, which carries the row's click listener.
            while (!v.hasOnClickListeners()) v = v.parent as? View ?: return@advanceMainUntil false
            // Assigned inside the lambda; the wait returns only after true, so card is set before
            // it is read.
            card = v
            true
        }
        return card
    }

    private fun allTexts(root: View): List<TextView> {
        val found = mutableListOf<TextView>()
        fun walk(v: View) {
            // A depth-first walk that adds each parent before its children, so texts come in
            // view-tree order.
            if (v is TextView) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }
}
