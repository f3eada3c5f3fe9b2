/*
 * Tests the Room database behind AppDatabase through its DAOs: rows kept apart by provider, paging
 * and sort orders, favourites, watch progress, EPG time windows, recordings, sync state, and the
 * upgrade from schema version 13. open() gets the instance from AppDatabase.setup and getInstance,
 * and close() closes it after each test. The channel and program builders fill in the fields the
 * tests do not vary. Times are offsets from now, which is read once per test instance, and minute
 * is 60 000 ms. The upgrade tests rewrite the database file by hand into the old schema and then
 * reopen it, so the migrations run on real rows.
 */
package com.pridavo.oneplay.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.pridavo.oneplay.data.repository.OfflineCustomProviderRepository
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ContentCategory
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.database.entities.RecordingType
import com.pridavo.oneplay.database.entities.SeriesRule
import com.pridavo.oneplay.database.entities.SyncState
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.WatchItem
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    private lateinit var db: AppDatabase
    private val now = System.currentTimeMillis()
    private val minute = 60_000L

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        AppDatabase.setup(app)
        db = AppDatabase.getInstance(app)
    }

    @After
    fun close() = db.close()

    /**
     * The stream URL and the EPG id are built from the channel id; for example, id c1 gets
     * epgChannelId c1.epg. Category fields stay null.
     */
    private fun channel(provider: String, id: String, name: String, order: Int, adult: Boolean = false) = Channel(
        providerId = provider, channelId = id, name = name, logo = null, streamUrl = "http://s/$id.m3u8",
        epgChannelId = "$id.epg", categoryId = null, categoryName = null, sortOrder = order, isAdult = adult,
    )

    private fun program(provider: String, channel: String, title: String, start: Long, end: Long, description: String? = null) =
        EpgProgram(providerId = provider, channelId = channel, title = title, description = description, startTime = start, endTime = end)

    @Test
    fun channelsAndCategoriesOfAProvider() = runBlocking {
        val channels = db.channelDao()
        // Two channels share sortOrder 1, so the name tie-break shows: Alpha (c1) comes before
        // Gamma (c3), and then Beta (c2) with order 2.
        channels.replaceAllChannels("p1", listOf(channel("p1", "c2", "Beta", 2), channel("p1", "c1", "Alpha", 1), channel("p1", "c3", "Gamma", 1)))
        // The p2 channel reuses id c1. The p1 results below still list their own c1 and never this
        // one, so channel ids only need to be unique within a provider.
        channels.insertAll(listOf(channel("p2", "c1", "Other", 0)))

        // Pages follow sortOrder, then name.
        assertEquals(listOf("c1", "c3", "c2"), channels.getAllByProviderPaginated("p1", 10, 0).map { it.channelId })
        // Limit 1 with offset 1 takes the second row of the order c1, c3, c2, which is c3.
        assertEquals(listOf("c3"), channels.getAllByProviderPaginated("p1", 1, 1).map { it.channelId })

        // updateFavorite takes the row's own id, not channelId, so the row is looked up first.
        channels.updateFavorite(channels.getByChannelId("p1", "c3")!!.id, true)
        assertEquals(listOf("c3"), channels.getFavoriteChannelIds("p1"))
        assertTrue(channels.getFavoriteChannelIds("p2").isEmpty())

        // The second replace for the same channel swaps its whole list, so category 10 drops out
        // and only 11 remains. getByCategoryPaginated then finds c2 through that link.
        db.channelCategoryDao().replaceChannelCategories("c2", "p1", listOf("10", "11"))
        db.channelCategoryDao().replaceChannelCategories("c2", "p1", listOf("11"))
        assertEquals(listOf("11"), db.channelCategoryDao().getCategoriesForChannel("p1", "c2"))
        assertEquals(listOf("c2"), channels.getByCategoryPaginated("p1", "11", 10, 0).map { it.channelId })

        val categories = db.contentCategoryDao()
        // News and Film both have sortOrder 0, and the expected order Film, News, Art shows that
        // ties fall back to the name.
        categories.replaceCategoriesByType("p1", "live", listOf(
            ContentCategory(providerId = "p1", categoryId = "11", categoryName = "News", contentType = "live", parentId = null, sortOrder = 0),
            ContentCategory(providerId = "p1", categoryId = "12", categoryName = "Art", contentType = "live", parentId = null, sortOrder = 1),
            ContentCategory(providerId = "p1", categoryId = "10", categoryName = "Film", contentType = "live", parentId = null, sortOrder = 0),
        ))
        // The same category id may stand once per content type.
        categories.insert(ContentCategory(providerId = "p1", categoryId = "11", categoryName = "Drama", contentType = "series", parentId = null))
        assertEquals(listOf("Film", "News", "Art"), categories.getCategoriesByType("p1", "live").first().map { it.categoryName })
        // The count is 4: the three live categories plus the series one that reuses id 11.
        // getCategoryCount therefore spans all content types.
        assertEquals(4, categories.getCategoryCount("p1"))

        channels.deleteAllByProvider("p1")
        assertEquals(0, channels.getChannelCount("p1"))
        // Deleting by provider leaves p2's channel in place.
        assertEquals(1, channels.getChannelCount("p2"))
    }

    @Test
    fun moviesWithFavouritesWatchStateAndCategories() = runBlocking {
        val movies = db.movieDao()
        // m1 is stored for both p1 and p2, and both rows survive, so a movie is identified by its
        // id and its provider together.
        movies.insertAll(listOf(
            Movie(id = "m1", title = "Alpha", providerId = "p1", categories = listOf(3, 4), released = "2020-05-01", added = "100"),
            Movie(id = "m2", title = "Zulu", providerId = "p1", categories = listOf(13), added = "200"),
            Movie(id = "m1", title = "Elsewhere", providerId = "p2"),
        ))

        val stored = movies.getById("m1", "p1")!!
        assertEquals("Alpha", stored.title)
        assertEquals(listOf(3, 4), stored.categories)
        // The released string is read back as a Calendar, here in the year 2020.
        assertEquals(2020, stored.released!!.get(Calendar.YEAR))
        assertEquals(listOf("m1", "m2"), movies.getAllByProviderPaginated("p1", 10, 0).map { it.id })
        // The DATE sort puts m2 first, which reverses the default order of these two movies.
        assertEquals(listOf("m2", "m1"), movies.getAllByProviderPaginatedSorted("p1", "DATE", 10, 0).map { it.id })

        // restoreFavorites marks only the listed ids, and only for p1. p2's m1 shares an id with
        // p1's m1 and still stays unmarked.
        movies.restoreFavorites("p1", listOf("m2"))
        assertEquals(listOf("m2"), movies.getFavoriteIds("p1"))
        assertFalse(movies.getById("m1", "p2")!!.isFavorite)

        // Of the three WatchHistory values, the second comes back as lastPlaybackPositionMillis.
        // Only the movie with saved history shows in the watching list, and m2 keeps a null
        // history.
        stored.watchHistory = WatchItem.WatchHistory(now, 50_000, 100_000)
        movies.update(stored)
        val watching = movies.getWatchingMoviesPaginated("p1", 10, 0).single()
        assertEquals("m1", watching.id)
        assertEquals(50_000L, watching.watchHistory!!.lastPlaybackPositionMillis)
        assertNull(movies.getById("m2", "p1")!!.watchHistory)

        // MovieCategory links hold the category as a string ("3"), while Movie.categories holds
        // ints.
        db.movieCategoryDao().insertAll(listOf(MovieCategory(movieId = "m1", categoryId = "3", providerId = "p1"), MovieCategory(movieId = "m2", categoryId = "13", providerId = "p1")))
        assertEquals(listOf("m1"), db.movieCategoryDao().getMoviesByCategory("p1", "3").first().map { it.id })
        // Category 3 is not category 13.
        assertEquals(listOf("m1"), movies.getByCategoryPaginatedSorted("p1", "3", "DATE", 10, 0).map { it.id })
        // Only the m1 link uses category 3, so the count is 1.
        assertEquals(1, movies.getCountByCategory("p1", "3"))

        movies.deleteAllByProvider("p1")
        assertEquals(0, movies.getCountByProvider("p1"))
        // Deleting by provider leaves p2's m1 in place.
        assertEquals(1, movies.getCountByProvider("p2"))
    }

    @Test
    fun seriesWithSeasonsEpisodesAndProgress() = runBlocking {
        val show = TvShow(id = "s1", title = "Show", providerId = "p1", categories = listOf(7))
        db.tvShowDao().insert(show)
        val season = Season(id = "se1", number = 1, title = "Season 1", tvShow = show, providerId = "p1")
        db.seasonDao().insertAll(listOf(season))
        val episodes = db.episodeDao()
        // The episodes are inserted as e2 and then e1, but they are read back as e1, e2, so
        // getByTvShowId orders them by episode number.
        episodes.insertAll(listOf(
            Episode(id = "e2", number = 2, title = "Second", tvShow = show, season = season, providerId = "p1"),
            Episode(id = "e1", number = 1, title = "Pilot", tvShow = show, season = season, providerId = "p1"),
        ))

        assertEquals(listOf(7), db.tvShowDao().getById("s1", "p1")!!.categories)
        assertEquals("Season 1", db.seasonDao().getByTvShowIdAsFlow("s1", "p1").first().single().title)
        assertEquals(listOf("e1", "e2"), episodes.getByTvShowId("s1", "p1").map { it.id })

        val second = episodes.getById("e2", "p1")!!
        // The progress is 60 000 ms into a 1 200 000 ms episode.
        second.watchHistory = WatchItem.WatchHistory(now, 60_000, 1_200_000)
        episodes.save(second)
        // The result carries its show and season, so toEpisode can return an episode whose tvShow
        // title and season number are filled in.
        val resumed = episodes.getWatchingEpisodesWithRelations("p1").first().single().toEpisode()
        assertEquals("e2", resumed.id)
        assertEquals("Show", resumed.tvShow!!.title)
        assertEquals(1, resumed.season!!.number)
        assertEquals(60_000L, resumed.watchHistory!!.lastPlaybackPositionMillis)

        // A new catalogue drops the missing episode and keeps the progress of the one it repeats.
        episodes.reconcileShow("p1", "s1", listOf(Episode(id = "e2", number = 2, title = "Second", tvShow = show, season = season, providerId = "p1")))
        assertEquals(listOf("e2"), episodes.getByTvShowId("s1", "p1").map { it.id })
        assertEquals(60_000L, episodes.getById("e2", "p1")!!.watchHistory!!.lastPlaybackPositionMillis)

        db.tvShowDao().restoreFavorites("p1", listOf("s1"))
        // restoreFavorites puts s1 among the favourites, and the paginated query returns it.
        assertEquals(listOf("s1"), db.tvShowDao().getFavoritesPaginated("p1", 10, 0).map { it.id })
    }

    @Test
    fun theOfflineRepositoryKeepsSeasonsApartWhenEpisodeNumbersRestart() = runBlocking {
        val show = TvShow(id = "s1", title = "Show", providerId = "p1")
        db.tvShowDao().insert(show)
        val first = Season(id = "se1", number = 1, tvShow = show, providerId = "p1")
        val second = Season(id = "se2", number = 2, tvShow = show, providerId = "p1")
        db.seasonDao().insertAll(listOf(first, second))
        db.episodeDao().insertAll(listOf(first, second).flatMap { season ->
            (1..2).map { Episode(id = "${season.id}e$it", number = it, tvShow = show, season = season, providerId = "p1").apply { isWatched = season === first } }
        })
        val repository = OfflineCustomProviderRepository(db)

        assertEquals(listOf("se2e1", "se2e2"), repository.getEpisodesBySeasonOffline("s1", 2).map { it.id })
        assertEquals("se2e1", repository.getNextEpisodeToWatch("s1")!!.id)
    }

    @Test
    fun epgProgrammesInWindowsNowAndSearch() = runBlocking {
        val epg = db.epgProgramDao()
        // c1 has one programme running now (-30 to +30 min) and one coming next (+30 to +150).
        // c2's only programme ended 120 minutes ago.
        epg.replaceAllPrograms("p1", listOf(
            program("p1", "c1", "News at Noon", now - 30 * minute, now + 30 * minute, "Daily headlines"),
            program("p1", "c1", "Film Night", now + 30 * minute, now + 150 * minute),
            program("p1", "c2", "Old Headlines", now - 180 * minute, now - 120 * minute),
        ))
        epg.insertAll(listOf(program("p2", "c1", "Elsewhere", now - minute, now + minute)))

        // The window from -60 to +60 minutes overlaps both c1 programmes, and they come back in
        // start order.
        assertEquals(listOf("News at Noon", "Film Night"), epg.getProgramsForChannel("p1", "c1", now - 60 * minute, now + 60 * minute).first().map { it.title })
        // Only News at Noon spans now. c2's programme has ended, so c2 gives no row.
        assertEquals(listOf("News at Noon"), epg.getCurrentProgramsForChannels("p1", listOf("c1", "c2"), now).map { it.title })
        // Search matches title or description and leaves out programmes that have ended.
        assertEquals(listOf("News at Noon"), epg.searchPrograms("p1", "headlines", now, 10).first().map { it.title })
        // The query "film" matches the title "Film Night", so matching ignores case.
        assertEquals(listOf("Film Night"), epg.searchPrograms("p1", "film", now, 10).first().map { it.title })

        // Only Old Headlines ended before now, so 2 of the 3 p1 programmes remain. The p2
        // programme is untouched, as the last assert shows.
        epg.deleteOldPrograms("p1", now)
        assertEquals(2, epg.getProgramCount("p1"))
        epg.deleteAllByProvider("p1")
        assertEquals(0, epg.getProgramCount("p1"))
        assertEquals(1, epg.getProgramCount("p2"))
    }

    @Test
    fun channelWatchHistoryCountsAndOrdersWatches() = runBlocking {
        db.channelDao().insertAll(listOf(channel("p1", "c1", "One", 0), channel("p1", "c2", "Two", 1), channel("p1", "c3", "Late", 2, adult = true)))
        val history = db.channelWatchHistoryDao()
        // The channels are watched in the order c1, c3, c2, c1, with 5 ms gaps so each watch gets
        // its own time and the recent order is fixed.
        for (id in listOf("c1", "c3", "c2", "c1")) {
            history.recordChannelWatch("p1", id)
            Thread.sleep(5)
        }

        // c1 was watched twice and counts 2. There are three channels in the history, one row
        // each.
        assertEquals(2, history.getByChannel("p1", "c1")!!.watchCount)
        assertEquals(3, history.getHistoryCount("p1"))
        // Adult channels stay out of the recently watched row.
        assertEquals(listOf("c1", "c2"), history.getRecentlyWatchedChannels("p1", 10).map { it.channelId })
        history.clearHistoryForProvider("p1")
        assertEquals(0, history.getHistoryCount("p1"))
    }

    @Test
    fun recordingsAndSeriesRules() = runBlocking {
        val recordings = db.recordingDao()
        // The first recording started a minute ago and is TIMED. The second starts in two hours
        // with its default type, so at now only the first is ready to start.
        val id = recordings.insert(Recording(providerId = "p1", channelId = "c1", channelName = "One", programTitle = "Match",
            startTime = now - minute, endTime = now + 60 * minute, type = RecordingType.TIMED))
        recordings.insert(Recording(providerId = "p1", channelId = "c1", channelName = "One", programTitle = "Later",
            startTime = now + 120 * minute, endTime = now + 180 * minute))

        assertEquals(listOf(id), recordings.getScheduledReadyToStart(now).map { it.id })
        recordings.updateStatus(id, RecordingStatus.RECORDING)
        val running = recordings.getById(id)!!
        assertEquals(RecordingStatus.RECORDING, running.status)
        assertEquals(RecordingType.TIMED, running.type)
        // Once the status is RECORDING, the same recording leaves the ready list, so readiness
        // depends on status as well as start time.
        assertTrue(recordings.getScheduledReadyToStart(now).isEmpty())

        val rules = db.seriesRuleDao()
        rules.insert(SeriesRule(providerId = "p1", channelId = "c1", channelName = "One", programTitle = "Match"))
        rules.insert(SeriesRule(providerId = "p1", channelId = "c1", channelName = "One", programTitle = "Paused", isActive = false))
        // findRule matches provider, channel and title. The same title on c2 finds nothing.
        assertEquals("Match", rules.findRule("p1", "c1", "Match")!!.programTitle)
        assertNull(rules.findRule("p1", "c2", "Match"))
        // Paused is stored with isActive = false, so only Match is active.
        assertEquals(listOf("Match"), rules.getActiveRules("p1").map { it.programTitle })

        recordings.deleteAllByProvider("p1")
        rules.deleteAllByProvider("p1")
        assertTrue(recordings.getAllByProvider("p1").first().isEmpty())
        assertTrue(rules.getAllByProvider("p1").first().isEmpty())
    }

    @Test
    fun syncStateFollowsAProvidersSync() = runBlocking {
        val sync = db.syncStateDao()
        // createOrUpdateSyncState is called twice for the same provider and type. The single row
        // it keeps moves from SYNCING to SUCCESS, as the count of 1 below shows.
        sync.createOrUpdateSyncState("p1", SyncState.SyncType.LIVE, SyncState.SyncStatus.SYNCING)
        assertTrue(sync.isAnySyncing("p1"))
        // The progress is 5 items of 10. syncedItems stays at 5 after the status changes to
        // SUCCESS, so a status update keeps the progress.
        sync.updateSyncProgress("p1", SyncState.SyncType.LIVE, 5, 10)
        sync.createOrUpdateSyncState("p1", SyncState.SyncType.LIVE, SyncState.SyncStatus.SUCCESS)
        sync.updateNextSyncTime("p1", SyncState.SyncType.LIVE, now + 60 * minute)

        val state = sync.getSyncState("p1", SyncState.SyncType.LIVE)!!
        assertFalse(sync.isAnySyncing("p1"))
        assertEquals(SyncState.SyncStatus.SUCCESS, state.syncStatus)
        assertEquals(5, state.syncedItems)
        // Once the state reaches SUCCESS, lastSyncTime is set to a positive time.
        assertTrue(state.lastSyncTime > 0)
        assertEquals(now + 60 * minute, state.nextSyncTime)
        assertEquals(1, sync.getSyncStatesByStatus("p1", SyncState.SyncStatus.SUCCESS).size)
    }

    /**
     * numColumn is spliced into the CREATE TABLE for movies and tv_shows, so the two tests cover a
     * version 13 file with the num column and one without it.
     */
    @Test
    fun upgradeFromVersion13KeepsWatchStateAndEpisodes() = upgradeFromVersion13(numColumn = ", num INTEGER")

    /** Version 13 as an install from before version 3 reaches it: migration 2 to 3 left movies and series without num. */
    @Test
    fun upgradeFromVersion13WithoutNumKeepsWatchStateAndEpisodes() = upgradeFromVersion13(numColumn = "")

    /**
     * The Room instance is closed before the file is rewritten through a raw SQLiteDatabase, and
     * it is reopened afterwards through setup.
     */
    private fun upgradeFromVersion13(numColumn: String) = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        db.close()
        // Turn the file back into version 13: movies, shows, episodes and seasons keyed by id alone, channels without
        // isAdult, no recordings yet, categories unique per provider.
        SQLiteDatabase.openDatabase(app.getDatabasePath("oneplay_custom_providers.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { old ->
            listOf("movies", "tv_shows", "episodes", "seasons", "channels", "channel_watch_history", "recordings", "series_rules")
                .forEach { old.execSQL("DROP TABLE $it") }
            // The movies table is keyed by id alone, as in version 13, and the watch state is
            // stored in its own columns.
            old.execSQL("CREATE TABLE movies (id TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, overview TEXT, released TEXT, runtime INTEGER, trailer TEXT, quality TEXT, rating REAL, poster TEXT, banner TEXT, isFavorite INTEGER NOT NULL, isWatched INTEGER NOT NULL, watchedDate TEXT, lastEngagementTimeUtcMillis INTEGER, lastPlaybackPositionMillis INTEGER, durationMillis INTEGER, providerId TEXT, categories TEXT$numColumn)")
            old.execSQL("CREATE TABLE tv_shows (id TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, overview TEXT, released TEXT, runtime INTEGER, trailer TEXT, quality TEXT, rating REAL, poster TEXT, banner TEXT, isFavorite INTEGER NOT NULL, isWatching INTEGER NOT NULL, providerId TEXT, categories TEXT$numColumn)")
            old.execSQL("CREATE TABLE episodes (id TEXT NOT NULL PRIMARY KEY, number INTEGER NOT NULL, title TEXT, poster TEXT, tvShow TEXT, season TEXT, released TEXT, isWatched INTEGER NOT NULL, watchedDate TEXT, lastEngagementTimeUtcMillis INTEGER, lastPlaybackPositionMillis INTEGER, durationMillis INTEGER, providerId TEXT)")
            old.execSQL("CREATE TABLE seasons (id TEXT NOT NULL PRIMARY KEY, number INTEGER NOT NULL, title TEXT, poster TEXT, tvShow TEXT, providerId TEXT)")
            old.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, providerId TEXT NOT NULL, channelId TEXT NOT NULL, name TEXT NOT NULL, logo TEXT, streamUrl TEXT NOT NULL, epgChannelId TEXT, categoryId TEXT, categoryName TEXT, categories TEXT, isFavorite INTEGER NOT NULL, sortOrder INTEGER NOT NULL, lastUpdated INTEGER NOT NULL, hasCatchup INTEGER NOT NULL, tvArchiveId TEXT)")
            // The content_categories index goes back to one unique key per provider and category
            // id, which is the version 13 rule.
            listOf("CREATE UNIQUE INDEX index_channels_providerId_channelId ON channels (providerId, channelId)",
                "CREATE INDEX index_channels_providerId ON channels (providerId)", "CREATE INDEX index_channels_categoryId ON channels (categoryId)",
                "DROP INDEX index_content_categories_providerId_contentType_categoryId",
                "CREATE UNIQUE INDEX index_content_categories_providerId_categoryId ON content_categories (providerId, categoryId)",
                "INSERT INTO movies (id, title, isFavorite, isWatched, watchedDate, providerId) VALUES ('m1', 'Kept', 1, 1, '2024-01-02 03:04:05', 'p1'), ('m2', 'Orphan', 0, 0, NULL, NULL)",
                "INSERT INTO episodes (id, number, tvShow, isWatched, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis, providerId) VALUES ('e1', 1, 's1', 0, 1, 30000, 60000, NULL)",
            ).forEach { old.execSQL(it) }
            // Setting the file's user version to 13 makes the next open start the migrations from
            // version 13.
            old.version = 13
        }

        AppDatabase.setup(app)
        db = AppDatabase.getInstance(app)
        // m1 keeps its favourite and watched flags and is found under p1.
        val movie = db.movieDao().getById("m1", "p1")!!
        assertTrue(movie.isFavorite && movie.isWatched)
        assertEquals(listOf("m1"), db.movieDao().getAllByProviderPaginated("p1", 10, 0).map { it.id })
        // m2 was stored with a NULL providerId, and after the upgrade it can no longer be found.
        assertNull(db.movieDao().getById("m2"))
        // The episode stored with a NULL providerId keeps its playback position of 30 000 ms
        // through the upgrade.
        assertEquals(30_000L, db.episodeDao().getById("e1", "")!!.watchHistory!!.lastPlaybackPositionMillis)
        val categories = db.contentCategoryDao()
        // After the upgrade the category key again includes the content type, so id 5 under movies
        // and under series gives two rows.
        categories.insert(ContentCategory(providerId = "p1", categoryId = "5", categoryName = "Action", contentType = "movies", parentId = null))
        categories.insert(ContentCategory(providerId = "p1", categoryId = "5", categoryName = "Drama", contentType = "series", parentId = null))
        assertEquals(2, categories.getCategoryCount("p1"))
    }
}
