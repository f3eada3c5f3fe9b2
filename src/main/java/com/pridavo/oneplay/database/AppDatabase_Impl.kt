/*
 * Declares the SQLite schema for fourteen tables and the database class that opens, checks and
 * clears them through Room, and hands out one data access object per table group. When a
 * connection opens, Room uses the delegate from createOpenDelegate: createAllTables builds a fresh
 * file, dropAllTables and the migration hooks handle version changes, and onValidateSchema
 * compares every table against its expected layout before the database is used. The invalidation
 * tracker and clearAllTables both work on the same fourteen table names, so adding or renaming a
 * table means updating the DDL, the validation block, the tracker list, the clear list and the
 * drop list together. Each DAO accessor creates its implementation lazily on first call and reuses
 * that instance afterwards, with this database object as the shared owner of connections.
 */
package com.pridavo.oneplay.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.pridavo.oneplay.database.dao.ChannelCategoryDao
import com.pridavo.oneplay.database.dao.ChannelCategoryDao_Impl
import com.pridavo.oneplay.database.dao.ChannelDao
import com.pridavo.oneplay.database.dao.ChannelDao_Impl
import com.pridavo.oneplay.database.dao.ChannelWatchHistoryDao
import com.pridavo.oneplay.database.dao.ChannelWatchHistoryDao_Impl
import com.pridavo.oneplay.database.dao.ContentCategoryDao
import com.pridavo.oneplay.database.dao.ContentCategoryDao_Impl
import com.pridavo.oneplay.database.dao.EpgProgramDao
import com.pridavo.oneplay.database.dao.EpgProgramDao_Impl
import com.pridavo.oneplay.database.dao.EpisodeDao
import com.pridavo.oneplay.database.dao.EpisodeDao_Impl
import com.pridavo.oneplay.database.dao.MovieCategoryDao
import com.pridavo.oneplay.database.dao.MovieCategoryDao_Impl
import com.pridavo.oneplay.database.dao.MovieDao
import com.pridavo.oneplay.database.dao.MovieDao_Impl
import com.pridavo.oneplay.database.dao.RecordingDao
import com.pridavo.oneplay.database.dao.RecordingDao_Impl
import com.pridavo.oneplay.database.dao.SeasonDao
import com.pridavo.oneplay.database.dao.SeasonDao_Impl
import com.pridavo.oneplay.database.dao.SeriesRuleDao
import com.pridavo.oneplay.database.dao.SeriesRuleDao_Impl
import com.pridavo.oneplay.database.dao.SyncStateDao
import com.pridavo.oneplay.database.dao.SyncStateDao_Impl
import com.pridavo.oneplay.database.dao.TvShowCategoryDao
import com.pridavo.oneplay.database.dao.TvShowCategoryDao_Impl
import com.pridavo.oneplay.database.dao.TvShowDao
import com.pridavo.oneplay.database.dao.TvShowDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete Room database that AppDatabase's abstract accessors resolve to; every table name,
 * column, index and DAO wiring the app relies on is fixed here and must match the entity classes
 * exactly, or validation fails at open time.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to movieDao() still build a
   * single MovieDao_Impl, and later calls return that same object; passing this lets the DAO run
   * its queries through this database's connections.
   */
  private val _movieDao: Lazy<MovieDao> = lazy {
    MovieDao_Impl(this)
  }

  /**
   * Same pattern as the movie DAO: nothing is built until tvShowDao() is first called, and the
   * instance is then kept for the life of this database object.
   */
  private val _tvShowDao: Lazy<TvShowDao> = lazy {
    TvShowDao_Impl(this)
  }

  private val _seasonDao: Lazy<SeasonDao> = lazy {
    SeasonDao_Impl(this)
  }

  private val _episodeDao: Lazy<EpisodeDao> = lazy {
    EpisodeDao_Impl(this)
  }

  /**
   * The channel DAO is kept separate from the category-link DAO below even though both concern
   * channels; each has its own lazy instance, so creating one never forces the other.
   */
  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  private val _epgProgramDao: Lazy<EpgProgramDao> = lazy {
    EpgProgramDao_Impl(this)
  }

  private val _contentCategoryDao: Lazy<ContentCategoryDao> = lazy {
    ContentCategoryDao_Impl(this)
  }

  /**
   * The sync state DAO is created only when first requested, so opening the database for playback
   * alone never builds it.
   */
  private val _syncStateDao: Lazy<SyncStateDao> = lazy {
    SyncStateDao_Impl(this)
  }

  private val _movieCategoryDao: Lazy<MovieCategoryDao> = lazy {
    MovieCategoryDao_Impl(this)
  }

  private val _tvShowCategoryDao: Lazy<TvShowCategoryDao> = lazy {
    TvShowCategoryDao_Impl(this)
  }

  private val _channelCategoryDao: Lazy<ChannelCategoryDao> = lazy {
    ChannelCategoryDao_Impl(this)
  }

  private val _channelWatchHistoryDao: Lazy<ChannelWatchHistoryDao> = lazy {
    ChannelWatchHistoryDao_Impl(this)
  }

  private val _recordingDao: Lazy<RecordingDao> = lazy {
    RecordingDao_Impl(this)
  }

  /**
   * Last of the fourteen lazy DAO holders; every abstract accessor at the bottom of the class
   * reads one of these, so a new DAO needs both a holder here and an accessor override below.
   */
  private val _seriesRuleDao: Lazy<SeriesRuleDao> = lazy {
    SeriesRuleDao_Impl(this)
  }

  /**
   * Builds the object Room consults whenever it opens the file: it creates tables on a fresh
   * database, drops them for destructive resets, runs hooks around migrations and validates the
   * schema, returning the result that decides whether the open succeeds.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 22 is what Room compares against the version stored in the file to decide
    // whether migrations must run; the first hash string is the same value createAllTables writes
    // into room_master_table, and Room compares the stored hash against these strings to detect a
    // schema that changed without a version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(22,
        "9633afe3b661d9b746ccd6feed88d0c6", "eebed576364fae0be3ebaffa4f4149ad") {
      // Runs only against a new, empty database; every statement uses IF NOT EXISTS, so running it
      // over tables that already exist leaves them and their data unchanged rather than failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Episodes are keyed by the pair (id, providerId), so the same episode id from two
        // providers produces two distinct rows, while inserting the same pair twice conflicts on
        // the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `tvShow` TEXT, `season` TEXT, `providerId` TEXT NOT NULL, `released` TEXT, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`, `providerId`))")
        // The composite index begins with providerId, so queries filtering one provider and
        // sorting or filtering by lastEngagementTimeUtcMillis can use it; a query on
        // lastEngagementTimeUtcMillis alone cannot use its leading column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_providerId_lastEngagementTimeUtcMillis` ON `episodes` (`providerId`, `lastEngagementTimeUtcMillis`)")
        // tvShow and season are plain nullable TEXT columns with single-column indexes and no
        // foreign key, so deleting a show or season leaves its episodes in place; any cleanup has
        // to be done by queries.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_tvShow` ON `episodes` (`tvShow`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_season` ON `episodes` (`season`)")
        // Movies share the (id, providerId) key scheme with episodes; isAdult, isFavorite and
        // isWatched are NOT NULL integers, so an insert must always supply them, while the
        // playback and engagement columns may stay null until the movie is played.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `movies` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `providerId` TEXT NOT NULL, `categories` TEXT, `num` INTEGER, `added` TEXT, `isAdult` INTEGER NOT NULL, `released` TEXT, `isFavorite` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`, `providerId`))")
        // Two indexes both lead with providerId: one serves per-provider favorite lookups, the
        // other per-provider recently-engaged lookups.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_providerId_isFavorite` ON `movies` (`providerId`, `isFavorite`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_providerId_lastEngagementTimeUtcMillis` ON `movies` (`providerId`, `lastEngagementTimeUtcMillis`)")
        // Seasons have no secondary index, so lookups by tvShow scan the table within whatever the
        // primary key order allows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `seasons` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `tvShow` TEXT, `providerId` TEXT NOT NULL, PRIMARY KEY(`id`, `providerId`))")
        // TV shows use the same (id, providerId) key as movies and add a NOT NULL isWatching flag
        // instead of per-item playback columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tv_shows` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `providerId` TEXT NOT NULL, `categories` TEXT, `num` INTEGER, `lastModified` TEXT, `released` TEXT, `isFavorite` INTEGER NOT NULL, `isWatching` INTEGER NOT NULL, PRIMARY KEY(`id`, `providerId`))")
        // Both TV show indexes lead with providerId, matching per-provider favorite and
        // currently-watching lookups.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isFavorite` ON `tv_shows` (`providerId`, `isFavorite`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isWatching` ON `tv_shows` (`providerId`, `isWatching`)")
        // Channels get an autoincrement integer id as their key, so the provider's own identity
        // lives in (providerId, channelId) instead; AUTOINCREMENT means ids from deleted rows are
        // not handed out again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `streamUrl` TEXT NOT NULL, `epgChannelId` TEXT, `categoryId` TEXT, `categoryName` TEXT, `categories` TEXT, `isFavorite` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `hasCatchup` INTEGER NOT NULL, `tvArchiveId` TEXT, `isAdult` INTEGER NOT NULL)")
        // This unique index is what stops a provider from storing the same channelId twice; for
        // example inserting ("p1", "7") when that pair exists fails or replaces depending on the
        // DAO's conflict strategy, while ("p2", "7") is accepted.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_providerId_channelId` ON `channels` (`providerId`, `channelId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_providerId` ON `channels` (`providerId`)")
        // categoryId on the channel row holds a single category; many-to-many membership is
        // recorded separately in channel_categories.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_categoryId` ON `channels` (`categoryId`)")
        // Link table between channels and categories; the primary key (providerId, channelId,
        // categoryId) allows a channel in many categories but rejects the same link twice for one
        // provider.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channel_categories` (`channelId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `channelId`, `categoryId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_channelId` ON `channel_categories` (`channelId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_categoryId` ON `channel_categories` (`categoryId`)")
        // Complements the primary key: the key leads with providerId then channelId, so listing
        // the channels of one category within a provider needs this (providerId, categoryId)
        // index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_providerId_categoryId` ON `channel_categories` (`providerId`, `categoryId`)")
        // One history row per channel per provider, enforced by the unique index below; repeat
        // viewing is expected to update lastWatchedAt and watchCount on that row rather than add
        // rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channel_watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `lastWatchedAt` INTEGER NOT NULL, `watchCount` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_channelId` ON `channel_watch_history` (`providerId`, `channelId`)")
        // Leads with providerId then lastWatchedAt, suiting a per-provider recently watched list
        // ordered by time.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_lastWatchedAt` ON `channel_watch_history` (`providerId`, `lastWatchedAt`)")
        // Programme guide entries use a surrogate autoincrement id with no uniqueness on channel
        // and times, so loading the same programme twice yields two rows unless old rows are
        // removed first.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `icon` TEXT, `rating` TEXT, `category` TEXT, `episodeNum` TEXT, `subTitle` TEXT, `directors` TEXT, `actors` TEXT, `year` TEXT, `country` TEXT, `lastUpdated` INTEGER NOT NULL)")
        // Separate (channelId, startTime) and (channelId, endTime) indexes let range queries on
        // either bound within one channel use an index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_startTime` ON `epg_programs` (`channelId`, `startTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_endTime` ON `epg_programs` (`channelId`, `endTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId` ON `epg_programs` (`providerId`)")
        // Four-column index for queries that fix provider and channel and then range over
        // startTime and endTime, such as finding what is on air in a time window.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId_channelId_startTime_endTime` ON `epg_programs` (`providerId`, `channelId`, `startTime`, `endTime`)")
        // Categories for all content kinds live in one table, told apart by the NOT NULL
        // contentType column; parentId is optional text with no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `content_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `contentType` TEXT NOT NULL, `parentId` TEXT, `sortOrder` INTEGER NOT NULL, `itemCount` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL)")
        // The same categoryId may exist once per (providerId, contentType); for example ("p1",
        // "movie", "5") and ("p1", "series", "5") coexist, but a second ("p1", "movie", "5")
        // conflicts.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_content_categories_providerId_contentType_categoryId` ON `content_categories` (`providerId`, `contentType`, `categoryId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_content_categories_providerId_contentType` ON `content_categories` (`providerId`, `contentType`)")
        // Sync bookkeeping row per provider and sync kind; times, counts and status are all NOT
        // NULL, and only errorMessage may be empty.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `syncType` TEXT NOT NULL, `lastSyncTime` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `errorMessage` TEXT, `totalItems` INTEGER NOT NULL, `syncedItems` INTEGER NOT NULL, `nextSyncTime` INTEGER NOT NULL)")
        // Unique on (providerId, syncType), so each provider has at most one state row per sync
        // type, which the DAO has to update or replace rather than append.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_state_providerId_syncType` ON `sync_state` (`providerId`, `syncType`)")
        // Movie-to-category link table keyed like channel_categories, with the provider column
        // first in the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `movie_categories` (`movieId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `movieId`, `categoryId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_movieId` ON `movie_categories` (`movieId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_categoryId` ON `movie_categories` (`categoryId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_providerId_categoryId` ON `movie_categories` (`providerId`, `categoryId`)")
        // TV-show-to-category link table with the same key layout and the same three indexes as
        // the movie and channel link tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tvshow_categories` (`tvShowId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `tvShowId`, `categoryId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_tvShowId` ON `tvshow_categories` (`tvShowId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_categoryId` ON `tvshow_categories` (`categoryId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_providerId_categoryId` ON `tvshow_categories` (`providerId`, `categoryId`)")
        // Recordings and the series rules below carry no secondary indexes, so every query on them
        // scans the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `channelLogo` TEXT, `programTitle` TEXT, `programDescription` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `status` TEXT NOT NULL, `type` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `programTitle` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // Room's own bookkeeping table, created alongside the app tables so the identity hash can
        // be checked on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE against the fixed key 42 keeps exactly one bookkeeping row; the stored
        // hash must equal the one passed to RoomOpenDelegate above.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9633afe3b661d9b746ccd6feed88d0c6')")
      }

      // Drops the fourteen app tables but not room_master_table; Room calls this when it resets a
      // database destructively and then rebuilds it with createAllTables, so all stored content is
      // lost.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `movies`")
        connection.execSQL("DROP TABLE IF EXISTS `seasons`")
        connection.execSQL("DROP TABLE IF EXISTS `tv_shows`")
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `channel_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `channel_watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_programs`")
        connection.execSQL("DROP TABLE IF EXISTS `content_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_state`")
        connection.execSQL("DROP TABLE IF EXISTS `movie_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `tvshow_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `recordings`")
        connection.execSQL("DROP TABLE IF EXISTS `series_rules`")
      }

      // Registers the invalidation tracker's machinery on each opened connection so writes to the
      // tracked tables can notify observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Clears FTS sync triggers before a migration runs; none of the tables here are full-text
      // tables, so this has nothing of the app's to remove.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Checks each table in turn by building the layout the entities expect and comparing it with
      // what the file actually holds; the first mismatch returns a failure and the remaining
      // tables are not checked, so only one table is ever reported.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, primary key position, default value
        // and origin; position 1 for id and 2 for providerId mirror PRIMARY KEY(`id`,
        // `providerId`), and 0 marks a column outside the key.
        _columnsEpisodes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("number", TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("tvShow", TableInfo.Column("tvShow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("season", TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // providerId is position 2 of the key, so swapping the order in the CREATE statement
        // without changing these positions would make validation fail on every open.
        _columnsEpisodes.put("providerId", TableInfo.Column("providerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("released", TableInfo.Column("released", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("isWatched", TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("watchedDate", TableInfo.Column("watchedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("lastEngagementTimeUtcMillis", TableInfo.Column("lastEngagementTimeUtcMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("lastPlaybackPositionMillis", TableInfo.Column("lastPlaybackPositionMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("durationMillis", TableInfo.Column("durationMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys are expected, and TableInfo compares this set too, so a foreign key
        // added to the file by other means would count as a mismatch.
        val _foreignKeysEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, column list and sort order per column; all
        // indexes here sort ascending, matching the plain CREATE INDEX statements above.
        _indicesEpisodes.add(TableInfo.Index("index_episodes_providerId_lastEngagementTimeUtcMillis", false, listOf("providerId", "lastEngagementTimeUtcMillis"), listOf("ASC", "ASC")))
        _indicesEpisodes.add(TableInfo.Index("index_episodes_tvShow", false, listOf("tvShow"), listOf("ASC")))
        _indicesEpisodes.add(TableInfo.Index("index_episodes_season", false, listOf("season"), listOf("ASC")))
        val _infoEpisodes: TableInfo = TableInfo("episodes", _columnsEpisodes, _foreignKeysEpisodes, _indicesEpisodes)
        val _existingEpisodes: TableInfo = read(connection, "episodes")
        // A difference in any column type, nullability, key position, foreign key or index makes
        // the table unequal and stops validation here.
        if (!_infoEpisodes.equals(_existingEpisodes)) {
          // The failure message names the table and its entity class, then prints expected and
          // found layouts so the difference can be read directly from the exception Room raises.
          return ValidationResult(false, """
              |episodes(com.pridavo.oneplay.models.Episode).
              | Expected:
              |""".trimMargin() + _infoEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingEpisodes)
        }
        // Movies are validated with the same key positions as episodes; the REAL type on rating
        // must stay REAL in both the DDL and here.
        val _columnsMovies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMovies.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("runtime", TableInfo.Column("runtime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("trailer", TableInfo.Column("trailer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("quality", TableInfo.Column("quality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("rating", TableInfo.Column("rating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("banner", TableInfo.Column("banner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("providerId", TableInfo.Column("providerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("categories", TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("num", TableInfo.Column("num", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("added", TableInfo.Column("added", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("isAdult", TableInfo.Column("isAdult", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("released", TableInfo.Column("released", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("isWatched", TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("watchedDate", TableInfo.Column("watchedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("lastEngagementTimeUtcMillis", TableInfo.Column("lastEngagementTimeUtcMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("lastPlaybackPositionMillis", TableInfo.Column("lastPlaybackPositionMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("durationMillis", TableInfo.Column("durationMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMovies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMovies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMovies.add(TableInfo.Index("index_movies_providerId_isFavorite", false, listOf("providerId", "isFavorite"), listOf("ASC", "ASC")))
        _indicesMovies.add(TableInfo.Index("index_movies_providerId_lastEngagementTimeUtcMillis", false, listOf("providerId", "lastEngagementTimeUtcMillis"), listOf("ASC", "ASC")))
        val _infoMovies: TableInfo = TableInfo("movies", _columnsMovies, _foreignKeysMovies, _indicesMovies)
        val _existingMovies: TableInfo = read(connection, "movies")
        if (!_infoMovies.equals(_existingMovies)) {
          return ValidationResult(false, """
              |movies(com.pridavo.oneplay.models.Movie).
              | Expected:
              |""".trimMargin() + _infoMovies + """
              |
              | Found:
              |""".trimMargin() + _existingMovies)
        }
        // Seasons expect an empty index set, matching the CREATE statement, which defines no index
        // for this table.
        val _columnsSeasons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSeasons.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasons.put("number", TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasons.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasons.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasons.put("tvShow", TableInfo.Column("tvShow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasons.put("providerId", TableInfo.Column("providerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeasons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeasons: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeasons: TableInfo = TableInfo("seasons", _columnsSeasons, _foreignKeysSeasons, _indicesSeasons)
        val _existingSeasons: TableInfo = read(connection, "seasons")
        if (!_infoSeasons.equals(_existingSeasons)) {
          return ValidationResult(false, """
              |seasons(com.pridavo.oneplay.models.Season).
              | Expected:
              |""".trimMargin() + _infoSeasons + """
              |
              | Found:
              |""".trimMargin() + _existingSeasons)
        }
        // TV show validation covers sixteen columns and the two providerId-led indexes; a column
        // added to the entity without a migration fails here.
        val _columnsTvShows: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTvShows.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("runtime", TableInfo.Column("runtime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("trailer", TableInfo.Column("trailer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("quality", TableInfo.Column("quality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("rating", TableInfo.Column("rating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("banner", TableInfo.Column("banner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("providerId", TableInfo.Column("providerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("categories", TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("num", TableInfo.Column("num", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("lastModified", TableInfo.Column("lastModified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("released", TableInfo.Column("released", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvShows.put("isWatching", TableInfo.Column("isWatching", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTvShows: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTvShows: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTvShows.add(TableInfo.Index("index_tv_shows_providerId_isFavorite", false, listOf("providerId", "isFavorite"), listOf("ASC", "ASC")))
        _indicesTvShows.add(TableInfo.Index("index_tv_shows_providerId_isWatching", false, listOf("providerId", "isWatching"), listOf("ASC", "ASC")))
        val _infoTvShows: TableInfo = TableInfo("tv_shows", _columnsTvShows, _foreignKeysTvShows, _indicesTvShows)
        val _existingTvShows: TableInfo = read(connection, "tv_shows")
        if (!_infoTvShows.equals(_existingTvShows)) {
          return ValidationResult(false, """
              |tv_shows(com.pridavo.oneplay.models.TvShow).
              | Expected:
              |""".trimMargin() + _infoTvShows + """
              |
              | Found:
              |""".trimMargin() + _existingTvShows)
        }
        // The channel id is key position 1 with type INTEGER; AUTOINCREMENT itself is not part of
        // this comparison, only the column's type, nullability and key position.
        val _columnsChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannels.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("epgChannelId", TableInfo.Column("epgChannelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("categoryName", TableInfo.Column("categoryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("categories", TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("hasCatchup", TableInfo.Column("hasCatchup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("tvArchiveId", TableInfo.Column("tvArchiveId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isAdult", TableInfo.Column("isAdult", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag is compared too, so turning the (providerId, channelId) index non-unique
        // in the entity without a migration fails validation.
        _indicesChannels.add(TableInfo.Index("index_channels_providerId_channelId", true, listOf("providerId", "channelId"), listOf("ASC", "ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_providerId", false, listOf("providerId"), listOf("ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_categoryId", false, listOf("categoryId"), listOf("ASC")))
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels)
        val _existingChannels: TableInfo = read(connection, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return ValidationResult(false, """
              |channels(com.pridavo.oneplay.database.entities.Channel).
              | Expected:
              |""".trimMargin() + _infoChannels + """
              |
              | Found:
              |""".trimMargin() + _existingChannels)
        }
        // Key positions follow the PRIMARY KEY clause, not column order: providerId is 1,
        // channelId 2 and categoryId 3 even though providerId is the last column declared.
        val _columnsChannelCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannelCategories.put("channelId", TableInfo.Column("channelId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelCategories.put("providerId", TableInfo.Column("providerId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannelCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannelCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChannelCategories.add(TableInfo.Index("index_channel_categories_channelId", false, listOf("channelId"), listOf("ASC")))
        _indicesChannelCategories.add(TableInfo.Index("index_channel_categories_categoryId", false, listOf("categoryId"), listOf("ASC")))
        _indicesChannelCategories.add(TableInfo.Index("index_channel_categories_providerId_categoryId", false, listOf("providerId", "categoryId"), listOf("ASC", "ASC")))
        val _infoChannelCategories: TableInfo = TableInfo("channel_categories", _columnsChannelCategories, _foreignKeysChannelCategories, _indicesChannelCategories)
        val _existingChannelCategories: TableInfo = read(connection, "channel_categories")
        if (!_infoChannelCategories.equals(_existingChannelCategories)) {
          return ValidationResult(false, """
              |channel_categories(com.pridavo.oneplay.database.entities.ChannelCategory).
              | Expected:
              |""".trimMargin() + _infoChannelCategories + """
              |
              | Found:
              |""".trimMargin() + _existingChannelCategories)
        }
        // Watch history expects its unique (providerId, channelId) index and the non-unique time
        // index exactly as created.
        val _columnsChannelWatchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannelWatchHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelWatchHistory.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelWatchHistory.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelWatchHistory.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannelWatchHistory.put("watchCount", TableInfo.Column("watchCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannelWatchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannelWatchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChannelWatchHistory.add(TableInfo.Index("index_channel_watch_history_providerId_channelId", true, listOf("providerId", "channelId"), listOf("ASC", "ASC")))
        _indicesChannelWatchHistory.add(TableInfo.Index("index_channel_watch_history_providerId_lastWatchedAt", false, listOf("providerId", "lastWatchedAt"), listOf("ASC", "ASC")))
        val _infoChannelWatchHistory: TableInfo = TableInfo("channel_watch_history", _columnsChannelWatchHistory, _foreignKeysChannelWatchHistory, _indicesChannelWatchHistory)
        val _existingChannelWatchHistory: TableInfo = read(connection, "channel_watch_history")
        if (!_infoChannelWatchHistory.equals(_existingChannelWatchHistory)) {
          return ValidationResult(false, """
              |channel_watch_history(com.pridavo.oneplay.database.entities.ChannelWatchHistory).
              | Expected:
              |""".trimMargin() + _infoChannelWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingChannelWatchHistory)
        }
        // Guide entries have seventeen columns; only id, providerId, channelId, title, startTime,
        // endTime and lastUpdated are required.
        val _columnsEpgPrograms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEpgPrograms.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("startTime", TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("endTime", TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("episodeNum", TableInfo.Column("episodeNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("subTitle", TableInfo.Column("subTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("directors", TableInfo.Column("directors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("actors", TableInfo.Column("actors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("year", TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgPrograms.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpgPrograms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpgPrograms: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEpgPrograms.add(TableInfo.Index("index_epg_programs_channelId_startTime", false, listOf("channelId", "startTime"), listOf("ASC", "ASC")))
        _indicesEpgPrograms.add(TableInfo.Index("index_epg_programs_channelId_endTime", false, listOf("channelId", "endTime"), listOf("ASC", "ASC")))
        _indicesEpgPrograms.add(TableInfo.Index("index_epg_programs_providerId", false, listOf("providerId"), listOf("ASC")))
        // The four-column index must list its columns in this exact order; the same columns in a
        // different order would be a different index and fail the comparison.
        _indicesEpgPrograms.add(TableInfo.Index("index_epg_programs_providerId_channelId_startTime_endTime", false, listOf("providerId", "channelId", "startTime", "endTime"), listOf("ASC", "ASC", "ASC", "ASC")))
        val _infoEpgPrograms: TableInfo = TableInfo("epg_programs", _columnsEpgPrograms, _foreignKeysEpgPrograms, _indicesEpgPrograms)
        val _existingEpgPrograms: TableInfo = read(connection, "epg_programs")
        if (!_infoEpgPrograms.equals(_existingEpgPrograms)) {
          return ValidationResult(false, """
              |epg_programs(com.pridavo.oneplay.database.entities.EpgProgram).
              | Expected:
              |""".trimMargin() + _infoEpgPrograms + """
              |
              | Found:
              |""".trimMargin() + _existingEpgPrograms)
        }
        // Content categories expect id as the sole key column, with uniqueness of the provider,
        // type and category triple carried by the index below instead.
        val _columnsContentCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContentCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("categoryName", TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("parentId", TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("itemCount", TableInfo.Column("itemCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentCategories.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContentCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContentCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique triple index; the non-unique two-column index that follows overlaps its leading
        // columns but is still expected to exist.
        _indicesContentCategories.add(TableInfo.Index("index_content_categories_providerId_contentType_categoryId", true, listOf("providerId", "contentType", "categoryId"), listOf("ASC", "ASC", "ASC")))
        _indicesContentCategories.add(TableInfo.Index("index_content_categories_providerId_contentType", false, listOf("providerId", "contentType"), listOf("ASC", "ASC")))
        val _infoContentCategories: TableInfo = TableInfo("content_categories", _columnsContentCategories, _foreignKeysContentCategories, _indicesContentCategories)
        val _existingContentCategories: TableInfo = read(connection, "content_categories")
        if (!_infoContentCategories.equals(_existingContentCategories)) {
          return ValidationResult(false, """
              |content_categories(com.pridavo.oneplay.database.entities.ContentCategory).
              | Expected:
              |""".trimMargin() + _infoContentCategories + """
              |
              | Found:
              |""".trimMargin() + _existingContentCategories)
        }
        // Sync state validation expects every count and time column to be NOT NULL, so rows
        // written without them would already have been rejected by SQLite.
        val _columnsSyncState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("syncType", TableInfo.Column("syncType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("lastSyncTime", TableInfo.Column("lastSyncTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("totalItems", TableInfo.Column("totalItems", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("syncedItems", TableInfo.Column("syncedItems", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("nextSyncTime", TableInfo.Column("nextSyncTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncState: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique over (providerId, syncType), matching the single-row-per-sync-kind rule set up in
        // createAllTables.
        _indicesSyncState.add(TableInfo.Index("index_sync_state_providerId_syncType", true, listOf("providerId", "syncType"), listOf("ASC", "ASC")))
        val _infoSyncState: TableInfo = TableInfo("sync_state", _columnsSyncState, _foreignKeysSyncState, _indicesSyncState)
        val _existingSyncState: TableInfo = read(connection, "sync_state")
        if (!_infoSyncState.equals(_existingSyncState)) {
          return ValidationResult(false, """
              |sync_state(com.pridavo.oneplay.database.entities.SyncState).
              | Expected:
              |""".trimMargin() + _infoSyncState + """
              |
              | Found:
              |""".trimMargin() + _existingSyncState)
        }
        // Link table positions again follow the key clause: providerId 1, movieId 2, categoryId 3.
        val _columnsMovieCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMovieCategories.put("movieId", TableInfo.Column("movieId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovieCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovieCategories.put("providerId", TableInfo.Column("providerId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMovieCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMovieCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMovieCategories.add(TableInfo.Index("index_movie_categories_movieId", false, listOf("movieId"), listOf("ASC")))
        _indicesMovieCategories.add(TableInfo.Index("index_movie_categories_categoryId", false, listOf("categoryId"), listOf("ASC")))
        _indicesMovieCategories.add(TableInfo.Index("index_movie_categories_providerId_categoryId", false, listOf("providerId", "categoryId"), listOf("ASC", "ASC")))
        val _infoMovieCategories: TableInfo = TableInfo("movie_categories", _columnsMovieCategories, _foreignKeysMovieCategories, _indicesMovieCategories)
        val _existingMovieCategories: TableInfo = read(connection, "movie_categories")
        if (!_infoMovieCategories.equals(_existingMovieCategories)) {
          return ValidationResult(false, """
              |movie_categories(com.pridavo.oneplay.database.entities.MovieCategory).
              | Expected:
              |""".trimMargin() + _infoMovieCategories + """
              |
              | Found:
              |""".trimMargin() + _existingMovieCategories)
        }
        // TV show link table checked with the same positions and the same three-index pattern as
        // the movie link table.
        val _columnsTvshowCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTvshowCategories.put("tvShowId", TableInfo.Column("tvShowId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvshowCategories.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTvshowCategories.put("providerId", TableInfo.Column("providerId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTvshowCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTvshowCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTvshowCategories.add(TableInfo.Index("index_tvshow_categories_tvShowId", false, listOf("tvShowId"), listOf("ASC")))
        _indicesTvshowCategories.add(TableInfo.Index("index_tvshow_categories_categoryId", false, listOf("categoryId"), listOf("ASC")))
        _indicesTvshowCategories.add(TableInfo.Index("index_tvshow_categories_providerId_categoryId", false, listOf("providerId", "categoryId"), listOf("ASC", "ASC")))
        val _infoTvshowCategories: TableInfo = TableInfo("tvshow_categories", _columnsTvshowCategories, _foreignKeysTvshowCategories, _indicesTvshowCategories)
        val _existingTvshowCategories: TableInfo = read(connection, "tvshow_categories")
        if (!_infoTvshowCategories.equals(_existingTvshowCategories)) {
          return ValidationResult(false, """
              |tvshow_categories(com.pridavo.oneplay.database.entities.TvShowCategory).
              | Expected:
              |""".trimMargin() + _infoTvshowCategories + """
              |
              | Found:
              |""".trimMargin() + _existingTvshowCategories)
        }
        // Recordings expect no indexes; fileSize, status, type and the time columns are required,
        // while filePath may be null.
        val _columnsRecordings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecordings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("channelName", TableInfo.Column("channelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("channelLogo", TableInfo.Column("channelLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("programTitle", TableInfo.Column("programTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("programDescription", TableInfo.Column("programDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("startTime", TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("endTime", TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("filePath", TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecordings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecordings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecordings: TableInfo = TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings)
        val _existingRecordings: TableInfo = read(connection, "recordings")
        if (!_infoRecordings.equals(_existingRecordings)) {
          return ValidationResult(false, """
              |recordings(com.pridavo.oneplay.database.entities.Recording).
              | Expected:
              |""".trimMargin() + _infoRecordings + """
              |
              | Found:
              |""".trimMargin() + _existingRecordings)
        }
        // Series rules is the final table checked; reaching its end without a mismatch means all
        // fourteen tables matched.
        val _columnsSeriesRules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSeriesRules.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("channelName", TableInfo.Column("channelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("programTitle", TableInfo.Column("programTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesRules.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeriesRules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeriesRules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeriesRules: TableInfo = TableInfo("series_rules", _columnsSeriesRules, _foreignKeysSeriesRules, _indicesSeriesRules)
        val _existingSeriesRules: TableInfo = read(connection, "series_rules")
        if (!_infoSeriesRules.equals(_existingSeriesRules)) {
          return ValidationResult(false, """
              |series_rules(com.pridavo.oneplay.database.entities.SeriesRule).
              | Expected:
              |""".trimMargin() + _infoSeriesRules + """
              |
              | Found:
              |""".trimMargin() + _existingSeriesRules)
        }
        // Success carries no message; Room proceeds with opening only when this result is valid.
        return ValidationResult(true, null)
      }

      // Nothing extra runs after the tables are first created; creation work is entirely in
      // createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No cleanup runs after migrations, so any data fix-ups a version change needs must be
      // inside the migrations themselves.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    // Room keeps this delegate and calls its hooks in the order open, pre-migrate or create,
    // validate, post-migrate, open callback.
    return _openDelegate
  }

  /**
   * Builds the change tracker that lets observable queries rerun when their tables change; there
   * are no full-text shadow tables or database views to map.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only tables listed here can trigger invalidation; a new table omitted from this list would
    // have writes that never refresh observers watching it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "episodes", "movies", "seasons", "tv_shows", "channels", "channel_categories", "channel_watch_history", "epg_programs", "content_categories", "sync_state", "movie_categories", "tvshow_categories", "recordings", "series_rules")
  }

  /**
   * Empties every listed table in one call; false tells Room there are no foreign keys to defer,
   * which holds since the schema declares none, and room_master_table is not in the list so the
   * identity row survives.
   */
  public override fun clearAllTables() {
    super.performClear(false, "episodes", "movies", "seasons", "tv_shows", "channels", "channel_categories", "channel_watch_history", "epg_programs", "content_categories", "sync_state", "movie_categories", "tvshow_categories", "recordings", "series_rules")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs, letting Room
   * check at build time that every required converter was supplied to the database builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(MovieDao::class, MovieDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TvShowDao::class, TvShowDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SeasonDao::class, SeasonDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpisodeDao::class, EpisodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpgProgramDao::class, EpgProgramDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContentCategoryDao::class, ContentCategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncStateDao::class, SyncStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MovieCategoryDao::class, MovieCategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TvShowCategoryDao::class, TvShowCategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelCategoryDao::class, ChannelCategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelWatchHistoryDao::class, ChannelWatchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecordingDao::class, RecordingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SeriesRuleDao::class, SeriesRuleDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no automatic migrations exist that need spec classes.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are produced, so moving an older file to version 22 relies on
   * migrations supplied to the builder or on a destructive reset.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the cached MovieDao_Impl, creating it on the first call; every caller shares that one
   * instance.
   */
  public override fun movieDao(): MovieDao = _movieDao.value

  public override fun tvShowDao(): TvShowDao = _tvShowDao.value

  public override fun seasonDao(): SeasonDao = _seasonDao.value

  public override fun episodeDao(): EpisodeDao = _episodeDao.value

  public override fun channelDao(): ChannelDao = _channelDao.value

  public override fun epgProgramDao(): EpgProgramDao = _epgProgramDao.value

  public override fun contentCategoryDao(): ContentCategoryDao = _contentCategoryDao.value

  public override fun syncStateDao(): SyncStateDao = _syncStateDao.value

  public override fun movieCategoryDao(): MovieCategoryDao = _movieCategoryDao.value

  public override fun tvShowCategoryDao(): TvShowCategoryDao = _tvShowCategoryDao.value

  public override fun channelCategoryDao(): ChannelCategoryDao = _channelCategoryDao.value

  public override fun channelWatchHistoryDao(): ChannelWatchHistoryDao = _channelWatchHistoryDao.value

  public override fun recordingDao(): RecordingDao = _recordingDao.value

  /**
   * The last accessor follows the same lazy-read pattern; adding a DAO to AppDatabase needs a
   * matching override here, a lazy holder above and an entry in getRequiredTypeConverterClasses.
   */
  public override fun seriesRuleDao(): SeriesRuleDao = _seriesRuleDao.value
}
