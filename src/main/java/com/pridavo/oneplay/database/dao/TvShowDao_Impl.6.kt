package com.pridavo.oneplay.database.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import kotlinx.coroutines.flow.Flow

/**
 * Room-generated DAO for TV shows. Reads tv_shows rows and maps each row into a
 * TvShow, including the provider-filtered, paginated and sorted variants.
 */
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  init {
    this.__db = __db
  }

  public override fun getAllByProvider(providerId: String): Flow<List<TvShow>> {
    val _sql: String = "SELECT * FROM tv_shows WHERE providerId = ? ORDER BY title"
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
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
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmp_2 != 0
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmp_3 != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllByProviderPaginated(
    providerId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    val _sql: String =
        "SELECT * FROM tv_shows WHERE providerId = ? ORDER BY title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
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
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmp_2 != 0
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmp_3 != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllByProviderPaginatedSorted(
    providerId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    val _sql: String = """
        |
        |        SELECT * FROM tv_shows WHERE providerId = ?
        |        ORDER BY
        |            CASE WHEN ? = 'default' THEN num END ASC,
        |            CASE WHEN ? = 'title_asc' THEN title END ASC,
        |            CASE WHEN ? = 'title_desc' THEN title END DESC,
        |            CASE WHEN ? = 'rating_desc' THEN rating END DESC,
        |            CASE WHEN ? = 'rating_asc' THEN rating END ASC,
        |            CASE WHEN ? = 'release_date_desc' THEN COALESCE(lastModified, '') END DESC,
        |            CASE WHEN ? = 'release_date_asc' THEN COALESCE(lastModified, '') END ASC,
        |            CASE WHEN ? = 'recently_added' THEN id END DESC,
        |            num ASC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 3
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 4
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 5
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 6
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 7
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 8
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 9
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 10
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 11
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
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmp_2 != 0
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmp_3 != 0
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}
