package com.pridavo.oneplay.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import java.util.Calendar
import kotlin.reflect.KClass

// The Room-generated implementation of TvShowDao.
public class TvShowDao_Impl(
  private val __db: RoomDatabase,
) : TvShowDao {
  /**
   * A single Converters instance is shared by every query in this class.
   */
  private val __converters: Converters = Converters()

  public override suspend fun getAllWithNullPoster(): List<TvShow> {
    // A NULL poster and an empty-string poster are both treated as having no poster.
    val _sql: String = "SELECT * FROM tv_shows WHERE poster IS NULL or poster = ''"
    // This runs as a read-only query, not wrapped in a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once per query, because SELECT * returns columns in
        // the table's own order. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        // Each step moves to the next row. A table with no matching rows yields an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: TvShow
          val _tmpId: String
          // id, title and providerId are read without an isNull check, unlike the nullable columns
          // below, so each row is expected to hold a value in them.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            // toInt keeps only the low 32 bits, so a stored 4294967297 becomes 1. The num column
            // below is read the same way.
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          // A NULL categories column reaches the converter as null, yet the property it fills is a
          // non-null List.
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
          val _tmpCategories: List<String>
          _tmpCategories = __converters.toCategoriesList(_tmp)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          // A NULL released column is passed on as null, and the resulting Calendar may itself be
          // null.
          val _tmpReleased: Calendar?
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmpIsFavorite_1: Int
          // Flags are stored as integers and any nonzero value reads as true. For example, 2 gives
          // true and 0 gives false.
          _tmpIsFavorite_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpIsFavorite = _tmpIsFavorite_1 != 0
          val _tmpIsWatching: Boolean
          val _tmpIsWatching_1: Int
          _tmpIsWatching_1 = _stmt.getLong(_columnIndexOfWatching).toInt()
          _tmpIsWatching = _tmpIsWatching_1 != 0
          // Every property is assigned from the row, so no default set by the no-arg constructor
          // survives.
          _item =
              TvShow()
              _item.id = _tmpId
              _item.title = _tmpTitle
              _item.overview = _tmpOverview
              _item.runtime = _tmpRuntime
              _item.trailer = _tmpTrailer
              _item.quality = _tmpQuality
              _item.rating = _tmpRating
              _item.poster = _tmpPoster
              _item.banner = _tmpBanner
              _item.providerId = _tmpProviderId
              _item.categories = _tmpCategories
              _item.num = _tmpNum
              _item.lastModified = _tmpLastModified
              _item.released = _tmpReleased
              _item.isFavorite = _tmpIsFavorite
              _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        // The list is the value of the try block. The finally clause still closes the statement
        // when a getter or converter throws partway through the rows.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllIds(): List<String> {
    // Only id is selected, so it is always column 0.
    val _sql: String = "SELECT id FROM tv_shows"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun searchTvShows(
    query: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // instr returns the 1-based position of the lowered query inside the lowered title, or 0 when
    // it is absent. Unlike LIKE, '%' and '_' in the query match only themselves. An empty query is
    // found at position 1, so every row matches. SQLite's LOWER folds only ASCII letters by
    // default, so "É" and "é" do not match each other.
    val _sql: String = "SELECT * FROM tv_shows WHERE instr(LOWER(title), LOWER(?)) > 0 LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        // A negative limit means no upper bound in SQLite. The offset skips that many matches, so
        // limit 20 with offset 40 returns matches 41 to 60.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TvShow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
          val _tmpCategories: List<String>
          _tmpCategories = __converters.toCategoriesList(_tmp)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          val _tmpReleased: Calendar?
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmpIsFavorite_1: Int
          _tmpIsFavorite_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpIsFavorite = _tmpIsFavorite_1 != 0
          val _tmpIsWatching: Boolean
          val _tmpIsWatching_1: Int
          _tmpIsWatching_1 = _stmt.getLong(_columnIndexOfWatching).toInt()
          _tmpIsWatching = _tmpIsWatching_1 != 0
          _item =
              TvShow()
              _item.id = _tmpId
              _item.title = _tmpTitle
              _item.overview = _tmpOverview
              _item.runtime = _tmpRuntime
              _item.trailer = _tmpTrailer
              _item.quality = _tmpQuality
              _item.rating = _tmpRating
              _item.poster = _tmpPoster
              _item.banner = _tmpBanner
              _item.providerId = _tmpProviderId
              _item.categories = _tmpCategories
              _item.num = _tmpNum
              _item.lastModified = _tmpLastModified
              _item.released = _tmpReleased
              _item.isFavorite = _tmpIsFavorite
              _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun searchTvShows(
    providerId: String,
    query: String,
    limit: Int,
  ): List<TvShow> {
    // This uses the same substring rule as the paged search, narrowed to one provider. It has no
    // offset, so results always start from the first matching row.
    val _sql: String = "SELECT * FROM tv_shows WHERE providerId = ? AND instr(LOWER(title), LOWER(?)) > 0 LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TvShow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
          val _tmpCategories: List<String>
          _tmpCategories = __converters.toCategoriesList(_tmp)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          val _tmpReleased: Calendar?
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmpIsFavorite_1: Int
          _tmpIsFavorite_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpIsFavorite = _tmpIsFavorite_1 != 0
          val _tmpIsWatching: Boolean
          val _tmpIsWatching_1: Int
          _tmpIsWatching_1 = _stmt.getLong(_columnIndexOfWatching).toInt()
          _tmpIsWatching = _tmpIsWatching_1 != 0
          _item =
              TvShow()
              _item.id = _tmpId
              _item.title = _tmpTitle
              _item.overview = _tmpOverview
              _item.runtime = _tmpRuntime
              _item.trailer = _tmpTrailer
              _item.quality = _tmpQuality
              _item.rating = _tmpRating
              _item.poster = _tmpPoster
              _item.banner = _tmpBanner
              _item.providerId = _tmpProviderId
              _item.categories = _tmpCategories
              _item.num = _tmpNum
              _item.lastModified = _tmpLastModified
              _item.released = _tmpReleased
              _item.isFavorite = _tmpIsFavorite
              _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restoreFavorites(providerId: String, ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    // One "?" is appended per id after the providerId parameter. For example, three ids give "IN
    // (?,?,?)", bound at indexes 2, 3 and 4. An empty list gives "IN ()", which SQLite accepts and
    // which matches no row. The SQL depends only on the list size, so it is built before the
    // transaction opens.
    _stringBuilder.append("UPDATE tv_shows SET isFavorite = 1 WHERE providerId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // This runs as a write inside a transaction, so the statement's changes are applied together.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        // Parameter indexes are 1-based and index 1 holds providerId, so the ids start at 2.
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // An id with no row for this provider is skipped without error. Rows left out of the list
        // keep their current flag, because this statement only ever sets 1.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This follows the same placeholder and binding layout as restoreFavorites, but sets isWatching
   * instead.
   */
  public override suspend fun restoreWatching(providerId: String, ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE tv_shows SET isWatching = 1 WHERE providerId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This method does not suspend: performBlocking holds the calling thread until the update
   * finishes. There is no WHERE clause, so the flag is cleared for every provider.
   */
  public override fun clearAllWatchHistory() {
    val _sql: String = "UPDATE tv_shows SET isWatching = 0"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllByProvider(providerId: String): Unit {
    // Every row of the provider is removed, including rows whose favorite or watching flag is set.
    val _sql: String = "DELETE FROM tv_shows WHERE providerId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Converters is constructed directly by this class, so no converter instances have to be
     * supplied to the database builder.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
