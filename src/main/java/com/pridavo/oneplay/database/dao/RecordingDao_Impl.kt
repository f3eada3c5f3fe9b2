/*
 * Stores and reads Recording rows in the SQLite table recordings through Room, implementing
 * RecordingDao. Writes go either through three statement adapters built once in init (insert,
 * delete by id, full-row update by id) or through hand-bound UPDATE and DELETE statements, and
 * performSuspending runs each of them as a writable transaction. Reads come in two forms.
 * Flow-returning queries built with createFlow rerun whenever the recordings table is invalidated,
 * while suspend queries read once, read-only. Every read maps rows to Recording in the same way,
 * and status and type travel as text through one shared Converters instance in both directions, so
 * the write and read conversions must stay mirror images.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.database.entities.RecordingType

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements RecordingDao over the given RoomDatabase. The constructor only stores the database
 * and builds the statement adapters, and it touches no connection. Unchecked-cast and deprecation
 * warnings are silenced for the whole class, which changes nothing at run time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class RecordingDao_Impl(
  __db: RoomDatabase,
) : RecordingDao {
  /**
   * Every read and write borrows a connection from this database through performSuspending or
   * createFlow, and no connection is held between calls.
   */
  private val __db: RoomDatabase

  /**
   * One Converters instance serves all adapters and queries. It turns RecordingStatus and
   * RecordingType into text on write and back on read. A value written through fromRecordingStatus
   * must come back unchanged through toRecordingStatus (and likewise for type), or rows read back
   * differ from the rows written.
   */
  private val __converters: Converters = Converters()

  /**
   * Insert adapter: createQuery supplies the SQL, bind fills one row's values, and insert uses it
   * to get the new row id back.
   */
  private val __insertAdapterOfRecording: EntityInsertAdapter<Recording>

  /**
   * Deletes one row chosen by the entity's id alone; every other field of the passed Recording is
   * ignored.
   */
  private val __deleteAdapterOfRecording: EntityDeleteOrUpdateAdapter<Recording>

  /**
   * Rewrites every column of the row whose id equals the entity's id; only update uses it.
   */
  private val __updateAdapterOfRecording: EntityDeleteOrUpdateAdapter<Recording>
  init {
    // this. selects the field; the bare name refers to the constructor parameter of the same name.
    this.__db = __db
    this.__insertAdapterOfRecording = object : EntityInsertAdapter<Recording>() {
      // nullif(?, 0) turns a bound id of 0 into NULL before it reaches the id column, while any
      // other id, for example 42, is written as given. OR ABORT makes a constraint violation fail
      // the statement with an exception instead of skipping or replacing the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recordings` (`id`,`providerId`,`channelId`,`channelName`,`channelLogo`,`programTitle`,`programDescription`,`startTime`,`endTime`,`filePath`,`fileSize`,`status`,`type`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions are 1-based and must follow the column order in the INSERT text: 1 is id, 5
      // is channelLogo, 12 is status and 14 is createdAt. If a column is moved in the SQL without
      // moving its bind, values shift into the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: Recording) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.providerId)
        statement.bindText(3, entity.channelId)
        statement.bindText(4, entity.channelName)
        // The nullable property is copied to a local so that the null check and the bindText call
        // see the same value and the smart cast to String holds; a null is stored as SQL NULL
        // rather than as text.
        val _tmpChannelLogo: String? = entity.channelLogo
        if (_tmpChannelLogo == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpChannelLogo)
        }
        val _tmpProgramTitle: String? = entity.programTitle
        if (_tmpProgramTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProgramTitle)
        }
        val _tmpProgramDescription: String? = entity.programDescription
        if (_tmpProgramDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpProgramDescription)
        }
        // Start and end times are stored as the plain integers the entity holds, with no unit
        // conversion here.
        statement.bindLong(8, entity.startTime)
        statement.bindLong(9, entity.endTime)
        val _tmpFilePath: String? = entity.filePath
        if (_tmpFilePath == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpFilePath)
        }
        statement.bindLong(11, entity.fileSize)
        // Status and type are stored as whatever text the converters return. The literal status
        // strings in the queries further down match a row only if that stored text equals them
        // exactly.
        statement.bindText(12, __converters.fromRecordingStatus(entity.status))
        statement.bindText(13, __converters.fromRecordingType(entity.type))
        statement.bindLong(14, entity.createdAt)
      }
    }
    this.__deleteAdapterOfRecording = object : EntityDeleteOrUpdateAdapter<Recording>() {
      // Deleting an id that is not in the table changes zero rows and raises no error.
      protected override fun createQuery(): String =
          "DELETE FROM `recordings` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Recording) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfRecording = object : EntityDeleteOrUpdateAdapter<Recording>() {
      // The id appears twice: in SET, bound at position 1, and in WHERE, bound at position 15.
      // Both carry the same entity id, so the key itself never changes, and a Recording whose id
      // is absent from the table updates no row.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `recordings` SET `id` = ?,`providerId` = ?,`channelId` = ?,`channelName` = ?,`channelLogo` = ?,`programTitle` = ?,`programDescription` = ?,`startTime` = ?,`endTime` = ?,`filePath` = ?,`fileSize` = ?,`status` = ?,`type` = ?,`createdAt` = ? WHERE `id` = ?"

      // Positions 1 to 14 are bound exactly as in the insert adapter; only position 15, the WHERE
      // id, is extra.
      protected override fun bind(statement: SQLiteStatement, entity: Recording) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.providerId)
        statement.bindText(3, entity.channelId)
        statement.bindText(4, entity.channelName)
        val _tmpChannelLogo: String? = entity.channelLogo
        if (_tmpChannelLogo == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpChannelLogo)
        }
        val _tmpProgramTitle: String? = entity.programTitle
        if (_tmpProgramTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProgramTitle)
        }
        val _tmpProgramDescription: String? = entity.programDescription
        if (_tmpProgramDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpProgramDescription)
        }
        statement.bindLong(8, entity.startTime)
        statement.bindLong(9, entity.endTime)
        val _tmpFilePath: String? = entity.filePath
        if (_tmpFilePath == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpFilePath)
        }
        statement.bindLong(11, entity.fileSize)
        statement.bindText(12, __converters.fromRecordingStatus(entity.status))
        statement.bindText(13, __converters.fromRecordingType(entity.type))
        statement.bindLong(14, entity.createdAt)
        // This binding picks the row to rewrite. An unbound parameter would be NULL in SQLite and
        // match no row at all.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs the insert through performSuspending with isReadOnly false and inTransaction true, and
   * returns the row id SQLite reports for the new row. If binding or the insert throws, the
   * transaction is not committed and the exception reaches the caller.
   */
  public override suspend fun insert(recording: Recording): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfRecording.insertAndReturnId(_connection, recording)
    _result
  }

  /**
   * Removes the row with recording.id inside a writable transaction. The count of affected rows
   * that handle yields is discarded, so the caller cannot tell whether a row existed.
   */
  public override suspend fun delete(recording: Recording): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfRecording.handle(_connection, recording)
  }

  /**
   * Overwrites the stored row that has recording.id with every field of recording. Fields that are
   * not meant to change must be carried over from a copy read earlier, or their stored values are
   * replaced.
   */
  public override suspend fun update(recording: Recording): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfRecording.handle(_connection, recording)
  }

  /**
   * Emits all recordings of one provider, latest start first. createFlow runs the query when the
   * Flow is collected and again each time the recordings table is invalidated, such as after
   * writes through this class, and each run emits a fresh list. An unknown providerId gives an
   * empty list rather than an error.
   */
  public override fun getAllByProvider(providerId: String): Flow<List<Recording>> {
    // ORDER BY startTime DESC: start times 100, 300 and 200 come out as 300, 200, 100. Rows that
    // share a start time have no fixed order among themselves.
    val _sql: String = "SELECT * FROM recordings WHERE providerId = ? ORDER BY startTime DESC"
    // false means the block does not run in a transaction. arrayOf("recordings") names the tables
    // whose changes re-trigger it, so a query that also read another table would need that table
    // listed here to stay current.
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // try/finally closes the prepared statement even when binding, a converter or the row
      // mapping throws, so a failed read does not leave it open.
      try {
        var _argIndex: Int = 1
        // SQL parameters are 1-based, so the single ? in the WHERE clause is index 1.
        _stmt.bindText(_argIndex, providerId)
        // Columns are looked up by name once, before stepping, so the mapping does not depend on
        // where each column sits in SELECT *. A column missing from the table throws here, before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // If no row matches, the list stays empty and the empty list is emitted as it is.
        val _result: MutableList<Recording> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          // Nullable columns are checked with isNull first, so an SQL NULL becomes Kotlin null
          // instead of being read as text. The non-null columns around them are read directly.
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          // Turns the stored text back into a RecordingStatus; this reverses the
          // fromRecordingStatus call in the insert and update adapters.
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments are positional and must follow the parameter order of the Recording
          // constructor. channelId and channelName are both String, so swapping them would still
          // compile and silently exchange the values.
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs after the list is built or after any exception. Each run of the Flow block prepares
        // its own statement, so none is reused across re-runs.
        _stmt.close()
      }
    }
  }

  /**
   * Works like getAllByProvider but is narrowed to one status. The status argument passes through
   * fromRecordingStatus, so it is compared against the same text the adapters store.
   */
  public override fun getByStatus(providerId: String, status: RecordingStatus):
      Flow<List<Recording>> {
    val _sql: String = "SELECT * FROM recordings WHERE providerId = ? AND status = ? ORDER BY startTime DESC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        // Binding indices follow the order of the ? marks in the SQL text: providerId is first and
        // status is second.
        _argIndex = 2
        _stmt.bindText(_argIndex, __converters.fromRecordingStatus(status))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every recording in RECORDING status across all providers. There is no ORDER BY, so the
   * query defines no order for the list.
   */
  public override fun getCurrentlyRecording(): Flow<List<Recording>> {
    // The status literal is fixed in the SQL. It matches a row only when fromRecordingStatus
    // writes exactly RECORDING for that state, and the same holds for SCHEDULED and COMPLETED in
    // the queries below.
    val _sql: String = "SELECT * FROM recordings WHERE status = 'RECORDING'"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits SCHEDULED recordings of every provider, earliest start first, so the first element is
   * the one due next; with no such rows the list is empty.
   */
  public override fun getScheduled(): Flow<List<Recording>> {
    val _sql: String = "SELECT * FROM recordings WHERE status = 'SCHEDULED' ORDER BY startTime ASC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits RECORDING and SCHEDULED recordings together in one list, ascending by start time. A
   * caller that needs to separate them must check status itself. For example, a RECORDING row
   * starting at 100 and a SCHEDULED row starting at 50 come out as 50, then 100.
   */
  public override fun getActiveAndScheduled(): Flow<List<Recording>> {
    val _sql: String = "SELECT * FROM recordings WHERE status IN ('RECORDING', 'SCHEDULED') ORDER BY startTime ASC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits COMPLETED recordings of all providers, latest start first. This is the reverse of the
   * ascending order that getScheduled uses.
   */
  public override fun getCompleted(): Flow<List<Recording>> {
    val _sql: String = "SELECT * FROM recordings WHERE status = 'COMPLETED' ORDER BY startTime DESC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits recordings in RECORDING, SCHEDULED or COMPLETED status, newest creation first; rows with
   * any other status text never appear. The order follows createdAt rather than startTime, so a
   * recording created later comes first even if it starts earlier.
   */
  public override fun getAllVisible(): Flow<List<Recording>> {
    val _sql: String = "SELECT * FROM recordings WHERE status IN ('RECORDING', 'SCHEDULED', 'COMPLETED') ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one recording once, with isReadOnly true and no transaction, and returns null when no
   * row has that id. Because it is a suspend call returning a value, it does not follow later
   * changes the way the Flow queries do.
   */
  public override suspend fun getById(id: Long): Recording? {
    val _sql: String = "SELECT * FROM recordings WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Recording?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
        } else {
          // step() returned false, meaning no row has this id, so the result is null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns SCHEDULED recordings whose start time is at or before time, read once. The bound is
   * inclusive: with time = 1000, a row starting at 1000 is included and one starting at 1001 is
   * not. With no lower bound, rows whose start passed long ago are still returned while they stay
   * SCHEDULED, and the list has no defined order.
   */
  public override suspend fun getScheduledReadyToStart(time: Long): List<Recording> {
    val _sql: String = "SELECT * FROM recordings WHERE status = 'SCHEDULED' AND startTime <= ?"
    // true and false mean read-only and outside a transaction, which is enough for one SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // time is compared with startTime as a raw integer, so it must use the same unit and
        // origin as the stored start times.
        _stmt.bindLong(_argIndex, time)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        // When nothing is due, this is an empty list, never null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one provider's COMPLETED recordings, read once and with no ORDER BY. Unlike
   * getByStatus with the same filter, it does not update after later writes.
   */
  public override suspend fun getCompletedByProvider(providerId: String): List<Recording> {
    val _sql: String = "SELECT * FROM recordings WHERE providerId = ? AND status = 'COMPLETED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfChannelLogo: Int = getColumnIndexOrThrow(_stmt, "channelLogo")
        val _columnIndexOfProgramTitle: Int = getColumnIndexOrThrow(_stmt, "programTitle")
        val _columnIndexOfProgramDescription: Int = getColumnIndexOrThrow(_stmt, "programDescription")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Recording> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recording
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpChannelLogo: String?
          if (_stmt.isNull(_columnIndexOfChannelLogo)) {
            _tmpChannelLogo = null
          } else {
            _tmpChannelLogo = _stmt.getText(_columnIndexOfChannelLogo)
          }
          val _tmpProgramTitle: String?
          if (_stmt.isNull(_columnIndexOfProgramTitle)) {
            _tmpProgramTitle = null
          } else {
            _tmpProgramTitle = _stmt.getText(_columnIndexOfProgramTitle)
          }
          val _tmpProgramDescription: String?
          if (_stmt.isNull(_columnIndexOfProgramDescription)) {
            _tmpProgramDescription = null
          } else {
            _tmpProgramDescription = _stmt.getText(_columnIndexOfProgramDescription)
          }
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpStatus: RecordingStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toRecordingStatus(_tmp)
          val _tmpType: RecordingType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.toRecordingType(_tmp_1)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Recording(_tmpId,_tmpProviderId,_tmpChannelId,_tmpChannelName,_tmpChannelLogo,_tmpProgramTitle,_tmpProgramDescription,_tmpStartTime,_tmpEndTime,_tmpFilePath,_tmpFileSize,_tmpStatus,_tmpType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the status column of one row inside a writable transaction; every other column,
   * including filePath and fileSize, stays as stored. An id with no row changes nothing and raises
   * nothing.
   */
  public override suspend fun updateStatus(id: Long, status: RecordingStatus): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE recordings SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, __converters.fromRecordingStatus(status))
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // step() executes the UPDATE. Its Boolean result only reports whether a result row exists,
      // which an UPDATE never produces, so it is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes status, file path and file size of one row in a single UPDATE inside one transaction,
   * so a reader never sees the new status paired with the old path. A null filePath stores SQL
   * NULL, which clears any earlier path.
   */
  public override suspend fun updateCompleted(
    id: Long,
    status: RecordingStatus,
    filePath: String?,
    fileSize: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE recordings SET status = ?, filePath = ?, fileSize = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Bindings 1 to 4 follow the order of the ? marks: status, filePath, fileSize, then id.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, __converters.fromRecordingStatus(status))
      _argIndex = 2
      if (filePath == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, filePath)
      }
      _argIndex = 3
      // fileSize is always written, even when filePath is null, so a call with a null path and a
      // size of 0 stores 0.
      _stmt.bindLong(_argIndex, fileSize)
      _argIndex = 4
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row with this id without needing a Recording object, and a missing id is a no-op.
   * The row then drops out of each active Flow query on that query's next run.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM recordings WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every recording of the provider, whatever its status, including SCHEDULED and
   * RECORDING rows, in one statement and one transaction. An unknown provider deletes nothing.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM recordings WHERE providerId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, providerId)
      // Runs the DELETE; with no matching row it completes with zero changes and no error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters lists converter classes that must be handed to the database from
   * outside. The list is empty because this class builds its own Converters in the field above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
