/*
 * Implements SeasonDao over a RoomDatabase. It binds arguments to prepared SQLite statements
 * against the seasons table and maps each result row back into a Season. Inserts and deletes run
 * through performBlocking inside a write transaction, and one-shot lookups run read-only through
 * performBlocking. The Flow lookups use createFlow on the seasons table, so they run again after
 * each change to that table. The tvShow column holds the text that Converters.fromTvShow produces,
 * and Converters.toTvShow reads it back, so the two conversions must stay in step. Each prepared
 * statement is closed in a finally block, so a failing step or mapping does not leave it open.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SeasonDao_Impl(
  __db: RoomDatabase,
) : SeasonDao {
  /**
   * Database whose connections run every insert, query and delete here; it is set once in init
   * from the constructor argument.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert adapter for Season rows. Because its statement is INSERT OR REPLACE, a row
   * that clashes on a key replaces the stored row instead of failing.
   */
  private val __insertAdapterOfSeason: EntityInsertAdapter<Season>

  /**
   * Shared by the insert adapter and every row reader to turn a TvShow into the text of the tvShow
   * column and back.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfSeason = object : EntityInsertAdapter<Season>() {
      // The six placeholders are filled by position in bind below, so this column order must match
      // the indexes used there: id at 1 through providerId at 6.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `seasons` (`id`,`number`,`title`,`poster`,`tvShow`,`providerId`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Season) {
        // id, number and providerId are bound without a null check, and number is widened to Long
        // for bindLong.
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.number.toLong())
        // title and poster may be null, and a null is written as SQL NULL instead of being passed
        // to bindText.
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmp: TvShow? = entity.tvShow
        // tvShow is stored as converter text, and whenever fromTvShow returns null the column is
        // bound to NULL.
        val _tmp_1: String? = __converters.fromTvShow(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        statement.bindText(6, entity.providerId)
      }
    }
  }

  /**
   * Inserts the whole list inside one write transaction, so if any row throws, the rows before it
   * are rolled back too. An empty list writes nothing. The call blocks the calling thread.
   */
  public override fun insertAll(seasons: List<Season>) {
    performBlocking(this.__db, false, true) { _connection ->
      __insertAdapterOfSeason.insert(_connection, seasons)
    }
  }

  /**
   * Returns the row that matches both id and providerId, or null when none does. It runs read-only
   * without a transaction and blocks until the query is done.
   */
  public override fun getById(id: String, providerId: String): Season? {
    val _sql: String = "SELECT * FROM seasons WHERE id = ? AND providerId = ?"
    return performBlocking(this.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        // Column indexes are looked up by name once, before stepping. A missing column throws
        // instead of letting a value come from the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _result: Season?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          // number is read as a Long and narrowed with toInt().
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          // A NULL tvShow column passes null to toTvShow, and whatever that returns becomes the
          // Season's tvShow.
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          // Season is built with its no-argument constructor and then filled field by field, so
          // every column read above must also be assigned here.
          _result = Season().apply {
            this.id = _tmpId
            number = _tmpNumber
            title = _tmp
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            this.providerId = _tmpProviderId
          }
        } else {
          // When no row matches, the result is null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even if binding, column lookup or conversion
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as the two-argument overload but filters on id alone. Only the first row
   * that step returns is mapped, and any further rows with that id are ignored.
   */
  public override fun getById(id: String): Season? {
    val _sql: String = "SELECT * FROM seasons WHERE id = ?"
    return performBlocking(this.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _result: Season?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _result = Season().apply {
            this.id = _tmpId
            number = _tmpNumber
            title = _tmp
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            providerId = _tmpProviderId
          }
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
   * Flow form of the id and providerId lookup. The block runs when the Flow is collected and again
   * after each change to seasons, and each run emits the mapped Season or null.
   */
  public override fun getByIdAsFlow(id: String, providerId: String): Flow<Season?> {
    val _sql: String = "SELECT * FROM seasons WHERE id = ? AND providerId = ?"
    // false means the query is not wrapped in a transaction. The table list ties re-emission to
    // writes on seasons, including those made by insertAll and deleteMissingFromShow.
    return createFlow(__db, false, arrayOf("seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _result: Season?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _result = Season().apply {
            this.id = _tmpId
            number = _tmpNumber
            title = _tmp
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            this.providerId = _tmpProviderId
          }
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
   * Flow form of the id-only lookup, which also emits only the first matching row or null.
   */
  public override fun getByIdAsFlow(id: String): Flow<Season?> {
    val _sql: String = "SELECT * FROM seasons WHERE id = ?"
    return createFlow(__db, false, arrayOf("seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _result: Season?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _result = Season().apply {
            this.id = _tmpId
            number = _tmpNumber
            title = _tmp
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            providerId = _tmpProviderId
          }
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
   * Emits the list of seasons whose stored tvShow text equals tvShowId exactly and whose
   * providerId matches. The comparison is with the converter's stored text, not with a decoded
   * TvShow.
   */
  public override fun getByTvShowIdAsFlow(tvShowId: String, providerId: String): Flow<List<Season>> {
    val _sql: String = "SELECT * FROM seasons WHERE tvShow = ? AND providerId = ?"
    return createFlow(__db, false, arrayOf("seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        // No matching rows gives an empty list, never null. Rows are added in the order SQLite
        // returns them, because the query has no ORDER BY.
        val _result: MutableList<Season> = mutableListOf()
        while (_stmt.step()) {
          val _item: Season
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _item = Season().apply {
            id = _tmpId
            number = _tmpNumber
            title = _tmpTitle
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            this.providerId = _tmpProviderId
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same list mapping as the overload above but filtered on tvShow alone, so rows from every
   * provider are included.
   */
  public override fun getByTvShowIdAsFlow(tvShowId: String): Flow<List<Season>> {
    val _sql: String = "SELECT * FROM seasons WHERE tvShow = ?"
    return createFlow(__db, false, arrayOf("seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _result: MutableList<Season> = mutableListOf()
        while (_stmt.step()) {
          val _item: Season
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpTvShow: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmpTvShow = null
          } else {
            _tmpTvShow = _stmt.getText(_columnIndexOfTvShow)
          }
          val _tmpTvShow_1: TvShow? = __converters.toTvShow(_tmpTvShow)
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _item = Season().apply {
            id = _tmpId
            number = _tmpNumber
            title = _tmpTitle
            poster = _tmpPoster
            tvShow = _tmpTvShow_1
            providerId = _tmpProviderId
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the seasons of one provider and show whose id is not in ids, so that afterwards only
   * the listed seasons of that show remain.
   */
  public override fun deleteMissingFromShow(
    providerId: String,
    tvShowId: String,
    ids: List<String>,
  ) {
    // The SQL is built before the transaction because its number of placeholders depends on the
    // list size.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM seasons WHERE providerId = ? AND tvShow = ? AND id NOT IN (")
    val _inputSize: Int = ids.size
    // Appends one ? for each id, so three ids give NOT IN (?,?,?). With an empty list the clause
    // becomes NOT IN (), which SQLite treats as true, so every season of that show and provider is
    // deleted.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performBlocking(this.__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding order follows the SQL: providerId at 1, tvShowId at 2, then each id from 3
        // upward. For example, ids [a, b] are bound at 3 and 4.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, tvShowId)
        _argIndex = 3
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the DELETE, and its Boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because this class creates its Converters instance itself instead of
     * receiving it from the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
