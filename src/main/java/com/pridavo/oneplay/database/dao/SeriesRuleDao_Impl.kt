/*
 * Maps SeriesRule objects to and from rows of series_rules. The init block builds three entity
 * adapters: insert and update share __bindSeriesRule, while delete binds only the id. Every read
 * funnels its statement through __readSeriesRuleList. getAllByProvider returns a Flow that re-runs
 * its query when Room reports a change to series_rules. The suspend methods run their statement
 * once through performSuspending, with reads marked read-only and writes run inside a transaction.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.entities.SeriesRule

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the series_rules table. Each query runs the SQL of its @Query in
 * SeriesRuleDao as written, with every :name replaced by a bound ? in order of appearance.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class SeriesRuleDao_Impl(
  __db: RoomDatabase,
) : SeriesRuleDao {
  /**
   * Every query, flow and adapter call gets its connection from this database.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfSeriesRule: EntityInsertAdapter<SeriesRule>

  /**
   * The delete is keyed only on id, so the other fields of the passed rule are ignored.
   */
  private val __deleteAdapterOfSeriesRule: EntityDeleteOrUpdateAdapter<SeriesRule>

  private val __updateAdapterOfSeriesRule: EntityDeleteOrUpdateAdapter<SeriesRule>
  init {
    this.__db = __db
    // nullif(?, 0) lets SQLite assign the id of a new rule; REPLACE overwrites a rule with the
    // same id.
    this.__insertAdapterOfSeriesRule = object : EntityInsertAdapter<SeriesRule>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `series_rules` (`id`,`providerId`,`channelId`,`channelName`,`programTitle`,`isActive`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // The id goes to parameter 1, which feeds nullif. Id 0 becomes NULL and SQLite picks a new
      // id; id 5 writes over row 5 if it exists.
      protected override fun bind(statement: SQLiteStatement, entity: SeriesRule) {
        __bindSeriesRule(statement, entity)
      }
    }
    this.__deleteAdapterOfSeriesRule = object : EntityDeleteOrUpdateAdapter<SeriesRule>() {
      protected override fun createQuery(): String = "DELETE FROM `series_rules` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SeriesRule) {
        // A rule with the right id but outdated other fields still deletes its row.
        statement.bindLong(1, entity.id)
      }
    }
    // Every column is rewritten from the entity; parameter 8 is the WHERE id.
    this.__updateAdapterOfSeriesRule = object : EntityDeleteOrUpdateAdapter<SeriesRule>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `series_rules` SET `id` = ?,`providerId` = ?,`channelId` = ?,`channelName` = ?,`programTitle` = ?,`isActive` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SeriesRule) {
        __bindSeriesRule(statement, entity)
        // For a rule with id 7, the update sets id = 7 and filters on WHERE id = 7, so the key
        // itself never changes. OR ABORT makes a constraint clash fail the call.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Positions 1 to 7 follow the column order of both the insert and the update SQL, so a change to
   * either column list must be matched here.
   */
  private fun __bindSeriesRule(statement: SQLiteStatement, entity: SeriesRule) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.providerId)
    statement.bindText(3, entity.channelId)
    statement.bindText(4, entity.channelName)
    statement.bindText(5, entity.programTitle)
    // isActive is stored as 1 or 0, which is what the isActive = 1 filter in getActiveRules relies
    // on.
    statement.bindLong(6, if (entity.isActive) 1L else 0L)
    statement.bindLong(7, entity.createdAt)
  }

  /**
   * Reads every row of a SELECT * on series_rules; columns are looked up by name once.
   */
  private fun __readSeriesRuleList(_stmt: SQLiteStatement): List<SeriesRule> {
    // getColumnIndexOrThrow throws if a column is absent from the result, so a mismatched SELECT
    // fails before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
    val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
    val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _result: MutableList<SeriesRule> = mutableListOf()
    // step returns false once the rows run out, so an empty result gives an empty list rather than
    // null.
    while (_stmt.step()) {
      // Any nonzero stored isActive reads back as true.
      _result.add(
        SeriesRule(
          id = _stmt.getLong(_columnIndexOfId),
          providerId = _stmt.getText(_columnIndexOfProviderId),
          channelId = _stmt.getText(_columnIndexOfChannelId),
          channelName = _stmt.getText(_columnIndexOfChannelName),
          programTitle = _stmt.getText(_columnIndexOfProgramTitle),
          isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        )
      )
    }
    return _result
  }

  public override fun getAllByProvider(providerId: String): Flow<List<SeriesRule>> {
    // Newest rules come first.
    val _sql: String = "SELECT * FROM series_rules WHERE providerId = ? ORDER BY createdAt DESC"
    // The false means no transaction. The table list names series_rules, and any change to that
    // table re-runs the query and emits a fresh list.
    return createFlow(__db, false, arrayOf("series_rules")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readSeriesRuleList(_stmt)
      }
    }
  }

  public override suspend fun getActiveRules(providerId: String): List<SeriesRule> {
    val _sql: String = "SELECT * FROM series_rules WHERE providerId = ? AND isActive = 1"
    // true marks the work read-only; false means no transaction.
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readSeriesRuleList(_stmt)
      }
    }
  }

  public override suspend fun findRule(providerId: String, channelId: String, title: String): SeriesRule? {
    // LIMIT 1 has no ORDER BY, so if several rules share the provider, channel and title, which
    // one is returned is not fixed by the query.
    val _sql: String = "SELECT * FROM series_rules WHERE providerId = ? AND channelId = ? AND programTitle = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, channelId)
        _stmt.bindText(3, title)
        // firstOrNull turns zero rows into null.
        __readSeriesRuleList(_stmt).firstOrNull()
      }
    }
  }

  /**
   * Returns the rowid that SQLite reports for the written row, which is the new id when the rule's
   * id was 0.
   */
  public override suspend fun insert(rule: SeriesRule): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSeriesRule.insertAndReturnId(_connection, rule)
  }

  /**
   * If no row has the rule's id, nothing changes and nothing is reported.
   */
  public override suspend fun update(rule: SeriesRule): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSeriesRule.handle(_connection, rule)
  }

  public override suspend fun delete(rule: SeriesRule): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSeriesRule.handle(_connection, rule)
  }

  /**
   * Needs only the id, not a whole entity; an id that matches no row deletes nothing.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM series_rules WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, id)
      // One step runs the DELETE, which yields no rows.
      _stmt.step()
    }
  }

  /**
   * Removes every rule of the provider, whether active or not.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM series_rules WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Every column is text or a number, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
