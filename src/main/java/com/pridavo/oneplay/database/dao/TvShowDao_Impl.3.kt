package com.pridavo.oneplay.database.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO over the tv_shows table. Every query returns a Flow that re-runs the whole SELECT and
 * re-maps each row into a fresh TvShow whenever tv_shows changes.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  private val __db: RoomDatabase

  /**
   * One converter instance is shared by all queries in this DAO. It maps categories and released
   * between their column text and object form.
   */
  private val __converters: Converters = Converters()

  init {
    this.__db = __db
  }

  /**
   * Returns the shows whose id is in ids and that belong to providerId. Results follow SQLite's
   * row order, not the order of ids, and duplicate ids do not duplicate rows.
   */
  override fun getByIds(ids: List<String>, providerId: String): Flow<List<TvShow>> {
    // The SQL text is fixed when getByIds is called. The captured ids list is rebound on every
    // re-query, so the placeholder count and the bound values must stay in step.
    val _sql: String = buildString {
      append("SELECT * FROM tv_shows WHERE id IN (")
      val _inputSize: Int = ids.size
      // Writes one comma-separated placeholder per id, for example "?,?,?" for three ids. With an
      // empty list this gives "IN ()", which SQLite accepts as matching nothing, so the Flow emits
      // an empty list.
      appendPlaceholders(_inputSize)
      append(") AND providerId = ")
      append("?")
    }
    // Observes only tv_shows: writes to that table trigger a new emission. The false flag means
    // the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally, so a failing bind, column lookup or converter call
      // still releases it.
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The provider argument goes right after the id placeholders, so its index depends on
        // ids.size. For example, with three ids the ids bind to 1..3 and providerId binds to 4.
        // Reordering the SQL fragments without changing this index would bind the wrong values.
        _argIndex = 1 + ids.size
        _stmt.bindText(_argIndex, providerId)
        // Column positions are looked up by name once per run, not per row. A column missing from
        // SELECT * throws here, before any row is read.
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
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        // Starts empty, so a query with no matching rows emits an empty list, never null.
        val _result: MutableList<TvShow> = mutableListOf()
        // step returns false once the rows run out. Each row gets its own TvShow, so emitted lists
        // never share items with earlier emissions.
        while (_stmt.step()) {
          val _item_1: TvShow
          _item_1 = TvShow()
          // id, title and providerId are read without a null check. These columns are expected to
          // be non-null, and every other nullable column is checked with isNull first.
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.title = _stmt.getText(_columnIndexOfTitle)
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item_1.overview = null
          } else {
            _item_1.overview = _stmt.getText(_columnIndexOfOverview)
          }
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _item_1.runtime = null
          } else {
            val _tmp: Int
            // The stored 64-bit value is narrowed with toInt, so values outside the Int range wrap
            // instead of failing. For example, 4294967301 becomes 5.
            _tmp = _stmt.getLong(_columnIndexOfRuntime).toInt()
            _item_1.runtime = _tmp
          }
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _item_1.trailer = null
          } else {
            _item_1.trailer = _stmt.getText(_columnIndexOfTrailer)
          }
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _item_1.quality = null
          } else {
            _item_1.quality = _stmt.getText(_columnIndexOfQuality)
          }
          if (_stmt.isNull(_columnIndexOfRating)) {
            _item_1.rating = null
          } else {
            val _tmp_1: Double
            _tmp_1 = _stmt.getDouble(_columnIndexOfRating)
            _item_1.rating = _tmp_1
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _item_1.banner = null
          } else {
            _item_1.banner = _stmt.getText(_columnIndexOfBanner)
          }
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          // A NULL categories column is passed on as null, so toCategoriesList decides what an
          // absent list maps to.
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCategories)
          }
          // The same converter is used on every row. Whatever it returns for null is what shows
          // without categories receive.
          _item_1.categories = __converters.toCategoriesList(_tmp_2)
          if (_stmt.isNull(_columnIndexOfNum)) {
            _item_1.num = null
          } else {
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfNum).toInt()
            _item_1.num = _tmp_3
          }
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _item_1.lastModified = null
          } else {
            _item_1.lastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfReleased)
          }
          // released is stored as text and only becomes a Calendar through the shared converter. A
          // NULL column reaches the converter as null.
          _item_1.released = __converters.toCalendar(_tmp_4)
          val _tmp_5: Int
          // There is no isNull check here. Flags are stored as integers, and SQLite reads NULL as
          // 0, so a NULL flag maps to false.
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Any non-zero value maps to true, not just 1.
          _item_1.isFavorite = _tmp_5 != 0
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item_1.isWatching = _tmp_6 != 0
          _result.add(_item_1)
        }
        // The list is the lambda's result, and it is emitted only after every row has been mapped.
        // A failure in any row emits nothing for that run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup as the provider-scoped overload but with no providerId filter. Shows with matching
   * ids from every provider are returned.
   */
  override fun getByIds(ids: List<String>): Flow<List<TvShow>> {
    val _sql: String = buildString {
      append("SELECT * FROM tv_shows WHERE id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_inputSize)
      append(")")
    }
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Ids bind in list order to placeholders 1..ids.size. SQLite argument indexes start at 1,
        // not 0.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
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
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TvShow
          _item_1 = TvShow()
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.title = _stmt.getText(_columnIndexOfTitle)
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item_1.overview = null
          } else {
            _item_1.overview = _stmt.getText(_columnIndexOfOverview)
          }
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _item_1.runtime = null
          } else {
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfRuntime).toInt()
            _item_1.runtime = _tmp
          }
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _item_1.trailer = null
          } else {
            _item_1.trailer = _stmt.getText(_columnIndexOfTrailer)
          }
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _item_1.quality = null
          } else {
            _item_1.quality = _stmt.getText(_columnIndexOfQuality)
          }
          if (_stmt.isNull(_columnIndexOfRating)) {
            _item_1.rating = null
          } else {
            val _tmp_1: Double
            _tmp_1 = _stmt.getDouble(_columnIndexOfRating)
            _item_1.rating = _tmp_1
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _item_1.banner = null
          } else {
            _item_1.banner = _stmt.getText(_columnIndexOfBanner)
          }
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCategories)
          }
          _item_1.categories = __converters.toCategoriesList(_tmp_2)
          if (_stmt.isNull(_columnIndexOfNum)) {
            _item_1.num = null
          } else {
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfNum).toInt()
            _item_1.num = _tmp_3
          }
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _item_1.lastModified = null
          } else {
            _item_1.lastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfReleased)
          }
          _item_1.released = __converters.toCalendar(_tmp_4)
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item_1.isFavorite = _tmp_5 != 0
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item_1.isWatching = _tmp_6 != 0
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Favourites for one provider only.
   */
  override fun getFavorites(providerId: String): Flow<List<TvShow>> {
    // The SQL keeps only rows whose flag is exactly 1. The row mapping below treats any non-zero
    // flag as true, so a row stored with another non-zero value reads as a favourite elsewhere but
    // is not returned here.
    val _sql: String = "SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = ?"
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is index 1.
        _stmt.bindText(_argIndex, providerId)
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
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TvShow
          _item = TvShow()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.title = _stmt.getText(_columnIndexOfTitle)
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item.overview = null
          } else {
            _item.overview = _stmt.getText(_columnIndexOfOverview)
          }
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _item.runtime = null
          } else {
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfRuntime).toInt()
            _item.runtime = _tmp
          }
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _item.trailer = null
          } else {
            _item.trailer = _stmt.getText(_columnIndexOfTrailer)
          }
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _item.quality = null
          } else {
            _item.quality = _stmt.getText(_columnIndexOfQuality)
          }
          if (_stmt.isNull(_columnIndexOfRating)) {
            _item.rating = null
          } else {
            val _tmp_1: Double
            _tmp_1 = _stmt.getDouble(_columnIndexOfRating)
            _item.rating = _tmp_1
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _item.banner = null
          } else {
            _item.banner = _stmt.getText(_columnIndexOfBanner)
          }
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCategories)
          }
          _item.categories = __converters.toCategoriesList(_tmp_2)
          if (_stmt.isNull(_columnIndexOfNum)) {
            _item.num = null
          } else {
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfNum).toInt()
            _item.num = _tmp_3
          }
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _item.lastModified = null
          } else {
            _item.lastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_4)
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmp_5 != 0
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmp_6 != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Favourites across all providers, using the same exact-1 match as the provider-scoped query.
   */
  override fun getFavorites(): Flow<List<TvShow>> {
    val _sql: String = "SELECT * FROM tv_shows WHERE isFavorite = 1"
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TvShow
          _item = TvShow()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.title = _stmt.getText(_columnIndexOfTitle)
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item.overview = null
          } else {
            _item.overview = _stmt.getText(_columnIndexOfOverview)
          }
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _item.runtime = null
          } else {
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfRuntime).toInt()
            _item.runtime = _tmp
          }
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _item.trailer = null
          } else {
            _item.trailer = _stmt.getText(_columnIndexOfTrailer)
          }
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _item.quality = null
          } else {
            _item.quality = _stmt.getText(_columnIndexOfQuality)
          }
          if (_stmt.isNull(_columnIndexOfRating)) {
            _item.rating = null
          } else {
            val _tmp_1: Double
            _tmp_1 = _stmt.getDouble(_columnIndexOfRating)
            _item.rating = _tmp_1
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _item.banner = null
          } else {
            _item.banner = _stmt.getText(_columnIndexOfBanner)
          }
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCategories)
          }
          _item.categories = __converters.toCategoriesList(_tmp_2)
          if (_stmt.isNull(_columnIndexOfNum)) {
            _item.num = null
          } else {
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfNum).toInt()
            _item.num = _tmp_3
          }
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _item.lastModified = null
          } else {
            _item.lastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_4)
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmp_5 != 0
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmp_6 != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}
