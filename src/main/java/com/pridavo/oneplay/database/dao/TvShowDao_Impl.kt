package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import kotlin.reflect.KClass

@Suppress(names = ["unchecked", "UNCHECKED_CAST", "RemoveRedundantQualifierName"])
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTvShow: EntityInsertAdapter<TvShow>

  private val __converters: Converters = Converters()

  private val __updateAdapterOfTvShow: EntityDeleteOrUpdateAdapter<TvShow>

  private val __upsertAdapterOfTvShow: EntityUpsertAdapter<TvShow>
  init {
    this.__db = __db
    this.__insertAdapterOfTvShow = object : EntityInsertAdapter<TvShow>() {
      // OR REPLACE deletes any conflicting row and inserts the new one. A repeated key therefore
      // overwrites every column, isFavorite and isWatching included, with the incoming values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `tv_shows` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`lastModified`,`released`,`isFavorite`,`isWatching`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions follow the column order in createQuery. Adding or reordering a column means
      // renumbering every index here, and the same holds for the update and upsert binders. A null
      // field binds NULL in place of text or a number.
      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        if (entity.overview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.overview!!)
        }
        if (entity.runtime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.runtime!!.toLong())
        }
        if (entity.trailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, entity.trailer!!)
        }
        if (entity.quality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, entity.quality!!)
        }
        if (entity.rating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, entity.rating!!)
        }
        if (entity.poster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.poster!!)
        }
        if (entity.banner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, entity.banner!!)
        }
        statement.bindText(10, entity.providerId)
        // The converter may return null, which is stored as NULL rather than as text.
        val _tmpcategories: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmpcategories == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpcategories)
        }
        if (entity.num == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.num!!.toLong())
        }
        if (entity.lastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, entity.lastModified!!)
        }
        val _tmpreleased: String? = __converters.fromCalendar(entity.released)
        if (_tmpreleased == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpreleased)
        }
        // Booleans are stored as 1 or 0.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmp_1: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
      }
    }
    this.__updateAdapterOfTvShow = object : EntityDeleteOrUpdateAdapter<TvShow>() {
      // Rows are matched by id and providerId (parameters 17 and 18). SET writes the same id and
      // providerId back from the entity, so an update never moves a row to another key. If no row
      // matches, nothing is written. OR ABORT makes a constraint violation undo this statement and
      // throw.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `tv_shows` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`lastModified` = ?,`released` = ?,`isFavorite` = ?,`isWatching` = ? WHERE `id` = ? AND `providerId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        if (entity.overview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.overview!!)
        }
        if (entity.runtime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.runtime!!.toLong())
        }
        if (entity.trailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, entity.trailer!!)
        }
        if (entity.quality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, entity.quality!!)
        }
        if (entity.rating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, entity.rating!!)
        }
        if (entity.poster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.poster!!)
        }
        if (entity.banner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, entity.banner!!)
        }
        statement.bindText(10, entity.providerId)
        val _tmpcategories: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmpcategories == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpcategories)
        }
        if (entity.num == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.num!!.toLong())
        }
        if (entity.lastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, entity.lastModified!!)
        }
        val _tmpreleased: String? = __converters.fromCalendar(entity.released)
        if (_tmpreleased == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpreleased)
        }
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmp_1: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        // Both key values come from the entity itself, so the WHERE targets the row holding the
        // entity's current key.
        statement.bindText(17, entity.id)
        statement.bindText(18, entity.providerId)
      }
    }
    // Upsert first tries a plain INSERT. On a uniqueness conflict it runs the UPDATE below for
    // that entity instead, so an existing row is changed in place rather than deleted and
    // reinserted.
    this.__upsertAdapterOfTvShow = EntityUpsertAdapter<TvShow>(object :
        EntityInsertAdapter<TvShow>() {
      protected override fun createQuery(): String =
          "INSERT INTO `tv_shows` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`lastModified`,`released`,`isFavorite`,`isWatching`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        if (entity.overview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.overview!!)
        }
        if (entity.runtime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.runtime!!.toLong())
        }
        if (entity.trailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, entity.trailer!!)
        }
        if (entity.quality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, entity.quality!!)
        }
        if (entity.rating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, entity.rating!!)
        }
        if (entity.poster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.poster!!)
        }
        if (entity.banner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, entity.banner!!)
        }
        statement.bindText(10, entity.providerId)
        val _tmpcategories: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmpcategories == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpcategories)
        }
        if (entity.num == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.num!!.toLong())
        }
        if (entity.lastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, entity.lastModified!!)
        }
        val _tmpreleased: String? = __converters.fromCalendar(entity.released)
        if (_tmpreleased == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpreleased)
        }
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmp_1: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<TvShow>() {
      protected override fun createQuery(): String =
          "UPDATE `tv_shows` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`lastModified` = ?,`released` = ?,`isFavorite` = ?,`isWatching` = ? WHERE `id` = ? AND `providerId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        if (entity.overview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.overview!!)
        }
        if (entity.runtime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.runtime!!.toLong())
        }
        if (entity.trailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, entity.trailer!!)
        }
        if (entity.quality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, entity.quality!!)
        }
        if (entity.rating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, entity.rating!!)
        }
        if (entity.poster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.poster!!)
        }
        if (entity.banner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, entity.banner!!)
        }
        statement.bindText(10, entity.providerId)
        val _tmpcategories: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmpcategories == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpcategories)
        }
        if (entity.num == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.num!!.toLong())
        }
        if (entity.lastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, entity.lastModified!!)
        }
        val _tmpreleased: String? = __converters.fromCalendar(entity.released)
        if (_tmpreleased == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpreleased)
        }
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmp_1: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        statement.bindText(17, entity.id)
        statement.bindText(18, entity.providerId)
      }
    })
  }

  /**
   * The flags run this write as not read-only and inside a transaction.
   */
  public override fun insert(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __insertAdapterOfTvShow.insert(_connection, tvShow)
  }

  /**
   * The whole list is written in one transaction, so a row that throws leaves none of the batch
   * written.
   */
  public override suspend fun insertAll(tvShows: List<TvShow>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfTvShow.insert(_connection, tvShows)
  }

  public override fun update(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __updateAdapterOfTvShow.handle(_connection, tvShow)
  }

  public override fun save(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __upsertAdapterOfTvShow.upsert(_connection, tvShow)
  }

  public override suspend fun searchLibrary(
    providerId: String,
    query: String,
    categoryId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // The category placeholder appears four times, so categoryId fills parameters 3 to 6. An empty
    // categoryId turns the filter off. "my_list" keeps favourites and "history" keeps shows being
    // watched. Any other value must match a tvshow_categories row for the same provider and show.
    // instr on lowered text gives a case-insensitive substring match, and SQLite's LOWER folds
    // only ASCII letters by default. Ordering by title and then id keeps LIMIT/OFFSET pages stable
    // when titles repeat.
    val _sql: String =
        "SELECT m.* FROM tv_shows m WHERE m.providerId = ? AND instr(LOWER(m.title), LOWER(?)) > 0\n        AND (? = '' OR (? = 'my_list' AND m.isFavorite = 1)\n            OR (? = 'history' AND m.isWatching = 1)\n            OR EXISTS (SELECT 1 FROM tvshow_categories c WHERE c.providerId = m.providerId AND c.tvShowId = m.id AND c.categoryId = ?)) ORDER BY m.title, m.id LIMIT ? OFFSET ?"
    // Runs read-only and without an explicit transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        // The same value goes into all four category placeholders. Dropping one would shift limit
        // and offset into the wrong slots.
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 4
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 5
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 6
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 7
        // For example, limit 20 with offset 40 returns the third page of 20 rows.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 8
        _stmt.bindLong(_argIndex, offset.toLong())
        // Columns are looked up by name because m.* follows the table's own column order. A
        // missing column throws here rather than reading a wrong slot.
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
          val _item: TvShow = TvShow()
          // id, title and providerId are read without a null check. Every write in this class
          // binds them as non-null text.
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
            // getLong().toInt() keeps only the low 32 bits, so a stored value outside the Int
            // range comes back altered.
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
          val _tmpcategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpcategories = null
          } else {
            _tmpcategories = _stmt.getText(_columnIndexOfCategories)
          }
          // When the column is NULL the converter receives null and decides what list results.
          _item.categories = __converters.toCategoriesList(_tmpcategories)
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
          val _tmpreleased: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmpreleased = null
          } else {
            _tmpreleased = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmpreleased)
          val _tmpisFavorite: Int
          _tmpisFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Any nonzero stored value reads back as true.
          _item.isFavorite = _tmpisFavorite != 0
          val _tmpisWatching: Int
          _tmpisWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmpisWatching != 0
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding or stepping
        // throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Converters is created directly in this class, so no converter instance has to be supplied
     * from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
