/*
 * Stores and reads the links between movies and categories, each link scoped to a provider,
 * against a RoomDatabase. Writes go through one shared insert adapter inside a write transaction.
 * Deletes run a single prepared statement. Reads either return a list once or return a Flow that
 * re-runs the movie join whenever the movies or movie_categories tables change. Movie rows are
 * decoded field by field, using the Converters instance made at construction for category lists
 * and calendar columns, and three nullable playback columns are folded into one optional
 * WatchHistory.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.database.entities.MovieCategory
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.WatchItem.WatchHistory

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class MovieCategoryDao_Impl(
  __db: RoomDatabase,
) : MovieCategoryDao {
  /**
   * Every method runs its statements through this database; it is set once in init from the
   * constructor argument.
   */
  private val __db: RoomDatabase

  /**
   * Created in init and used only while decoding rows in getMoviesByCategory.
   */
  private val converters: Converters

  /**
   * Shared by insert and insertAll. With INSERT OR REPLACE, a link that clashes with an existing
   * row on a unique key replaces that row instead of failing.
   */
  private val __insertAdapterOfMovieCategory: EntityInsertAdapter<MovieCategory> =
      object : EntityInsertAdapter<MovieCategory>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `movie_categories` (`movieId`,`categoryId`,`providerId`) VALUES (?,?,?)"

    override fun bind(
      statement: SQLiteStatement,
      entity: MovieCategory,
    ) {
      // Bind positions 1 to 3 must follow the column order in createQuery; swapping them would
      // store a category id as a movie id.
      statement.bindText(1, entity.movieId)
      statement.bindText(2, entity.categoryId)
      statement.bindText(3, entity.providerId)
    }
  }

  init {
    this.__db = __db
    this.converters = Converters()
  }

  /**
   * Runs in a writable transaction: read-only is false and transaction is true.
   */
  override suspend fun insert(movieCategory: MovieCategory): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMovieCategory.insert(_connection, movieCategory)
  }

  /**
   * The whole list is written in one transaction, so an exception partway rolls back the links
   * already written in this call; an empty list writes nothing.
   */
  override suspend fun insertAll(movieCategories: List<MovieCategory>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMovieCategory.insert(_connection, movieCategories)
  }

  public override fun getMoviesByCategory(providerId: String, categoryId: String): Flow<List<Movie>> {
    val _sql: String = """
        |
        |        SELECT movies.* FROM movies
        |        INNER JOIN movie_categories ON movies.id = movie_categories.movieId
        |        WHERE movie_categories.categoryId = ?
        |        AND movie_categories.providerId = ?
        |        AND movies.providerId = ?
        |        ORDER BY movies.title
        |    
        """.trimMargin()
    // Naming both tables makes the Flow run the query again after any write to either one, so
    // collectors see link and movie changes without asking again.
    return createFlow(__db, false, arrayOf("movies", "movie_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders follow the SQL, not the parameter list: categoryId fills the first, and
        // providerId fills both the second and third, so the link and the movie must belong to the
        // same provider.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, providerId)
        // Columns are looked up by name because movies.* fixes no order; a missing column throws
        // instead of reading the wrong data.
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
        val _columnIndexOfAdded: Int = getColumnIndexOrThrow(_stmt, "added")
        val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt, "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt, "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Movie> = mutableListOf()
        while (_stmt.step()) {
          val _item: Movie
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) && _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            val _tmpLastEngagementTimeUtcMillis: Long
            _tmpLastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis)
            val _tmpLastPlaybackPositionMillis: Long
            _tmpLastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis)
            val _tmpDurationMillis: Long
            _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            _tmpWatchHistory = WatchHistory(_tmpLastEngagementTimeUtcMillis,_tmpLastPlaybackPositionMillis,_tmpDurationMillis)
          }
          _item = Movie()
          // id, title and providerId are read without a null check, so these columns are expected
          // never to hold NULL.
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
               // runtime is stored as a 64-bit integer and narrowed with toInt, which keeps only
               // the low 32 bits.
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
          // The converter receives null when the column is NULL, so it decides what a missing
          // category list becomes.
          _item.categories = converters.toCategoriesList(_tmp)
          if (_stmt.isNull(_columnIndexOfNum)) {
               _item.num = null
           } else {
               _item.num = _stmt.getLong(_columnIndexOfNum).toInt()
           }
          if (_stmt.isNull(_columnIndexOfAdded)) {
               _item.added = null
           } else {
               _item.added = _stmt.getText(_columnIndexOfAdded)
           }
          // Booleans are stored as integers: any nonzero value, such as 1 or 2, reads as true, and
          // 0 reads as false.
          _item.isAdult = _stmt.getLong(_columnIndexOfIsAdult).toInt() != 0
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReleased)
          }
          // The text column goes through toCalendar, the same as watchedDate below, with null
          // handed to the converter unchanged.
          _item.released = converters.toCalendar(_tmp_1)
          _item.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
          _item.isWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt() != 0
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = converters.toCalendar(_tmp_2)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        // Rows come back in title order; with no matches the list is empty rather than null.
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or a decode throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads once on a read-only connection without a transaction. The result lists every category id
   * linked to the movie under that provider, in no set order, and is empty when there are none.
   */
  public override suspend fun getCategoriesForMovie(providerId: String, movieId: String): List<String> {
  val _sql: String = """
        |
        |        SELECT categoryId FROM movie_categories
        |        WHERE movieId = ? AND providerId = ?
        |    
        """.trimMargin()
  return performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // movieId binds first and providerId second, the reverse of the parameter order, to match
      // the WHERE clause.
      _stmt.bindText(_argIndex, movieId)
      _argIndex = 2
      _stmt.bindText(_argIndex, providerId)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        // Index 0 is the only column because the query selects categoryId alone.
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }
  }

  /**
   * Removes every link of the provider in one write transaction; use closes the statement after
   * the single step that runs the DELETE.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM movie_categories WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, providerId)
      _stmt.step()
    }
  }

  /**
   * Matches on movieId alone, so links for that movie id are removed under every provider.
   */
  public override suspend fun deleteByMovieId(movieId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM movie_categories WHERE movieId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, movieId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because Converters is constructed directly in init rather than supplied from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
