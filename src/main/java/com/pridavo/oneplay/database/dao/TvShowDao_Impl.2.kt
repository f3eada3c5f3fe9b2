package com.pridavo.oneplay.database.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.Flow

/**
 * DAO for the tv_shows table. Every method only reads. Each one prepares its own statement and
 * closes it before returning, so no statement outlives a call.
 */
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  private val __db: RoomDatabase

  /**
   * This Converters instance maps the categories and released columns. It is created with the DAO
   * and shared by all of its queries.
   */
  private val __converters: Converters = Converters()

  init {
    this.__db = __db
  }

  override suspend fun countLibrarySearch(
    providerId: String,
    query: String,
    categoryId: String,
  ): Int {
    // Case-insensitive substring match on title through instr, so % and _ in the query match
    // themselves and are not wildcards. An empty query makes instr return 1, so it matches every
    // title. LOWER folds only ASCII letters. The category filter works like this: an empty
    // categoryId keeps every title, 'my_list' keeps favorites, 'history' keeps shows being
    // watched, and any value also keeps shows linked to that category id in tvshow_categories for
    // the same provider.
    val _sql: String = "SELECT COUNT(*) FROM tv_shows m WHERE m.providerId = ? AND instr(LOWER(m.title), LOWER(?)) > 0\n" +
            "        AND (? = '' OR (? = 'my_list' AND m.isFavorite = 1)\n" +
            "            OR (? = 'history' AND m.isWatching = 1)\n" +
            "            OR EXISTS (SELECT 1 FROM tvshow_categories c WHERE c.providerId = m.providerId AND c.tvShowId = m.id AND c.categoryId = ?))"
    // Runs read-only and outside a transaction, and suspends the caller without blocking its
    // thread.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        // Placeholders 3 to 6 all take categoryId because the filter tests it four times. Binds
        // must follow the order of the ? marks, so any edit to the SQL means renumbering them.
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 4
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 5
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 6
        _stmt.bindText(_argIndex, categoryId)
        val _result: Int
        // An aggregate without GROUP BY yields one row, so the 0 fallback only covers a step that
        // produces no row.
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) is read as a 64-bit value, and toInt keeps only its low 32 bits, so a count
          // above Int.MAX_VALUE would wrap.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a bind, a column lookup or step
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Matches id and providerId together and returns the first matching row, or null when no row
   * matches. The calling thread is blocked until the query finishes.
   */
  override fun getById(id: String, providerId: String): TvShow? {
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ? AND providerId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        // Columns are looked up by name, not by position, so reordering the table's columns does
        // not break the mapping. A column missing from the result throws before any row is read.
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
        val _result: TvShow?
        if (_stmt.step()) {
          _result = TvShow().apply {
            // id, title and providerId are read with no null check, so those columns are expected
            // to be NOT NULL. Every other nullable column maps SQL NULL to a Kotlin null.
            this.id = _stmt.getText(_columnIndexOfId)
            this.title = _stmt.getText(_columnIndexOfTitle)
            if (_stmt.isNull(_columnIndexOfOverview)) {
              this.overview = null
            } else {
              this.overview = _stmt.getText(_columnIndexOfOverview)
            }
            if (_stmt.isNull(_columnIndexOfRuntime)) {
              this.runtime = null
            } else {
              // runtime and num are stored as 64-bit integers and narrowed to Int here, so values
              // outside the Int range wrap.
              this.runtime = _stmt.getLong(_columnIndexOfRuntime).toInt()
            }
            if (_stmt.isNull(_columnIndexOfTrailer)) {
              this.trailer = null
            } else {
              this.trailer = _stmt.getText(_columnIndexOfTrailer)
            }
            if (_stmt.isNull(_columnIndexOfQuality)) {
              this.quality = null
            } else {
              this.quality = _stmt.getText(_columnIndexOfQuality)
            }
            if (_stmt.isNull(_columnIndexOfRating)) {
              this.rating = null
            } else {
              // rating is read as a double, and a NULL column stays null instead of becoming 0.0.
              this.rating = _stmt.getDouble(_columnIndexOfRating)
            }
            if (_stmt.isNull(_columnIndexOfPoster)) {
              this.poster = null
            } else {
              this.poster = _stmt.getText(_columnIndexOfPoster)
            }
            if (_stmt.isNull(_columnIndexOfBanner)) {
              this.banner = null
            } else {
              this.banner = _stmt.getText(_columnIndexOfBanner)
            }
            this.providerId = _stmt.getText(_columnIndexOfProviderId)
            val _tmp: String?
            if (_stmt.isNull(_columnIndexOfCategories)) {
              _tmp = null
            } else {
              _tmp = _stmt.getText(_columnIndexOfCategories)
            }
            // categories is stored as one text column and expanded into a list by the converter. A
            // NULL column reaches the converter as null and is not skipped.
            this.categories = __converters.toCategoriesList(_tmp)
            if (_stmt.isNull(_columnIndexOfNum)) {
              this.num = null
            } else {
              this.num = _stmt.getLong(_columnIndexOfNum).toInt()
            }
            if (_stmt.isNull(_columnIndexOfLastModified)) {
              this.lastModified = null
            } else {
              this.lastModified = _stmt.getText(_columnIndexOfLastModified)
            }
            val _tmp_1: String?
            if (_stmt.isNull(_columnIndexOfReleased)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _stmt.getText(_columnIndexOfReleased)
            }
            // released is stored as text and turned into a Calendar by the converter. NULL reaches
            // the converter as null.
            this.released = __converters.toCalendar(_tmp_1)
            // Flags are stored as integers: a nonzero value reads as true and zero reads as false.
            this.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
            this.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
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
   * This lookup is not scoped to a provider. When the same id is stored under several providers,
   * the query has no ORDER BY, so SQLite decides which of those rows comes back.
   */
  override fun getById(id: String): TvShow? {
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
        val _result: TvShow?
        if (_stmt.step()) {
          _result = TvShow().apply {
            this.id = _stmt.getText(_columnIndexOfId)
            this.title = _stmt.getText(_columnIndexOfTitle)
            if (_stmt.isNull(_columnIndexOfOverview)) {
              this.overview = null
            } else {
              this.overview = _stmt.getText(_columnIndexOfOverview)
            }
            if (_stmt.isNull(_columnIndexOfRuntime)) {
              this.runtime = null
            } else {
              this.runtime = _stmt.getLong(_columnIndexOfRuntime).toInt()
            }
            if (_stmt.isNull(_columnIndexOfTrailer)) {
              this.trailer = null
            } else {
              this.trailer = _stmt.getText(_columnIndexOfTrailer)
            }
            if (_stmt.isNull(_columnIndexOfQuality)) {
              this.quality = null
            } else {
              this.quality = _stmt.getText(_columnIndexOfQuality)
            }
            if (_stmt.isNull(_columnIndexOfRating)) {
              this.rating = null
            } else {
              this.rating = _stmt.getDouble(_columnIndexOfRating)
            }
            if (_stmt.isNull(_columnIndexOfPoster)) {
              this.poster = null
            } else {
              this.poster = _stmt.getText(_columnIndexOfPoster)
            }
            if (_stmt.isNull(_columnIndexOfBanner)) {
              this.banner = null
            } else {
              this.banner = _stmt.getText(_columnIndexOfBanner)
            }
            this.providerId = _stmt.getText(_columnIndexOfProviderId)
            val _tmp: String?
            if (_stmt.isNull(_columnIndexOfCategories)) {
              _tmp = null
            } else {
              _tmp = _stmt.getText(_columnIndexOfCategories)
            }
            this.categories = __converters.toCategoriesList(_tmp)
            if (_stmt.isNull(_columnIndexOfNum)) {
              this.num = null
            } else {
              this.num = _stmt.getLong(_columnIndexOfNum).toInt()
            }
            if (_stmt.isNull(_columnIndexOfLastModified)) {
              this.lastModified = null
            } else {
              this.lastModified = _stmt.getText(_columnIndexOfLastModified)
            }
            val _tmp_1: String?
            if (_stmt.isNull(_columnIndexOfReleased)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _stmt.getText(_columnIndexOfReleased)
            }
            this.released = __converters.toCalendar(_tmp_1)
            this.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
            this.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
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
   * The flow re-runs this query after every write to any row of tv_shows. Each run emits the
   * current row, or null once the row is gone. Writes to other tables, tvshow_categories included,
   * do not trigger a re-run.
   */
  override fun getByIdAsFlow(id: String, providerId: String): Flow<TvShow?> {
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ? AND providerId = ?"
    // Column indexes are looked up again on every re-run, because each run prepares a fresh
    // statement.
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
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
        val _result: TvShow?
        if (_stmt.step()) {
          _result = TvShow().apply {
            this.id = _stmt.getText(_columnIndexOfId)
            this.title = _stmt.getText(_columnIndexOfTitle)
            if (_stmt.isNull(_columnIndexOfOverview)) {
              this.overview = null
            } else {
              this.overview = _stmt.getText(_columnIndexOfOverview)
            }
            if (_stmt.isNull(_columnIndexOfRuntime)) {
              this.runtime = null
            } else {
              this.runtime = _stmt.getLong(_columnIndexOfRuntime).toInt()
            }
            if (_stmt.isNull(_columnIndexOfTrailer)) {
              this.trailer = null
            } else {
              this.trailer = _stmt.getText(_columnIndexOfTrailer)
            }
            if (_stmt.isNull(_columnIndexOfQuality)) {
              this.quality = null
            } else {
              this.quality = _stmt.getText(_columnIndexOfQuality)
            }
            if (_stmt.isNull(_columnIndexOfRating)) {
              this.rating = null
            } else {
              this.rating = _stmt.getDouble(_columnIndexOfRating)
            }
            if (_stmt.isNull(_columnIndexOfPoster)) {
              this.poster = null
            } else {
              this.poster = _stmt.getText(_columnIndexOfPoster)
            }
            if (_stmt.isNull(_columnIndexOfBanner)) {
              this.banner = null
            } else {
              this.banner = _stmt.getText(_columnIndexOfBanner)
            }
            this.providerId = _stmt.getText(_columnIndexOfProviderId)
            val _tmp: String?
            if (_stmt.isNull(_columnIndexOfCategories)) {
              _tmp = null
            } else {
              _tmp = _stmt.getText(_columnIndexOfCategories)
            }
            this.categories = __converters.toCategoriesList(_tmp)
            if (_stmt.isNull(_columnIndexOfNum)) {
              this.num = null
            } else {
              this.num = _stmt.getLong(_columnIndexOfNum).toInt()
            }
            if (_stmt.isNull(_columnIndexOfLastModified)) {
              this.lastModified = null
            } else {
              this.lastModified = _stmt.getText(_columnIndexOfLastModified)
            }
            val _tmp_1: String?
            if (_stmt.isNull(_columnIndexOfReleased)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _stmt.getText(_columnIndexOfReleased)
            }
            this.released = __converters.toCalendar(_tmp_1)
            this.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
            this.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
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
   * This flow works like the provider-scoped one but is not limited to a provider. With duplicate
   * ids, the emitted row may be any one of them.
   */
  override fun getByIdAsFlow(id: String): Flow<TvShow?> {
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ?"
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
        val _result: TvShow?
        if (_stmt.step()) {
          _result = TvShow().apply {
            this.id = _stmt.getText(_columnIndexOfId)
            this.title = _stmt.getText(_columnIndexOfTitle)
            if (_stmt.isNull(_columnIndexOfOverview)) {
              this.overview = null
            } else {
              this.overview = _stmt.getText(_columnIndexOfOverview)
            }
            if (_stmt.isNull(_columnIndexOfRuntime)) {
              this.runtime = null
            } else {
              this.runtime = _stmt.getLong(_columnIndexOfRuntime).toInt()
            }
            if (_stmt.isNull(_columnIndexOfTrailer)) {
              this.trailer = null
            } else {
              this.trailer = _stmt.getText(_columnIndexOfTrailer)
            }
            if (_stmt.isNull(_columnIndexOfQuality)) {
              this.quality = null
            } else {
              this.quality = _stmt.getText(_columnIndexOfQuality)
            }
            if (_stmt.isNull(_columnIndexOfRating)) {
              this.rating = null
            } else {
              this.rating = _stmt.getDouble(_columnIndexOfRating)
            }
            if (_stmt.isNull(_columnIndexOfPoster)) {
              this.poster = null
            } else {
              this.poster = _stmt.getText(_columnIndexOfPoster)
            }
            if (_stmt.isNull(_columnIndexOfBanner)) {
              this.banner = null
            } else {
              this.banner = _stmt.getText(_columnIndexOfBanner)
            }
            this.providerId = _stmt.getText(_columnIndexOfProviderId)
            val _tmp: String?
            if (_stmt.isNull(_columnIndexOfCategories)) {
              _tmp = null
            } else {
              _tmp = _stmt.getText(_columnIndexOfCategories)
            }
            this.categories = __converters.toCategoriesList(_tmp)
            if (_stmt.isNull(_columnIndexOfNum)) {
              this.num = null
            } else {
              this.num = _stmt.getLong(_columnIndexOfNum).toInt()
            }
            if (_stmt.isNull(_columnIndexOfLastModified)) {
              this.lastModified = null
            } else {
              this.lastModified = _stmt.getText(_columnIndexOfLastModified)
            }
            val _tmp_1: String?
            if (_stmt.isNull(_columnIndexOfReleased)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _stmt.getText(_columnIndexOfReleased)
            }
            this.released = __converters.toCalendar(_tmp_1)
            this.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
            this.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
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

}
