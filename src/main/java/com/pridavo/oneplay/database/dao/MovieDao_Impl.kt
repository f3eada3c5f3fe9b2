/*
 * Implements MovieDao with Room's SQLite statements over a movies table keyed by id and
 * providerId. Writes pass each Movie through one shared binder that lays its fields out as
 * numbered parameters. Reads turn each row back into a Movie through column positions looked up
 * once per statement and a row reader shared by every full-row query. Most queries are limited to
 * one providerId, and category filters go through a movie_categories subquery or join on the same
 * id and provider. Favourite and watch-state reads return plain values, and restoreFavorites and
 * restoreWatchState write them back by id and provider.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.WatchItem.WatchHistory

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the movies table. Each query runs the SQL of its @Query in MovieDao as
 * written, with every :name replaced by a bound ? in order of appearance. Blocking calls go through
 * performBlocking, suspending ones through performSuspending, and Flow queries re-run whenever a
 * listed table changes.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class MovieDao_Impl(
  __db: RoomDatabase,
) : MovieDao {
  /**
   * Set once in init from the constructor argument of the same name; every adapter call and query
   * runs against it.
   */
  private val __db: RoomDatabase

  /**
   * Maps the categories list and the released / watchedDate calendars to and from their text
   * columns.
   */
  private val __converters: Converters = Converters()

  /**
   * Shared by insert, save and insertAll, so all three run the same REPLACE statement with the
   * same 21 bound values.
   */
  private val __insertAdapterOfMovie: EntityInsertAdapter<Movie>

  /**
   * Used only by update; its statement takes 23 parameters, the 21 column values followed by the
   * two key values.
   */
  private val __updateAdapterOfMovie: EntityDeleteOrUpdateAdapter<Movie>
  init {
    this.__db = __db
    // REPLACE deletes a row clashing on (id, providerId) and writes this one, so every column,
    // favourite and watch state included, comes from the passed Movie.
    this.__insertAdapterOfMovie = object : EntityInsertAdapter<Movie>() {
      // The column order here must match the indices __bindMovie uses, 1 for id through 21 for
      // durationMillis; changing one side alone would put values into the wrong columns.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `movies` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`added`,`isAdult`,`released`,`isFavorite`,`isWatched`,`watchedDate`,`lastEngagementTimeUtcMillis`,`lastPlaybackPositionMillis`,`durationMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Movie) {
        // Insert needs only the 21 column bindings, since REPLACE finds the clashing row by its
        // key with no WHERE clause.
        __bindMovie(statement, entity)
      }
    }
    // The row is matched by (id, providerId), bound at 22 and 23 after the 21 SET values. A movie
    // with no stored row changes nothing.
    this.__updateAdapterOfMovie = object : EntityDeleteOrUpdateAdapter<Movie>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `movies` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`added` = ?,`isAdult` = ?,`released` = ?,`isFavorite` = ?,`isWatched` = ?,`watchedDate` = ?,`lastEngagementTimeUtcMillis` = ?,`lastPlaybackPositionMillis` = ?,`durationMillis` = ? WHERE `id` = ? AND `providerId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Movie) {
        __bindMovie(statement, entity)
        // The keys come from the same entity as the SET values, so the row is rewritten in place,
        // with id and providerId set to the values they already hold.
        statement.bindText(22, entity.id)
        statement.bindText(23, entity.providerId)
      }
    }
  }

  /**
   * Binds the 21 columns in table order, 1 to 21. Nullable values become SQL NULL; a null
   * watchHistory writes NULL to its three columns.
   */
  private fun __bindMovie(statement: SQLiteStatement, entity: Movie) {
    // id, title and providerId have no null branch here, matching __readMovie, which reads these
    // three with getText and no isNull check.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    __bindTextOrNull(statement, 3, entity.overview)
    // runtime and num are Int in the model and widen to Long for binding; __readMovie narrows them
    // back with toInt.
    __bindLongOrNull(statement, 4, entity.runtime?.toLong())
    __bindTextOrNull(statement, 5, entity.trailer)
    __bindTextOrNull(statement, 6, entity.quality)
    val _tmpRating: Double? = entity.rating
    if (_tmpRating == null) {
      statement.bindNull(7)
    } else {
      statement.bindDouble(7, _tmpRating)
    }
    __bindTextOrNull(statement, 8, entity.poster)
    __bindTextOrNull(statement, 9, entity.banner)
    statement.bindText(10, entity.providerId)
    // The category list is stored as the converter's text; if the converter gives null, the column
    // gets NULL, and toCategoriesList receives null back on read.
    __bindTextOrNull(statement, 11, __converters.fromCategoriesList(entity.categories))
    __bindLongOrNull(statement, 12, entity.num?.toLong())
    __bindTextOrNull(statement, 13, entity.added)
    // Booleans are stored as 1 or 0; __readMovie counts any non-zero value as true.
    statement.bindLong(14, if (entity.isAdult) 1L else 0L)
    __bindTextOrNull(statement, 15, __converters.fromCalendar(entity.released))
    statement.bindLong(16, if (entity.isFavorite) 1L else 0L)
    statement.bindLong(17, if (entity.isWatched) 1L else 0L)
    __bindTextOrNull(statement, 18, __converters.fromCalendar(entity.watchedDate))
    // The three watch columns are written together: a present WatchHistory fills all of them, and
    // an absent one clears all of them, which is the all-NULL case __readMovie maps back to null.
    val _tmpWatchHistory: WatchHistory? = entity.watchHistory
    if (_tmpWatchHistory != null) {
      statement.bindLong(19, _tmpWatchHistory.lastEngagementTimeUtcMillis)
      statement.bindLong(20, _tmpWatchHistory.lastPlaybackPositionMillis)
      statement.bindLong(21, _tmpWatchHistory.durationMillis)
    } else {
      statement.bindNull(19)
      statement.bindNull(20)
      statement.bindNull(21)
    }
  }

  /**
   * Used by __bindMovie and restoreWatchState for every nullable text parameter.
   */
  private fun __bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  /**
   * Used by __bindMovie and restoreWatchState for every nullable integer parameter.
   */
  private fun __bindLongOrNull(statement: SQLiteStatement, index: Int, value: Long?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindLong(index, value)
    }
  }

  /**
   * Column positions of a movies row, looked up by name once per statement. A column missing from
   * the result throws before any row is read.
   */
  private class MovieColumns(_stmt: SQLiteStatement) {
    val id: Int = getColumnIndexOrThrow(_stmt, "id")
    val title: Int = getColumnIndexOrThrow(_stmt, "title")
    val overview: Int = getColumnIndexOrThrow(_stmt, "overview")
    val runtime: Int = getColumnIndexOrThrow(_stmt, "runtime")
    val trailer: Int = getColumnIndexOrThrow(_stmt, "trailer")
    val quality: Int = getColumnIndexOrThrow(_stmt, "quality")
    val rating: Int = getColumnIndexOrThrow(_stmt, "rating")
    val poster: Int = getColumnIndexOrThrow(_stmt, "poster")
    val banner: Int = getColumnIndexOrThrow(_stmt, "banner")
    val providerId: Int = getColumnIndexOrThrow(_stmt, "providerId")
    val categories: Int = getColumnIndexOrThrow(_stmt, "categories")
    val num: Int = getColumnIndexOrThrow(_stmt, "num")
    val added: Int = getColumnIndexOrThrow(_stmt, "added")
    val isAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
    val released: Int = getColumnIndexOrThrow(_stmt, "released")
    val isFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
    val isWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
    val watchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
    val lastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt, "lastEngagementTimeUtcMillis")
    val lastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt, "lastPlaybackPositionMillis")
    val durationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
  }

  /**
   * Builds a Movie from the current row with the no-argument constructor, field by field. The
   * three watch columns all NULL give a null watchHistory.
   */
  private fun __readMovie(_stmt: SQLiteStatement, _c: MovieColumns): Movie {
    val _tmpWatchHistory: WatchHistory?
    if (_stmt.isNull(_c.lastEngagementTimeUtcMillis) && _stmt.isNull(_c.lastPlaybackPositionMillis) && _stmt.isNull(_c.durationMillis)) {
      _tmpWatchHistory = null
    } else {
      _tmpWatchHistory = WatchHistory(_stmt.getLong(_c.lastEngagementTimeUtcMillis), _stmt.getLong(_c.lastPlaybackPositionMillis), _stmt.getLong(_c.durationMillis))
    }
    // The Movie is built empty and then filled by assigning properties, so every field read here
    // must be a settable property of Movie.
    val _item = Movie()
    _item.id = _stmt.getText(_c.id)
    _item.title = _stmt.getText(_c.title)
    _item.overview = if (_stmt.isNull(_c.overview)) null else _stmt.getText(_c.overview)
    // Stored as an integer, read as Long and narrowed to the model's Int.
    _item.runtime = if (_stmt.isNull(_c.runtime)) null else _stmt.getLong(_c.runtime).toInt()
    _item.trailer = if (_stmt.isNull(_c.trailer)) null else _stmt.getText(_c.trailer)
    _item.quality = if (_stmt.isNull(_c.quality)) null else _stmt.getText(_c.quality)
    _item.rating = if (_stmt.isNull(_c.rating)) null else _stmt.getDouble(_c.rating)
    _item.poster = if (_stmt.isNull(_c.poster)) null else _stmt.getText(_c.poster)
    _item.banner = if (_stmt.isNull(_c.banner)) null else _stmt.getText(_c.banner)
    _item.providerId = _stmt.getText(_c.providerId)
    // A NULL column is passed to the converter as null rather than skipped, so Converters decides
    // what an empty column becomes.
    _item.categories = __converters.toCategoriesList(if (_stmt.isNull(_c.categories)) null else _stmt.getText(_c.categories))
    _item.num = if (_stmt.isNull(_c.num)) null else _stmt.getLong(_c.num).toInt()
    _item.added = if (_stmt.isNull(_c.added)) null else _stmt.getText(_c.added)
    // Example: a stored 1 or 2 reads as true, and 0 reads as false.
    _item.isAdult = _stmt.getLong(_c.isAdult).toInt() != 0
    _item.released = __converters.toCalendar(if (_stmt.isNull(_c.released)) null else _stmt.getText(_c.released))
    _item.isFavorite = _stmt.getLong(_c.isFavorite).toInt() != 0
    _item.isWatched = _stmt.getLong(_c.isWatched).toInt() != 0
    _item.watchedDate = __converters.toCalendar(if (_stmt.isNull(_c.watchedDate)) null else _stmt.getText(_c.watchedDate))
    _item.watchHistory = _tmpWatchHistory
    return _item
  }

  private fun __readMovieList(_stmt: SQLiteStatement): List<Movie> {
    // Column positions are found once before stepping and reused for each row; an empty result
    // gives an empty list.
    val _columns = MovieColumns(_stmt)
    val _result: MutableList<Movie> = mutableListOf()
    while (_stmt.step()) {
      _result.add(__readMovie(_stmt, _columns))
    }
    return _result
  }

  private fun __readMovieOrNull(_stmt: SQLiteStatement): Movie? {
    val _columns = MovieColumns(_stmt)
    // Only the first row is read; any further rows the query matched are ignored.
    return if (_stmt.step()) __readMovie(_stmt, _columns) else null
  }

  /**
   * One-row integer result such as COUNT(*); no row reads as 0.
   */
  private fun __readInt(_stmt: SQLiteStatement): Int = if (_stmt.step()) _stmt.getLong(0).toInt() else 0

  /**
   * Runs as a blocking write inside a transaction and holds the calling thread until the REPLACE
   * finishes.
   */
  public override fun insert(movie: Movie): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfMovie.insert(_connection, movie)
  }

  /**
   * Goes through the update adapter, so unlike insert it never creates a row and never deletes one
   * on a key clash.
   */
  public override fun update(movie: Movie): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfMovie.handle(_connection, movie)
  }

  /**
   * Uses the same insert adapter as insert, so save and insert have the same effect.
   */
  public override fun save(movie: Movie): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfMovie.insert(_connection, movie)
  }

  /**
   * The whole list goes in under one transaction; if one row throws, none is kept.
   */
  public override fun insertAll(movies: List<Movie>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfMovie.insert(_connection, movies)
  }

  public override fun getAllByProvider(providerId: String): Flow<List<Movie>> {
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? ORDER BY title"
    // Only the movies table is watched, so the list is emitted again when any movie row changes,
    // not only rows of this provider.
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readMovieList(_stmt)
      }
    }
  }

  public override fun getById(id: String, providerId: String): Movie? {
    val _sql: String = "SELECT * FROM movies WHERE id = ? AND providerId = ?"
    // Read-only and blocking; gives the one row for the (id, providerId) pair, or null if there is
    // none.
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        _stmt.bindText(2, providerId)
        __readMovieOrNull(_stmt)
      }
    }
  }

  public override fun getByCategory(providerId: String, categoryId: String): Flow<List<Movie>> {
    // The subquery is tied to movies.providerId, so a category link counts only when it belongs to
    // the same provider as the movie.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = ?) ORDER BY title"
    // Both tables are watched, so adding or removing a category link runs the query again even
    // when no movie row changed.
    return createFlow(__db, false, arrayOf("movies", "movie_categories")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, categoryId)
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun getAllByProviderPaginated(providerId: String, limit: Int, offset: Int): List<Movie> {
    // Example: limit 20 with offset 40 returns the 41st to 60th movies in title order; an offset
    // past the end returns an empty list.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? ORDER BY title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindLong(2, limit.toLong())
        _stmt.bindLong(3, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * sortBy appears twice in the SQL, so it is bound at 2 and 3.
   */
  public override suspend fun getAllByProviderPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<Movie> {
    // With sortBy 'DATE', rows are ordered by added in descending order, with the id text used
    // where added is NULL, then by id descending, then by title. Any other sortBy makes both CASE
    // expressions NULL for every row, so only title ASC applies; for example, 'NAME' sorts by
    // title alone.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? ORDER BY " +
        "CASE WHEN ? = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
        "CASE WHEN ? = 'DATE' THEN id END DESC, " +
        "title ASC " +
        "LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, sortBy)
        _stmt.bindText(3, sortBy)
        _stmt.bindLong(4, limit.toLong())
        _stmt.bindLong(5, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun getByCategoryPaginated(providerId: String, categoryId: String, limit: Int, offset: Int): List<Movie> {
    // Same category filter as getByCategory, paged with LIMIT and OFFSET after ordering by title.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = ?) ORDER BY title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, categoryId)
        _stmt.bindLong(3, limit.toLong())
        _stmt.bindLong(4, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * Joins the category filter of getByCategoryPaginated to the DATE-or-title ordering of
   * getAllByProviderPaginatedSorted; parameters 3 and 4 both carry sortBy.
   */
  public override suspend fun getByCategoryPaginatedSorted(providerId: String, categoryId: String, sortBy: String, limit: Int, offset: Int): List<Movie> {
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = ?) ORDER BY " +
        "CASE WHEN ? = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
        "CASE WHEN ? = 'DATE' THEN id END DESC, " +
        "title ASC " +
        "LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, categoryId)
        _stmt.bindText(3, sortBy)
        _stmt.bindText(4, sortBy)
        _stmt.bindLong(5, limit.toLong())
        _stmt.bindLong(6, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * Only rows of the movies table are removed by this statement; movie_categories is left as it
   * is.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM movies WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      // One step runs the DELETE; it returns no rows to read.
      _stmt.step()
    }
  }

  public override suspend fun getCountByProvider(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM movies WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readInt(_stmt)
      }
    }
  }

  public override suspend fun getCountByCategory(providerId: String, categoryId: String): Int {
    // Uses the same filter as getByCategoryPaginated, so it gives the total that paging through
    // that method reaches.
    val _sql: String = "SELECT COUNT(*) FROM movies WHERE providerId = ? AND id IN (SELECT movieId FROM movie_categories WHERE providerId = movies.providerId AND categoryId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, categoryId)
        __readInt(_stmt)
      }
    }
  }

  public override fun getFavorites(providerId: String): Flow<List<Movie>> {
    // = 1 selects the rows __bindMovie wrote with isFavorite true.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND isFavorite = 1 ORDER BY title"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun getFavoritesPaginated(providerId: String, limit: Int, offset: Int): List<Movie> {
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND isFavorite = 1 ORDER BY title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindLong(2, limit.toLong())
        _stmt.bindLong(3, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * Same favourite filter, with the DATE-or-title ordering shared by the other sorted queries.
   */
  public override suspend fun getFavoritesPaginatedSorted(providerId: String, sortBy: String, limit: Int, offset: Int): List<Movie> {
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND isFavorite = 1 ORDER BY " +
        "CASE WHEN ? = 'DATE' THEN COALESCE(added, CAST(id AS TEXT)) END DESC, " +
        "CASE WHEN ? = 'DATE' THEN id END DESC, " +
        "title ASC " +
        "LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, sortBy)
        _stmt.bindText(3, sortBy)
        _stmt.bindLong(4, limit.toLong())
        _stmt.bindLong(5, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun getCountFavorites(providerId: String): Int {
    // Counts the rows that getFavoritesPaginated pages through.
    val _sql: String = "SELECT COUNT(*) FROM movies WHERE providerId = ? AND isFavorite = 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readInt(_stmt)
      }
    }
  }

  public override suspend fun getFavoriteIds(providerId: String): List<String> {
    // Returns the bare ids, with no ORDER BY, in the form restoreFavorites takes back.
    val _sql: String = "SELECT id FROM movies WHERE providerId = ? AND isFavorite = 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      }
    }
  }

  /**
   * The ids take one placeholder each, from 1 on; providerId is bound after them. An empty ids
   * list gives IN (), which matches nothing, so every favourite of the provider is cleared.
   */
  public override suspend fun restoreFavorites(providerId: String, ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE movies SET isFavorite = CASE WHEN id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    // Example: ids [a, b] give IN (?,?), with a at 1, b at 2 and providerId at 3; every other
    // movie of that provider is set to 0.
    _stringBuilder.append(") THEN 1 ELSE 0 END WHERE providerId = ?")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.bindText(_argIndex, providerId)
        _stmt.step()
      }
    }
  }

  public override fun clearAllWatchHistory() {
    // There is no WHERE clause, so watch state is cleared for every provider; favourites and all
    // other columns are kept.
    val _sql: String = "UPDATE movies SET lastEngagementTimeUtcMillis = NULL, lastPlaybackPositionMillis = NULL, durationMillis = NULL, isWatched = 0, watchedDate = NULL"
    performBlocking(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  public override fun getWatchingMovies(providerId: String): Flow<List<Movie>> {
    // Rows are picked by lastEngagementTimeUtcMillis alone, newest engagement first; a row whose
    // engagement is NULL is left out even if its other two watch columns hold values.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND lastEngagementTimeUtcMillis IS NOT NULL ORDER BY lastEngagementTimeUtcMillis DESC"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun getWatchingMoviesPaginated(providerId: String, limit: Int, offset: Int): List<Movie> {
    // Paged form of getWatchingMovies, with the same filter and order.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND lastEngagementTimeUtcMillis IS NOT NULL ORDER BY lastEngagementTimeUtcMillis DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindLong(2, limit.toLong())
        _stmt.bindLong(3, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * The selected columns are read by position, in the order of the SELECT list.
   */
  public override suspend fun getWatchHistoryStates(providerId: String): List<MovieWatchState> {
    // watchedDate comes back as its stored text, not through the calendar converter, so
    // restoreWatchState can write it back unchanged.
    val _sql: String = "SELECT id, lastEngagementTimeUtcMillis, lastPlaybackPositionMillis, durationMillis, isWatched, watchedDate FROM movies WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        val _result: MutableList<MovieWatchState> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
            MovieWatchState(
              _stmt.getText(0),
              if (_stmt.isNull(1)) null else _stmt.getLong(1),
              if (_stmt.isNull(2)) null else _stmt.getLong(2),
              if (_stmt.isNull(3)) null else _stmt.getLong(3),
              _stmt.getLong(4).toInt() != 0,
              if (_stmt.isNull(5)) null else _stmt.getText(5),
            )
          )
        }
        _result
      }
    }
  }

  /**
   * Writes the five watch columns of one movie: parameters 1 to 5 are the values and 6 and 7 are
   * the key. A pair with no stored row changes nothing. A null Long clears its column, and three
   * nulls make __readMovie report no watchHistory.
   */
  public override suspend fun restoreWatchState(
    id: String,
    providerId: String,
    lastEngagement: Long?,
    lastPosition: Long?,
    duration: Long?,
    isWatched: Boolean,
    watchedDate: String?,
  ) {
    val _sql: String = "UPDATE movies SET lastEngagementTimeUtcMillis = ?, lastPlaybackPositionMillis = ?, durationMillis = ?, isWatched = ?, watchedDate = ? WHERE id = ? AND providerId = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        __bindLongOrNull(_stmt, 1, lastEngagement)
        __bindLongOrNull(_stmt, 2, lastPosition)
        __bindLongOrNull(_stmt, 3, duration)
        _stmt.bindLong(4, if (isWatched) 1L else 0L)
        __bindTextOrNull(_stmt, 5, watchedDate)
        _stmt.bindText(6, id)
        _stmt.bindText(7, providerId)
        _stmt.step()
      }
    }
  }

  public override suspend fun getCountWatchingMovies(providerId: String): Int {
    // Counts the rows that getWatchingMoviesPaginated pages through.
    val _sql: String = "SELECT COUNT(*) FROM movies WHERE providerId = ? AND lastEngagementTimeUtcMillis IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readInt(_stmt)
      }
    }
  }

  public override suspend fun searchMovies(providerId: String, query: String, limit: Int): List<Movie> {
    // The query is wrapped in % on both sides, so it matches anywhere in the title, and any % or _
    // inside it acts as a LIKE wildcard. SQLite's default LIKE ignores case for ASCII letters. An
    // empty query matches every title of the provider, and with no ORDER BY the rows kept under
    // the limit are not fixed.
    val _sql: String = "SELECT * FROM movies WHERE providerId = ? AND title LIKE '%' || ? || '%' LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, query)
        _stmt.bindLong(3, limit.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun searchLibrary(providerId: String, query: String, categoryId: String, limit: Int, offset: Int): List<Movie> {
    // The join keeps only movies linked to categoryId under the same provider, and DISTINCT keeps
    // each movie once even if more than one link row matches.
    val _sql: String = "SELECT DISTINCT m.* FROM movies m INNER JOIN movie_categories mc ON m.id = mc.movieId AND m.providerId = mc.providerId WHERE m.providerId = ? AND m.title LIKE '%' || ? || '%' AND mc.categoryId = ? ORDER BY m.title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, query)
        _stmt.bindText(3, categoryId)
        _stmt.bindLong(4, limit.toLong())
        _stmt.bindLong(5, offset.toLong())
        __readMovieList(_stmt)
      }
    }
  }

  public override suspend fun countLibrarySearch(providerId: String, query: String, categoryId: String): Int {
    // Within one provider id names a single row, so COUNT(DISTINCT m.id) equals the number of
    // distinct rows searchLibrary pages through.
    val _sql: String = "SELECT COUNT(DISTINCT m.id) FROM movies m INNER JOIN movie_categories mc ON m.id = mc.movieId AND m.providerId = mc.providerId WHERE m.providerId = ? AND m.title LIKE '%' || ? || '%' AND mc.categoryId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, query)
        _stmt.bindText(3, categoryId)
        __readInt(_stmt)
      }
    }
  }

  public override fun getByIdAsFlow(id: String, providerId: String): Flow<Movie?> {
    val _sql: String = "SELECT * FROM movies WHERE id = ? AND providerId = ?"
    // Emits null while no row matches and a Movie once one exists, and runs again on each change
    // to movies.
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        _stmt.bindText(2, providerId)
        __readMovieOrNull(_stmt)
      }
    }
  }

  public override fun getById(id: String): Movie? {
    val _sql: String = "SELECT * FROM movies WHERE id = ?"
    // Matches id across all providers; when several providers hold the id, the first row SQLite
    // returns is used and the rest are dropped.
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        __readMovieOrNull(_stmt)
      }
    }
  }

  public override fun getByIdAsFlow(id: String): Flow<Movie?> {
    val _sql: String = "SELECT * FROM movies WHERE id = ?"
    // Provider-free form of the flow above, with the same first-row-only rule as getById(id).
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, id)
        __readMovieOrNull(_stmt)
      }
    }
  }

  /**
   * One placeholder per id, then providerId after them.
   */
  public override fun getByIds(ids: List<String>, providerId: String): Flow<List<Movie>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM movies WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(") AND providerId = ?")
    // Example: ids [x, y, z] give IN (?,?,?) with providerId at 4; an empty list gives IN (),
    // which matches nothing, so the list is empty.
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.bindText(_argIndex, providerId)
        __readMovieList(_stmt)
      }
    }
  }

  /**
   * Same as the provider form without the provider filter, so rows from every provider holding a
   * listed id are returned.
   */
  public override fun getByIds(ids: List<String>): Flow<List<Movie>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM movies WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        __readMovieList(_stmt)
      }
    }
  }

  public companion object {
    /**
     * Empty because Converters is created in this class rather than supplied by the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
