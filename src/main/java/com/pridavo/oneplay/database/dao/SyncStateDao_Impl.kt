/*
 * Maps SyncState rows, each recording one sync type's status, progress, error and timing for a
 * provider, to and from sync_state. Insert and update adapters share __bindSyncState, and reads go
 * through __readSyncStateList. The narrower UPDATE methods rewrite a few columns of the row
 * matched by provider and sync type. Because they change only an existing row, a state has to be
 * inserted before those updates have any effect. Flows re-run their query on any change to
 * sync_state; suspend calls run once, with reads marked read-only and writes run inside a
 * transaction.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.entities.SyncState

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the sync_state table. Each query runs the SQL of its @Query in
 * SyncStateDao as written, with every :name replaced by a bound ? in order of appearance.
 * createOrUpdateSyncState is not a Room method and runs as SyncStateDao defines it.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class SyncStateDao_Impl(
  __db: RoomDatabase,
) : SyncStateDao {
  /**
   * Every query, flow and adapter call gets its connection from this database.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncState: EntityInsertAdapter<SyncState>

  /**
   * The delete is keyed only on id, so a state with an outdated status still deletes its row.
   */
  private val __deleteAdapterOfSyncState: EntityDeleteOrUpdateAdapter<SyncState>

  private val __updateAdapterOfSyncState: EntityDeleteOrUpdateAdapter<SyncState>
  init {
    this.__db = __db
    // nullif(?, 0) lets SQLite assign the id of a new row. REPLACE removes a row clashing on the id
    // or on the unique (providerId, syncType) before writing this one.
    this.__insertAdapterOfSyncState = object : EntityInsertAdapter<SyncState>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_state` (`id`,`providerId`,`syncType`,`lastSyncTime`,`syncStatus`,`errorMessage`,`totalItems`,`syncedItems`,`nextSyncTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncState) {
        // The id lands at parameter 1 for nullif. Id 0 gets a fresh id from SQLite, while a stored
        // id overwrites that row.
        __bindSyncState(statement, entity)
      }
    }
    this.__deleteAdapterOfSyncState = object : EntityDeleteOrUpdateAdapter<SyncState>() {
      protected override fun createQuery(): String = "DELETE FROM `sync_state` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncState) {
        statement.bindLong(1, entity.id)
      }
    }
    // Every column is rewritten from the entity; parameter 10 is the WHERE id.
    this.__updateAdapterOfSyncState = object : EntityDeleteOrUpdateAdapter<SyncState>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sync_state` SET `id` = ?,`providerId` = ?,`syncType` = ?,`lastSyncTime` = ?,`syncStatus` = ?,`errorMessage` = ?,`totalItems` = ?,`syncedItems` = ?,`nextSyncTime` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncState) {
        __bindSyncState(statement, entity)
        // Binding the same id in SET and in WHERE keeps the row's key unchanged; OR ABORT makes a
        // constraint clash fail the call.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Positions 1 to 9 follow the column order of both the insert and the update SQL.
   */
  private fun __bindSyncState(statement: SQLiteStatement, entity: SyncState) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.providerId)
    statement.bindText(3, entity.syncType)
    statement.bindLong(4, entity.lastSyncTime)
    statement.bindText(5, entity.syncStatus)
    // A null errorMessage is written as SQL NULL rather than as text.
    val _tmpErrorMessage: String? = entity.errorMessage
    if (_tmpErrorMessage == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpErrorMessage)
    }
    // The Int counts are widened to Long for binding and narrowed back with toInt when read.
    statement.bindLong(7, entity.totalItems.toLong())
    statement.bindLong(8, entity.syncedItems.toLong())
    statement.bindLong(9, entity.nextSyncTime)
  }

  /**
   * Reads every row of a SELECT * on sync_state; columns are looked up by name once.
   */
  private fun __readSyncStateList(_stmt: SQLiteStatement): List<SyncState> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
    val _columnIndexOfSyncType: Int = getColumnIndexOrThrow(_stmt, "syncType")
    val _columnIndexOfLastSyncTime: Int = getColumnIndexOrThrow(_stmt, "lastSyncTime")
    val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
    val _columnIndexOfTotalItems: Int = getColumnIndexOrThrow(_stmt, "totalItems")
    val _columnIndexOfSyncedItems: Int = getColumnIndexOrThrow(_stmt, "syncedItems")
    val _columnIndexOfNextSyncTime: Int = getColumnIndexOrThrow(_stmt, "nextSyncTime")
    val _result: MutableList<SyncState> = mutableListOf()
    while (_stmt.step()) {
      // errorMessage comes back as null only when the column is NULL, so a row written with no
      // error reads back the same way.
      _result.add(
        SyncState(
          id = _stmt.getLong(_columnIndexOfId),
          providerId = _stmt.getText(_columnIndexOfProviderId),
          syncType = _stmt.getText(_columnIndexOfSyncType),
          lastSyncTime = _stmt.getLong(_columnIndexOfLastSyncTime),
          syncStatus = _stmt.getText(_columnIndexOfSyncStatus),
          errorMessage = if (_stmt.isNull(_columnIndexOfErrorMessage)) null else _stmt.getText(_columnIndexOfErrorMessage),
          totalItems = _stmt.getLong(_columnIndexOfTotalItems).toInt(),
          syncedItems = _stmt.getLong(_columnIndexOfSyncedItems).toInt(),
          nextSyncTime = _stmt.getLong(_columnIndexOfNextSyncTime),
        )
      )
    }
    return _result
  }

  /**
   * Zero rows for the pair give null.
   */
  public override suspend fun getSyncState(providerId: String, syncType: String): SyncState? {
    val _sql: String = "SELECT * FROM sync_state WHERE providerId = ? AND syncType = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, syncType)
        __readSyncStateList(_stmt).firstOrNull()
      }
    }
  }

  public override fun observeSyncState(providerId: String, syncType: String): Flow<SyncState?> {
    val _sql: String = "SELECT * FROM sync_state WHERE providerId = ? AND syncType = ?"
    // Emits null while no row exists for the pair. It re-runs after every change to sync_state,
    // including changes to other providers' rows.
    return createFlow(__db, false, arrayOf("sync_state")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, syncType)
        __readSyncStateList(_stmt).firstOrNull()
      }
    }
  }

  public override fun getAllSyncStates(providerId: String): Flow<List<SyncState>> {
    // Sorted by the text of syncType.
    val _sql: String = "SELECT * FROM sync_state WHERE providerId = ? ORDER BY syncType"
    return createFlow(__db, false, arrayOf("sync_state")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readSyncStateList(_stmt)
      }
    }
  }

  /**
   * Because REPLACE also fires on the unique (providerId, syncType), inserting a state for a pair
   * that already has one removes the old row. The new row gets a fresh id when the passed id is 0.
   */
  public override suspend fun insert(syncState: SyncState): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncState.insertAndReturnId(_connection, syncState)
  }

  public override suspend fun update(syncState: SyncState): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSyncState.handle(_connection, syncState)
  }

  public override suspend fun delete(syncState: SyncState): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSyncState.handle(_connection, syncState)
  }

  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_state WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.step()
    }
  }

  /**
   * Sets the status, last sync time and error of an existing row; if no row matches the pair,
   * nothing is written.
   */
  public override suspend fun updateSyncStatus(
    providerId: String,
    syncType: String,
    status: String,
    errorMessage: String?,
    lastSyncTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_state SET syncStatus = ?, lastSyncTime = ?, errorMessage = ? WHERE providerId = ? AND syncType = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, status)
      _stmt.bindLong(2, lastSyncTime)
      // Passing null clears an error left by an earlier run.
      if (errorMessage == null) {
        _stmt.bindNull(3)
      } else {
        _stmt.bindText(3, errorMessage)
      }
      _stmt.bindText(4, providerId)
      _stmt.bindText(5, syncType)
      _stmt.step()
    }
  }

  /**
   * Writes the counts and status together so an observer never sees new counts with an old status;
   * lastSyncTime is left as it was.
   */
  public override suspend fun updateSyncProgress(
    providerId: String,
    syncType: String,
    syncedItems: Int,
    totalItems: Int,
    status: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_state SET syncStatus = ?, syncedItems = ?, totalItems = ? WHERE providerId = ? AND syncType = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, status)
      _stmt.bindLong(2, syncedItems.toLong())
      _stmt.bindLong(3, totalItems.toLong())
      _stmt.bindText(4, providerId)
      _stmt.bindText(5, syncType)
      _stmt.step()
    }
  }

  /**
   * Changes only nextSyncTime, and only on a row that already exists for the pair.
   */
  public override suspend fun updateNextSyncTime(providerId: String, syncType: String, nextSyncTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_state SET nextSyncTime = ? WHERE providerId = ? AND syncType = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, nextSyncTime)
      _stmt.bindText(2, providerId)
      _stmt.bindText(3, syncType)
      _stmt.step()
    }
  }

  /**
   * EXISTS always yields one row holding 0 or 1. For example, two rows of the provider in the
   * given status give 1, which returns true.
   */
  public override suspend fun isAnySyncing(providerId: String, status: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM sync_state WHERE providerId = ? AND syncStatus = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, status)
        // The step() && guard means no column is read when no row comes back.
        _stmt.step() && _stmt.getLong(0).toInt() != 0
      }
    }
  }

  public override suspend fun getSyncStatesByStatus(providerId: String, status: String): List<SyncState> {
    val _sql: String = "SELECT * FROM sync_state WHERE providerId = ? AND syncStatus = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, status)
        __readSyncStateList(_stmt)
      }
    }
  }

  /**
   * True as soon as any row exists for the pair, whatever its syncStatus or lastSyncTime, so a row
   * inserted before a sync completes already makes this true.
   */
  public override suspend fun hasBeenSynced(providerId: String, syncType: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM sync_state WHERE providerId = ? AND syncType = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, syncType)
        _stmt.step() && _stmt.getLong(0).toInt() != 0
      }
    }
  }

  public companion object {
    /**
     * Every column is text or a number, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
