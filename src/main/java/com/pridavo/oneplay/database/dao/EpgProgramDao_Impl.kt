/*
 * Maps EpgProgram entities to and from the epg_programs table. The insert and update adapters
 * share __bindEpgProgram. On the read side, EpgProgramColumns resolves column positions once per
 * statement, and __readEpgProgram builds one entity per row. Times are plain Long columns compared
 * numerically in SQL. Queries that take a list build their SQL at call time, with one placeholder
 * per element. Writes run in a write transaction and one-shot reads suspend once. Flow queries
 * rerun whenever epg_programs changes, including changes to rows of other providers or channels.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.entities.EpgProgram

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the epg_programs table. Each query runs the SQL of its @Query in
 * EpgProgramDao as written, with every :name replaced by a bound ? in order of appearance. The
 * @Transaction bodies of EpgProgramDao run inside one write transaction.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class EpgProgramDao_Impl(
  __db: RoomDatabase,
) : EpgProgramDao {
  /**
   * Database for every statement and Flow here, set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Used by insert and insertAll; with REPLACE, reinserting a program with an existing non-zero id
   * overwrites that row.
   */
  private val __insertAdapterOfEpgProgram: EntityInsertAdapter<EpgProgram>

  /**
   * Only the entity's id decides which row is deleted.
   */
  private val __deleteAdapterOfEpgProgram: EntityDeleteOrUpdateAdapter<EpgProgram>

  /**
   * Rewrites every column of the row with the entity's id.
   */
  private val __updateAdapterOfEpgProgram: EntityDeleteOrUpdateAdapter<EpgProgram>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. REPLACE removes a
    // row clashing on the id before writing this one.
    this.__insertAdapterOfEpgProgram = object : EntityInsertAdapter<EpgProgram>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `epg_programs` (`id`,`providerId`,`channelId`,`title`,`description`,`startTime`,`endTime`,`icon`,`rating`,`category`,`episodeNum`,`subTitle`,`directors`,`actors`,`year`,`country`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills parameters 1 to 17 through the same binder the update adapter uses, so the two
      // statements see identical column values.
      protected override fun bind(statement: SQLiteStatement, entity: EpgProgram) {
        __bindEpgProgram(statement, entity)
      }
    }
    this.__deleteAdapterOfEpgProgram = object : EntityDeleteOrUpdateAdapter<EpgProgram>() {
      protected override fun createQuery(): String = "DELETE FROM `epg_programs` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EpgProgram) {
        // If no row has this id, nothing is deleted and no error is raised.
        statement.bindLong(1, entity.id)
      }
    }
    // Every column is rewritten from the entity; parameter 18 is the WHERE id.
    this.__updateAdapterOfEpgProgram = object : EntityDeleteOrUpdateAdapter<EpgProgram>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `epg_programs` SET `id` = ?,`providerId` = ?,`channelId` = ?,`title` = ?,`description` = ?,`startTime` = ?,`endTime` = ?,`icon` = ?,`rating` = ?,`category` = ?,`episodeNum` = ?,`subTitle` = ?,`directors` = ?,`actors` = ?,`year` = ?,`country` = ?,`lastUpdated` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EpgProgram) {
        __bindEpgProgram(statement, entity)
        // Binding the id at 18 as well as at 1 keeps the row's id unchanged; OR ABORT throws and
        // undoes only this statement on a constraint failure.
        statement.bindLong(18, entity.id)
      }
    }
  }

  /**
   * Binds the 17 columns in table order, 1 to 17; nullable text becomes SQL NULL.
   */
  private fun __bindEpgProgram(statement: SQLiteStatement, entity: EpgProgram) {
    // Must follow the column order of both the INSERT and the UPDATE; shifting one index would
    // write values into the wrong columns.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.providerId)
    statement.bindText(3, entity.channelId)
    statement.bindText(4, entity.title)
    __bindTextOrNull(statement, 5, entity.description)
    statement.bindLong(6, entity.startTime)
    statement.bindLong(7, entity.endTime)
    __bindTextOrNull(statement, 8, entity.icon)
    __bindTextOrNull(statement, 9, entity.rating)
    __bindTextOrNull(statement, 10, entity.category)
    __bindTextOrNull(statement, 11, entity.episodeNum)
    __bindTextOrNull(statement, 12, entity.subTitle)
    __bindTextOrNull(statement, 13, entity.directors)
    __bindTextOrNull(statement, 14, entity.actors)
    __bindTextOrNull(statement, 15, entity.year)
    __bindTextOrNull(statement, 16, entity.country)
    statement.bindLong(17, entity.lastUpdated)
  }

  /**
   * bindText takes only non-null text, so a null value is turned into an explicit NULL binding.
   */
  private fun __bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  /**
   * Column positions of an epg_programs row, looked up by name once per statement.
   */
  private class EpgProgramColumns(_stmt: SQLiteStatement) {
    /**
     * getColumnIndexOrThrow throws when a name is missing, so only SELECT * results are read
     * through this class; the MIN/MAX queries use __readTimeRange instead.
     */
    val id: Int = getColumnIndexOrThrow(_stmt, "id")
    val providerId: Int = getColumnIndexOrThrow(_stmt, "providerId")
    val channelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
    val title: Int = getColumnIndexOrThrow(_stmt, "title")
    val description: Int = getColumnIndexOrThrow(_stmt, "description")
    val startTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
    val endTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
    val icon: Int = getColumnIndexOrThrow(_stmt, "icon")
    val rating: Int = getColumnIndexOrThrow(_stmt, "rating")
    val category: Int = getColumnIndexOrThrow(_stmt, "category")
    val episodeNum: Int = getColumnIndexOrThrow(_stmt, "episodeNum")
    val subTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
    val directors: Int = getColumnIndexOrThrow(_stmt, "directors")
    val actors: Int = getColumnIndexOrThrow(_stmt, "actors")
    val year: Int = getColumnIndexOrThrow(_stmt, "year")
    val country: Int = getColumnIndexOrThrow(_stmt, "country")
    val lastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
  }

  /**
   * Checks isNull first, so NULL in a nullable text column becomes null rather than being read as
   * text.
   */
  private fun __readText(_stmt: SQLiteStatement, index: Int): String? = if (_stmt.isNull(index)) null else _stmt.getText(index)

  /**
   * Reads the row the statement is on. Nullable text columns go through __readText, while ids,
   * times and the non-null text columns are read with no NULL check.
   */
  private fun __readEpgProgram(_stmt: SQLiteStatement, _c: EpgProgramColumns): EpgProgram = EpgProgram(
    id = _stmt.getLong(_c.id),
    providerId = _stmt.getText(_c.providerId),
    channelId = _stmt.getText(_c.channelId),
    title = _stmt.getText(_c.title),
    description = __readText(_stmt, _c.description),
    startTime = _stmt.getLong(_c.startTime),
    endTime = _stmt.getLong(_c.endTime),
    icon = __readText(_stmt, _c.icon),
    rating = __readText(_stmt, _c.rating),
    category = __readText(_stmt, _c.category),
    episodeNum = __readText(_stmt, _c.episodeNum),
    subTitle = __readText(_stmt, _c.subTitle),
    directors = __readText(_stmt, _c.directors),
    actors = __readText(_stmt, _c.actors),
    year = __readText(_stmt, _c.year),
    country = __readText(_stmt, _c.country),
    lastUpdated = _stmt.getLong(_c.lastUpdated),
  )

  /**
   * step() returns false after the last row, so no match gives an empty list.
   */
  private fun __readEpgProgramList(_stmt: SQLiteStatement): List<EpgProgram> {
    val _columns = EpgProgramColumns(_stmt)
    val _result: MutableList<EpgProgram> = mutableListOf()
    while (_stmt.step()) {
      _result.add(__readEpgProgram(_stmt, _columns))
    }
    return _result
  }

  /**
   * Reads only the first row; callers add LIMIT 1 so SQLite produces no more.
   */
  private fun __readEpgProgramOrNull(_stmt: SQLiteStatement): EpgProgram? {
    val _columns = EpgProgramColumns(_stmt)
    return if (_stmt.step()) __readEpgProgram(_stmt, _columns) else null
  }

  /**
   * MIN and MAX, read by position; with no matching rows both are NULL.
   */
  private fun __readTimeRange(_stmt: SQLiteStatement): EpgProgramDao.EpgTimeRange? =
    if (_stmt.step()) {
      // Column 0 is minTime and column 1 is maxTime, in the order of the SELECT list.
      EpgProgramDao.EpgTimeRange(
        if (_stmt.isNull(0)) null else _stmt.getLong(0),
        if (_stmt.isNull(1)) null else _stmt.getLong(1),
      )
    } else {
      // An aggregate without GROUP BY returns one row even when nothing matches, so this branch is
      // reached only if step finds no row.
      null
    }

  /**
   * Returns the row id SQLite reports for the written row.
   */
  public override suspend fun insert(program: EpgProgram): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgProgram.insertAndReturnId(_connection, program)
  }

  /**
   * The adapter inserts element by element inside one transaction, so if any element fails, none
   * of the list is kept.
   */
  public override suspend fun insertAll(programs: List<EpgProgram>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgProgram.insert(_connection, programs)
  }

  /**
   * The changed-row count is discarded; an id with no row updates nothing.
   */
  public override suspend fun update(program: EpgProgram): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfEpgProgram.handle(_connection, program)
  }

  public override suspend fun delete(program: EpgProgram): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfEpgProgram.handle(_connection, program)
  }

  /**
   * Only startTime is tested, inclusively at both ends. For a window of 20:00 to 22:00, a program
   * running from 19:30 to 20:30 is left out, while one starting exactly at 22:00 is included.
   */
  public override fun getProgramsForChannel(providerId: String, channelId: String, startTime: Long, endTime: Long): Flow<List<EpgProgram>> {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime BETWEEN ? AND ? ORDER BY startTime"
    return createFlow(__db, false, arrayOf("epg_programs")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, startTime)
        _stmt.bindLong(4, endTime)
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * Uses the same window as getProgramsForChannel but returns once; SQLite treats a negative LIMIT
   * as no limit.
   */
  public override suspend fun getProgramsForChannelLimited(
    providerId: String,
    channelId: String,
    startTime: Long,
    endTime: Long,
    limit: Int,
  ): List<EpgProgram> {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime BETWEEN ? AND ? ORDER BY startTime LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, startTime)
        _stmt.bindLong(4, endTime)
        _stmt.bindLong(5, limit.toLong())
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * Removes all of the provider's programs on every channel.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM epg_programs WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.step()
    }
  }

  /**
   * The test is strict, so a program ending exactly at beforeTime stays. Used with
   * deleteCurrentAndFuturePrograms at the same time, the two split the provider's rows by endTime
   * with no overlap and no gap.
   */
  public override suspend fun deleteOldPrograms(providerId: String, beforeTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM epg_programs WHERE providerId = ? AND endTime < ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.bindLong(2, beforeTime)
      _stmt.step()
    }
  }

  /**
   * Removes the channel's programs for every time.
   */
  public override suspend fun deleteByChannel(providerId: String, channelId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM epg_programs WHERE providerId = ? AND channelId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.bindText(2, channelId)
      _stmt.step()
    }
  }

  /**
   * providerId and channelId take placeholders 1 and 2; the start times follow from 3.
   */
  public override suspend fun deleteProgramsAtStarts(providerId: String, channelId: String, startTimes: List<Long>) {
    // The SQL is built per call because the placeholder count follows the list. For three start
    // times it reads "IN (?,?,?)", and the values go to 3, 4 and 5.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime IN (")
    // SQLite accepts an empty IN list, so an empty startTimes matches and deletes nothing.
    appendPlaceholders(_stringBuilder, startTimes.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        var _argIndex: Int = 3
        for (_item: Long in startTimes) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  /**
   * endTime >= now removes programs still running and those still to come, including one ending
   * exactly at now.
   */
  public override suspend fun deleteCurrentAndFuturePrograms(providerId: String, now: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM epg_programs WHERE providerId = ? AND endTime >= ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.bindLong(2, now)
      _stmt.step()
    }
  }

  /**
   * BETWEEN includes both ends, so at a handover two programs can match; with no ORDER BY, LIMIT 1
   * keeps whichever row SQLite yields first.
   */
  public override suspend fun getCurrentProgram(providerId: String, channelId: String, currentTime: Long): EpgProgram? {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND ? BETWEEN startTime AND endTime LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, currentTime)
        __readEpgProgramOrNull(_stmt)
      }
    }
  }

  /**
   * currentTime appears twice in the SQL, so it is bound at 3 and 4.
   */
  public override suspend fun getCurrentProgramOptimized(providerId: String, channelId: String, currentTime: Long): EpgProgram? {
    // At a handover the earlier start wins. With 18:00 to 19:00 and 19:00 to 20:00, a currentTime
    // of 19:00 matches both, and the 18:00 program is returned.
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime <= ? AND endTime >= ? ORDER BY startTime ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, currentTime)
        _stmt.bindLong(4, currentTime)
        __readEpgProgramOrNull(_stmt)
      }
    }
  }

  /**
   * COUNT(*) always gives one row, so 0 comes back only if step finds none.
   */
  public override suspend fun getProgramCount(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM epg_programs WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      }
    }
  }

  /**
   * Matches the title exactly, case included, and returns at most 10 programs starting strictly
   * after afterTime, earliest first.
   */
  public override suspend fun findProgramsByTitle(providerId: String, channelId: String, title: String, afterTime: Long): List<EpgProgram> {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND title = ? AND startTime > ? ORDER BY startTime ASC LIMIT 10"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindText(3, title)
        _stmt.bindLong(4, afterTime)
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * Returns programs that ended strictly before currentTime, newest start first, at most 20. The
   * bound currentTime stays fixed for the life of the Flow.
   */
  public override fun getPastProgramsForCatchup(providerId: String, channelId: String, currentTime: Long): Flow<List<EpgProgram>> {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND endTime < ? ORDER BY startTime DESC LIMIT 20"
    return createFlow(__db, false, arrayOf("epg_programs")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, currentTime)
        __readEpgProgramList(_stmt)
      }
    }
  }

  public override suspend fun getEpgTimeRange(providerId: String): EpgProgramDao.EpgTimeRange? {
    // For programs spanning 18:00 to 19:00 and 19:00 to 21:00, the result is 18:00 and 21:00, the
    // earliest start and the latest end, even if they come from different rows.
    val _sql: String = "SELECT MIN(startTime) as minTime, MAX(endTime) as maxTime FROM epg_programs WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readTimeRange(_stmt)
      }
    }
  }

  /**
   * providerId first, then one placeholder per channel id, then currentTime twice.
   */
  public override suspend fun getCurrentProgramsForChannels(providerId: String, channelIds: List<String>, currentTime: Long): List<EpgProgram> {
    // With channels "a" and "b", providerId goes to 1, the channels to 2 and 3, and currentTime to
    // 4 and 5.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM epg_programs WHERE providerId = ? AND channelId IN (")
    // An empty channelIds gives "IN ()", which SQLite accepts and which matches nothing, so the
    // result is an empty list.
    appendPlaceholders(_stringBuilder, channelIds.size)
    _stringBuilder.append(") AND startTime <= ? AND endTime >= ? ORDER BY channelId, startTime ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        var _argIndex: Int = 2
        for (_item: String in channelIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // After the loop, _argIndex is 2 plus the number of channels, the first placeholder after
        // the IN list.
        _stmt.bindLong(_argIndex, currentTime)
        _stmt.bindLong(_argIndex + 1, currentTime)
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * providerId first, then one placeholder per channel id, then the time range.
   */
  public override suspend fun getProgramsForChannelsBatch(providerId: String, channelIds: List<String>, startTime: Long, endTime: Long): List<EpgProgram> {
    // The order of placeholders is the same as in getCurrentProgramsForChannels; only the time
    // filter differs.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM epg_programs WHERE providerId = ? AND channelId IN (")
    appendPlaceholders(_stringBuilder, channelIds.size)
    _stringBuilder.append(") AND startTime BETWEEN ? AND ? ORDER BY channelId, startTime")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        var _argIndex: Int = 2
        for (_item: String in channelIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // startTime and endTime bound the program start inclusively, as in getProgramsForChannel.
        _stmt.bindLong(_argIndex, startTime)
        _stmt.bindLong(_argIndex + 1, endTime)
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * Applies the same MIN/MAX to one channel; a channel with no programs yields both values null.
   */
  public override suspend fun getEpgTimeRangeForChannel(providerId: String, channelId: String): EpgProgramDao.EpgTimeRange? {
    val _sql: String = "SELECT MIN(startTime) as minTime, MAX(endTime) as maxTime FROM epg_programs WHERE providerId = ? AND channelId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        __readTimeRange(_stmt)
      }
    }
  }

  /**
   * Returns programs starting strictly after currentTime, so a program starting exactly now is
   * left out. At most limit rows come back, earliest first.
   */
  public override suspend fun getUpcomingPrograms(providerId: String, channelId: String, currentTime: Long, limit: Int): List<EpgProgram> {
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime > ? ORDER BY startTime ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, currentTime)
        _stmt.bindLong(4, limit.toLong())
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * Counts with the same filter as getUpcomingPrograms but without the limit.
   */
  public override suspend fun getUpcomingProgramsCount(providerId: String, channelId: String, currentTime: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM epg_programs WHERE providerId = ? AND channelId = ? AND startTime > ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, currentTime)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      }
    }
  }

  /**
   * query appears twice in the SQL, so it is bound at 3 and 4.
   */
  public override fun searchPrograms(providerId: String, query: String, currentTime: Long, limit: Int): Flow<List<EpgProgram>> {
    // Keeps running and future programs. SQLite's LIKE ignores ASCII case, and a % or _ inside
    // query acts as a wildcard. A NULL description never matches, so such rows are found through
    // the title alone. An empty query matches every title.
    val _sql: String = "SELECT * FROM epg_programs WHERE providerId = ? AND endTime >= ? AND (title LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%') ORDER BY startTime LIMIT ?"
    return createFlow(__db, false, arrayOf("epg_programs")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindLong(2, currentTime)
        _stmt.bindText(3, query)
        _stmt.bindText(4, query)
        _stmt.bindLong(5, limit.toLong())
        __readEpgProgramList(_stmt)
      }
    }
  }

  /**
   * The EpgProgramDao body runs inside one write transaction, so the delete and the insert commit
   * together or not at all.
   */
  public override suspend fun replaceAllPrograms(providerId: String, programs: List<EpgProgram>): Unit = performInTransactionSuspending(__db) {
    // Calls the interface's default body on this object inside the transaction.
    super@EpgProgramDao_Impl.replaceAllPrograms(providerId, programs)
  }

  /**
   * Confines the interface body to one channel; the same transaction rules apply.
   */
  public override suspend fun replaceChannelPrograms(providerId: String, channelId: String, programs: List<EpgProgram>): Unit = performInTransactionSuspending(__db) {
    super@EpgProgramDao_Impl.replaceChannelPrograms(providerId, channelId, programs)
  }

  public override suspend fun replaceAllProgramsBatched(
    providerId: String,
    programs: List<EpgProgram>,
    batchSize: Int,
    onProgress: (inserted: Int, total: Int) -> Unit,
    now: Long,
  ): Unit = performInTransactionSuspending(__db) {
    // onProgress is called inside the transaction, so an exception thrown from it rolls back the
    // delete and every batch already inserted.
    super@EpgProgramDao_Impl.replaceAllProgramsBatched(providerId, programs, batchSize, onProgress, now)
  }

  public companion object {
    /**
     * Every column is text or a number, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
