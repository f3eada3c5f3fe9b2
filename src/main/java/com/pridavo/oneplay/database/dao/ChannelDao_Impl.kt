/*
 * Implements ChannelDao on a RoomDatabase by reading and writing Channel rows in the channels
 * table, and joins channel_categories for category lookups. The init block builds three adapters:
 * insert-or-replace, delete by id and update by id. Each binds a Channel's sixteen fields by
 * position and shares one Converters instance for the category list. Read methods prepare SQL,
 * bind arguments by index, find result columns by name, map each stepped row to a Channel and
 * close the statement in a finally block. Flow results come from createFlow, which reruns the
 * query when an observed table changes; one-shot results run through performBlocking or
 * performSuspending.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.database.entities.Channel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The only state is the database handle, the converter instance and the three adapters; all are
 * vals set once in init, so one instance can serve every caller without setup calls in any order.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:ends-with-expression-body", "ktlint:standard:enum-entry-name-case")
class ChannelDao_Impl(
    __db: RoomDatabase,
) : ChannelDao {
    /**
     * Passed to every performBlocking, performSuspending, performInTransactionSuspending and
     * createFlow call below; those helpers supply the SQLiteConnection that each statement is
     * prepared on.
     */
    private val __db: RoomDatabase

    /**
     * One instance serves both directions. The insert and update adapters call fromCategoriesList
     * when binding, and every full-row read calls toCategoriesList when mapping, so the stored
     * text and the List<Int> stay in the same format.
     */
    private val __converters: Converters

    /**
     * Shared by insert, insertAll and insertAllReplace. The three differ only in which adapter
     * call they make and whether the new row ids come back.
     */
    private val __insertAdapterOfChannel: EntityInsertAdapter<Channel>

    /**
     * Used only by delete; it matches on the id column alone.
     */
    private val __deleteAdapterOfChannel: EntityDeleteOrUpdateAdapter<Channel>

    /**
     * Used only by update; it rewrites every column of the row whose id equals the entity's id.
     */
    private val __updateAdapterOfChannel: EntityDeleteOrUpdateAdapter<Channel>

    /**
     * The constructor parameter has the same name as the field, so every assignment here uses
     * this. to reach the field; the converter is set before the adapters, whose bind bodies read
     * it.
     */
    init {
        this.__db = __db
        this.__converters = Converters()
        // The column list and the bind positions below must stay in step: position n fills the nth
        // column named in createQuery, so adding a Channel field means adding it in both places
        // and in the read mapping.
        this.__insertAdapterOfChannel =
            object : EntityInsertAdapter<Channel>() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the key for an integer
                // primary key. Any other id is written as given, and OR REPLACE then deletes any
                // row that clashes on a key or unique constraint before inserting. Example: id 0
                // may be stored as, say, 42, while id 7 overwrites the existing row 7.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `channels` (`id`,`providerId`,`channelId`,`name`,`logo`,`streamUrl`,`epgChannelId`,`categoryId`,`categoryName`,`categories`,`isFavorite`,`sortOrder`,`lastUpdated`,`hasCatchup`,`tvArchiveId`,`isAdult`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Called once per entity by the adapter's insert helpers; SQLite bind indexes
                // start at 1, and the order here mirrors the column list in createQuery.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: Channel,
                ) {
                    // The raw id is bound even when it is 0; the nullif in the SQL, not this code,
                    // decides whether the database assigns a new key.
                    statement.bindLong(1, entity.id)
                    // providerId, channelId and name are non-null Kotlin Strings, so they are
                    // bound directly with no null branch.
                    statement.bindText(2, entity.providerId)
                    statement.bindText(3, entity.channelId)
                    statement.bindText(4, entity.name)
                    // Nullable text fields go through a local and an explicit bindNull, because
                    // bindText takes a non-null String; the same pattern repeats for epgChannelId,
                    // categoryId, categoryName and tvArchiveId.
                    val _tmpLogo: String? = entity.logo
                    if (_tmpLogo == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpLogo)
                    }
                    // streamUrl is non-null in Channel, so no null branch is needed.
                    statement.bindText(6, entity.streamUrl)
                    val _tmpEpgChannelId: String? = entity.epgChannelId
                    if (_tmpEpgChannelId == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpEpgChannelId)
                    }
                    val _tmpCategoryId: String? = entity.categoryId
                    if (_tmpCategoryId == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpCategoryId)
                    }
                    val _tmpCategoryName: String? = entity.categoryName
                    if (_tmpCategoryName == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpCategoryName)
                    }
                    // The category list is stored as a single text column; whatever string the
                    // converter returns is written as-is, and a null result becomes SQL NULL.
                    val _tmp: String? = __converters.fromCategoriesList(entity.categories)
                    if (_tmp == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, _tmp)
                    }
                    // Booleans are stored as integers, true as 1 and false as 0. The favorite
                    // queries test isFavorite = 1, and the reads treat any non-zero value as true,
                    // so the two agree for rows written here.
                    val _tmp_1: Int = if (entity.isFavorite) 1 else 0
                    statement.bindLong(11, _tmp_1.toLong())
                    // sortOrder is an Int widened to Long for binding; the reads narrow it back
                    // with toInt.
                    statement.bindLong(12, entity.sortOrder.toLong())
                    // lastUpdated is already a Long and is stored unchanged.
                    statement.bindLong(13, entity.lastUpdated)
                    // Same 1/0 encoding as isFavorite; getCatchupChannelsByProvider and
                    // getChannelIdsWithCatchup filter on hasCatchup = 1.
                    val _tmp_2: Int = if (entity.hasCatchup) 1 else 0
                    statement.bindLong(14, _tmp_2.toLong())
                    val _tmpTvArchiveId: String? = entity.tvArchiveId
                    if (_tmpTvArchiveId == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmpTvArchiveId)
                    }
                    // Same 1/0 encoding; no query in this class filters on isAdult.
                    val _tmp_3: Int = if (entity.isAdult) 1 else 0
                    statement.bindLong(16, _tmp_3.toLong())
                }
            }
        // Deletes by key only, so a Channel instance whose other fields are stale still removes
        // the row that currently holds its id.
        this.__deleteAdapterOfChannel =
            object : EntityDeleteOrUpdateAdapter<Channel>() {
                // Matching no row is not an error; the statement simply changes nothing.
                override fun createQuery(): String = "DELETE FROM `channels` WHERE `id` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: Channel,
                ) {
                    // Only the id is bound; the other fifteen fields of the entity are ignored.
                    statement.bindLong(1, entity.id)
                }
            }
        // Rewrites the full row in place. Unlike the insert adapter it never creates a row, so an
        // id with no row leaves the table unchanged.
        this.__updateAdapterOfChannel =
            object : EntityDeleteOrUpdateAdapter<Channel>() {
                // OR ABORT makes a constraint violation fail the statement and surface as an
                // exception instead of replacing rows. The SET list repeats the insert column
                // order so both bind bodies share positions 1 to 16.
                override fun createQuery(): String =
                    "UPDATE OR ABORT `channels` SET `id` = ?,`providerId` = ?,`channelId` = ?,`name` = ?,`logo` = ?,`streamUrl` = ?,`epgChannelId` = ?,`categoryId` = ?,`categoryName` = ?,`categories` = ?,`isFavorite` = ?,`sortOrder` = ?,`lastUpdated` = ?,`hasCatchup` = ?,`tvArchiveId` = ?,`isAdult` = ? WHERE `id` = ?"

                // Positions 1 to 16 are the same as in the insert adapter's bind; position 17 is
                // the WHERE key.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: Channel,
                ) {
                    // The id is written into the SET clause as its own current value, which leaves
                    // the key of the matched row unchanged.
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.providerId)
                    statement.bindText(3, entity.channelId)
                    statement.bindText(4, entity.name)
                    val _tmpLogo: String? = entity.logo
                    if (_tmpLogo == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpLogo)
                    }
                    statement.bindText(6, entity.streamUrl)
                    val _tmpEpgChannelId: String? = entity.epgChannelId
                    if (_tmpEpgChannelId == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpEpgChannelId)
                    }
                    val _tmpCategoryId: String? = entity.categoryId
                    if (_tmpCategoryId == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpCategoryId)
                    }
                    val _tmpCategoryName: String? = entity.categoryName
                    if (_tmpCategoryName == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpCategoryName)
                    }
                    // Uses the same converter call as insert, so an updated row's categories
                    // column has the same text form as an inserted one.
                    val _tmp: String? = __converters.fromCategoriesList(entity.categories)
                    if (_tmp == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, _tmp)
                    }
                    val _tmp_1: Int = if (entity.isFavorite) 1 else 0
                    statement.bindLong(11, _tmp_1.toLong())
                    statement.bindLong(12, entity.sortOrder.toLong())
                    statement.bindLong(13, entity.lastUpdated)
                    val _tmp_2: Int = if (entity.hasCatchup) 1 else 0
                    statement.bindLong(14, _tmp_2.toLong())
                    val _tmpTvArchiveId: String? = entity.tvArchiveId
                    if (_tmpTvArchiveId == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmpTvArchiveId)
                    }
                    // isAdult uses the same 1/0 encoding as in the insert adapter.
                    val _tmp_3: Int = if (entity.isAdult) 1 else 0
                    statement.bindLong(16, _tmp_3.toLong())
                    // The second binding of the id selects the row to update; if this were
                    // dropped, the 17th placeholder would stay unbound.
                    statement.bindLong(17, entity.id)
                }
            }
    }

    /**
     * Runs the interface's own default body through super<ChannelDao>; no transaction or
     * connection wrapper is added here, so any DAO calls that body makes each run on their own.
     */
    override fun save(channel: Channel): Long {
        return super<ChannelDao>.save(channel)
    }

    /**
     * Blocking write in a transaction on the calling thread. It returns the rowid the insert
     * produced, which is the database-assigned key when the channel's id was 0.
     */
    override fun insert(channel: Channel): Long =
        performBlocking(__db, false, true) { _connection: SQLiteConnection ->
            __insertAdapterOfChannel.insertAndReturnId(_connection, channel)
        }

    /**
     * All rows go in one transaction: if any insert throws, none of the list is kept. The returned
     * ids follow the input order; for example, ids 0, 0 and 7 give two new keys followed by 7.
     */
    override suspend fun insertAll(channels: List<Channel>): List<Long> =
        performSuspending(__db, false, true) { _connection: SQLiteConnection ->
            val _result: List<Long> = __insertAdapterOfChannel.insertAndReturnIdsList(_connection, channels)
            _result
        }

    /**
     * Same insert-or-replace statement and single transaction as insertAll, but the ids are not
     * collected, so it returns nothing.
     */
    override suspend fun insertAllReplace(channels: List<Channel>): Unit =
        performSuspending(__db, false, true) { _connection: SQLiteConnection ->
            __insertAdapterOfChannel.insert(_connection, channels)
        }

    /**
     * Runs the key-only delete in a write transaction; the affected-row count from handle is
     * discarded, so a missing id gives no signal.
     */
    override suspend fun delete(channel: Channel): Unit =
        performSuspending(__db, false, true) { _connection: SQLiteConnection ->
            __deleteAdapterOfChannel.handle(_connection, channel)
        }

    /**
     * Blocking, transactional, full-row update. A zero-row match is silent, and a constraint clash
     * throws because of OR ABORT.
     */
    override fun update(channel: Channel): Unit =
        performBlocking(__db, false, true) { _connection: SQLiteConnection ->
            __updateAdapterOfChannel.handle(_connection, channel)
        }

    /**
     * Wraps the interface's default body in one suspending transaction, so all of its writes
     * commit together or, if it throws, roll back together; other readers never see a
     * half-replaced provider.
     */
    override suspend fun replaceAllChannels(
        providerId: String,
        channels: List<Channel>,
    ): Unit =
        performInTransactionSuspending(__db) {
            super@ChannelDao_Impl.replaceAllChannels(providerId, channels)
        }

    /**
     * Blocking single-row lookup by key; it returns null when no row has this id.
     */
    override fun getById(id: Long): Channel? {
        val _sql: String = "SELECT * FROM channels WHERE id = ?"
        // The flags mean read-only and no transaction; the block runs on the calling thread and
        // its value is returned directly.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The one placeholder is the key; _argIndex starts at 1 because SQLite bind
                // indexes are one-based.
                _stmt.bindLong(_argIndex, id)
                // Columns are found by name in the SELECT * result, so their physical order in the
                // table does not matter. A renamed or missing column throws here, before any row
                // is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                // Stays unassigned until exactly one branch below sets it, so step() is called at
                // most once and only the first row is read.
                val _result: Channel?
                if (_stmt.step()) {
                    val _tmpId: Long
                    // Non-null columns are read straight into non-null locals, matching the
                    // non-null Channel parameters.
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    // NULL and non-NULL text both go through toCategoriesList, which is typed to
                    // return a non-null List<Int>; so a Channel always gets a list object,
                    // whatever the column holds.
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    // Any non-zero stored integer reads as true; 0 reads as false.
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    // The stored integer is read as Long and narrowed to Int to fit
                    // Channel.sortOrder.
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    // Arguments are positional, so their order must match Channel's constructor
                    // parameters; it is the same order used in the adapters' column lists.
                    _result =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                } else {
                    // No matching row gives null, never an exception.
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when a column lookup or
                // converter call throws.
                _stmt.close()
            }
        }
    }

    /**
     * Observable form of getById. The lambda runs once when the flow is collected and again after
     * changes to channels, and it emits null while the row is absent.
     */
    override fun getByIdAsFlow(id: Long): Flow<Channel?> {
        val _sql: String = "SELECT * FROM channels WHERE id = ?"
        // The false means no transaction; the array names the tables whose changes re-trigger the
        // query. Each run prepares and closes its own statement.
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // id is captured by the lambda, so every rerun queries the same key.
                _stmt.bindLong(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: Channel?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    // Same converter step as every other full-row read, so flows and one-shot
                    // reads yield equal category lists for the same row.
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _result =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                } else {
                    // If the row is later deleted, the next rerun emits null here, so collectors
                    // see the removal.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable lookup of several keys. The SQL text is built once, outside the flow, with one
     * placeholder per element of ids.
     */
    override fun getByIds(ids: List<Long>): Flow<List<Channel>> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM channels WHERE id IN (")
        val _inputSize: Int = ids.size
        // Appends comma-separated question marks, one per element; for three ids the text becomes
        // SELECT * FROM channels WHERE id IN (?,?,?). An empty list gives IN (), which SQLite
        // accepts as matching nothing.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Reruns whenever channels changes; the same ids list and SQL string are reused on each
        // run.
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds from index 1 in list order, so the number of bound values always equals
                // the number of placeholders built above.
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                // There is no ORDER BY, so rows do not follow the order of ids. Keys with no row
                // are simply missing, and a key repeated in ids still yields its row once.
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item_1: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item_1 =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // One Channel per stepped row; the loop ends when step() reports no more rows.
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable favorites of one provider, in no guaranteed order because the SQL has no ORDER
     * BY.
     */
    override fun getFavorites(providerId: String): Flow<List<Channel>> {
        // Rows written by this class hold only 0 or 1 in isFavorite, so the = 1 filter picks
        // exactly the rows that map to isFavorite = true.
        val _sql: String = "SELECT * FROM channels WHERE isFavorite = 1 AND providerId = ?"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The provider is the only bound value; the favorite test is a literal in the SQL.
                _stmt.bindText(_argIndex, providerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Every row in this result maps to isFavorite = true, since the filter already
                    // required 1.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Overload with no provider filter; it emits favorites from every provider in one list, in no
     * guaranteed order.
     */
    override fun getFavorites(): Flow<List<Channel>> {
        val _sql: String = "SELECT * FROM channels WHERE isFavorite = 1"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // No bind step comes before the column lookups, because this SQL has no
                // placeholders.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Rows from different providers are mixed in the order SQLite returns them.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot page of one provider's favorites in display order; a page past the end comes back
     * as an empty list.
     */
    override suspend fun getFavoritesPaginated(
        providerId: String,
        limit: Int,
        offset: Int,
    ): List<Channel> {
        // Rows are ordered by sortOrder, then by name to break ties. With limit 50 and offset 100
        // the page holds the 101st to 150th matching rows, and a negative limit means no upper
        // bound in SQLite.
        val _sql: String = "SELECT * FROM channels WHERE isFavorite = 1 AND providerId = ? ORDER BY sortOrder, name LIMIT ? OFFSET ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // Each index is set explicitly so the three values land on the placeholders in SQL
                // order: provider, limit, offset.
                _argIndex = 2
                // limit and offset are Ints widened to Long for binding.
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    _result.add(_item)
                }
                // The list is built in full before returning, so the caller gets a finished page,
                // not a live view.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Number of favorite rows for one provider, as the value used for the page math around
     * getFavoritesPaginated.
     */
    override suspend fun getCountFavorites(providerId: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM channels WHERE isFavorite = 1 AND providerId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                val _result: Int
                // COUNT(*) yields exactly one row, even when no channel matches (it then holds 0),
                // so this branch is the one taken.
                if (_stmt.step()) {
                    val _tmp: Int
                    // The count is read by column position 0, since the result has a single
                    // unnamed column; it is narrowed to Int.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    // Fallback that keeps the result defined if no row were returned.
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the channelId text, not the row key, of each favorite for one provider; the order is
     * not fixed.
     */
    override suspend fun getFavoriteChannelIds(providerId: String): List<String> {
        val _sql: String = "SELECT channelId FROM channels WHERE isFavorite = 1 AND providerId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    // Position 0 is the single selected column, channelId, so no name lookup is
                    // needed.
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable list of every channel across all providers, with no filter or ORDER BY; it reruns
     * on any change to channels.
     */
    override fun getAll(): Flow<List<Channel>> {
        val _sql: String = "SELECT * FROM channels"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // There is no bind step because the SQL has no placeholders.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Row order is whatever SQLite returns for a plain scan.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable, unordered list for one provider; getAllByProvider runs the same filter with a
     * sortOrder, name ordering.
     */
    override fun getByProvider(providerId: String): Flow<List<Channel>> {
        val _sql: String = "SELECT * FROM channels WHERE providerId = ?"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The provider string is bound as text and compared with =, so the match is exact.
                _stmt.bindText(_argIndex, providerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Blocking lookup by the provider and channel text pair. Only the first stepped row is read;
     * the SQL has no ORDER BY or LIMIT, so with duplicate pairs which row comes first is not
     * fixed.
     */
    override fun getByProviderAndChannelId(
        providerId: String,
        channelId: String,
    ): Channel? {
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? AND channelId = ?"
        // Read-only with no transaction, run on the calling thread like getById.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Provider first, then channel, in the same order as the placeholders in the SQL.
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                _stmt.bindText(_argIndex, channelId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: Channel?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _result =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                } else {
                    // No row for the pair gives null.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable list for one provider, ordered by sortOrder, then name. This ordering is the one
     * getChannelPositionAll counts against, apart from its final id tie-break.
     */
    override fun getAllByProvider(providerId: String): Flow<List<Channel>> {
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? ORDER BY sortOrder, name"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The provider is the only bound value; the ordering is fixed in the SQL.
                _stmt.bindText(_argIndex, providerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Rows are appended in the SQL ordering, so the list index follows display
                    // order.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot page of one provider's channels. It uses the same ordering as getAllByProvider, so
     * consecutive offsets walk that list without gaps or repeats, as long as the rows do not
     * change between calls.
     */
    override suspend fun getAllByProviderPaginated(
        providerId: String,
        limit: Int,
        offset: Int,
    ): List<Channel> {
        // The newlines and indentation in the SQL text are whitespace to SQLite and change
        // nothing.
        val _sql: String = "\n        SELECT * FROM channels\n        WHERE providerId = ?\n        ORDER BY sortOrder, name\n        LIMIT ? OFFSET ?\n    "
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // Placeholder 2 is LIMIT and 3 is OFFSET.
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    _result.add(_item)
                }
                // An offset beyond the row count yields an empty list.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same query as getAllByProvider, run once and returned as a list; useful where a snapshot is
     * needed, not updates.
     */
    override suspend fun getAllByProviderList(providerId: String): List<Channel> {
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? ORDER BY sortOrder, name"
        // Read-only and non-transactional; the suspend helper runs the block and returns its list.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    _result.add(_item)
                }
                // Ordered by sortOrder, then name.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable list of one provider's channels stored with hasCatchup = 1, sorted by name alone;
     * sortOrder is not used here.
     */
    override fun getCatchupChannelsByProvider(providerId: String): Flow<List<Channel>> {
        // Only the value 1 matches, which is the encoding the adapters write for true.
        val _sql: String = "\n        SELECT * FROM channels\n        WHERE providerId = ?\n        AND hasCatchup = 1\n        ORDER BY name\n    "
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Provider is the only placeholder.
                _stmt.bindText(_argIndex, providerId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // The name ordering means the list index does not line up with the positions
                    // from getChannelPositionAll.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Filters a caller's channelId list down to those that, for this provider, have a row with
     * hasCatchup = 1. The result order is not tied to the input order.
     */
    override suspend fun getChannelIdsWithCatchup(
        providerId: String,
        channelIds: List<String>,
    ): List<String> {
        val _stringBuilder: StringBuilder = StringBuilder()
        // The opening part ends inside the IN list so the placeholders can be appended right after
        // it.
        _stringBuilder.append("\n        SELECT channelId FROM channels\n        WHERE providerId = ?\n        AND channelId IN (")
        val _inputSize: Int = channelIds.size
        // With two ids the list becomes (?,?); an empty list becomes (), which matches nothing, so
        // the result is empty.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        // The remaining clause and whitespace are appended piece by piece after the closing
        // parenthesis, so the SQL ends with the hasCatchup = 1 filter.
        _stringBuilder.append("\n")
        _stringBuilder.append("        AND hasCatchup = 1")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // The list values start at index 2 because index 1 holds the provider.
                _argIndex = 2
                // Binding in list order matches the placeholders appended above, one per element.
                for (_item: String in channelIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A channelId with several matching rows appears once per row; unknown ids are
                // left out.
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item_1: String
                    // Column 0 is the only selected column, channelId.
                    _item_1 = _stmt.getText(0)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable list of one provider's channels linked to a category through channel_categories,
     * in display order.
     */
    override fun getByCategory(
        providerId: String,
        categoryId: String,
    ): Flow<List<Channel>> {
        // The join is on the channelId text only, so both tables are also filtered on providerId
        // to keep providers apart. DISTINCT c.* folds repeated link rows for one channel into a
        // single row.
        val _sql: String = "\n        SELECT DISTINCT c.* FROM channels c\n        INNER JOIN channel_categories cc ON c.channelId = cc.channelId\n        WHERE c.providerId = ?\n        AND cc.providerId = ?\n        AND cc.categoryId = ?\n        ORDER BY c.sortOrder, c.name\n    "
        // Both tables are observed, so adding or removing a category link also reruns the query,
        // not only changes to channels.
        return createFlow(__db, false, arrayOf("channels", "channel_categories")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The provider is bound twice, once per table filter, followed by the category.
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 3
                _stmt.bindText(_argIndex, categoryId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                // c.* exposes only the channels columns, so this lookup finds the channel's own
                // categoryId column, not the one in channel_categories.
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Rows arrive in sortOrder, then name order, after duplicates are removed.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot page of the category listing. It uses the same join, DISTINCT and ordering as
     * getByCategory, so pages line up with that flow's list.
     */
    override suspend fun getByCategoryPaginated(
        providerId: String,
        categoryId: String,
        limit: Int,
        offset: Int,
    ): List<Channel> {
        val _sql: String = "\n        SELECT DISTINCT c.* FROM channels c\n        INNER JOIN channel_categories cc ON c.channelId = cc.channelId\n        WHERE c.providerId = ?\n        AND cc.providerId = ?\n        AND cc.categoryId = ?\n        ORDER BY c.sortOrder, c.name\n        LIMIT ? OFFSET ?\n    "
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 3
                _stmt.bindText(_argIndex, categoryId)
                // Placeholders 4 and 5 are LIMIT and OFFSET, after the three filter values.
                _argIndex = 4
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 5
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    _result.add(_item)
                }
                // An empty list means either no channel is linked to the category or the offset is
                // past the end.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Suspending lookup by provider and channelId text; it returns null when absent.
     */
    override suspend fun getByChannelId(
        providerId: String,
        channelId: String,
    ): Channel? {
        // LIMIT 1 stops the database after the first match; which row that is among duplicates is
        // not fixed, since there is no ORDER BY.
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                // channelId is bound as text and compared exactly.
                _stmt.bindText(_argIndex, channelId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: Channel?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _result =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                } else {
                    // No match gives null.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks a channel up by its EPG mapping instead of its own channelId; it returns null when no
     * row of the provider carries that value.
     */
    override suspend fun getByEpgChannelId(
        providerId: String,
        epgChannelId: String,
    ): Channel? {
        // Several channels can share one epgChannelId; LIMIT 1 returns just one of them, in no
        // fixed order.
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? AND epgChannelId = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                // The epg id is non-null here, so a row whose epgChannelId is NULL can never
                // match.
                _stmt.bindText(_argIndex, epgChannelId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: Channel?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _result =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                } else {
                    // No channel mapped to this EPG id gives null.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable substring search on channel names within one provider, in display order.
     */
    override fun searchChannels(
        providerId: String,
        query: String,
    ): Flow<List<Channel>> {
        // The query is wrapped in % wildcards by SQL concatenation, so "news" matches "BBC News".
        // A % or _ typed in the query also acts as a wildcard, SQLite's LIKE ignores case for
        // ASCII letters, and an empty query matches every row whose name is not NULL.
        val _sql: String = "SELECT * FROM channels WHERE providerId = ? AND name LIKE '%' || ? || '%' ORDER BY sortOrder, name"
        return createFlow(__db, false, arrayOf("channels")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The query text is bound as a value, not spliced into the SQL string, so quotes
                // in it are plain characters.
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                // Placeholder 2 is the search text.
                _stmt.bindText(_argIndex, query)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
                val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
                val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
                val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(_stmt, "epgChannelId")
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
                val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
                val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
                val _columnIndexOfHasCatchup: Int = getColumnIndexOrThrow(_stmt, "hasCatchup")
                val _columnIndexOfTvArchiveId: Int = getColumnIndexOrThrow(_stmt, "tvArchiveId")
                val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
                val _result: MutableList<Channel> = mutableListOf<Channel>()
                while (_stmt.step()) {
                    val _item: Channel
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpProviderId: String
                    _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
                    val _tmpChannelId: String
                    _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpStreamUrl: String
                    _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
                    val _tmpEpgChannelId: String?
                    if (_stmt.isNull(_columnIndexOfEpgChannelId)) {
                        _tmpEpgChannelId = null
                    } else {
                        _tmpEpgChannelId = _stmt.getText(_columnIndexOfEpgChannelId)
                    }
                    val _tmpCategoryId: String?
                    if (_stmt.isNull(_columnIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                    }
                    val _tmpCategoryName: String?
                    if (_stmt.isNull(_columnIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
                    }
                    val _tmpCategories: List<Int>
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfCategories)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfCategories)
                    }
                    _tmpCategories = __converters.toCategoriesList(_tmp)
                    val _tmpIsFavorite: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp_2 != 0
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpLastUpdated: Long
                    _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
                    val _tmpHasCatchup: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
                    _tmpHasCatchup = _tmp_3 != 0
                    val _tmpTvArchiveId: String?
                    if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
                        _tmpTvArchiveId = null
                    } else {
                        _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
                    }
                    val _tmpIsAdult: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
                    _tmpIsAdult = _tmp_4 != 0
                    _item =
                        Channel(
                            _tmpId,
                            _tmpProviderId,
                            _tmpChannelId,
                            _tmpName,
                            _tmpLogo,
                            _tmpStreamUrl,
                            _tmpEpgChannelId,
                            _tmpCategoryId,
                            _tmpCategoryName,
                            _tmpCategories,
                            _tmpIsFavorite,
                            _tmpSortOrder,
                            _tmpLastUpdated,
                            _tmpHasCatchup,
                            _tmpTvArchiveId,
                            _tmpIsAdult,
                        )
                    // Matches come in sortOrder, then name order.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists each provider that has at least one channel row. DISTINCT removes repeats; the order
     * is not fixed.
     */
    override suspend fun getAllProviderIds(): List<String> {
        val _sql: String = "SELECT DISTINCT providerId FROM channels"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    // Column 0 is the single selected column, providerId.
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Total rows for one provider; an unknown provider gives 0.
     */
    override suspend fun getChannelCount(providerId: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM channels WHERE providerId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                val _result: Int
                // COUNT(*) always yields one row, so the else branch only guards against an empty
                // result.
                if (_stmt.step()) {
                    val _tmp: Int
                    // The count is narrowed from Long to Int.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the zero-based index of a channel within the provider's list ordered by sortOrder,
     * then name, then id. This is the index at which that channel sits in getAllByProvider's list
     * when ties are decided by id.
     */
    override suspend fun getChannelPositionAll(
        providerId: String,
        channelId: String,
    ): Int {
        // Counts rows before the target: a lower sortOrder, or an equal sortOrder and a lower
        // name, or both equal and a lower id. For rows (sortOrder, name, id) A(1, BBC, 5), B(1,
        // CNN, 3) and C(2, ABC, 1), C gives 2 and B gives 1. If the target does not exist, the
        // subqueries yield NULL, every comparison fails and the count is 0.
        val _sql: String = "\n        SELECT COUNT(*) FROM channels\n        WHERE providerId = ?\n        AND (sortOrder < (SELECT sortOrder FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1)\n             OR (sortOrder = (SELECT sortOrder FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1)\n                 AND name < (SELECT name FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1))\n             OR (sortOrder = (SELECT sortOrder FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1)\n                 AND name = (SELECT name FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1)\n                 AND id < (SELECT id FROM channels WHERE providerId = ? AND channelId = ? LIMIT 1)))\n    "
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Binding order is the outer provider, then six provider and channel pairs, one
                // pair for each of the six subqueries in text order: 1 + 12 = 13 values.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 3
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 4
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 5
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 6
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 7
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 8
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 9
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 10
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 11
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 12
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 13
                _stmt.bindText(_argIndex, channelId)
                val _result: Int
                // COUNT(*) always returns one row, so this branch is taken even when the target is
                // missing.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    // Fallback that keeps the result defined if no row were returned.
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Zero-based index of a channel within one category's list, using the same sortOrder, name and
     * id tie-break as getChannelPositionAll but counted over the category join.
     */
    override suspend fun getChannelPositionInCategory(
        providerId: String,
        categoryId: String,
        channelId: String,
    ): Int {
        // The outer query filters through channel_categories the same way getByCategory does; the
        // six c2 subqueries read the target from channels alone. Without DISTINCT, each join row
        // counts once, so the result matches the category list index when a channel has at most
        // one link row for the category.
        val _sql: String = "\n        SELECT COUNT(*) FROM channels c\n        INNER JOIN channel_categories cc ON c.channelId = cc.channelId\n        WHERE c.providerId = ?\n        AND cc.providerId = ?\n        AND cc.categoryId = ?\n        AND (c.sortOrder < (SELECT c2.sortOrder FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1)\n             OR (c.sortOrder = (SELECT c2.sortOrder FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1)\n                 AND c.name < (SELECT c2.name FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1))\n             OR (c.sortOrder = (SELECT c2.sortOrder FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1)\n                 AND c.name = (SELECT c2.name FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1)\n                 AND c.id < (SELECT c2.id FROM channels c2 WHERE c2.providerId = ? AND c2.channelId = ? LIMIT 1)))\n    "
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Binding order is the three outer filters (provider, provider, category), then
                // six provider and channel pairs for the subqueries: 3 + 12 = 15 values.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 2
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 3
                _stmt.bindText(_argIndex, categoryId)
                _argIndex = 4
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 5
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 6
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 7
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 8
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 9
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 10
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 11
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 12
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 13
                _stmt.bindText(_argIndex, channelId)
                _argIndex = 14
                _stmt.bindText(_argIndex, providerId)
                _argIndex = 15
                _stmt.bindText(_argIndex, channelId)
                val _result: Int
                // The single count row is read here; a missing target channel again gives 0.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets isFavorite to 1 for the listed channelId values of one provider. It never clears the
     * flag on other rows, and values with no row are ignored. The values are the same kind of
     * channelId text that getFavoriteChannelIds returns.
     */
    override suspend fun restoreFavorites(
        providerId: String,
        channelIds: List<String>,
    ) {
        val _stringBuilder: StringBuilder = StringBuilder()
        // The statement text ends inside the IN list so the placeholders follow directly; an empty
        // list yields IN (), and nothing is updated.
        _stringBuilder.append("UPDATE channels SET isFavorite = 1 WHERE providerId = ? AND channelId IN (")
        val _inputSize: Int = channelIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Runs as a write in a transaction; the Unit result of the block is what the function
        // returns.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // List values start at index 2 because index 1 holds the provider.
                _argIndex = 2
                for (_item: String in channelIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step runs the UPDATE in full; no rows are returned to read.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every channel row of one provider in a single statement inside a write transaction;
     * rows in channel_categories are not touched by this SQL.
     */
    override suspend fun deleteByProvider(providerId: String) {
        val _sql: String = "DELETE FROM channels WHERE providerId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // A provider with no rows makes this a no-op.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets or clears the favorite flag on one row. The channelId argument is matched against the
     * id key column, not the channelId text column.
     */
    override suspend fun updateFavorite(
        channelId: Long,
        isFavorite: Boolean,
    ) {
        val _sql: String = "UPDATE channels SET isFavorite = ? WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The flag is encoded with the same 1/0 scheme as the adapters before binding, so the
            // favorite queries that test = 1 see the change.
            val _tmp: Int = if (isFavorite) 1 else 0
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                // Position 2 is the row key for the WHERE clause.
                _stmt.bindLong(_argIndex, channelId)
                // A key with no row changes nothing and reports nothing.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Overwrites the EPG mapping of one row, selected by its id key. The parameter is non-null, so
     * this method cannot reset the column to NULL.
     */
    override suspend fun updateEpgMapping(
        channelId: Long,
        epgChannelId: String,
    ) {
        val _sql: String = "UPDATE channels SET epgChannelId = ? WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Position 1 is the new epgChannelId and position 2 is the row key.
                _stmt.bindText(_argIndex, epgChannelId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, channelId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the same DELETE as deleteByProvider, also as a write in a transaction; either one can
     * be called with the same effect.
     */
    override suspend fun deleteAllByProvider(providerId: String) {
        val _sql: String = "DELETE FROM channels WHERE providerId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, providerId)
                // Executes the delete; the number of removed rows is not returned.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Holds the list of type converters that would have to be handed to the database from outside.
     */
    companion object {
        /**
         * Empty, because Converters is constructed directly in init, so the database builder needs
         * no converter instance for this DAO.
         */
        public fun getRequiredConverters(): List<KClass<*>> =
            emptyList<KClass<out Any>>()
    }
}
