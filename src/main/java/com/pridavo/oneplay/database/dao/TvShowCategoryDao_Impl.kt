/*
 * Implements TvShowCategoryDao on a RoomDatabase by preparing SQLite statements directly, binding
 * arguments by position and reading the rows into TvShow objects. Writes run through
 * performSuspending on a writable connection inside a transaction, and the one-shot lookup runs on
 * a read-only connection. getTvShowsByCategory returns a Flow that runs its query again whenever
 * tv_shows or tvshow_categories changes. Inserts share one adapter, built in init, whose statement
 * replaces a conflicting row. Each statement is closed after use, through finally or use, even
 * when binding or stepping throws.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.database.entities.TvShowCategory
import com.pridavo.oneplay.models.TvShow

import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class TvShowCategoryDao_Impl(
  __db: RoomDatabase,
) : TvShowCategoryDao {
  private val __db: RoomDatabase

  /**
   * Turns the stored categories and released text columns back into their TvShow field types while
   * rows are read.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfTvShowCategory: EntityInsertAdapter<TvShowCategory>
  init {
    this.__db = __db
    // Binds in the column order of the INSERT: position 1 is tvShowId, 2 is categoryId and 3 is
    // providerId. Changing the column list means changing these indices as well.
    this.__insertAdapterOfTvShowCategory = object : EntityInsertAdapter<TvShowCategory>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tvshow_categories` (`tvShowId`,`categoryId`,`providerId`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TvShowCategory) {
        statement.bindText(1, entity.tvShowId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.providerId)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction; a row that conflicts with a stored one
   * replaces it.
   */
  public override suspend fun insert(tvShowCategory: TvShowCategory): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTvShowCategory.insert(_connection, tvShowCategory)
  }

  /**
   * Writes the whole list in one transaction, so a failure partway rolls back the links already
   * written; an empty list writes nothing.
   */
  public override suspend fun insertAll(tvShowCategories: List<TvShowCategory>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTvShowCategory.insert(_connection, tvShowCategories)
  }

  public override fun getTvShowsByCategory(providerId: String, categoryId: String): Flow<List<TvShow>> {
    // trimMargin removes each line's indentation up to the leading '|', which leaves the
    // interface's query with positional placeholders.
    val _sql: String = """
        |
        |        SELECT tv_shows.* FROM tv_shows
        |        INNER JOIN tvshow_categories ON tv_shows.id = tvshow_categories.tvShowId
        |        WHERE tvshow_categories.categoryId = ?
        |        AND tvshow_categories.providerId = ?
        |        AND tv_shows.providerId = ?
        |        ORDER BY tv_shows.title
        |    
        """.trimMargin()
    // The table array names the tables whose changes trigger a new emission; both joined tables
    // are listed, so adding a link or editing a show refreshes the list.
    return createFlow(__db, false, arrayOf("tv_shows", "tvshow_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are bound in the order they appear in the text: categoryId first, then
        // providerId for each of the two providerId conditions.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, providerId)
        // Column positions are looked up by name once per run, before the loop, and the lookup
        // throws if the result lacks a column that TvShow needs.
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
          // Nullable columns are tested with isNull first, so a SQL NULL becomes a Kotlin null;
          // id, title and providerId are read without that test.
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item.overview = null
          } else {
            _item.overview = _stmt.getText(_columnIndexOfOverview)
          }
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _item.runtime = null
          } else {
            // Integer columns are read as Long and narrowed to Int here, and num is handled the
            // same way below.
            _item.runtime = _stmt.getLong(_columnIndexOfRuntime).toInt()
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
            _item.rating = _stmt.getDouble(_columnIndexOfRating)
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
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
          // The raw categories text, which may be null, goes through Converters.toCategoriesList;
          // released is turned into a Calendar the same way through toCalendar.
          _item.categories = __converters.toCategoriesList(_tmp)
          if (_stmt.isNull(_columnIndexOfNum)) {
            _item.num = null
          } else {
            _item.num = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _item.lastModified = null
          } else {
            _item.lastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_1)
          // Booleans are stored as integers: any nonzero value reads as true and 0 reads as false.
          _item.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
          _item.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCategoriesForTvShow(providerId: String, tvShowId: String): List<String> {
    val _sql: String = """
        |
        |        SELECT categoryId FROM tvshow_categories
        |        WHERE tvShowId = ? AND providerId = ?
        |    
        """.trimMargin()
    // Uses a read-only connection without a transaction. The SELECT returns a single column, so
    // each value is read at index 0, and an unknown show gives an empty list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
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

  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM tvshow_categories WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, providerId)
      _stmt.step()
    }
  }

  /**
   * Deletes the show's links for every provider inside a write transaction.
   */
  public override suspend fun deleteByTvShowId(tvShowId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM tvshow_categories WHERE tvShowId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, tvShowId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Names no type converters that must be supplied from outside; Converters is created directly
     * in the field above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
