package com.pridavo.oneplay.database.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import java.util.Calendar
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class TvShowDao_Impl(
  __db: RoomDatabase,
  converters: Converters,
) : TvShowDao {
  private val __db: RoomDatabase

  private val __converters: Converters

  init {
    this.__db = __db
    this.__converters = converters
  }

  override fun getByCategory(providerId: String, categoryId: String): Flow<List<TvShow>> {
    val _sql: String = """
        |
        |        SELECT DISTINCT t.* FROM tv_shows t
        |        INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
        |        WHERE t.providerId = ?
        |        AND tc.providerId = ?
        |        AND tc.categoryId = ?
        |        ORDER BY t.title
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("tv_shows", "tvshow_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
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
          val _tmpCategories: List<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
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
          val _tmpReleased: Calendar?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item = TvShow()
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

  override suspend fun getByCategoryPaginated(
    providerId: String,
    categoryId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    val _sql: String = """
        |
        |        SELECT DISTINCT t.* FROM tv_shows t
        |        INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
        |        WHERE t.providerId = ?
        |        AND tc.providerId = ?
        |        AND tc.categoryId = ?
        |        ORDER BY t.title
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 5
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
          val _tmpCategories: List<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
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
          val _tmpReleased: Calendar?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item = TvShow()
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

  override suspend fun getByCategoryPaginatedSorted(
    providerId: String,
    categoryId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // Only the CASE matching sortBy yields a sort key; the others are NULL for every row.
    // t.num is the final tie-breaker.
    val _sql: String = """
        |
        |        SELECT DISTINCT t.* FROM tv_shows t
        |        INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
        |        WHERE t.providerId = ?
        |        AND tc.providerId = ?
        |        AND tc.categoryId = ?
        |        ORDER BY
        |            CASE WHEN ? = 'default' THEN t.num END ASC,
        |            CASE WHEN ? = 'title_asc' THEN t.title END ASC,
        |            CASE WHEN ? = 'title_desc' THEN t.title END DESC,
        |            CASE WHEN ? = 'rating_desc' THEN t.rating END DESC,
        |            CASE WHEN ? = 'rating_asc' THEN t.rating END ASC,
        |            CASE WHEN ? = 'release_date_desc' THEN COALESCE(t.lastModified, '') END DESC,
        |            CASE WHEN ? = 'release_date_asc' THEN COALESCE(t.lastModified, '') END ASC,
        |            CASE WHEN ? = 'recently_added' THEN t.id END DESC,
        |            t.num ASC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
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
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 11
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 12
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 13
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
          val _tmpCategories: List<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCategories)
          }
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
          val _tmpReleased: Calendar?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          _tmpReleased = __converters.toCalendar(_tmp_1)
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item = TvShow()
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

  override suspend fun getCountByProvider(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM tv_shows WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getCountByCategory(providerId: String, categoryId: String): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(DISTINCT t.id) FROM tv_shows t
        |        INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
        |        WHERE t.providerId = ?
        |        AND tc.providerId = ?
        |        AND tc.categoryId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
