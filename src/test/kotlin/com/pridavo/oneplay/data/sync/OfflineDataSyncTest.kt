/*
 * Runs the offline sync and ContentRefreshViewModel against provider servers and compares the Room
 * row counts with the counts in the catalogue JSON at DATA_FILE. Each test first calls
 * StandIns.start(), then sets up AppDatabase and keeps its instance. Most tests sign in with
 * signInToStandIn, sync with syncStandIn and read the DAOs inside runBlocking. Tests that expire
 * tokens or serve a changed catalogue start their own StubServers and close them through use.
 * Refresh results are read from the view model's refreshState once awaitOutcome sees Success or
 * Error.
 */
package com.pridavo.oneplay.data.sync

import android.app.Application
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.testing.syncStandIn
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel.RefreshState
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class OfflineDataSyncTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Expected counts are read from this JSON rather than written into the asserts, so a change to
     * the catalogue keeps them in step.
     */
    private val data: JsonObject = JsonParser.parseString(File(DATA_FILE).readText()).asJsonObject
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        db = AppDatabase.getInstance(app)
    }

    @Test
    fun syncProviderDataFillsRoomFromTheStandInAndSkipsASyncedProvider() {
        val id = signInToStandIn(app)
        val token = CustomProviderDataStore(app).getCustomProviderById(id)!!.authToken!!
        val steps = CopyOnWriteArrayList<OfflineDataSyncService.SyncProgress>()
        // The guide window slides with the clock, so the served count is taken on both sides of the sync.
        val servedBefore = servedProgrammes("https://server.example:8443", token)
        assertTrue(syncStandIn(app, id) { steps += it }.isSuccess)
        val servedAfter = servedProgrammes("https://server.example:8443", token)

        // getCategoryCount counts every content type of the provider together, so the expected
        // value is the sum of the vod, series and live arrays; for example 5 + 3 + 4 gives 12.
        val categories = data.getAsJsonObject("categories").let { c -> listOf("vod", "series", "live").sumOf { c.getAsJsonArray(it).size() } }
        runBlocking {
            assertEquals(categories, db.contentCategoryDao().getCategoryCount(id))
            assertEquals(data.getAsJsonArray("movies").size(), db.movieDao().getCountByProvider(id))
            assertEquals(data.getAsJsonArray("series").size(), db.tvShowDao().getCountByProvider(id))
            assertEquals(data.getAsJsonArray("channels").size(), db.channelDao().getChannelCount(id))
            assertTrue(db.epgProgramDao().getProgramCount(id) in setOf(servedBefore, servedAfter))
        }
        // distinct() folds repeated reports for the same step into one, so the list checks the
        // order in which the steps first appear, with EPG last.
        assertEquals(listOf("Categories", "Movies", "TV Shows", "Live TV", "Saving", "EPG"), steps.map { it.currentStep }.distinct())
        assertEquals("Done", steps.last().message)

        val again = CopyOnWriteArrayList<OfflineDataSyncService.SyncProgress>()
        assertTrue(syncStandIn(app, id) { again += it }.isSuccess)
        // The second sync of the same provider must succeed yet report no progress at all, which
        // is how the test sees that a provider already synced is skipped.
        assertTrue(again.isEmpty())
    }

    @Test
    fun expiredTokenLogsInAgainAndTheSyncCompletes() {
        StubServers.start(0, 0, 0, 0).use { stub ->
            val id = signInToStandIn(app, domain = "http://127.0.0.1:${stub.httpPort()}")
            val store = CustomProviderDataStore(app)
            val oldToken = store.getCustomProviderById(id)!!.authToken
            // The tokens expire after sign-in, so the sync starts with a token the server now
            // rejects. Success, together with a different stored authToken, shows that the sync
            // signed in again and saved the new token.
            stub.provider.expireTokens()

            assertTrue(syncStandIn(app, id).isSuccess)
            assertNotEquals(oldToken, store.getCustomProviderById(id)!!.authToken)
            runBlocking { assertEquals(data.getAsJsonArray("movies").size(), db.movieDao().getCountByProvider(id)) }
        }
    }

    @Test
    fun failedLoginAfterAnExpiredTokenFailsTheRefreshAndKeepsTheCache() {
        StubServers.start(0, 0, 0, 0).use { stub ->
            val domain = "http://127.0.0.1:${stub.httpPort()}"
            val id = signInToStandIn(app, domain = domain)
            assertTrue(syncStandIn(app, id).isSuccess)
            // A wrong password is stored under the same id, so the new login that follows the
            // expired token fails.
            CustomProviderDataStore(app).updateCustomProvider(id, "Stand-in", "demo", "not-the-password", domain)
            stub.provider.expireTokens()

            val viewModel = ContentRefreshViewModel(app)
            viewModel.refreshAllContent()

            assertTrue(awaitOutcome(viewModel) is RefreshState.Error)
            runBlocking {
                // The full sync's state turns to "error", while the movie count from the earlier
                // successful sync is unchanged, so a failed refresh leaves the cache in place.
                assertEquals("error", db.syncStateDao().getSyncState(id, "full")!!.syncStatus)
                assertEquals(data.getAsJsonArray("movies").size(), db.movieDao().getCountByProvider(id))
            }
        }
    }

    @Test
    fun emptyRefreshAnswerDoesNotWipeTheCachedMovies() {
        // The copy of the catalogue has an empty movies array. It goes to a temp file that is
        // deleted when the JVM exits.
        val emptyCatalogue = File.createTempFile("provider", ".json").apply {
            deleteOnExit()
            writeText(data.deepCopy().apply { add("movies", com.google.gson.JsonArray()) }.toString())
        }
        System.setProperty("stubs.data", emptyCatalogue.path)
        // The property is cleared in finally right after the start, so a failed start does not
        // leave it set for later tests.
        val stub = try { StubServers.start(0, 0, 0, 0) } finally { System.clearProperty("stubs.data") }
        stub.use {
            val id = signInToStandIn(app, domain = "http://127.0.0.1:${stub.httpPort()}")
            // One cached movie is seeded before the refresh. The empty answer must end in Error,
            // leave that row, and set the movies sync state to "error".
            db.movieDao().insertAll(listOf(Movie(id = "1001", title = "Cached", providerId = id)))

            val viewModel = ContentRefreshViewModel(app)
            viewModel.refreshMovies()
            val state = awaitOutcome(viewModel)

            assertTrue(state is RefreshState.Error)
            runBlocking {
                assertEquals(1, db.movieDao().getCountByProvider(id))
                assertEquals("error", db.syncStateDao().getSyncState(id, "movies")!!.syncStatus)
            }
        }
    }

    @Test
    fun manualLiveRefreshKeepsFavouritesAndAnnouncesTheRefresh() {
        val id = signInToStandIn(app)
        assertTrue(syncStandIn(app, id).isSuccess)
        // One synced channel is marked as favourite before the manual refresh. Afterwards
        // getFavoriteChannelIds must still return just that channel, so the refresh keeps the
        // favourite flag.
        val favourite = runBlocking { db.channelDao().getByChannelId(id, "102")!! }
        runBlocking { db.channelDao().updateFavorite(favourite.id, true) }

        val viewModel = ContentRefreshViewModel(app)
        viewModel.refreshLiveTv()

        assertTrue(awaitOutcome(viewModel) is RefreshState.Success)
        // The first part of refreshEvent says what was refreshed, and it must be LIVE_TV.
        assertEquals(ContentRefreshViewModel.RefreshEvent.LIVE_TV, viewModel.refreshEvent.value!!.first)
        runBlocking { assertEquals(listOf("102"), db.channelDao().getFavoriteChannelIds(id)) }
    }

    private fun awaitOutcome(viewModel: ContentRefreshViewModel): RefreshState {
        // The wait passes 120_000 to idleMainUntil and ends on Success or Error. Any other state
        // keeps it waiting.
        idleMainUntil(120_000) { viewModel.refreshState.value.let { it is RefreshState.Success || it is RefreshState.Error } }
        return viewModel.refreshState.value!!
    }

    private fun servedProgrammes(base: String, token: String): Int {
        val request = Request.Builder().url("$base/play/b2c/v1/epg/xmltv?token=$token").build()
        // The XMLTV answer is read as gzip. Each "<programme " opening tag counts as one
        // programme; the trailing space keeps longer tag names that begin the same way from
        // matching.
        val xml = OkHttpClient().newCall(request).execute().use { GZIPInputStream(it.body!!.byteStream()).reader().readText() }
        return Regex("<programme ").findAll(xml).count()
    }

    private companion object {
        const val DATA_FILE = "stubs/server/data/provider.json"
    }
}
