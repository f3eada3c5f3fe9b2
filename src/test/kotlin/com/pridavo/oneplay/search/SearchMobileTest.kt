/*
 * Drives the phone search screen end to end against the servers that StandIns starts. Each test
 * opens the phone main screen, taps its search button and builds SearchMobileActivity from the
 * intent that tap started. It then types into the search field and waits on the results list.
 * setUp must run in its order: the servers have to listen before signInToStandIn logs in over the
 * network, and the sync state is marked with the provider id that the sign-in returns. The helpers
 * read results two ways: from the adapter's current list (results, titles) and from the row views
 * laid out on screen (rowViews).
 */
package com.pridavo.oneplay.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.activities.SearchMobileActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.adapters.SearchMobileAdapter
import com.pridavo.oneplay.adapters.SearchMobileAdapter.SearchResultItem
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.markCatalogueSynced
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.utils.UserPreferences
import java.time.Duration
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.annotation.Config

/**
 * Gives a phone-sized screen, 411 by 891 dp, for the layouts the tests inflate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SearchMobileTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by setUp from the sign-in; tests store Room rows under this id so that searches of the
     * active provider find them.
     */
    private lateinit var providerId: String
    /**
     * Assigned by open(); every helper reads its views from it, so each test calls open() before
     * any other helper.
     */
    private lateinit var search: SearchMobileActivity

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        providerId = signInToStandIn(app)
        // Without this, the content refresh the main screen starts could replace the Room rows
        // that the library tests insert.
        markCatalogueSynced(app, providerId)
    }

    @Test
    fun aQueryShowsTheMatchingChannelMovieAndSeriesFromTheProvider() {
        open()
        type("e c")
        // The query "e c" matches three titles. waitForRows also needs laid-out children, so the
        // row-view assertion below sees rows on screen.
        waitForRows(3)

        assertEquals(listOf("Midnight Courier", "Copper Valley", "Little Comets"), titles())
        // Compares the adapter's list with the titles drawn in the row views; all three rows must
        // be laid out for the two lists to match.
        assertEquals(titles(), rowViews().map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        // The chips count the full result: three items, one of them a channel.
        assertEquals("All (3)", text(R.id.chip_all))
        assertEquals("Live TV (1)", text(R.id.chip_live))
    }

    @Test
    fun theMoviesFilterLeavesOnlyMovies() {
        open()
        type("er")
        waitForRows(7)

        // The chip filters the seven results in place; waiting for four rows confirms the filter
        // applied before the titles are read.
        search.findViewById<View>(R.id.chip_movies).performClick()
        waitForRows(4)
        assertEquals(listOf("The Lighthouse Keeper's Map", "Paper Moon Bakery", "Midnight Courier", "After Hours"), titles())
        // Checks the kind of every remaining row, not only the titles.
        assertTrue(results().all { it is SearchResultItem.MovieItem })
    }

    @Test
    fun scrollingToTheEndOfALibrarySearchLoadsItsSecondPage() {
        // The library search pages 60 titles at a time; 70 stored movies of one category give two pages.
        runBlocking(Dispatchers.IO) {
            val db = AppDatabase.getInstance(app)
            // %02d zero-pads the number, so the titles run "Library Film 01" to "Library Film 70".
            val movies = (1..70).map { Movie(id = "lib-$it", title = "Library Film %02d".format(it), providerId = providerId) }
            db.movieDao().insertAll(movies)
            // Puts every movie in category "10", the category that the extras passed to open scope
            // the search to.
            db.movieCategoryDao().insertAll(movies.map { MovieCategory(it.id, "10", providerId) })
        }
        // These extras are what a library screen's search entry adds; they limit the search to
        // movies of category "10".
        open { putExtra("library_scope", "MOVIES").putExtra("library_category", "10") }
        type("Library Film")
        // The first page shows 60 of the 70 matches, while the chip already counts all 70.
        waitForRows(60)
        assertEquals("Movies (70)", text(R.id.chip_movies))

        // Scrolling to row 45 and idling first lays out rows near the end. The large scrollBy then
        // reaches the last row, and waitForRows(70) sees the 60 first-page rows plus the remaining
        // 10.
        list().scrollToPosition(45)
        shadowOf(Looper.getMainLooper()).idle()
        list().scrollBy(0, 5000)
        waitForRows(70)
        assertEquals("Library Film 70", titles().last())
    }

    @Test
    fun aBlankQueryClearsTheResultsAndAOneLetterQueryAsksForNothing() {
        open()
        type("e c")
        waitForRows(3)

        // A query of only spaces counts as blank: the list empties and the start-typing message
        // returns.
        type("   ")
        advanceMainUntil { list().adapter!!.itemCount == 0 }
        assertEquals(app.getString(R.string.search_start_typing), text(R.id.tv_empty_title))
        // With one letter, two seconds of clock (well past the 600 ms that type waits) still leave
        // the list empty and the message unchanged.
        type("e")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals(app.getString(R.string.search_start_typing), text(R.id.tv_empty_title))
    }

    @Test
    fun tappingAChannelStartsTheFullscreenPlayerOnItsStream() {
        open()
        type("Little Comets")
        waitForRows(1)

        rowViews().single().performClick()
        // The player is started from the search activity, so that activity's shadow holds the
        // intent; Robolectric only records it.
        val started = shadowOf(search).nextStartedActivity
        assertEquals(FullscreenPlayerActivity::class.java.name, started.component?.className)
        assertEquals("live", started.getStringExtra("content_type"))
        // The channel id and the stream's file name carry the same value.
        assertEquals("103", started.getStringExtra("channel_id"))
        assertTrue(started.getStringExtra("content_url")!!.endsWith("/103.m3u8"))
    }

    @Test
    fun whenTheProviderFindsNothingTheStoredLibraryAnswers() {
        runBlocking(Dispatchers.IO) {
            // The movie is stored only in Room, so the single row found for "Attic" comes from the
            // stored library.
            AppDatabase.getInstance(app).movieDao().insert(Movie(id = "local-1", title = "Attic Reels", providerId = providerId))
        }
        open()
        type("Attic")
        waitForRows(1)
        assertEquals(listOf("Attic Reels"), titles())
    }

    @Test
    fun aRejectedTokenShowsTheSearchError() {
        // Overwrites the stored token so that the provider refuses the search request.
        CustomProviderDataStore(app).updateProviderAuth(providerId, "not-a-token")
        open()
        type("e c")
        advanceMainUntil { text(R.id.tv_empty_title) == app.getString(R.string.search_error) }
        // On error the list is hidden, not merely emptied.
        assertEquals(View.GONE, list().visibility)
    }

    /**
     * Opens the phone home and its search button, the way a person does; [extras] adds what the library screens'
     * search entry sends.
     */
    private fun open(extras: Intent.() -> Unit = {}) {
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_search).performClick()
        // extras runs on the intent the button started, adding to it before SearchMobileActivity
        // is built from it.
        val intent = shadowOf(main).nextStartedActivity.apply(extras)
        assertEquals(SearchMobileActivity::class.java.name, intent.component?.className)
        search = Robolectric.buildActivity(SearchMobileActivity::class.java, intent).setup().get()
    }

    /** Types into the search field and lets the search's debounce pass. */
    private fun type(query: String) {
        search.findViewById<EditText>(R.id.et_search).setText(query)
        // Advances 600 ms of main-looper clock, enough to pass the debounce; results that need
        // background threads are awaited separately by callers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    private fun list() = search.findViewById<RecyclerView>(R.id.rv_search_results)

    /**
     * Both conditions are needed: the adapter count can be reached before the RecyclerView has
     * laid out any row.
     */
    private fun waitForRows(count: Int) = advanceMainUntil { list().adapter!!.itemCount == count && list().childCount > 0 }

    /**
     * Returns only attached children, the rows laid out on screen, not every adapter item.
     */
    private fun rowViews() = (0 until list().childCount).map { list().getChildAt(it) }

    private fun results() = (list().adapter as SearchMobileAdapter).currentList

    /** The titles of the listed results, top to bottom. */
    private fun titles() = results().map {
        when (it) {
            is SearchResultItem.MovieItem -> it.movie.title
            is SearchResultItem.TvShowItem -> it.tvShow.title
            is SearchResultItem.ChannelItem -> it.channel.name
        }
    }

    private fun text(id: Int) = search.findViewById<TextView>(id).text.toString()
}
