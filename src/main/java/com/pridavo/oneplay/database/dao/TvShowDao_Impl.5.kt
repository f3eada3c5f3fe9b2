package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.FlowUtil
import androidx.room.util.DBUtil
import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  private val __db: RoomDatabase

  /**
   * This DAO holds its own Converters instance for both writing and reading.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfTvShow: EntityInsertAdapter<TvShow>

  private val __updateAdapterOfTvShow: EntityDeleteOrUpdateAdapter<TvShow>

  init {
    this.__db = __db
    this.__insertAdapterOfTvShow = object : EntityInsertAdapter<TvShow>() {
      // OR REPLACE removes any existing row that conflicts on a unique constraint before
      // inserting. Saving a show with a stored id therefore overwrites every column, including
      // isFavorite and isWatching. The column list order fixes the bind indexes 1 to 16 used
      // below. A new column must be added to the list, the placeholders and the bindings together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tv_shows` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`lastModified`,`released`,`isFavorite`,`isWatching`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // Nullable fields become SQL NULL, and non-null values are bound with the matching SQLite
        // type. Int is widened to Long.
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpOverview)
        }
        val _tmpRuntime: Int? = entity.runtime
        if (_tmpRuntime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpRuntime.toLong())
        }
        val _tmpTrailer: String? = entity.trailer
        if (_tmpTrailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTrailer)
        }
        val _tmpQuality: String? = entity.quality
        if (_tmpQuality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpQuality)
        }
        val _tmpRating: Double? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpRating)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPoster)
        }
        val _tmpBanner: String? = entity.banner
        if (_tmpBanner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpBanner)
        }
        statement.bindText(10, entity.providerId)
        // The categories list is stored as text produced by the converter. A null result from the
        // converter is stored as SQL NULL.
        val _tmp: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmp == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp)
        }
        val _tmpNum: Int? = entity.num
        if (_tmpNum == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpNum.toLong())
        }
        val _tmpLastModified: String? = entity.lastModified
        if (_tmpLastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLastModified)
        }
        // released is stored as the converter's string form of the Calendar and is rebuilt with
        // toCalendar on read.
        val _tmp_1: String? = __converters.fromCalendar(entity.released)
        if (_tmp_1 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_1)
        }
        // Booleans are stored as 1 or 0. Reads treat any non-zero value as true.
        val _tmp_2: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
      }
    }
    this.__updateAdapterOfTvShow = object : EntityDeleteOrUpdateAdapter<TvShow>() {
      // OR ABORT makes a constraint conflict fail this statement instead of replacing rows. The
      // WHERE clause matches on id, so an entity with no stored row updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `tv_shows` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`lastModified` = ?,`released` = ?,`isFavorite` = ?,`isWatching` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpOverview)
        }
        val _tmpRuntime: Int? = entity.runtime
        if (_tmpRuntime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpRuntime.toLong())
        }
        val _tmpTrailer: String? = entity.trailer
        if (_tmpTrailer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTrailer)
        }
        val _tmpQuality: String? = entity.quality
        if (_tmpQuality == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpQuality)
        }
        val _tmpRating: Double? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpRating)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPoster)
        }
        val _tmpBanner: String? = entity.banner
        if (_tmpBanner == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpBanner)
        }
        statement.bindText(10, entity.providerId)
        val _tmp: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmp == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp)
        }
        val _tmpNum: Int? = entity.num
        if (_tmpNum == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpNum.toLong())
        }
        val _tmpLastModified: String? = entity.lastModified
        if (_tmpLastModified == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLastModified)
        }
        val _tmp_1: String? = __converters.fromCalendar(entity.released)
        if (_tmp_1 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        // Index 17 is the WHERE id, bound from the same entity.id as index 1. The SET of id
        // therefore writes back the value it matched on.
        statement.bindText(17, entity.id)
      }
    }
  }

  public override suspend fun getWatchingTvShowsPaginated(
    providerId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // Only shows marked watching for the given provider are returned, ordered by title. Page n
    // with page size s uses limit s and offset n * s. For example, the third page of 20 (n = 2)
    // uses offset 40.
    val _sql: String = "SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = ? ORDER BY title LIMIT ? OFFSET ?"
    // The query runs as a read-only call outside a transaction.
    return DBUtil.performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        // Columns are looked up by name, and the lookup throws if one is absent. A renamed or
        // dropped column therefore fails the query instead of reading the wrong field.
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf<TvShow>()
        while (_stmt.step()) {
          val _item: TvShow
          // Each row fills a new TvShow through its no-argument constructor, one field at a time.
          _item = TvShow()
          val _tmpId: String
          // id, title and providerId are read without a null check. The insert and update only
          // ever bind them with bindText.
          _tmpId = _stmt.getText(_columnIndexOfId)
          _item.id = _tmpId
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          _item.title = _tmpTitle
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          _item.overview = _tmpOverview
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            // The stored integer is read as Long and narrowed to Int. A value outside the Int
            // range keeps only its low 32 bits, for example 4294967301 becomes 5.
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          _item.runtime = _tmpRuntime
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          _item.trailer = _tmpTrailer
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          _item.quality = _tmpQuality
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          _item.rating = _tmpRating
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          _item.poster = _tmpPoster
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          _item.banner = _tmpBanner
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _item.providerId = _tmpProviderId
          val _tmpCategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpCategories = null
          } else {
            _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          }
          // toCategoriesList is also called with null when the column is NULL, so it decides what
          // an absent value becomes.
          _item.categories = __converters.toCategoriesList(_tmpCategories)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          _item.num = _tmpNum
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          _item.lastModified = _tmpLastModified
          val _tmpReleased: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmpReleased = null
          } else {
            _tmpReleased = _stmt.getText(_columnIndexOfReleased)
          }
          // toCalendar receives null when released is NULL.
          _item.released = __converters.toCalendar(_tmpReleased)
          val _tmpFavorite: Int
          _tmpFavorite = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _item.isFavorite = _tmpFavorite != 0
          val _tmpWatching: Int
          _tmpWatching = _stmt.getLong(_columnIndexOfWatching).toInt()
          _item.isWatching = _tmpWatching != 0
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        // The statement is closed even when binding or row mapping throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getWatchingTvShowsPaginatedSorted(
    providerId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // Each CASE gives NULL unless sortBy equals its key, so terms for other keys are constant and
    // do not change the order. The trailing num ASC breaks ties and is the only ordering when
    // sortBy matches none of the keys. In SQLite, NULLs sort first under ASC and last under DESC.
    // So with 'default', rows whose num is NULL come first.
    val _sql: String = """
        |
        |        SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = ?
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
    return DBUtil.performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        // sortBy is bound once for each of the eight CASE placeholders, in the order they appear
        // in the SQL. Adding, removing or reordering a CASE term means changing these bindings and
        // shifting the limit and offset indexes.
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
        // LIMIT and OFFSET sit at indexes 10 and 11 here, after the eight sort placeholders, not
        // at 2 and 3 as in the unsorted query.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 11
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf<TvShow>()
        while (_stmt.step()) {
          val _item: TvShow
          _item = TvShow()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          _item.id = _tmpId
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          _item.title = _tmpTitle
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          _item.overview = _tmpOverview
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          _item.runtime = _tmpRuntime
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          _item.trailer = _tmpTrailer
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          _item.quality = _tmpQuality
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          _item.rating = _tmpRating
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          _item.poster = _tmpPoster
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          _item.banner = _tmpBanner
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _item.providerId = _tmpProviderId
          val _tmpCategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpCategories = null
          } else {
            _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          }
          _item.categories = __converters.toCategoriesList(_tmpCategories)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          _item.num = _tmpNum
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          _item.lastModified = _tmpLastModified
          val _tmpReleased: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmpReleased = null
          } else {
            _tmpReleased = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmpReleased)
          val _tmpFavorite: Int
          _tmpFavorite = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _item.isFavorite = _tmpFavorite != 0
          val _tmpWatching: Int
          _tmpWatching = _stmt.getLong(_columnIndexOfWatching).toInt()
          _item.isWatching = _tmpWatching != 0
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCountWatchingTvShows(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM tv_shows WHERE isWatching = 1 AND providerId = ?"
    return DBUtil.performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _result: Int
        // COUNT(*) yields exactly one row. The else branch covers a step that returns no row and
        // reports 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAll(): Flow<List<TvShow>> {
    val _sql: String = "SELECT * FROM tv_shows"
    // The flow re-runs this query and emits a fresh full list whenever the tv_shows table is
    // written through this database.
    return FlowUtil.createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOverview: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfRuntime: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtime")
        val _columnIndexOfTrailer: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trailer")
        val _columnIndexOfQuality: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quality")
        val _columnIndexOfRating: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfBanner: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "banner")
        val _columnIndexOfProviderId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfCategories: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfNum: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "num")
        val _columnIndexOfLastModified: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified")
        val _columnIndexOfReleased: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfFavorite: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isWatching")
        val _result: MutableList<TvShow> = mutableListOf<TvShow>()
        while (_stmt.step()) {
          val _item: TvShow
          _item = TvShow()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          _item.id = _tmpId
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          _item.title = _tmpTitle
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          _item.overview = _tmpOverview
          val _tmpRuntime: Int?
          if (_stmt.isNull(_columnIndexOfRuntime)) {
            _tmpRuntime = null
          } else {
            _tmpRuntime = _stmt.getLong(_columnIndexOfRuntime).toInt()
          }
          _item.runtime = _tmpRuntime
          val _tmpTrailer: String?
          if (_stmt.isNull(_columnIndexOfTrailer)) {
            _tmpTrailer = null
          } else {
            _tmpTrailer = _stmt.getText(_columnIndexOfTrailer)
          }
          _item.trailer = _tmpTrailer
          val _tmpQuality: String?
          if (_stmt.isNull(_columnIndexOfQuality)) {
            _tmpQuality = null
          } else {
            _tmpQuality = _stmt.getText(_columnIndexOfQuality)
          }
          _item.quality = _tmpQuality
          val _tmpRating: Double?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          }
          _item.rating = _tmpRating
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          _item.poster = _tmpPoster
          val _tmpBanner: String?
          if (_stmt.isNull(_columnIndexOfBanner)) {
            _tmpBanner = null
          } else {
            _tmpBanner = _stmt.getText(_columnIndexOfBanner)
          }
          _item.banner = _tmpBanner
          val _tmpProviderId: String
          _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          _item.providerId = _tmpProviderId
          val _tmpCategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpCategories = null
          } else {
            _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          }
          _item.categories = __converters.toCategoriesList(_tmpCategories)
          val _tmpNum: Int?
          if (_stmt.isNull(_columnIndexOfNum)) {
            _tmpNum = null
          } else {
            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
          }
          _item.num = _tmpNum
          val _tmpLastModified: String?
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLastModified = null
          } else {
            _tmpLastModified = _stmt.getText(_columnIndexOfLastModified)
          }
          _item.lastModified = _tmpLastModified
          val _tmpReleased: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmpReleased = null
          } else {
            _tmpReleased = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmpReleased)
          val _tmpFavorite: Int
          _tmpFavorite = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _item.isFavorite = _tmpFavorite != 0
          val _tmpWatching: Int
          _tmpWatching = _stmt.getLong(_columnIndexOfWatching).toInt()
          _item.isWatching = _tmpWatching != 0
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No converter instances are requested from the database, because Converters is created
     * directly in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
