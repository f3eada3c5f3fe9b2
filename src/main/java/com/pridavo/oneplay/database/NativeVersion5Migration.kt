/*
 * Upgrades a Room database from schema version 5 directly to 22 by rebuilding the movies,
 * tv_shows, seasons and episodes tables and creating any other tables that do not yet exist.
 * migrate moves each content table aside and creates every table in schemaStatements. It then
 * reads the old and new column lists through columns and builds one INSERT ... SELECT per table
 * that copies values by column name and fills the gaps with the provider id, 0, NULL or a declared
 * default. rowCount is read before and after each copy so a lost row stops the migration, and the
 * indices are created last, after the old tables are dropped.
 */
package com.pridavo.oneplay.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * activeProviderId is the value written into providerId wherever an old row has none, so it
 * decides which provider the migrated content belongs to.
 */
internal class NativeVersion5Migration(private val activeProviderId: String) : Migration(5, 22) {
    /**
     * The steps must run in this order: rename, create, copy, drop, index. Each step needs the
     * names freed or the tables filled by the step before it.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // Rebuild the content tables: move the old ones aside, create the new schema, then copy rows across.
        val tables = listOf("movies", "tv_shows", "seasons", "episodes")
        // Renaming frees the original names so the new CREATE TABLE statements build fresh tables
        // under them, while the old rows stay readable under the _native_v5 suffix.
        tables.forEach { db.execSQL("ALTER TABLE `$it` RENAME TO `${it}_native_v5`") }
        // Every statement uses IF NOT EXISTS, so the four renamed content tables are always
        // rebuilt, but a table such as channels that already exists is kept as it is rather than
        // replaced.
        schemaStatements.filter { it.startsWith("CREATE TABLE") }.forEach { db.execSQL(it) }
        tables.forEach { table ->
            val previous = "${table}_native_v5"
            // Only the names of the old columns matter here; their types and nullability are not
            // compared.
            val previousColumns = columns(db, previous).map { it.name }.toSet()
            // The order of target fixes the order of both the insert column list and the select
            // list, so position i in one always pairs with position i in the other.
            val target = columns(db, table)
            val args = mutableListOf<Any>()
            // Each target column becomes one SQL expression. The branch order matters: providerId
            // is checked before the plain copy so even an existing value can be replaced, and
            // isAdult is checked before the nullable rule because it is NOT NULL in movies.
            val selectExpressions = target.map { column ->
                when {
                    // Missing or empty provider ids fall back to the active provider.
                    column.name == "providerId" -> {
                        // The argument is added before choosing the expression because both
                        // variants contain exactly one placeholder. Each table has a single
                        // providerId column, so args always holds one value.
                        args += activeProviderId
                        // For example, old values 'p1', '' and NULL become 'p1', activeProviderId
                        // and activeProviderId: NULLIF turns '' into NULL and COALESCE then takes
                        // the bound value.
                        if (column.name in previousColumns) {
                            "COALESCE(NULLIF(`providerId`, ''), ?)"
                        } else {
                            "?"
                        }
                    }
                    // Columns are matched by name, so a column that moved position between
                    // versions still lands in the right place.
                    column.name in previousColumns -> "`${column.name}`"
                    // Reached only when the old table has no isAdult column; every migrated row is
                    // then marked 0.
                    column.name == "isAdult" -> "0"
                    // A new nullable column with no old counterpart, such as durationMillis on an
                    // old episodes table, is filled with NULL.
                    !column.required -> "NULL"
                    else -> column.defaultValue
                        ?: error("Cannot preserve $table: missing required column ${column.name}")
                }
            }
            val select = selectExpressions.joinToString(", ")
            val insertColumns = target.joinToString(", ") { "`${it.name}`" }
            // The count is taken before the insert so it can be compared with the new table
            // afterwards.
            val sourceRows = rowCount(db, previous)
            db.execSQL(
                "INSERT INTO `$table` ($insertColumns) SELECT $select FROM `$previous`",
                args.toTypedArray(),
            )
            // If the counts differ, check throws an IllegalStateException, which stops the
            // migration before the old tables are dropped.
            check(rowCount(db, table) == sourceRows) {
                "Native migration must preserve every $table row"
            }
        }
        // The old tables are dropped only after all four copies have passed their count check.
        tables.forEach { db.execSQL("DROP TABLE `${it}_native_v5`") }
        // Indices are created only after the old tables are gone, so their names don't collide.
        schemaStatements.filterNot { it.startsWith("CREATE TABLE") }.forEach { db.execSQL(it) }
    }

    private data class Column(val name: String, val required: Boolean, val defaultValue: String?)

    private fun columns(db: SupportSQLiteDatabase, table: String): List<Column> =
        db.query("PRAGMA table_info(`$table`)").use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        Column(
                            name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            required = cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) != 0,
                            defaultValue = cursor.getString(cursor.getColumnIndexOrThrow("dflt_value")),
                        ),
                    )
                }
            }
        }

    /**
     * Counts every row in table. COUNT(*) always yields exactly one row, and the check turns an
     * empty cursor into an exception rather than reading from it.
     */
    private fun rowCount(db: SupportSQLiteDatabase, table: String): Long =
        db.query("SELECT COUNT(*) FROM `$table`").use { cursor ->
            check(cursor.moveToFirst())
            cursor.getLong(0)
        }

    /**
     * Holds the full version-22 schema for these tables. migrate splits it by prefix: statements
     * starting with CREATE TABLE run first, and all CREATE INDEX and CREATE UNIQUE INDEX
     * statements run at the end. Because of that split, the order of tables within this list does
     * not matter. Each content table has a composite primary key of id and providerId, so a copied
     * row whose id and resolved providerId repeat another row's makes the INSERT fail.
     */
    private val schemaStatements: List<String> = listOf(
        "CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `tvShow` TEXT, `season` TEXT, `providerId` TEXT NOT NULL, `released` TEXT, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`, `providerId`))",
        "CREATE INDEX IF NOT EXISTS `index_episodes_providerId_lastEngagementTimeUtcMillis` ON `episodes` (`providerId`, `lastEngagementTimeUtcMillis`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_tvShow` ON `episodes` (`tvShow`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_season` ON `episodes` (`season`)",
        "CREATE TABLE IF NOT EXISTS `movies` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `providerId` TEXT NOT NULL, `categories` TEXT, `num` INTEGER, `added` TEXT, `isAdult` INTEGER NOT NULL, `released` TEXT, `isFavorite` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `watchedDate` TEXT, `lastEngagementTimeUtcMillis` INTEGER, `lastPlaybackPositionMillis` INTEGER, `durationMillis` INTEGER, PRIMARY KEY(`id`, `providerId`))",
        "CREATE INDEX IF NOT EXISTS `index_movies_providerId_isFavorite` ON `movies` (`providerId`, `isFavorite`)",
        "CREATE INDEX IF NOT EXISTS `index_movies_providerId_lastEngagementTimeUtcMillis` ON `movies` (`providerId`, `lastEngagementTimeUtcMillis`)",
        "CREATE TABLE IF NOT EXISTS `seasons` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT, `poster` TEXT, `tvShow` TEXT, `providerId` TEXT NOT NULL, PRIMARY KEY(`id`, `providerId`))",
        "CREATE TABLE IF NOT EXISTS `tv_shows` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `overview` TEXT, `runtime` INTEGER, `trailer` TEXT, `quality` TEXT, `rating` REAL, `poster` TEXT, `banner` TEXT, `providerId` TEXT NOT NULL, `categories` TEXT, `num` INTEGER, `lastModified` TEXT, `released` TEXT, `isFavorite` INTEGER NOT NULL, `isWatching` INTEGER NOT NULL, PRIMARY KEY(`id`, `providerId`))",
        "CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isFavorite` ON `tv_shows` (`providerId`, `isFavorite`)",
        "CREATE INDEX IF NOT EXISTS `index_tv_shows_providerId_isWatching` ON `tv_shows` (`providerId`, `isWatching`)",
        "CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `streamUrl` TEXT NOT NULL, `epgChannelId` TEXT, `categoryId` TEXT, `categoryName` TEXT, `categories` TEXT, `isFavorite` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `hasCatchup` INTEGER NOT NULL, `tvArchiveId` TEXT, `isAdult` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_providerId_channelId` ON `channels` (`providerId`, `channelId`)",
        "CREATE INDEX IF NOT EXISTS `index_channels_providerId` ON `channels` (`providerId`)",
        "CREATE INDEX IF NOT EXISTS `index_channels_categoryId` ON `channels` (`categoryId`)",
        "CREATE TABLE IF NOT EXISTS `channel_categories` (`channelId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `channelId`, `categoryId`))",
        "CREATE INDEX IF NOT EXISTS `index_channel_categories_channelId` ON `channel_categories` (`channelId`)",
        "CREATE INDEX IF NOT EXISTS `index_channel_categories_categoryId` ON `channel_categories` (`categoryId`)",
        "CREATE INDEX IF NOT EXISTS `index_channel_categories_providerId_categoryId` ON `channel_categories` (`providerId`, `categoryId`)",
        "CREATE TABLE IF NOT EXISTS `channel_watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `lastWatchedAt` INTEGER NOT NULL, `watchCount` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_channelId` ON `channel_watch_history` (`providerId`, `channelId`)",
        "CREATE INDEX IF NOT EXISTS `index_channel_watch_history_providerId_lastWatchedAt` ON `channel_watch_history` (`providerId`, `lastWatchedAt`)",
        "CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `icon` TEXT, `rating` TEXT, `category` TEXT, `episodeNum` TEXT, `subTitle` TEXT, `directors` TEXT, `actors` TEXT, `year` TEXT, `country` TEXT, `lastUpdated` INTEGER NOT NULL)",
        "CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_startTime` ON `epg_programs` (`channelId`, `startTime`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_programs_channelId_endTime` ON `epg_programs` (`channelId`, `endTime`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId` ON `epg_programs` (`providerId`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_programs_providerId_channelId_startTime_endTime` ON `epg_programs` (`providerId`, `channelId`, `startTime`, `endTime`)",
        "CREATE TABLE IF NOT EXISTS `content_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `contentType` TEXT NOT NULL, `parentId` TEXT, `sortOrder` INTEGER NOT NULL, `itemCount` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_content_categories_providerId_contentType_categoryId` ON `content_categories` (`providerId`, `contentType`, `categoryId`)",
        "CREATE INDEX IF NOT EXISTS `index_content_categories_providerId_contentType` ON `content_categories` (`providerId`, `contentType`)",
        "CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `syncType` TEXT NOT NULL, `lastSyncTime` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `errorMessage` TEXT, `totalItems` INTEGER NOT NULL, `syncedItems` INTEGER NOT NULL, `nextSyncTime` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_state_providerId_syncType` ON `sync_state` (`providerId`, `syncType`)",
        "CREATE TABLE IF NOT EXISTS `movie_categories` (`movieId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `movieId`, `categoryId`))",
        "CREATE INDEX IF NOT EXISTS `index_movie_categories_movieId` ON `movie_categories` (`movieId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_categories_categoryId` ON `movie_categories` (`categoryId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_categories_providerId_categoryId` ON `movie_categories` (`providerId`, `categoryId`)",
        "CREATE TABLE IF NOT EXISTS `tvshow_categories` (`tvShowId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `providerId` TEXT NOT NULL, PRIMARY KEY(`providerId`, `tvShowId`, `categoryId`))",
        "CREATE INDEX IF NOT EXISTS `index_tvshow_categories_tvShowId` ON `tvshow_categories` (`tvShowId`)",
        "CREATE INDEX IF NOT EXISTS `index_tvshow_categories_categoryId` ON `tvshow_categories` (`categoryId`)",
        "CREATE INDEX IF NOT EXISTS `index_tvshow_categories_providerId_categoryId` ON `tvshow_categories` (`providerId`, `categoryId`)",
        "CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `channelLogo` TEXT, `programTitle` TEXT, `programDescription` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `status` TEXT NOT NULL, `type` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `series_rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `providerId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `programTitle` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)",
    )
}
