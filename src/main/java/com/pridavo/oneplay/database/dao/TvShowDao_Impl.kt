/*
 * Maps TvShow objects to and from rows of the tv_shows SQLite table through Room's connection
 * helpers, implementing the TvShowDao contract. The init block builds three write adapters:
 * insert-or-replace, an update matched on id plus providerId, and an upsert that pairs a plain
 * insert with an update. All three bind the same sixteen columns in the same order and share one
 * Converters instance for the categories list and the released Calendar. Every read prepares a
 * statement per call, binds arguments by 1-based position, looks up column indices by name, copies
 * each row into a fresh TvShow and closes the statement in a finally block. Blocking methods use
 * performBlocking, suspend methods use performSuspending, and Flow methods use createFlow, which
 * re-runs its query whenever a listed table is written; every write runs in a transaction. Most
 * queries are scoped by providerId, and the library search and the sorted pages choose their
 * filter or sort key inside the SQL from a bound string.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.TvShow
import java.util.Calendar
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences the listed warning checks for the whole class; it has no effect on what the code does
 * at run time.
 */
@Suppress(names = ["unchecked", "UNCHECKED_CAST", "RemoveRedundantQualifierName", "CAST_NEVER_SUCCEEDS", "LocalVariableName", "REDUNDANT_PROJECTION"])
public class TvShowDao_Impl(
  __db: RoomDatabase,
) : TvShowDao {
  /**
   * Database handle that every read, write and Flow in this class goes through; it is assigned
   * once in init from the constructor argument of the same name and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Write adapter behind insert and insertAll. Its SQL is INSERT OR REPLACE, so a row that
   * collides with an existing key or unique constraint replaces the stored row instead of making
   * the call fail.
   */
  private val __insertAdapterOfTvShow: EntityInsertAdapter<TvShow>

  /**
   * One Converters instance shared by all adapters and row readers; it turns the categories list
   * and the released Calendar into the text held in their columns and back. As a property
   * initialiser written above init, it is assigned before the adapters are built, and the adapters
   * only read it later, when bind runs.
   */
  private val __converters: Converters = Converters()

  /**
   * Write adapter behind update; its SQL is UPDATE OR ABORT, matching the row by the entity's id
   * and providerId.
   */
  private val __updateAdapterOfTvShow: EntityDeleteOrUpdateAdapter<TvShow>

  /**
   * Write adapter behind save. It first runs a plain insert, and when that fails on a unique or
   * primary-key constraint it runs the paired update on the same entity instead.
   */
  private val __upsertAdapterOfTvShow: EntityUpsertAdapter<TvShow>
  /**
   * Builds the three write adapters once for the life of this DAO. Each adapter supplies its SQL
   * through createQuery and fills that statement's placeholders through bind for every entity it
   * writes.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTvShow = object : EntityInsertAdapter<TvShow>() {
      // The column list fixes the placeholder order: position n in bind must carry the nth column
      // named here. Adding or reordering a column means changing this list and every bind method
      // in this class together.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `tv_shows` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`lastModified`,`released`,`isFavorite`,`isWatching`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Copies one TvShow into the sixteen placeholders. Nullable properties become SQL NULL, Int
      // values are widened to Long, the Double rating is bound as a real, and the two flags become
      // 1 or 0. For example, a show with rating 7.5, runtime null and isFavorite true binds 7.5 at
      // position 7, NULL at position 4 and 1 at position 15.
      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        // id and title are bound without a null test because they are non-null String properties
        // of TvShow; providerId at position 10 is handled the same way.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // Each nullable property is tested and then read again with !!; Kotlin cannot smart-cast a
        // var property of another class, so the second read needs the assertion to get the
        // non-null type.
        if (entity.overview == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.overview!!)
        }
        // runtime is an Int in the model; toLong widens it for bindLong without changing its
        // value, so 45 is stored as the integer 45.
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
        // rating is the only floating-point column, so it is the only one bound with bindDouble.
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
        // providerId is half of the key the update adapters match on, so it must always be
        // present.
        statement.bindText(10, entity.providerId)
        // fromCategoriesList is typed to return String?; when it yields null the column gets NULL
        // rather than text.
        val _tmpcategories: String? = __converters.fromCategoriesList(entity.categories)
        if (_tmpcategories == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpcategories)
        }
        // num is nullable and widened to Long like runtime; the sorted reads use it as their
        // default and tie-breaking sort key.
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
        // released is stored as whatever text fromCalendar produces; when that text is null,
        // position 14 gets NULL.
        val _tmpreleased: String? = __converters.fromCalendar(entity.released)
        if (_tmpreleased == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpreleased)
        }
        // Booleans go in as 1 or 0. The read methods treat any non-zero value as true, and the
        // filters in this class compare against exactly 1.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        // isWatching is encoded like isFavorite and ends up at the last column position, 16.
        val _tmp_1: Int = if (entity.isWatching) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
      }
    }
    // Update adapter: it rewrites every column of the row whose id and providerId equal the
    // entity's own. When no such row exists the statement changes nothing and raises no error.
    this.__updateAdapterOfTvShow = object : EntityDeleteOrUpdateAdapter<TvShow>() {
      // The SET list follows the insert column order, so positions 1 to 16 bind exactly as in the
      // insert adapter; positions 17 and 18 feed the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `tv_shows` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`lastModified` = ?,`released` = ?,`isFavorite` = ?,`isWatching` = ? WHERE `id` = ? AND `providerId` = ?"

      // Binds the same sixteen values as the insert adapter, then the key pair a second time for
      // the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: TvShow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // Null handling for overview and the other optional columns is identical to the insert
        // adapter, so a property set to null in memory clears the stored value.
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
        // The categories text is produced again here through the same converter, so an update
        // stores it in the same form as an insert.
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
        // released is converted exactly as on insert, which keeps the stored format the same
        // whichever write path last touched the row.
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
        // These are the values that find the row. Because positions 1 and 10 set id and providerId
        // from the same entity, an update never moves a row to a different key.
        statement.bindText(17, entity.id)
        // providerId in the WHERE clause keeps the update from touching a show with the same id
        // under another provider.
        statement.bindText(18, entity.providerId)
      }
    }
    // The upsert pairs an insert that fails on a conflict with an update, so an existing row is
    // changed in place rather than deleted and inserted again, as INSERT OR REPLACE would do.
    this.__upsertAdapterOfTvShow = EntityUpsertAdapter<TvShow>(object :
        EntityInsertAdapter<TvShow>() {
      // A plain INSERT, without OR REPLACE, so a duplicate key raises the constraint error that
      // makes the upsert adapter switch to its update.
      protected override fun createQuery(): String =
          "INSERT INTO `tv_shows` (`id`,`title`,`overview`,`runtime`,`trailer`,`quality`,`rating`,`poster`,`banner`,`providerId`,`categories`,`num`,`lastModified`,`released`,`isFavorite`,`isWatching`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding matches the insert adapter position for position; the positions must stay in step
      // with this column list.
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
        // Categories and released use the shared converters here too, so a row saved through save
        // looks the same as one saved through insert.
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
      // Fallback update for the upsert. It is keyed on id and providerId like the standalone
      // update adapter, but its SQL has no OR ABORT clause.
      protected override fun createQuery(): String =
          "UPDATE `tv_shows` SET `id` = ?,`title` = ?,`overview` = ?,`runtime` = ?,`trailer` = ?,`quality` = ?,`rating` = ?,`poster` = ?,`banner` = ?,`providerId` = ?,`categories` = ?,`num` = ?,`lastModified` = ?,`released` = ?,`isFavorite` = ?,`isWatching` = ? WHERE `id` = ? AND `providerId` = ?"

      // Binds sixteen column values and then the two key values at positions 17 and 18, in the
      // same layout as the standalone update.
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
        // The WHERE values are taken from the same entity as positions 1 and 10, so the fallback
        // update always targets the row the failed insert collided with on that key.
        statement.bindText(17, entity.id)
        statement.bindText(18, entity.providerId)
      }
    })
  }

  /**
   * Writes one show through INSERT OR REPLACE and blocks the calling thread until it is done.
   * performBlocking gets a writable connection (false means not read-only) and runs inside a
   * transaction (true), so the write commits or rolls back as one unit.
   */
  public override fun insert(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __insertAdapterOfTvShow.insert(_connection, tvShow)
  }

  /**
   * Suspending bulk write. The whole list goes through the insert adapter inside one transaction,
   * so an exception on any element rolls back the rows written before it. An empty list writes
   * nothing.
   */
  public override suspend fun insertAll(tvShows: List<TvShow>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfTvShow.insert(_connection, tvShows)
  }

  /**
   * Blocking update matched on the show's id and providerId. handle's count of changed rows is
   * discarded, so updating a show that is not in the table does nothing and returns normally.
   */
  public override fun update(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __updateAdapterOfTvShow.handle(_connection, tvShow)
  }

  /**
   * Blocking save: inserts the show when its key is new, or updates the existing row in place when
   * the insert hits a unique or primary-key conflict.
   */
  public override fun save(tvShow: TvShow): Unit = performBlocking(__db, false, true) { _connection
      ->
    __upsertAdapterOfTvShow.upsert(_connection, tvShow)
  }

  /**
   * Pages through one provider's shows whose title contains query, narrowed by categoryId, ordered
   * by title and then id. With limit 20 and offset 40 it returns rows 41 to 60 of the ordered
   * matches. countLibrarySearch applies the same WHERE clause, so together the two methods give a
   * page and the total behind it.
   */
  public override suspend fun searchLibrary(
    providerId: String,
    query: String,
    categoryId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // instr(LOWER(title), LOWER(?)) > 0 is a case-insensitive substring test. SQLite's built-in
    // LOWER folds only ASCII letters, and an empty query makes instr return 1, so every title
    // matches. categoryId '' applies no filter, 'my_list' keeps favourites, 'history' keeps shows
    // being watched, and any other value needs a tvshow_categories row for the same provider and
    // show. These branches are joined by OR, so a row passes when any one holds.
    val _sql: String =
        "SELECT m.* FROM tv_shows m WHERE m.providerId = ? AND instr(LOWER(m.title), LOWER(?)) > 0\n        AND (? = '' OR (? = 'my_list' AND m.isFavorite = 1)\n            OR (? = 'history' AND m.isWatching = 1)\n            OR EXISTS (SELECT 1 FROM tvshow_categories c WHERE c.providerId = m.providerId AND c.tvShowId = m.id AND c.categoryId = ?)) ORDER BY m.title, m.id LIMIT ? OFFSET ?"
    // Suspending read on a read-only connection (true) with no transaction (false); the lambda's
    // last expression is the value returned.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Everything between prepare and close sits in this try, so the statement is released on
      // every path out of the lambda.
      try {
        // Placeholders are 1-based and bound in the order they appear in the SQL. Each statement's
        // numbering is fixed by its text, so moving a ? in the SQL means renumbering the binds
        // below.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        // categoryId fills positions 3 to 6 because the filter tests it four times, once for the
        // empty check and once for each branch; dropping one bind would shift limit and offset
        // into the wrong slots.
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 4
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 5
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 6
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 7
        // limit and offset are widened to Long. A negative limit removes the upper bound in
        // SQLite, and offset skips that many rows of the ordered match set.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 8
        _stmt.bindLong(_argIndex, offset.toLong())
        // Column positions are looked up by name once per call rather than per row. A column
        // missing from the result makes this throw before any row is read.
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
        // The result list is built fresh on every call; when nothing matches it stays empty rather
        // than null.
        val _result: MutableList<TvShow> = mutableListOf()
        // step advances one row per call and returns false after the last row, so this loop runs
        // exactly once per matching show.
        while (_stmt.step()) {
          // Each row gets its own new TvShow, so the returned objects share no state with one
          // another.
          val _item: TvShow = TvShow()
          // id and title are read without a null test because the model fields are non-null
          // Strings.
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.title = _stmt.getText(_columnIndexOfTitle)
          // Optional text columns are tested with isNull first, so a stored NULL becomes a Kotlin
          // null rather than being read as text.
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _item.overview = null
          } else {
            _item.overview = _stmt.getText(_columnIndexOfOverview)
          }
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits: a stored 4294967297 would read back as 1.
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
          // rating is read with getDouble after the null test, mirroring bindDouble on the write
          // side.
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
          // providerId is read unconditionally, matching its non-null binding in every adapter.
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          // The raw categories text is captured first, with null kept as null, so the converter
          // receives exactly what the column held.
          val _tmpcategories: String?
          if (_stmt.isNull(_columnIndexOfCategories)) {
            _tmpcategories = null
          } else {
            _tmpcategories = _stmt.getText(_columnIndexOfCategories)
          }
          // toCategoriesList returns a non-null List<Int>, as the typed locals in
          // getAllWithNullPoster show, so even a NULL column yields a list; its contents then come
          // from Converters.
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
          // toCalendar turns the stored text back into the released Calendar; NULL text is passed
          // through to it as null.
          _item.released = __converters.toCalendar(_tmpreleased)
          // The flags are stored as integers; any non-zero value reads as true, so 1 or 2 give
          // true and only 0 gives false.
          val _tmpisFavorite: Int
          _tmpisFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _item.isFavorite = _tmpisFavorite != 0
          val _tmpisWatching: Int
          _tmpisWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _item.isWatching = _tmpisWatching != 0
          _result.add(_item)
        }
        // The filled list is the lambda's value and so becomes the method's return value.
        _result
      } finally {
        // Closing in finally releases the statement even when binding, a column lookup or a
        // converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows searchLibrary would match for the same providerId, query and categoryId,
   * ignoring limit and offset. With 45 matches and pages of 20, a caller needs three pages: 20, 20
   * and 5 rows.
   */
  override suspend fun countLibrarySearch(
    providerId: String,
    query: String,
    categoryId: String,
  ): Int {
    // This is the same WHERE clause as searchLibrary, with the same four categoryId tests. If one
    // of the two queries changes without the other, the count and the pages stop agreeing.
    val _sql: String = "SELECT COUNT(*) FROM tv_shows m WHERE m.providerId = ? AND instr(LOWER(m.title), LOWER(?)) > 0\n" +
            "        AND (? = '' OR (? = 'my_list' AND m.isFavorite = 1)\n" +
            "            OR (? = 'history' AND m.isWatching = 1)\n" +
            "            OR EXISTS (SELECT 1 FROM tvshow_categories c WHERE c.providerId = m.providerId AND c.tvShowId = m.id AND c.categoryId = ?))"
    // Read-only and outside a transaction, like searchLibrary, so the count and a page fetched in
    // separate calls can reflect different moments if a write happens between them.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only six placeholders here, since this query has no LIMIT or OFFSET.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 4
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 5
        _stmt.bindText(_argIndex, categoryId)
        _argIndex = 6
        _stmt.bindText(_argIndex, categoryId)
        // The count is assigned on one of the two branches below, so _result is definitely set
        // before it is returned.
        val _result: Int
        // COUNT(*) always produces one row, so the fallback to 0 only covers a statement that
        // yields no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          // The count sits in column 0 and is read as Long, then narrowed to Int.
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

  /**
   * Blocking lookup of one show by id within one provider. It returns null when no row matches; if
   * several rows matched, only the first one step yields would be mapped.
   */
  override fun getById(id: String, providerId: String): TvShow? {
    // Both id and providerId are required, the same pair the update adapters use to find a row.
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ? AND providerId = ?"
    // Blocking, read-only and outside a transaction; the calling thread waits until the row is
    // mapped.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        // Column indices are resolved before step, from the statement's result columns, so they
        // are available whether or not a row exists.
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
        // Declared without a value; exactly one of the two branches below assigns it.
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
            // providerId is copied from the row, which always equals the argument because the
            // WHERE clause matched on it.
            this.providerId = _stmt.getText(_columnIndexOfProviderId)
            // The categories text is captured with its null state preserved before conversion, as
            // in the other readers.
            val _tmp: String?
            if (_stmt.isNull(_columnIndexOfCategories)) {
              _tmp = null
            } else {
              _tmp = _stmt.getText(_columnIndexOfCategories)
            }
            // The converted list replaces whatever default the fresh TvShow held for categories.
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
            // A NULL released column is handed to toCalendar as null rather than skipped.
            this.released = __converters.toCalendar(_tmp_1)
            // Both flags are decoded inline; any non-zero stored value counts as true.
            this.isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0
            this.isWatching = _stmt.getLong(_columnIndexOfIsWatching).toInt() != 0
          }
        } else {
          // No matching row, so the caller receives null instead of an exception.
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether a show was found, not found, or mapping threw.
        _stmt.close()
      }
    }
  }

  /**
   * Blocking lookup by id alone, across all providers. When the same id exists under several
   * providers only the first row returned is mapped, and the query has no ORDER BY to decide which
   * one that is.
   */
  override fun getById(id: String): TvShow? {
    // No providerId filter here, unlike the two-argument overload above.
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ?"
    // Same connection mode as the other blocking read: read-only, no transaction.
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
        // Null here means no show has this id under any provider.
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
          // The absence of a row is reported as null, never as an empty TvShow.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable form of getById(id, providerId). createFlow runs the query when the Flow is
   * collected and again each time tv_shows is written, emitting the current TvShow or null. The
   * statement is prepared and closed afresh on every run.
   */
  override fun getByIdAsFlow(id: String, providerId: String): Flow<TvShow?> {
    // The SQL is the same as the blocking lookup; only the execution wrapper differs.
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ? AND providerId = ?"
    // false means the query is not wrapped in a transaction; the array names the tables whose
    // writes make the Flow re-run.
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
        // Emits null while the show is absent, so a collector sees it appear or disappear as rows
        // are written or deleted.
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
          // A deleted show turns the next emission into null rather than ending the Flow.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes a show by id alone, over all providers. Like getById(id) it maps only the first
   * matching row, and it re-runs after any write to tv_shows, even one that touches a different
   * row.
   */
  override fun getByIdAsFlow(id: String): Flow<TvShow?> {
    // With no providerId filter, a show stored under two providers can yield either row.
    val _sql: String = "SELECT * FROM tv_shows WHERE id = ?"
    // Only tv_shows is watched, so writes to other tables never re-run this query.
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
        // Each run yields either a mapped show or null, and that value becomes the next emission.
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
   * Observes the shows of one provider whose ids appear in the list. Rows come back in database
   * order, not in the order of ids, and ids with no row are simply absent from the list.
   */
  override fun getByIds(ids: List<String>, providerId: String): Flow<List<TvShow>> {
    // The SQL text is assembled once, when the method is called, with one placeholder per id, so a
    // different id list needs a new call and a new Flow.
    val _sql: String = buildString {
      append("SELECT * FROM tv_shows WHERE id IN (")
      val _inputSize: Int = ids.size
      // appendPlaceholders writes ids.size comma-separated question marks: for three ids the text
      // becomes WHERE id IN (?,?,?) AND providerId = ?.
      appendPlaceholders(this, _inputSize)
      append(") AND providerId = ")
      append("?")
    }
    // Every re-run of the Flow binds the same captured ids and providerId into a newly prepared
    // statement.
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // ids take positions 1 to n in list order. A duplicate id just binds the same value twice,
        // and the IN test still returns that row only once.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // providerId goes right after the last id: for three ids it is position 4, and for an
        // empty list it is position 1.
        _argIndex = 1 + ids.size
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
        // A new list is built on each run, so every emission is independent of the previous one.
        val _result: MutableList<TvShow> = mutableListOf()
        // Each row becomes a new TvShow whose fields are assigned one at a time, with the same
        // null rules as the other readers.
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
            // The runtime value is narrowed from Long to Int through a local before being stored,
            // with the same result as the direct form used elsewhere.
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
          // The categories column goes through the shared converter, as in every reader.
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
   * Observes shows with the listed ids across all providers. An id present under two providers
   * yields two TvShow objects in the emitted list.
   */
  override fun getByIds(ids: List<String>): Flow<List<TvShow>> {
    // Built per call; the number of placeholders equals ids.size at the moment the method is
    // called.
    val _sql: String = buildString {
      append("SELECT * FROM tv_shows WHERE id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(this, _inputSize)
      // The closing parenthesis ends the IN list; nothing follows it, so binding stops after the
      // ids.
      append(")")
    }
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The ids fill positions 1 to n in list order; there is no trailing providerId bind as in
        // the overload above.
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
   * Observes every favourite show of one provider, re-emitting the whole list after any write to
   * tv_shows. The query has no ORDER BY, so list order is whatever SQLite returns.
   */
  override fun getFavorites(providerId: String): Flow<List<TvShow>> {
    // isFavorite = 1 matches only rows stored as exactly 1; the write adapters only ever store 1
    // or 0.
    val _sql: String = "SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = ?"
    // Writes to any row of tv_shows, favourite or not, trigger a new emission.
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
        // A fresh list is built per emission; a provider with no favourites yields an empty list,
        // not null.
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
   * Observes favourites across all providers, with nothing to bind and no ORDER BY.
   */
  override fun getFavorites(): Flow<List<TvShow>> {
    // No providerId test, so favourites from every provider are mixed in one list.
    val _sql: String = "SELECT * FROM tv_shows WHERE isFavorite = 1"
    return createFlow(__db, false, arrayOf("tv_shows")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // With no arguments, column lookup follows prepare directly.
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

  /**
   * Returns one page of a provider's favourites ordered by title. For page n of size s counted
   * from 0, pass offset n*s: page 2 of size 25 is offset 50 and covers rows 51 to 75.
   */
  public override suspend fun getFavoritesPaginated(
    providerId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // providerId, limit and offset take positions 1, 2 and 3 in that order.
    val _sql: String = "SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = ? ORDER BY title LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        // limit and offset are widened to Long and bound after providerId, in SQL order.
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
          // Here each column is read into a local first and the TvShow is built afterwards; the
          // resulting object is the same as assigning fields straight from the row.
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
          val _tmpCategories = __converters.toCategoriesList(_tmp)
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
          val _tmpReleased = __converters.toCalendar(_tmp_1)
          // All values are now read, so the object is created and filled in one run of
          // assignments.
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
          // Each flag goes from Long to Int to Boolean, with any non-zero value meaning true.
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          _item.isFavorite = _tmpIsFavorite
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Pages a provider's favourites in an order chosen by sortBy. Each CASE in ORDER BY yields a key
   * only when sortBy equals its literal; every other CASE gives NULL for all rows and so has no
   * effect. An unknown sortBy makes every CASE NULL, and the order falls back to num ascending.
   */
  public override suspend fun getFavoritesPaginatedSorted(
    providerId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // Recognised values: default (num ascending), title_asc, title_desc, rating_desc, rating_asc,
    // release_date_desc and release_date_asc (both order by lastModified, with NULL read as ''),
    // and recently_added (id descending). SQLite sorts NULL before other values, so with
    // rating_desc unrated shows come last and with rating_asc they come first. The trailing num
    // ASC breaks ties.
    val _sql: String = "\n" +
        "        SELECT * FROM tv_shows WHERE isFavorite = 1 AND providerId = ?\n" +
        "        ORDER BY\n" +
        "            CASE WHEN ? = 'default' THEN num END ASC,\n" +
        "            CASE WHEN ? = 'title_asc' THEN title END ASC,\n" +
        "            CASE WHEN ? = 'title_desc' THEN title END DESC,\n" +
        "            CASE WHEN ? = 'rating_desc' THEN rating END DESC,\n" +
        "            CASE WHEN ? = 'rating_asc' THEN rating END ASC,\n" +
        "            CASE WHEN ? = 'release_date_desc' THEN COALESCE(lastModified, '') END DESC,\n" +
        "            CASE WHEN ? = 'release_date_asc' THEN COALESCE(lastModified, '') END ASC,\n" +
        "            CASE WHEN ? = 'recently_added' THEN id END DESC,\n" +
        "            num ASC\n" +
        "        LIMIT ? OFFSET ?\n" +
        "    "
    // Read-only, outside a transaction, and run once per call; it does not observe later writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        // sortBy fills positions 2 to 9, one for each CASE line. The number of these binds must
        // equal the number of CASE lines, or limit and offset land in the wrong slots.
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
        // limit goes at 10 and offset at 11, after the eight sort placeholders.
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
          val _tmpCategories = __converters.toCategoriesList(_tmp)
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
          val _tmpReleased = __converters.toCalendar(_tmp_1)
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
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          _item.isFavorite = _tmpIsFavorite
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Number of favourites under one provider, the same row set getFavoritesPaginated pages through;
   * 0 when there are none.
   */
  public override suspend fun getCountFavorites(providerId: String): Int {
    // The filter matches getFavoritesPaginated's WHERE clause exactly, so the count equals the sum
    // of all its pages.
    val _sql: String = "SELECT COUNT(*) FROM tv_shows WHERE isFavorite = 1 AND providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _result: Int
        // COUNT(*) always returns one row; the else branch is only a fallback.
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

  /**
   * Ids of one provider's favourites, read from column 0 without building TvShow objects. The
   * result has the shape restoreFavorites takes for the same provider: a list of ids.
   */
  public override suspend fun getFavoriteIds(providerId: String): List<String> {
    // Only the id column is selected, so the rest of each row is never read.
    val _sql: String = "SELECT id FROM tv_shows WHERE isFavorite = 1 AND providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        val _result: MutableList<String> = mutableListOf()
        // One id per row; without an ORDER BY, the list order is not fixed.
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the id because it is the only selected column.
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
   * Works like getFavoriteIds but for the isWatching flag; its output fits restoreWatching for the
   * same provider.
   */
  public override suspend fun getWatchingIds(providerId: String): List<String> {
    // Only rows stored with exactly 1 in isWatching are returned.
    val _sql: String = "SELECT id FROM tv_shows WHERE isWatching = 1 AND providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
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

  /**
   * Observes a provider's shows with isWatching = 1, ordered by title, re-emitting after every
   * write to tv_shows.
   */
  public override fun getWatchingTvShows(providerId: String): Flow<List<TvShow>> {
    // Unlike getFavorites(providerId), this query orders by title, so the emitted list has a
    // stable order between runs.
    val _sql: String = "SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = ? ORDER BY title"
    // Only tv_shows is watched; that is the only table the query reads.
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
          val _tmpCategories = __converters.toCategoriesList(_tmp)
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
          val _tmpReleased = __converters.toCalendar(_tmp_1)
          // The TvShow is created after every column has been read into locals, then filled field
          // by field.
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
          val _tmpIsFavorite: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_2 != 0
          _item.isFavorite = _tmpIsFavorite
          val _tmpIsWatching: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsWatching).toInt()
          _tmpIsWatching = _tmp_3 != 0
          _item.isWatching = _tmpIsWatching
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One page of a provider's watched shows ordered by title. An offset past the total number of
   * matches returns an empty list rather than an error.
   */
  public override suspend fun getWatchingTvShowsPaginated(
    providerId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // Same filter as getCountWatchingTvShows, so that count gives the total these pages cover.
    val _sql: String = "SELECT * FROM tv_shows WHERE isWatching = 1 AND providerId = ? ORDER BY title LIMIT ? OFFSET ?"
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
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
        // Built fresh per call and returned as is; the caller receives the list itself.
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
        // return@performSuspending hands the list back from the lambda, the same as leaving it as
        // the last expression.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted paging of a provider's watched shows, using the same sortBy switch and bind layout as
   * getFavoritesPaginatedSorted.
   */
  public override suspend fun getWatchingTvShowsPaginatedSorted(
    providerId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // trimMargin removes everything up to and including each leading '|', so the SQL keeps its own
    // line breaks but loses the Kotlin indentation; the leftover blank lines and spaces are
    // ordinary whitespace to SQLite.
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
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        // Positions 2 to 9 each receive sortBy, one per CASE line in the SQL above.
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
        // limit and offset follow the sort placeholders at positions 10 and 11.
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
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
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

  /**
   * Number of a provider's watched shows; 0 when none are marked.
   */
  public override suspend fun getCountWatchingTvShows(providerId: String): Int {
    // The filter is the same as the watched-show pages, so the count matches their combined
    // length.
    val _sql: String = "SELECT COUNT(*) FROM tv_shows WHERE isWatching = 1 AND providerId = ?"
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
        // The labelled return exits the lambda with the count; the finally block still closes the
        // statement first.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes every row in tv_shows, across all providers and in no set order, re-emitting the
   * entire list after any write to the table, so the work per emission grows with the table size.
   */
  public override fun getAll(): Flow<List<TvShow>> {
    // No WHERE clause and no parameters, so nothing is bound before stepping.
    val _sql: String = "SELECT * FROM tv_shows"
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
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfWatching: Int = getColumnIndexOrThrow(_stmt, "isWatching")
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
        // return@createFlow makes this run's list the emitted value.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one provider's full catalogue ordered by title, re-emitting after every write to
   * tv_shows.
   */
  public override fun getAllByProvider(providerId: String): Flow<List<TvShow>> {
    // providerId is the only parameter, at position 1.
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

  /**
   * One page of a provider's catalogue ordered by title; getCountByProvider gives the total for
   * the same provider.
   */
  public override suspend fun getAllByProviderPaginated(
    providerId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // The page is defined by title order, so rows inserted between calls can shift which shows
    // fall on later pages.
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

  /**
   * Sorted paging of a provider's whole catalogue; sortBy works as in the favourites version, and
   * the WHERE clause tests only providerId.
   */
  public override suspend fun getAllByProviderPaginatedSorted(
    providerId: String,
    sortBy: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // The same ORDER BY switch as the favourites and watching versions, so one set of sortBy
    // strings serves all three lists.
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
        // Layout: providerId at 1, sortBy at 2 to 9, limit at 10 and offset at 11.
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

  /**
   * Observes one provider's shows linked to categoryId through tvshow_categories, ordered by
   * title. The join yields one row per matching link, and DISTINCT folds repeats of the same show
   * row into one.
   */
  override fun getByCategory(providerId: String, categoryId: String): Flow<List<TvShow>> {
    // t.providerId and tc.providerId are both tested against the same value, so a link row from
    // another provider never pulls a show in, even when ids coincide.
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
    // Both tables are watched, so adding or removing a category link re-emits the list even when
    // tv_shows itself is unchanged.
    return createFlow(__db, false, arrayOf("tv_shows", "tvshow_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // providerId is bound twice, at positions 1 and 2, then categoryId at 3.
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
        // Only the tv_shows columns are selected through t.*, so the name lookups above find the
        // show's own columns.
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
          // This is the list stored on the show row itself, kept separate from the
          // tvshow_categories rows used for filtering.
          val _tmpCategories: List<Int>?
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
          // The Calendar is derived from the row's text through toCalendar before the TvShow is
          // built.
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

  /**
   * Pages getByCategory's result with LIMIT and OFFSET. getCountByCategory counts distinct show
   * ids over the same join and filters, which gives the total for these pages.
   */
  override suspend fun getByCategoryPaginated(
    providerId: String,
    categoryId: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // The same join as getByCategory, with paging appended after the title order.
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
    // A one-shot read; unlike getByCategory it does not re-run when either table changes.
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
        // limit and offset follow the three filter values, at positions 4 and 5.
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
          val _tmpCategories: List<Int>?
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

  /**
   * Sorted paging of one category's shows for one provider. It joins like getByCategoryPaginated
   * and orders like the other sorted methods, with every sort column qualified by t.
   */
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
    // Read-only and outside a transaction, returning one page per call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions: providerId at 1 and 2, categoryId at 3, sortBy at 4 to 11, limit at 12 and
        // offset at 13. For sortBy 'rating_desc' only position 7 makes its CASE produce a key.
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
          val _tmpCategories: List<Int>?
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

  /**
   * Total number of rows for one provider, the count that getAllByProviderPaginated pages through.
   */
  override suspend fun getCountByProvider(providerId: String): Int {
    // No category or flag filter, so every row of the provider is counted.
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

  /**
   * Counts distinct show ids linked to categoryId for one provider; DISTINCT keeps a show with two
   * matching link rows from being counted twice.
   */
  override suspend fun getCountByCategory(providerId: String, categoryId: String): Int {
    // The join and filters match getByCategoryPaginated, which keeps the count in step with those
    // pages.
    val _sql: String = """
        |
        |        SELECT COUNT(DISTINCT t.id) FROM tv_shows t
        |        INNER JOIN tvshow_categories tc ON t.id = tc.tvShowId
        |        WHERE t.providerId = ?
        |        AND tc.providerId = ?
        |        AND tc.categoryId = ?
        |    
        """.trimMargin()
    // A one-shot count on a read-only connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // providerId fills both provider tests, at positions 1 and 2, and categoryId goes at
        // position 3.
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, categoryId)
        val _result: Int
        // The aggregate always yields one row, so the 0 fallback is only a guard.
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

  /**
   * Returns every show, across all providers, whose poster is NULL or the empty string, as a
   * one-shot list.
   */
  public override suspend fun getAllWithNullPoster(): List<TvShow> {
    // Both tests are needed: poster = '' is not true for NULL, and IS NULL is not true for ''.
    val _sql: String = "SELECT * FROM tv_shows WHERE poster IS NULL or poster = ''"
    return performSuspending(__db, true, false) { _connection ->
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
          // Declared as a non-null List<Int>; this compiles only because toCategoriesList returns
          // a non-null list, even for NULL text.
          val _tmpCategories: List<Int>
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
          // toCalendar's result is kept as a nullable Calendar, so a missing released value stays
          // null on the show.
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

  /**
   * Ids of every row in tv_shows across all providers, in no set order; an id stored under two
   * providers appears twice.
   */
  public override suspend fun getAllIds(): List<String> {
    // Only the id column is read, so no TvShow objects are built.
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

  /**
   * Case-insensitive title search across all providers, paged with LIMIT and OFFSET. The query has
   * no ORDER BY, so row order is whatever SQLite returns.
   */
  public override suspend fun searchTvShows(
    query: String,
    limit: Int,
    offset: Int,
  ): List<TvShow> {
    // instr gives the 1-based position of the lowered query inside the lowered title, or 0 when it
    // is absent: searching 'man' in 'Batman' gives 4, so that row matches.
    val _sql: String = "SELECT * FROM tv_shows WHERE instr(LOWER(title), LOWER(?)) > 0 LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        // limit goes at position 2 and offset at 3, after the query text at 1.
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
          val _tmpCategories: List<Int>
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

  /**
   * Title search limited to one provider, returning at most limit rows with no offset; a limit of
   * -1 returns every match.
   */
  public override suspend fun searchTvShows(
    providerId: String,
    query: String,
    limit: Int,
  ): List<TvShow> {
    // The binds follow SQL order: providerId at 1, the query at 2, limit at 3.
    val _sql: String = "SELECT * FROM tv_shows WHERE providerId = ? AND instr(LOWER(title), LOWER(?)) > 0 LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        // limit is the last placeholder here; there is no OFFSET in this query.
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
          val _tmpCategories: List<Int>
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

  /**
   * Sets isFavorite = 1 on the provider's rows whose id is in ids, inside one transaction. It
   * never clears a flag, and ids with no row are ignored. For ids a and b the SQL ends with id IN
   * (?,?), with providerId bound at 1 and the ids at 2 and 3.
   */
  public override suspend fun restoreFavorites(providerId: String, ids: List<String>): Unit {
    // The SQL is assembled per call because the number of placeholders depends on ids.size.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE tv_shows SET isFavorite = 1 WHERE providerId = ? AND id IN (")
    val _inputSize: Int = ids.size
    // One question mark per id, separated by commas.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // providerId comes first because it precedes the IN list in the SQL; the ids then count up
        // from position 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the UPDATE; it produces no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like restoreFavorites but sets isWatching = 1 instead, with the same bind layout.
   */
  public override suspend fun restoreWatching(providerId: String, ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Only isWatching is written; isFavorite and every other column are left as they are.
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
   * Blocking write that sets isWatching to 0 on every row of every provider; favourites and all
   * other columns are left untouched.
   */
  public override fun clearAllWatchHistory() {
    // No WHERE clause, so the update covers the whole table.
    val _sql: String = "UPDATE tv_shows SET isWatching = 0"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step executes the UPDATE inside the transaction performBlocking opened.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes all shows of one provider inside a transaction. This statement writes only tv_shows.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit {
    // The filter is providerId alone, so a show's flags are deleted along with the row.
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

  /**
   * Reports the converter classes the database must supply to this DAO from outside.
   */
  public companion object {
    /**
     * The list is empty; this DAO builds its own Converters instance in the property above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
