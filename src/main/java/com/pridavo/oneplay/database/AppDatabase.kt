/*
 * Defines the Room database that stores movies, shows, seasons, episodes, live channels, guide
 * programs, categories, sync state, watch history and recordings, and keeps one shared instance of
 * it in the companion object. Both setup and getInstance build the database through buildDatabase
 * and then force it open with validateDatabase, so any pending migration and Room's schema check
 * run at that moment rather than on the first query. If either step throws, the error is logged
 * and rethrown and the stored instance stays as it was. An older file is upgraded by walking the
 * Migration objects one version at a time up to 22, each changing the SQLite tables with raw SQL.
 */
package com.pridavo.oneplay.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pridavo.oneplay.database.dao.ChannelCategoryDao
import com.pridavo.oneplay.database.dao.ChannelDao
import com.pridavo.oneplay.database.dao.ChannelWatchHistoryDao
import com.pridavo.oneplay.database.dao.ContentCategoryDao
import com.pridavo.oneplay.database.dao.EpgProgramDao
import com.pridavo.oneplay.database.dao.EpisodeDao
import com.pridavo.oneplay.database.dao.MovieCategoryDao
import com.pridavo.oneplay.database.dao.MovieDao
import com.pridavo.oneplay.database.dao.RecordingDao
import com.pridavo.oneplay.database.dao.SeasonDao
import com.pridavo.oneplay.database.dao.SeriesRuleDao
import com.pridavo.oneplay.database.dao.SyncStateDao
import com.pridavo.oneplay.database.dao.TvShowCategoryDao
import com.pridavo.oneplay.database.dao.TvShowDao
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ChannelCategory
import com.pridavo.oneplay.database.entities.ChannelWatchHistory
import com.pridavo.oneplay.database.entities.ContentCategory
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.database.entities.EpgProgramFTS
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.SeriesRule
import com.pridavo.oneplay.database.entities.SyncState
import com.pridavo.oneplay.database.entities.TvShowCategory
import com.pridavo.oneplay.epg.repository.GuideSessionCache
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow

/**
 * Room builds the schema from the listed entity classes and, after any migration, compares the
 * live tables against them, throwing if a column, key or index differs. Every change to an entity
 * therefore needs a higher version here and a Migration that ends at that version. exportSchema =
 * false stops Room from writing schema description files at build time.
 */
@Database(
    entities = [
        Movie::class,
        TvShow::class,
        Season::class,
        Episode::class,
        Channel::class,
        EpgProgram::class,
        ChannelWatchHistory::class,
        ContentCategory::class,
        SyncState::class,
        MovieCategory::class,
        TvShowCategory::class,
        ChannelCategory::class,
        EpgProgramFTS::class,
        Recording::class,
        SeriesRule::class
    ],
    version = 22,
    exportSchema = false
)

abstract class AppDatabase : RoomDatabase() {
    /**
     * Each getter is implemented by the class Room generates for AppDatabase, and a DAO obtained
     * from one instance runs its queries on that instance's connection.
     */
    abstract fun movieDao(): MovieDao
    abstract fun tvShowDao(): TvShowDao
    abstract fun seasonDao(): SeasonDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun channelDao(): ChannelDao
    abstract fun epgProgramDao(): EpgProgramDao
    abstract fun channelWatchHistoryDao(): ChannelWatchHistoryDao
    abstract fun contentCategoryDao(): ContentCategoryDao
    abstract fun syncStateDao(): SyncStateDao
    abstract fun movieCategoryDao(): MovieCategoryDao
    abstract fun tvShowCategoryDao(): TvShowCategoryDao
    abstract fun channelCategoryDao(): ChannelCategoryDao
    abstract fun recordingDao(): RecordingDao
    abstract fun seriesRuleDao(): SeriesRuleDao

    // Session cache for guide data
    val guideSessionCache: GuideSessionCache by lazy {
        // by lazy uses the synchronized mode by default, so each AppDatabase instance creates
        // exactly one GuideSessionCache, on first access, and passes it a reference to this
        // database.
        GuideSessionCache(this)
    }

    /**
     * Both public entry points below build and open the database under the same lock on this
     * companion object, so they never run at the same time.
     */
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Builds and opens a fresh database on every call, even when an instance already exists,
         * and stores it only after the open succeeded. If building or opening throws, the
         * exception is logged and rethrown, and INSTANCE keeps whatever it held before: the
         * earlier database, or null.
         */
        fun setup(context: Context) {
            synchronized(this) {
                try {
                    val db = buildDatabase(context)
                    validateDatabase(db)
                    INSTANCE = db
                } catch (e: Exception) {
                    Log.e("AppDatabase", "Failed to build/validate database", e)
                    throw e
                }
            }
        }

        /**
         * Double-checked locking: the first read skips the lock once an instance exists, and
         * inside the lock INSTANCE is read again so two threads arriving together build the
         * database only once. The new database is stored only after validateDatabase succeeded, so
         * a failed open leaves INSTANCE null and the next call starts over from scratch.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: try {
                    val db = buildDatabase(context)
                    validateDatabase(db)
                    INSTANCE = db
                    db
                } catch (e: Exception) {
                    Log.e("AppDatabase", "Database identity mismatch; refusing to wipe customer content", e)
                    throw e
                }
            }
        }

        /**
         * Room builds lazily and only opens the file on first access. Asking for the writable
         * database forces that open now, which runs creation or the needed migrations plus Room's
         * schema check. Any of those failures is then thrown inside setup or getInstance instead
         * of at some later query.
         */
        private fun validateDatabase(db: AppDatabase) {
            db.openHelper.writableDatabase
        }

        /**
         * The application context is passed so the database never holds on to an Activity.
         * allowMainThreadQueries turns off Room's check that throws when a query runs on the main
         * thread. Room chooses which migrations to run from their start and end versions, not from
         * the order they are added: a version-20 file, for example, runs 20→21 and then 21→22.
         * NativeVersion5Migration receives the string stored under active_custom_provider_id in
         * custom_providers_prefs, and its versions are set inside that class.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "oneplay_custom_providers.db"
            )
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .addMigrations(MIGRATION_11_12)
                .addMigrations(MIGRATION_12_13)
                .addMigrations(MIGRATION_13_14)
                .addMigrations(MIGRATION_14_15)
                .addMigrations(MIGRATION_15_16)
                .addMigrations(MIGRATION_16_17)
                .addMigrations(MIGRATION_17_18)
                .addMigrations(MIGRATION_18_19)
                .addMigrations(MIGRATION_19_20)
                .addMigrations(MIGRATION_20_21)
                .addMigrations(MIGRATION_21_22)
                .addMigrations(
                    NativeVersion5Migration(
                        context.getSharedPreferences("custom_providers_prefs", Context.MODE_PRIVATE)
                            .getString("active_custom_provider_id", "") ?: ""
                    )
                )
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls this only when it drops and recreates every table instead of
                    // migrating. The override keeps the base behavior and adds a warning to the
                    // log.
                    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                        super.onDestructiveMigration(db)
                        Log.w("AppDatabase", "Database was recreated due to migration failure or version mismatch")
                    }

                    // db.version reads SQLite's user_version, which Room has already set to 22
                    // once creation or migration finished, so the log shows the version the file
                    // actually reached.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        super.onOpen(db)
                        Log.d("AppDatabase", "Database opened successfully on version ${db.version}")
                    }
                })
                .build()
        }

        /**
         * All eight columns are nullable with no default, so existing rows get NULL in each of
         * them. ALTER TABLE appends each column after the existing ones, and MIGRATION_2_3 copies
         * by that position.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add new columns to episodes table
                db.execSQL("ALTER TABLE episodes ADD COLUMN watchedDate TEXT")
                db.execSQL("ALTER TABLE episodes ADD COLUMN lastEngagementTimeUtcMillis INTEGER")
                db.execSQL("ALTER TABLE episodes ADD COLUMN lastPlaybackPositionMillis INTEGER")
                db.execSQL("ALTER TABLE episodes ADD COLUMN durationMillis INTEGER")

                // Add new columns to movies table
                db.execSQL("ALTER TABLE movies ADD COLUMN watchedDate TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN lastEngagementTimeUtcMillis INTEGER")
                db.execSQL("ALTER TABLE movies ADD COLUMN lastPlaybackPositionMillis INTEGER")
                db.execSQL("ALTER TABLE movies ADD COLUMN durationMillis INTEGER")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Recreate movies and tv_shows with the new schema, copying existing rows
                db.execSQL("CREATE TABLE `movies_temp` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `released` TEXT, `isFavorite` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`))")
                // SELECT * fills movies_temp by column position, so the old movies table must hold
                // exactly these sixteen columns in this order. SQLite rejects the insert if the
                // counts differ, and a different order would put values into the wrong columns
                // without any error.
                db.execSQL("INSERT INTO movies_temp SELECT * FROM movies")
                db.execSQL("DROP TABLE movies")
                // Dropping the old table first frees its name for the rename and removes its
                // indexes with it.
                db.execSQL("ALTER TABLE movies_temp RENAME TO movies")

                // Same copy-and-swap for tv_shows, here with eleven columns matched by position.
                db.execSQL("CREATE TABLE `tv_shows_temp` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `released` TEXT, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("INSERT INTO tv_shows_temp SELECT * FROM tv_shows")
                db.execSQL("DROP TABLE tv_shows")
                db.execSQL("ALTER TABLE tv_shows_temp RENAME TO tv_shows")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given,
                // and that default also fills every existing row, so every show present at this
                // upgrade starts with isWatching = 1.
                db.execSQL("ALTER TABLE tv_shows ADD COLUMN isWatching INTEGER DEFAULT 1 NOT NULL")
            }
        }

        /**
         * providerId is added as nullable, so rows already stored get NULL. MIGRATION_13_14 later
         * leaves out movies and shows whose providerId is NULL or empty, and MIGRATION_21_22 turns
         * NULL into an empty string for episodes and seasons.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE movies ADD COLUMN providerId TEXT")
                db.execSQL("ALTER TABLE tv_shows ADD COLUMN providerId TEXT")
                db.execSQL("ALTER TABLE episodes ADD COLUMN providerId TEXT")
                db.execSQL("ALTER TABLE seasons ADD COLUMN providerId TEXT")
            }
        }

        /**
         * IF NOT EXISTS on every table and index lets this step run against a file where some of
         * these objects already exist without failing.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Create channels table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `channels` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        `channelId` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `logo` TEXT,
                        `streamUrl` TEXT NOT NULL,
                        `epgChannelId` TEXT,
                        `categoryId` TEXT,
                        `categoryName` TEXT,
                        `isFavorite` INTEGER NOT NULL DEFAULT 0,
                        `sortOrder` INTEGER NOT NULL DEFAULT 0,
                        `lastUpdated` INTEGER NOT NULL
                    )
                """)
                // Unique on (providerId, channelId): a channel id can appear once per provider,
                // two providers may reuse the same id, and a second insert of the same pair
                // violates the constraint.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_providerId_channelId` ON `channels` (`providerId`, `channelId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_providerId` ON `channels` (`providerId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_categoryId` ON `channels` (`categoryId`)")

                // Create epg_programs table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `epg_programs` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        `channelId` TEXT NOT NULL,
                        `title` TEXT NOT NULL,
                        `description` TEXT,
                        `startTime` INTEGER NOT NULL,
                        `endTime` INTEGER NOT NULL,
                        `icon` TEXT,
                        `rating` TEXT,
                        `category` TEXT,
                        `episodeNum` TEXT,
                        `subTitle` TEXT,
                        `directors` TEXT,
                        `actors` TEXT,
                        `year` TEXT,
                        `country` TEXT,
                        `lastUpdated` INTEGER NOT NULL
                    )
                """)
                // Two of these indexes lead with channelId and then startTime or endTime, so a
                // lookup for one channel can range-scan by either time bound. providerId gets its
                // own index.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_startTime` ON `epg_programs` (`channelId`, `startTime`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_endTime` ON `epg_programs` (`channelId`, `endTime`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId` ON `epg_programs` (`providerId`)")

                // Create content_categories table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `content_categories` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `categoryName` TEXT NOT NULL,
                        `contentType` TEXT NOT NULL,
                        `parentId` TEXT,
                        `sortOrder` INTEGER NOT NULL DEFAULT 0,
                        `itemCount` INTEGER NOT NULL DEFAULT 0,
                        `lastUpdated` INTEGER NOT NULL
                    )
                """)
                // At this version a category id is unique per provider whatever its contentType.
                // MIGRATION_21_22 replaces this index with one that also includes contentType.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_content_categories_providerId_categoryId` ON `content_categories` (`providerId`, `categoryId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_categories_providerId_contentType` ON `content_categories` (`providerId`, `contentType`)")

                // Create sync_state table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `sync_state` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        `syncType` TEXT NOT NULL,
                        `lastSyncTime` INTEGER NOT NULL DEFAULT 0,
                        `syncStatus` TEXT NOT NULL,
                        `errorMessage` TEXT,
                        `totalItems` INTEGER NOT NULL DEFAULT 0,
                        `syncedItems` INTEGER NOT NULL DEFAULT 0,
                        `nextSyncTime` INTEGER NOT NULL DEFAULT 0
                    )
                """)
                // There is one sync_state row per (providerId, syncType), and the time and count
                // columns default to 0 for rows inserted without them.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_state_providerId_syncType` ON `sync_state` (`providerId`, `syncType`)")
            }
        }

        /**
         * These junction tables are keyed by (content id, categoryId) without providerId, so a
         * movie id linked to a category can be stored only once, even across providers.
         * MIGRATION_19_20 later rebuilds them with providerId in the key.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Create movie_categories junction table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `movie_categories` (
                        `movieId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        PRIMARY KEY(`movieId`, `categoryId`)
                    )
                """)
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_movieId` ON `movie_categories` (`movieId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_categoryId` ON `movie_categories` (`categoryId`)")

                // Create tvshow_categories junction table
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `tvshow_categories` (
                        `tvShowId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        PRIMARY KEY(`tvShowId`, `categoryId`)
                    )
                """)
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_tvShowId` ON `tvshow_categories` (`tvShowId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_categoryId` ON `tvshow_categories` (`categoryId`)")
            }
        }

        /**
         * The three columns are nullable TEXT with no default, so existing rows hold NULL.
         * MIGRATION_9_10 later reads these values as bracketed, comma-separated lists of ids.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add categories column to Movie table
                db.execSQL("ALTER TABLE movies ADD COLUMN categories TEXT")
                
                // Add categories column to TvShow table
                db.execSQL("ALTER TABLE tv_shows ADD COLUMN categories TEXT")
                
                // Add categories column to Channel table
                db.execSQL("ALTER TABLE channels ADD COLUMN categories TEXT")
                
                // Indexes on these columns are created in migration 8-9.
            }
        }

        /**
         * Migration from version 8 to 9.
         * Adds indexes for categories fields in the movies, tv_shows and channels tables.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            // Each table is handled in its own try block, so a failure on one still lets the
            // others get their indexes. Errors are only logged, so the migration returns normally
            // and Room records the new version even when some indexes were not created.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Check if columns exist before creating indexes
                // Use try-catch for column checks and index creation to handle missing columns gracefully
                try {
                    // Check if movies table has categories column and create indexes
                    try {
                        val moviesColumnExists = db.query("PRAGMA table_info(movies)").use { cursor ->
                            var exists = false
                            while (cursor.moveToNext()) {
                                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == "categories") {
                                    exists = true
                                    break
                                }
                            }
                            exists
                        }
                        // Each table gets two indexes: one on categories alone and one led by
                        // providerId for lookups within a provider. The same check and the same
                        // pair of indexes are repeated for tv_shows and channels.
                        if (moviesColumnExists) {
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_movies_categories ON movies (categories)")
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_movies_provider_categories ON movies (providerId, categories)")
                        }
                    } catch (e: Exception) {
                        // Log but don't fail the migration
                        android.util.Log.e("AppDatabase", "Failed to create movies indexes", e)
                    }

                    // Check if tv_shows table has categories column and create indexes
                    try {
                        val tvShowsColumnExists = db.query("PRAGMA table_info(tv_shows)").use { cursor ->
                            var exists = false
                            while (cursor.moveToNext()) {
                                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == "categories") {
                                    exists = true
                                    break
                                }
                            }
                            exists
                        }
                        if (tvShowsColumnExists) {
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_tv_shows_categories ON tv_shows (categories)")
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_tv_shows_provider_categories ON tv_shows (providerId, categories)")
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("AppDatabase", "Failed to create tv_shows indexes", e)
                    }

                    // Check if channels table has categories column and create indexes
                    try {
                        val channelsColumnExists = db.query("PRAGMA table_info(channels)").use { cursor ->
                            var exists = false
                            while (cursor.moveToNext()) {
                                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == "categories") {
                                    exists = true
                                    break
                                }
                            }
                            exists
                        }
                        if (channelsColumnExists) {
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_channels_categories ON channels (categories)")
                            db.execSQL("CREATE INDEX IF NOT EXISTS index_channels_provider_categories ON channels (providerId, categories)")
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("AppDatabase", "Failed to create channels indexes", e)
                    }
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to create performance indexes in MIGRATION_8_9", e)
                }
            }
        }

        /**
         * Migration from version 9 to 10.
         *
         * Adds:
         * 1. The channel_categories junction table
         * 2. Composite EPG indexes for faster time-range queries
         * 3. EPG FTS4 table for full-text search
         * 4. Migration of existing category lists into the junction tables
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            // Each part runs inside the outer try, and the FTS fill and each category copy have
            // their own try as well. A failing piece is logged and skipped while the rest still
            // runs and the file still reaches version 10.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // 1. Create channel_categories table (missing from versions 1-9)

                    db.execSQL("""
                        CREATE TABLE IF NOT EXISTS `channel_categories` (
                            `channelId` TEXT NOT NULL,
                            `categoryId` TEXT NOT NULL,
                            `providerId` TEXT NOT NULL,
                            PRIMARY KEY(`channelId`, `categoryId`)
                        )
                    """)

                    // Create indexes for channel_categories
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_channelId` ON `channel_categories` (`channelId`)")
                    // channelId and categoryId each get a single-column index, and (providerId,
                    // categoryId) serves lookups of one provider's channels in a category.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_categoryId` ON `channel_categories` (`categoryId`)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_providerId_categoryId` ON `channel_categories` (`providerId`, `categoryId`)")

                    // 2. Add composite indexes for EPG table for better query performance
                    // These optimize queries for programs in a time range

                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_composite` ON `epg_programs` (`providerId`, `channelId`, `startTime`, `endTime`)")
                    // The composite index puts providerId first. The second one leads with
                    // channelId and then endTime, which fits a search on one channel for programs
                    // that have not yet ended.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_current` ON `epg_programs` (`channelId`, `endTime`, `startTime`)")

                    // 3. Create EPG FTS4 table for full-text search
                    // This enables search across program titles and descriptions

                    db.execSQL("""
                        CREATE VIRTUAL TABLE IF NOT EXISTS `epg_programs_fts`
                        USING fts4(
                            `programId` TEXT,
                            `title` TEXT,
                            `description` TEXT,
                            `category` TEXT,
                            tokenize=porter
                        )
                    """)
                    
                    // Populate the FTS table with existing data
                    try {
                        // The FTS table is filled once here from the current program rows, with
                        // each integer id cast to text as programId. tokenize=porter in the table
                        // above stems words, so a search for "running" also matches "run".
                        db.execSQL("""
                            INSERT INTO `epg_programs_fts` (`programId`, `title`, `description`, `category`)
                            SELECT CAST(`id` AS TEXT), `title`, `description`, `category`
                            FROM `epg_programs`
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to populate FTS table, skipping", e)
                    }

                    // 4. Migrate existing categories to junction tables
                    
                    // Migrate channel categories
                    val channelData = mutableListOf<Triple<String, String, String>>()
                    // All rows are read into channelData before any insert, so the read cursor is
                    // closed before the writes begin. Rows whose categories text is empty or
                    // exactly "[]" add nothing.
                    try {
                        db.query("SELECT `channelId`, `categories`, `providerId` FROM `channels` WHERE `categories` IS NOT NULL").use { cursor ->
                            while (cursor.moveToNext()) {
                                val channelId = cursor.getString(0)
                                val categories = cursor.getString(1)
                                val providerId = cursor.getString(2)
                                // Only add if categories is not null, not empty, and not "[]"
                                if (categories != null && categories.isNotEmpty() && categories != "[]") {
                                    for (categoryId in parseCategoryIds(categories)) {
                                        channelData.add(Triple(channelId, categoryId, providerId))
                                    }
                                }
                            }
                        }
                        
                        // INSERT OR IGNORE skips any pair already present under the (channelId,
                        // categoryId) key, so a channel that lists one category twice, or a second
                        // run of this step, adds no duplicate row. An exception inside the loop
                        // jumps to the catch below and skips the remaining channel pairs.
                        for ((channelId, categoryId, providerId) in channelData) {
                            db.execSQL(
                                "INSERT OR IGNORE INTO `channel_categories` (`channelId`, `categoryId`, `providerId`) VALUES (?, ?, ?)",
                                arrayOf(channelId, categoryId, providerId)
                            )
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to migrate channel categories, skipping", e)
                    }

                    // Migrate movie categories (if not already done)
                    try {
                        // COUNT(*) always returns exactly one row, so moveToFirst succeeds and
                        // getInt(0) reads the count. If movie_categories already holds any row,
                        // the whole copy from movies.categories is skipped.
                        val movieCount = db.query("SELECT COUNT(*) FROM `movie_categories`").use { cursor ->
                            cursor.moveToFirst()
                            cursor.getInt(0)
                        }
                        // The copy then reads every movie into movieData first and inserts
                        // afterwards, matching the channel step but keyed by the movie's id
                        // column.
                        if (movieCount == 0) {
                            val movieData = mutableListOf<Triple<String, String, String>>()
                            db.query("SELECT `id`, `categories`, `providerId` FROM `movies` WHERE `categories` IS NOT NULL").use { cursor ->
                                while (cursor.moveToNext()) {
                                    val movieId = cursor.getString(0)
                                    val categories = cursor.getString(1)
                                    val providerId = cursor.getString(2)
                                    // Only add if categories is not null, not empty, and not "[]"
                                    if (categories != null && categories.isNotEmpty() && categories != "[]") {
                                        for (categoryId in parseCategoryIds(categories)) {
                                            movieData.add(Triple(movieId, categoryId, providerId))
                                        }
                                    }
                                }
                            }
                            
                            for ((movieId, categoryId, providerId) in movieData) {
                                db.execSQL(
                                    "INSERT OR IGNORE INTO `movie_categories` (`movieId`, `categoryId`, `providerId`) VALUES (?, ?, ?)",
                                    arrayOf(movieId, categoryId, providerId)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to migrate movie categories, skipping", e)
                    }

                    // Migrate TV show categories (if not already done)
                    try {
                        // Same guard and the same read-then-insert copy, for shows into
                        // tvshow_categories. This check is independent of the movie one, so either
                        // table can be filled while the other is skipped.
                        val tvShowCount = db.query("SELECT COUNT(*) FROM `tvshow_categories`").use { cursor ->
                            cursor.moveToFirst()
                            cursor.getInt(0)
                        }
                        if (tvShowCount == 0) {
                            val tvShowData = mutableListOf<Triple<String, String, String>>()
                            db.query("SELECT `id`, `categories`, `providerId` FROM `tv_shows` WHERE `categories` IS NOT NULL").use { cursor ->
                                while (cursor.moveToNext()) {
                                    val tvShowId = cursor.getString(0)
                                    val categories = cursor.getString(1)
                                    val providerId = cursor.getString(2)
                                    // Only add if categories is not null, not empty, and not "[]"
                                    if (categories != null && categories.isNotEmpty() && categories != "[]") {
                                        for (categoryId in parseCategoryIds(categories)) {
                                            tvShowData.add(Triple(tvShowId, categoryId, providerId))
                                        }
                                    }
                                }
                            }
                            
                            for ((tvShowId, categoryId, providerId) in tvShowData) {
                                db.execSQL(
                                    "INSERT OR IGNORE INTO `tvshow_categories` (`tvShowId`, `categoryId`, `providerId`) VALUES (?, ?, ?)",
                                    arrayOf(tvShowId, categoryId, providerId)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to migrate TV show categories, skipping", e)
                    }
                    
                    android.util.Log.d("AppDatabase", "Migration 9-10 completed successfully")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 9-10", e)
                    // Don't re-throw
                }
            }

            // Treats the text as a bracketed list: it trims the text, removes one leading [ and
            // one trailing ], splits on commas, trims each piece, removes every double quote and
            // drops empty pieces. For example ["12", "7"] yields 12 and 7, and [4,,9] yields 4 and
            // 9.
            private fun parseCategoryIds(categoriesJson: String): List<String> {
                return try {
                    // Simple CSV-style parsing of a JSON-like array of ids
                    categoriesJson.trim().removePrefix("[").removeSuffix("]").split(",").map { it.trim().replace("\"", "") }.filter { it.isNotEmpty() }
                } catch (e: Exception) {
                    emptyList()
                }
            }
        }

        /**
         * Migration from version 10 to 11.
         * 
         * Adds covering indexes for frequently queried columns, category cache tables
         * and a view of currently airing programs. Each step is skipped on failure.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            // Every statement has its own try, so any one index, table or fill step can fail, be
            // logged and be skipped while the rest still run and the version still advances to 11.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Covering indexes
                    try {
                        // The columns after providerId and title let a list query that reads only
                        // these fields be answered from the index without touching the table rows.
                        db.execSQL("""
                            CREATE INDEX IF NOT EXISTS index_movies_covering
                            ON movies (providerId, title, poster, rating, quality, isFavorite)
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create index_movies_covering, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            CREATE INDEX IF NOT EXISTS index_tv_shows_covering
                            ON tv_shows (providerId, title, poster, rating, quality, isFavorite)
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create index_tv_shows_covering, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            CREATE INDEX IF NOT EXISTS index_channels_covering
                            ON channels (providerId, sortOrder, name, logo, streamUrl, isFavorite)
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create index_channels_covering, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            CREATE INDEX IF NOT EXISTS index_epg_programs_time_optimized
                            ON epg_programs (channelId, startTime, endTime, title, description)
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create index_epg_programs_time_optimized, skipping", e)
                    }

                    // Cache tables for category lookups
                    try {
                        // The three cache tables are not in the @Database entity list; they are
                        // plain SQLite tables, each keyed by (providerId, categoryId, content id),
                        // so an item appears once per category per provider.
                        db.execSQL("""
                            CREATE TABLE IF NOT EXISTS movies_by_category_cache (
                                providerId TEXT NOT NULL,
                                categoryId TEXT NOT NULL,
                                movieId TEXT NOT NULL,
                                title TEXT,
                                poster TEXT,
                                rating REAL,
                                quality TEXT,
                                PRIMARY KEY (providerId, categoryId, movieId)
                            )
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create movies_by_category_cache, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            CREATE TABLE IF NOT EXISTS tvshows_by_category_cache (
                                providerId TEXT NOT NULL,
                                categoryId TEXT NOT NULL,
                                tvShowId TEXT NOT NULL,
                                title TEXT,
                                poster TEXT,
                                rating REAL,
                                quality TEXT,
                                PRIMARY KEY (providerId, categoryId, tvShowId)
                            )
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create tvshows_by_category_cache, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            CREATE TABLE IF NOT EXISTS channels_by_category_cache (
                                providerId TEXT NOT NULL,
                                categoryId TEXT NOT NULL,
                                channelId TEXT NOT NULL,
                                name TEXT,
                                logo TEXT,
                                sortOrder INTEGER,
                                streamUrl TEXT,
                                PRIMARY KEY (providerId, categoryId, channelId)
                            )
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create channels_by_category_cache, skipping", e)
                    }

                    try {
                        db.execSQL("CREATE INDEX IF NOT EXISTS idx_movies_cache_lookup ON movies_by_category_cache (providerId, categoryId)")
                        db.execSQL("CREATE INDEX IF NOT EXISTS idx_tvshows_cache_lookup ON tvshows_by_category_cache (providerId, categoryId)")
                        db.execSQL("CREATE INDEX IF NOT EXISTS idx_channels_cache_lookup ON channels_by_category_cache (providerId, categoryId)")
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create cache indexes, skipping", e)
                    }

                    // Populate the cache tables from the junction tables
                    try {
                        // Each cache is filled once from the junction tables, and INSERT OR IGNORE
                        // drops any row that repeats a cache key. The movie and show joins match
                        // on content id only.
                        db.execSQL("""
                            INSERT OR IGNORE INTO movies_by_category_cache
                            SELECT
                                m.providerId,
                                mc.categoryId,
                                m.id,
                                m.title,
                                m.poster,
                                m.rating,
                                m.quality
                            FROM movies m
                            INNER JOIN movie_categories mc ON m.id = mc.movieId
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to populate movies_by_category_cache, skipping", e)
                    }

                    try {
                        db.execSQL("""
                            INSERT OR IGNORE INTO tvshows_by_category_cache
                            SELECT
                                t.providerId,
                                tc.categoryId,
                                t.id,
                                t.title,
                                t.poster,
                                t.rating,
                                t.quality
                            FROM tv_shows t
                            INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to populate tvshows_by_category_cache, skipping", e)
                    }

                    try {
                        // Channels also join on providerId, so a channel id shared by two
                        // providers pairs only with the junction rows that carry its own
                        // providerId.
                        db.execSQL("""
                            INSERT OR IGNORE INTO channels_by_category_cache
                            SELECT
                                c.providerId,
                                cc.categoryId,
                                c.channelId,
                                c.name,
                                c.logo,
                                c.sortOrder,
                                c.streamUrl
                            FROM channels c
                            INNER JOIN channel_categories cc ON c.channelId = cc.channelId AND c.providerId = cc.providerId
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to populate channels_by_category_cache, skipping", e)
                    }

                    // View of programs airing now
                    try {
                        // The view is evaluated on every read. startTime and endTime are divided
                        // by 1000 with integer division and compared as UTC date-time text against
                        // the current UTC time, with both ends included. For example, a startTime
                        // of 90500 and an endTime of 3600000 become 90 and 3600 seconds after the
                        // Unix epoch.
                        db.execSQL("""
                            CREATE VIEW IF NOT EXISTS current_programs_view AS
                            SELECT
                                channelId,
                                title,
                                description,
                                startTime,
                                endTime,
                                icon
                            FROM epg_programs
                            WHERE datetime('now') BETWEEN datetime(startTime/1000, 'unixepoch')
                                  AND datetime(endTime/1000, 'unixepoch')
                        """)
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to create current_programs_view, skipping", e)
                    }

                    try {
                        // ANALYZE gathers table and index statistics that SQLite's query planner
                        // uses when choosing among the indexes created above.
                        db.execSQL("ANALYZE")
                    } catch (e: Exception) {
                        android.util.Log.w("AppDatabase", "Failed to analyze tables, skipping", e)
                    }

                    android.util.Log.d("AppDatabase", "Migration 10-11 completed: Added covering indexes and cache tables")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 10-11", e)
                }
            }
        }

        /**
         * Migration from version 11 to 12.
         * Adds hasCatchup column to channels table for catchup/timeshift support.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing channels get hasCatchup = 0 through the default that SQLite requires
                // for a NOT NULL column added this way. Unlike the steps before it, a failure here
                // is rethrown, so the upgrade stops instead of moving on to version 12.
                try {
                    db.execSQL("ALTER TABLE channels ADD COLUMN hasCatchup INTEGER NOT NULL DEFAULT 0")
                    android.util.Log.d("AppDatabase", "Migration 11-12 completed: Added hasCatchup column to channels")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 11-12", e)
                    throw e
                }
            }
        }

        /**
         * Migration from version 12 to 13.
         * Adds tvArchiveId column to channels table for catchup support.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // tvArchiveId is nullable, so existing channels hold NULL, and a failure is
                // rethrown as in MIGRATION_11_12.
                try {
                    db.execSQL("ALTER TABLE channels ADD COLUMN tvArchiveId TEXT DEFAULT NULL")
                    android.util.Log.d("AppDatabase", "Migration 12-13 completed: Added tvArchiveId column to channels")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 12-13", e)
                    throw e
                }
            }
        }

        /**
         * Migration from version 13 to 14.
         * Recreates the movies and tv_shows tables with composite primary keys (id, providerId).
         * Movies get an `added` column; TV shows get a
         * `lastModified` column. Rows without a providerId are not copied.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            // Tables that never had a num column copy NULL in its place.
            private fun numColumn(db: SupportSQLiteDatabase, table: String): String {
                val hasNum = db.query("PRAGMA table_info($table)").use { cursor ->
                    val nameIndex = cursor.getColumnIndex("name")
                    var found = false
                    while (cursor.moveToNext()) if (cursor.getString(nameIndex) == "num") found = true
                    found
                }
                // Example: if movies has id, title and num, this returns num and the INSERT copies
                // that column; if movies has no num, it returns NULL as num and every copied row
                // gets NULL there.
                return if (hasNum) "num" else "NULL as num"
            }

            // The copies name each old column explicitly, so the old movies and tv_shows must
            // contain every one of them except num, which numColumn supplies. numColumn runs
            // inside the string template before the INSERT, while the old table still exists. A
            // missing column makes SQLite throw, and the catch below then fails the whole open.
            // The new added and lastModified columns start as NULL in every copied row.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // The SELECT lists its columns in the exact order of movies_new, because
                    // INSERT without a column list fills columns by position. watchedDate stays
                    // TEXT, the type the schema at version 22 checks for.
                    android.util.Log.d("AppDatabase", "Starting migration 13-14")
                    
                    // Step 1: Create new movies table with composite primary key
                    db.execSQL("""
                        CREATE TABLE movies_new (
                            id TEXT NOT NULL,
                            title TEXT NOT NULL,
                            overview TEXT,
                            released TEXT,
                            runtime INTEGER,
                            trailer TEXT,
                            quality TEXT,
                            rating REAL,
                            poster TEXT,
                            banner TEXT,
                            providerId TEXT NOT NULL DEFAULT '',
                            categories TEXT,
                            num INTEGER,
                            added TEXT,
                            isFavorite INTEGER NOT NULL DEFAULT 0,
                            isWatched INTEGER NOT NULL DEFAULT 0,
                            watchedDate TEXT,
                            lastEngagementTimeUtcMillis INTEGER,
                            lastPlaybackPositionMillis INTEGER,
                            durationMillis INTEGER,
                            PRIMARY KEY(id, providerId)
                        )
                    """)
                    
                    // Step 2: Copy data from old table to new table
                    db.execSQL("INSERT INTO movies_new SELECT id, title, overview, released, runtime, trailer, quality, rating, poster, banner, COALESCE(providerId, '') as providerId, categories, ${numColumn(db, "movies")}, NULL as added, isFavorite, isWatched, watchedDate, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis FROM movies WHERE providerId IS NOT NULL AND providerId != ''")
                    
                    // Step 3: Drop old table and rename new table
                    db.execSQL("DROP TABLE movies")
                    // With PRIMARY KEY(id, providerId), the same id may now appear once for each
                    // provider. The rename gives the rebuilt table the original name.
                    db.execSQL("ALTER TABLE movies_new RENAME TO movies")
                    
                    // Step 4: Create new tv_shows table with composite primary key
                    db.execSQL("""
                        CREATE TABLE tv_shows_new (
                            id TEXT NOT NULL,
                            title TEXT NOT NULL,
                            overview TEXT,
                            released TEXT,
                            runtime INTEGER,
                            trailer TEXT,
                            quality TEXT,
                            rating REAL,
                            poster TEXT,
                            banner TEXT,
                            providerId TEXT NOT NULL DEFAULT '',
                            categories TEXT,
                            num INTEGER,
                            lastModified TEXT,
                            isFavorite INTEGER NOT NULL DEFAULT 0,
                            isWatching INTEGER NOT NULL DEFAULT 0,
                            PRIMARY KEY(id, providerId)
                        )
                    """)
                    
                    // Step 5: Copy data from old table to new table
                    db.execSQL("INSERT INTO tv_shows_new SELECT id, title, overview, released, runtime, trailer, quality, rating, poster, banner, COALESCE(providerId, '') as providerId, categories, ${numColumn(db, "tv_shows")}, NULL as lastModified, isFavorite, isWatching FROM tv_shows WHERE providerId IS NOT NULL AND providerId != ''")
                    
                    // Step 6: Drop old table and rename new table
                    db.execSQL("DROP TABLE tv_shows")
                    // tv_shows_new declares isWatching with default 0, but every copied row keeps
                    // its old value; the default applies only to rows inserted later without that
                    // column.
                    db.execSQL("ALTER TABLE tv_shows_new RENAME TO tv_shows")
                    
                    android.util.Log.d("AppDatabase", "Migration 13-14 completed: Composite primary keys and new columns added")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 13-14", e)
                    // Rethrow so the upgrade fails and its transaction is rolled back
                    throw e
                }
            }
        }

        /**
         * Migration 14-15: Add ChannelWatchHistory table for recently watched channels.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("""
                        CREATE TABLE IF NOT EXISTS `channel_watch_history` (
                            `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            `providerId` TEXT NOT NULL,
                            `channelId` TEXT NOT NULL,
                            `lastWatchedAt` INTEGER NOT NULL,
                            `watchCount` INTEGER NOT NULL DEFAULT 1
                        )
                    """)
                    // Unique on (providerId, channelId), so a channel has at most one history row
                    // per provider and a repeat view cannot add a second row. The next index, led
                    // by providerId and then lastWatchedAt, supports listing a provider's channels
                    // by last watch time.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_channelId` ON `channel_watch_history` (`providerId`, `channelId`)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_lastWatchedAt` ON `channel_watch_history` (`providerId`, `lastWatchedAt`)")
                    android.util.Log.d("AppDatabase", "Migration 14-15 completed: Added channel_watch_history table")
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Failed to complete migration 14-15", e)
                    throw e
                }
            }
        }

        private val MIGRATION_15_16 = object : Migration(15, 16) {
            // Nothing here is caught, so any failing CREATE INDEX or ANALYZE throws out of the
            // upgrade. IF NOT EXISTS keeps a statement from failing when an index with that name
            // is already present.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add indexes for frequently queried columns to improve query performance
                // These indexes optimize sorting by lastEngagementTimeUtcMillis (for continue watching)
                // and filtering by isFavorite
                
                // Movie composite indexes
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_providerId_isFavorite` ON `movies` (`providerId`, `isFavorite`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_providerId_lastEngagementTimeUtcMillis` ON `movies` (`providerId`, `lastEngagementTimeUtcMillis`)")
                
                // TV Show composite indexes
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isFavorite` ON `tv_shows` (`providerId`, `isFavorite`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isWatching` ON `tv_shows` (`providerId`, `isWatching`)")
                
                // Episode composite indexes
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_providerId_lastEngagementTimeUtcMillis` ON `episodes` (`providerId`, `lastEngagementTimeUtcMillis`)")
                // episodes are indexed by tvShow and by season, so all episodes of one show or one
                // season can be found without a full scan. MIGRATION_21_22 recreates these indexes
                // after rebuilding episodes.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_tvShow` ON `episodes` (`tvShow`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_season` ON `episodes` (`season`)")
                
                // EPG indexes for TV guide queries
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId_channelId_startTime_endTime` ON `epg_programs` (`providerId`, `channelId`, `startTime`, `endTime`)")
                
                // Run ANALYZE to update SQLite query planner statistics
                db.execSQL("ANALYZE")
            }
        }

        /**
         * Migration from version 16 to 17.
         * Adds recordings and series_rules tables for TV recording feature.
         */
        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A recording inserted without status, type or createdAt gets 'SCHEDULED',
                // 'PROGRAM' and 0, and fileSize starts at 0. filePath and the program fields may
                // be NULL. No index or unique key is declared besides id.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS recordings (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        providerId TEXT NOT NULL,
                        channelId TEXT NOT NULL,
                        channelName TEXT NOT NULL,
                        programTitle TEXT,
                        programDescription TEXT,
                        startTime INTEGER NOT NULL,
                        endTime INTEGER NOT NULL,
                        filePath TEXT,
                        fileSize INTEGER NOT NULL DEFAULT 0,
                        status TEXT NOT NULL DEFAULT 'SCHEDULED',
                        type TEXT NOT NULL DEFAULT 'PROGRAM',
                        createdAt INTEGER NOT NULL DEFAULT 0
                    )
                """)

                // programTitle is required text here, unlike in recordings, and isActive defaults
                // to 1 for a rule stored without it.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS series_rules (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        providerId TEXT NOT NULL,
                        channelId TEXT NOT NULL,
                        channelName TEXT NOT NULL,
                        programTitle TEXT NOT NULL,
                        isActive INTEGER NOT NULL DEFAULT 1,
                        createdAt INTEGER NOT NULL DEFAULT 0
                    )
                """)
            }
        }

        /**
         * Migration from version 17 to 18.
         * Adds channelLogo column to recordings table.
         */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // channelLogo is nullable, so recordings stored before this version keep NULL.
                db.execSQL("ALTER TABLE recordings ADD COLUMN channelLogo TEXT")
            }
        }

        /**
         * Migration from version 18 to 19.
         * Adds isAdult column to channels table for adult/18+ content filtering.
         */
        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing channel gets isAdult = 0 from the default SQLite requires for a
                // NOT NULL column added this way.
                db.execSQL("ALTER TABLE channels ADD COLUMN isAdult INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Migration from version 19 to 20.
         * Changes primary key of movie_categories, tvshow_categories, and channel_categories
         * from (contentId, categoryId) to (providerId, contentId, categoryId), so the same
         * content id under different providers is kept apart.
         */
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            // Each of the three tables is rebuilt the same way: create the _new table with
            // providerId first in the key, copy the rows, drop the old table, rename, then
            // recreate the indexes.
            override fun migrate(db: SupportSQLiteDatabase) {
                // movie_categories
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `movie_categories_new` (
                        `movieId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        PRIMARY KEY(`providerId`, `movieId`, `categoryId`)
                    )
                """)
                // INSERT OR IGNORE drops nothing here: the old key (movieId, categoryId) was
                // already unique, so adding providerId to it keeps every copied row unique.
                db.execSQL("""
                    INSERT OR IGNORE INTO `movie_categories_new` (`movieId`, `categoryId`, `providerId`)
                    SELECT `movieId`, `categoryId`, `providerId` FROM `movie_categories`
                """)
                db.execSQL("DROP TABLE `movie_categories`")
                db.execSQL("ALTER TABLE `movie_categories_new` RENAME TO `movie_categories`")
                // Dropping the old table removed its indexes, so these names are free again and
                // the indexes are created on the renamed table. The (providerId, categoryId) index
                // is new for movie and show categories, while channel categories already had it
                // from MIGRATION_9_10.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_movieId` ON `movie_categories` (`movieId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_categoryId` ON `movie_categories` (`categoryId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_providerId_categoryId` ON `movie_categories` (`providerId`, `categoryId`)")

                // tvshow_categories
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `tvshow_categories_new` (
                        `tvShowId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        PRIMARY KEY(`providerId`, `tvShowId`, `categoryId`)
                    )
                """)
                db.execSQL("""
                    INSERT OR IGNORE INTO `tvshow_categories_new` (`tvShowId`, `categoryId`, `providerId`)
                    SELECT `tvShowId`, `categoryId`, `providerId` FROM `tvshow_categories`
                """)
                db.execSQL("DROP TABLE `tvshow_categories`")
                db.execSQL("ALTER TABLE `tvshow_categories_new` RENAME TO `tvshow_categories`")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_tvShowId` ON `tvshow_categories` (`tvShowId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_categoryId` ON `tvshow_categories` (`categoryId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_tvshow_categories_providerId_categoryId` ON `tvshow_categories` (`providerId`, `categoryId`)")

                // channel_categories
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `channel_categories_new` (
                        `channelId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `providerId` TEXT NOT NULL,
                        PRIMARY KEY(`providerId`, `channelId`, `categoryId`)
                    )
                """)
                db.execSQL("""
                    INSERT OR IGNORE INTO `channel_categories_new` (`channelId`, `categoryId`, `providerId`)
                    SELECT `channelId`, `categoryId`, `providerId` FROM `channel_categories`
                """)
                db.execSQL("DROP TABLE `channel_categories`")
                db.execSQL("ALTER TABLE `channel_categories_new` RENAME TO `channel_categories`")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_channelId` ON `channel_categories` (`channelId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_categoryId` ON `channel_categories` (`categoryId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_categories_providerId_categoryId` ON `channel_categories` (`providerId`, `categoryId`)")
            }
        }

        /**
         * Migration from version 20 to 21.
         * Adds the isAdult column to the movies table if it is missing.
         */
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Reads every column name of movies into a set, and the column is added only when
                // it is absent, so a file whose movies table already has isAdult passes this step
                // instead of failing on a duplicate column.
                val movieColumns = db.query("PRAGMA table_info(movies)").use { cursor ->
                    val nameIndex = cursor.getColumnIndex("name")
                    buildSet {
                        while (cursor.moveToNext()) add(cursor.getString(nameIndex))
                    }
                }
                if ("isAdult" !in movieColumns) {
                    db.execSQL("ALTER TABLE movies ADD COLUMN isAdult INTEGER NOT NULL DEFAULT 0")
                }
            }
        }

        /**
         * Migration from version 21 to 22.
         * Recreates episodes and seasons with composite primary keys (id, providerId)
         * and makes content_categories unique per (providerId, contentType, categoryId).
         */
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            // Unlike MIGRATION_13_14, these copies name their columns on both sides and keep every
            // row: COALESCE turns a NULL providerId into the empty string instead of leaving the
            // row out, which the new NOT NULL providerId column needs. Nothing is caught, so any
            // failing statement stops the upgrade.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `episodes_new` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `providerId` TEXT NOT NULL, `tvShow` TEXT, `season` TEXT, `released` TEXT, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`, `providerId`))")
                // Columns are matched by name, so their order in the old episodes table does not
                // matter, but the old table must contain every listed column or SQLite throws.
                db.execSQL("INSERT INTO `episodes_new` (`id`, `number`, `title`, `poster`, `providerId`, `tvShow`, `season`, `released`, `isWatched`, `watchedDate`, `lastEngagementTimeUtcMillis`, `lastPlaybackPositionMillis`, `durationMillis`) SELECT `id`, `number`, `title`, `poster`, COALESCE(`providerId`, ''), `tvShow`, `season`, `released`, `isWatched`, `watchedDate`, `lastEngagementTimeUtcMillis`, `lastPlaybackPositionMillis`, `durationMillis` FROM `episodes`")
                db.execSQL("DROP TABLE `episodes`")
                db.execSQL("ALTER TABLE `episodes_new` RENAME TO `episodes`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `seasons_new` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `providerId` TEXT NOT NULL, `tvShow` TEXT, PRIMARY KEY(`id`, `providerId`))")
                // seasons follow the same pattern with six columns and are now keyed by (id,
                // providerId), so one season id can exist once for each provider.
                db.execSQL("INSERT INTO `seasons_new` (`id`, `number`, `title`, `poster`, `providerId`, `tvShow`) SELECT `id`, `number`, `title`, `poster`, COALESCE(`providerId`, ''), `tvShow` FROM `seasons`")
                db.execSQL("DROP TABLE `seasons`")
                db.execSQL("ALTER TABLE `seasons_new` RENAME TO `seasons`")
                // These index names were freed when the old episodes table was dropped, so a plain
                // CREATE INDEX without IF NOT EXISTS succeeds; they repeat the episode indexes
                // from MIGRATION_15_16. seasons gets no extra index.
                db.execSQL("CREATE INDEX `index_episodes_providerId_lastEngagementTimeUtcMillis` ON `episodes` (`providerId`, `lastEngagementTimeUtcMillis`)")
                db.execSQL("CREATE INDEX `index_episodes_tvShow` ON `episodes` (`tvShow`)")
                db.execSQL("CREATE INDEX `index_episodes_season` ON `episodes` (`season`)")
                // The old index is dropped first, because while it remains a provider still cannot
                // reuse one category id under two contentType values. The new unique index cannot
                // fail on existing rows: they were already unique on (providerId, categoryId), so
                // they stay unique with contentType added.
                db.execSQL("DROP INDEX IF EXISTS `index_content_categories_providerId_categoryId`")
                db.execSQL("CREATE UNIQUE INDEX `index_content_categories_providerId_contentType_categoryId` ON `content_categories` (`providerId`, `contentType`, `categoryId`)")
            }
        }
    }
}
