/*
 * Stores and reads per-provider channel watch history in the channel_watch_history table of a Room
 * database, and joins that history with the channels table to list recently watched channels that
 * are not flagged adult. Each method runs its SQL on a connection from Room's helpers: writes go
 * through performSuspending in a writable transaction, one-shot reads run read-only without a
 * transaction, and Flow methods use createFlow, which re-runs the query whenever Room reports a
 * change to the tables it names. Every query prepares one statement, binds arguments by 1-based
 * position, looks up result columns by name, maps each row into an entity and closes the statement
 * in a finally block. The shared state is the database handle, one insert adapter and one
 * Converters instance. The deletes, the update and the insert all touch channel_watch_history, so
 * each of them makes both Flow methods emit again.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.ChannelWatchHistory
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ChannelWatchHistoryDao_Impl(
  __db: RoomDatabase,
) : ChannelWatchHistoryDao {
  /**
   * Database handle passed to every Room helper below; it supplies the connections and the table
   * invalidation that the Flow methods observe.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert; it owns the INSERT statement text and how an entity's
   * fields map onto its five placeholders.
   */
  private val __insertAdapterOfChannelWatchHistory: EntityInsertAdapter<ChannelWatchHistory>

  /**
   * A single instance serves every Channel row read here, to turn the stored categories text into
   * a List<Int>.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfChannelWatchHistory = object : EntityInsertAdapter<ChannelWatchHistory>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity created with id 0 lets SQLite
      // choose the key for an integer primary key, while a nonzero id is written as given. With OR
      // REPLACE, a new row whose key or unique columns collide with an existing row deletes that
      // row first instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `channel_watch_history` (`id`,`providerId`,`channelId`,`lastWatchedAt`,`watchCount`) VALUES (nullif(?, 0),?,?,?,?)"

      // Bind positions must follow the column order in createQuery: id, providerId, channelId,
      // lastWatchedAt, watchCount. Swapping two lines would store values in the wrong columns
      // without any error.
      protected override fun bind(statement: SQLiteStatement, entity: ChannelWatchHistory) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.providerId)
        statement.bindText(3, entity.channelId)
        statement.bindLong(4, entity.lastWatchedAt)
        // The Int count is widened to Long because SQLite statements bind integers only as 64-bit
        // values.
        statement.bindLong(5, entity.watchCount.toLong())
      }
    }
  }

  /**
   * Runs writable and inside a transaction, and returns the rowid that the insert adapter reports
   * for the written row.
   */
  public override suspend fun insert(history: ChannelWatchHistory): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelWatchHistory.insertAndReturnId(_connection, history)
  }

  // Runs the interface's default implementation inside a single transaction.
  public override suspend fun recordChannelWatch(
    providerId: String,
    channelId: String,
  ): Unit = performInTransactionSuspending(__db) {
    // The qualified super call reaches the interface's own body rather than this override, which
    // would recurse. DAO work done inside that body joins this transaction, so if it throws, the
    // writes are rolled back together.
    super@ChannelWatchHistoryDao_Impl.recordChannelWatch(providerId, channelId)
  }

  /**
   * Returns up to limit history rows for one provider, newest lastWatchedAt first. SQLite treats a
   * negative LIMIT as no limit, so limit -1 returns every row and limit 0 returns an empty list.
   * The query leaves the order of rows with equal timestamps open.
   */
  public override suspend fun getRecentlyWatched(providerId: String, limit: Int): List<ChannelWatchHistory> {
    val _sql: String = """
        |
        |        SELECT * FROM channel_watch_history
        |        WHERE providerId = ?
        |        ORDER BY lastWatchedAt DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    // The flags open a read-only connection without a transaction, which is enough for a single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when binding, the column lookups or
      // stepping throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Each index is looked up by name, so a column missing from the result throws before any
        // row is read rather than producing a half-mapped entity.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfWatchCount: Int = getColumnIndexOrThrow(_stmt, "watchCount")
        val _result: MutableList<ChannelWatchHistory> = mutableListOf()
        // step() advances one row at a time and returns false after the last one, so a provider
        // with no history yields an empty list, not null.
        while (_stmt.step()) {
          val _item: ChannelWatchHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpWatchCount: Int
          // The count comes back as a 64-bit value and toInt keeps only the low 32 bits, so a
          // stored 2147483648 would read as -2147483648.
          _tmpWatchCount = _stmt.getLong(_columnIndexOfWatchCount).toInt()
          _item = ChannelWatchHistory(_tmpId,_tmpProviderId,_tmpChannelId,_tmpLastWatchedAt,_tmpWatchCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getRecentlyWatched, but returned as a Flow that emits a fresh
   * list each time channel_watch_history changes. Collecting it runs the query, so nothing happens
   * until a collector subscribes.
   */
  public override fun getRecentlyWatchedFlow(providerId: String, limit: Int): Flow<List<ChannelWatchHistory>> {
    val _sql: String = """
        |
        |        SELECT * FROM channel_watch_history
        |        WHERE providerId = ?
        |        ORDER BY lastWatchedAt DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    // Only channel_watch_history is named, because the query reads no other table. The false flag
    // means each re-run is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("channel_watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfWatchCount: Int = getColumnIndexOrThrow(_stmt, "watchCount")
        val _result: MutableList<ChannelWatchHistory> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelWatchHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpWatchCount: Int
          _tmpWatchCount = _stmt.getLong(_columnIndexOfWatchCount).toInt()
          _item = ChannelWatchHistory(_tmpId,_tmpProviderId,_tmpChannelId,_tmpLastWatchedAt,_tmpWatchCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Joins channels to history on both providerId and channelId, drops rows whose isAdult is not 0,
   * and orders by the history timestamp. A history row with no matching channel row is left out,
   * so the list can be shorter than the history for the same limit.
   */
  public override suspend fun getRecentlyWatchedChannels(providerId: String, limit: Int): List<Channel> {
    val _sql: String = """
        |
        |        SELECT c.* FROM channels c
        |        INNER JOIN channel_watch_history h ON c.providerId = h.providerId AND c.channelId = h.channelId
        |        WHERE h.providerId = ? AND c.isAdult = 0
        |        ORDER BY h.lastWatchedAt DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    // Read-only and outside a transaction, like the other single SELECTs here.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Because the query selects c.* only, these names resolve to the channels columns; history
        // columns such as lastWatchedAt are absent from the result.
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
        val _result: MutableList<Channel> = mutableListOf()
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
          // Nullable text columns are checked with isNull before reading, so SQL NULL becomes
          // Kotlin null rather than being read as text.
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
          val _tmpCategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpCategories = null
          } else {
            _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          }
          val _tmpCategories_1: List<Int>
          // The raw categories text, possibly null, is handed to the converter, which decides what
          // list a missing or empty value maps to.
          _tmpCategories_1 = __converters.toCategoriesList(_tmpCategories)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Booleans are stored as integers, and any nonzero value counts as true: 0 reads as
          // false, while 1 or 2 read as true.
          _tmpIsFavorite = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpHasCatchup: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
          _tmpHasCatchup = _tmp_1 != 0
          val _tmpTvArchiveId: String?
          if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
            _tmpTvArchiveId = null
          } else {
            _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
          }
          val _tmpIsAdult: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          // isAdult is still mapped even though the WHERE clause keeps only rows where it is 0, so
          // every Channel returned here has it false.
          _tmpIsAdult = _tmp_2 != 0
          _item = Channel(_tmpId,_tmpProviderId,_tmpChannelId,_tmpName,_tmpLogo,_tmpStreamUrl,_tmpEpgChannelId,_tmpCategoryId,_tmpCategoryName,_tmpCategories_1,_tmpIsFavorite,_tmpSortOrder,_tmpLastUpdated,_tmpHasCatchup,_tmpTvArchiveId,_tmpIsAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow form of getRecentlyWatchedChannels with the same SQL and mapping, so a change to either
   * query must be made in both methods.
   */
  public override fun getRecentlyWatchedChannelsFlow(providerId: String, limit: Int): Flow<List<Channel>> {
    val _sql: String = """
        |
        |        SELECT c.* FROM channels c
        |        INNER JOIN channel_watch_history h ON c.providerId = h.providerId AND c.channelId = h.channelId
        |        WHERE h.providerId = ? AND c.isAdult = 0
        |        ORDER BY h.lastWatchedAt DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    // Both joined tables are named, so the list is re-queried when a channel changes, for instance
    // its name or adult flag, as well as when history changes.
    return createFlow(__db, false, arrayOf("channels", "channel_watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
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
        val _result: MutableList<Channel> = mutableListOf()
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
          val _tmpCategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpCategories = null
          } else {
            _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          }
          val _tmpCategories_1: List<Int>
          _tmpCategories_1 = __converters.toCategoriesList(_tmpCategories)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpHasCatchup: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasCatchup).toInt()
          _tmpHasCatchup = _tmp_1 != 0
          val _tmpTvArchiveId: String?
          if (_stmt.isNull(_columnIndexOfTvArchiveId)) {
            _tmpTvArchiveId = null
          } else {
            _tmpTvArchiveId = _stmt.getText(_columnIndexOfTvArchiveId)
          }
          val _tmpIsAdult: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp_2 != 0
          _item = Channel(_tmpId,_tmpProviderId,_tmpChannelId,_tmpName,_tmpLogo,_tmpStreamUrl,_tmpEpgChannelId,_tmpCategoryId,_tmpCategoryName,_tmpCategories_1,_tmpIsFavorite,_tmpSortOrder,_tmpLastUpdated,_tmpHasCatchup,_tmpTvArchiveId,_tmpIsAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up the history row for one provider and channel pair. Only the first row the statement
   * yields is read; when nothing matches, the result is null.
   */
  public override suspend fun getByChannel(providerId: String, channelId: String): ChannelWatchHistory? {
    val _sql: String = """
        |
        |        SELECT * FROM channel_watch_history
        |        WHERE providerId = ? AND channelId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfWatchCount: Int = getColumnIndexOrThrow(_stmt, "watchCount")
        val _result: ChannelWatchHistory?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpWatchCount: Int
          _tmpWatchCount = _stmt.getLong(_columnIndexOfWatchCount).toInt()
          _result = ChannelWatchHistory(_tmpId,_tmpProviderId,_tmpChannelId,_tmpLastWatchedAt,_tmpWatchCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the history rows for one provider. COUNT(*) always yields exactly one row, so the 0
   * branch is only a fallback, and a provider with no rows also yields 0 from the count itself.
   */
  public override suspend fun getHistoryCount(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM channel_watch_history WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column index 0 is used directly, because the result has one unnamed aggregate column.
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
   * Sets lastWatchedAt to timestamp and increments watchCount inside SQL, so two overlapping calls
   * each add one and a count of 4 becomes 6. When no row matches the pair, nothing changes and no
   * error is raised; the method does not report how many rows it updated.
   */
  public override suspend fun updateWatchTime(
    providerId: String,
    channelId: String,
    timestamp: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE channel_watch_history
        |        SET lastWatchedAt = ?, watchCount = watchCount + 1
        |        WHERE providerId = ? AND channelId = ?
        |    
        """.trimMargin()
    // Placeholders are bound in SQL order: the timestamp in SET first, then providerId and
    // channelId from WHERE.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, providerId)
      _argIndex = 3
      _stmt.bindText(_argIndex, channelId)
      // A single step executes the UPDATE; an UPDATE returns no rows, so its result is not
      // checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every history row for one provider in a writable transaction. Active history Flows for
   * that provider then emit empty lists.
   */
  public override suspend fun clearHistoryForProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channel_watch_history WHERE providerId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, providerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all history rows for every provider. Like the other writes, it makes every Flow
   * observing channel_watch_history re-run.
   */
  public override suspend fun clearAllHistory(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channel_watch_history"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * An empty list means the database builder need not supply any converter instance for this
     * DAO; the Converters it uses is created in its own field.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
