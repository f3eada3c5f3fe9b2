/*
 * Stores and reads Episode rows in the episodes table of a Room database, implementing EpisodeDao
 * with its own SQL and explicit column binding. Writes go through three adapters built once in
 * init: a replacing insert, an update matched on id and providerId, and an upsert that tries an
 * insert and then an update. Each write runs inside a write transaction through performBlocking,
 * while plain reads run read-only without one. Every reader turns a row back into an Episode the
 * same way: find column indexes by name, convert text through the shared Converters, map isWatched
 * from 0/1, and rebuild WatchHistory from three nullable columns. Flow-returning queries use
 * createFlow, which re-runs the query whenever a listed table changes.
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
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.Converters
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.WatchItem.WatchHistory

import java.util.Calendar

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements EpisodeDao on top of the given RoomDatabase. Each method either runs its statement at
 * once on the calling thread through performBlocking, or returns a Flow from createFlow that runs
 * the query lazily and again after each change to the tables it names. The reconcileShow and
 * mergeCatalogue overrides only wrap the interface's own bodies in a transaction. The other
 * methods prepare one statement, bind their arguments by position, step it, and close it in a
 * finally block.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class EpisodeDao_Impl(
  __db: RoomDatabase,
) : EpisodeDao {
  /**
   * The database behind every call. It is handed to performBlocking and createFlow, which take a
   * connection from it, so this class never opens or holds a connection itself.
   */
  private val __db: RoomDatabase

  /**
   * One Converters instance, shared by all three write adapters and every row reader. It turns
   * TvShow, Season and Calendar values into the text stored in the tvShow, season, released and
   * watchedDate columns and back. A value only survives a save and reload if the from/to pair for
   * its type agree.
   */
  private val __converters: Converters = Converters()

  /**
   * Backs insert() and insertAll(). Its SQL uses INSERT OR REPLACE, so a clash on a unique key
   * replaces the stored row instead of failing.
   */
  private val __insertAdapterOfEpisode: EntityInsertAdapter<Episode>

  /**
   * Backs update(). It matches the row by the entity's id and providerId and rewrites all thirteen
   * columns.
   */
  private val __updateAdapterOfEpisode: EntityDeleteOrUpdateAdapter<Episode>

  /**
   * Backs save(). It pairs a plain INSERT with an UPDATE, so a new episode is inserted and an
   * existing one is overwritten in place.
   */
  private val __upsertAdapterOfEpisode: EntityUpsertAdapter<Episode>
  /**
   * Builds the three write adapters. Each pairs a SQL string with a bind method, and the bind
   * positions must follow the column order written in that SQL. Adding, removing or reordering an
   * episodes column means changing all four SQL strings, all four bind methods and every row
   * reader together. Otherwise values land in the wrong columns without any error.
   */
  init {
    this.__db = __db
    // Insert adapter. The base class prepares createQuery once per call, runs bind for each
    // entity, and steps the statement.
    this.__insertAdapterOfEpisode = object : EntityInsertAdapter<Episode>() {
      // With OR REPLACE, SQLite deletes any row that clashes on a unique constraint and then
      // inserts the new one. Every column, including isWatched and the watch-history columns,
      // therefore takes the incoming entity's values. Stored progress is not merged. For example,
      // inserting an Episode with isWatched false over a stored watched row leaves it unwatched.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `episodes` (`id`,`number`,`title`,`poster`,`tvShow`,`season`,`providerId`,`released`,`isWatched`,`watchedDate`,`lastEngagementTimeUtcMillis`,`lastPlaybackPositionMillis`,`durationMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the thirteen placeholders in the order the column list names them: 1 id, 2 number, 3
      // title, 4 poster, 5 tvShow, 6 season, 7 providerId, 8 released, 9 isWatched, 10
      // watchedDate, and 11 to 13 the three watch-history values.
      protected override fun bind(statement: SQLiteStatement, entity: Episode) {
        // id and providerId (at 7) are bound as text with no null branch. They are the two columns
        // the update statements match on.
        statement.bindText(1, entity.id)
        // SQLite binds integers as 64-bit, so the Int episode number is widened to Long. Readers
        // narrow it back with toInt().
        statement.bindLong(2, entity.number.toLong())
        // Nullable text fields take a separate bindNull branch, because bindText only accepts a
        // non-null String.
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmpTvShow: TvShow? = entity.tvShow
        // The converter decides the text stored for a show. When it returns null, the column is
        // set to SQL NULL rather than to any text, so queries that compare tvShow with a string
        // will not match that row.
        val _tmp: String? = __converters.fromTvShow(_tmpTvShow)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        val _tmpSeason: Season? = entity.season
        // Same pattern for the season. Its stored text is what getBySeasonId later compares,
        // as-is, with the seasonId argument.
        val _tmp_1: String? = __converters.fromSeason(_tmpSeason)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        statement.bindText(7, entity.providerId)
        val _tmpReleased: Calendar? = entity.released
        // The release Calendar is stored as the converter's text form, or NULL when absent. The
        // readers pass it back through toCalendar.
        val _tmp_2: String? = __converters.fromCalendar(_tmpReleased)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        // The Boolean is stored as the integer 1 or 0. Readers treat any nonzero value as true.
        val _tmp_3: Int = if (entity.isWatched) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        val _tmpWatchedDate: Calendar? = entity.watchedDate
        // watchedDate goes through the same Calendar converter as released, so both columns share
        // one text format.
        val _tmp_4: String? = __converters.fromCalendar(_tmpWatchedDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
        // WatchHistory is flattened into three integer columns. A null history writes three NULLs,
        // which is exactly the case the readers map back to a null watchHistory. A present history
        // writes all three values, even if some are 0.
        val _tmpWatchHistory: WatchHistory? = entity.watchHistory
        if (_tmpWatchHistory != null) {
          statement.bindLong(11, _tmpWatchHistory.lastEngagementTimeUtcMillis)
          statement.bindLong(12, _tmpWatchHistory.lastPlaybackPositionMillis)
          statement.bindLong(13, _tmpWatchHistory.durationMillis)
        } else {
          statement.bindNull(11)
          statement.bindNull(12)
          statement.bindNull(13)
        }
      }
    }
    // Update adapter. Its handle() binds one entity, steps the UPDATE and returns how many rows
    // changed.
    this.__updateAdapterOfEpisode = object : EntityDeleteOrUpdateAdapter<Episode>() {
      // OR ABORT makes a constraint violation fail this statement and undo its change, with the
      // error passed to the caller. A row is picked only when both id and providerId match.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `episodes` SET `id` = ?,`number` = ?,`title` = ?,`poster` = ?,`tvShow` = ?,`season` = ?,`providerId` = ?,`released` = ?,`isWatched` = ?,`watchedDate` = ?,`lastEngagementTimeUtcMillis` = ?,`lastPlaybackPositionMillis` = ?,`durationMillis` = ? WHERE `id` = ? AND `providerId` = ?"

      // Positions 1 to 13 repeat the insert adapter's order for the SET list. Positions 14 and 15
      // belong to the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: Episode) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.number.toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmpTvShow: TvShow? = entity.tvShow
        val _tmp: String? = __converters.fromTvShow(_tmpTvShow)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        val _tmpSeason: Season? = entity.season
        val _tmp_1: String? = __converters.fromSeason(_tmpSeason)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        // providerId is written into SET at position 7 and again into WHERE at position 15, from
        // the same property.
        statement.bindText(7, entity.providerId)
        val _tmpReleased: Calendar? = entity.released
        val _tmp_2: String? = __converters.fromCalendar(_tmpReleased)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        val _tmp_3: Int = if (entity.isWatched) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        val _tmpWatchedDate: Calendar? = entity.watchedDate
        val _tmp_4: String? = __converters.fromCalendar(_tmpWatchedDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
        // Same three-column flattening as the insert path. Clearing watchHistory on the entity and
        // calling update() nulls all three columns.
        val _tmpWatchHistory: WatchHistory? = entity.watchHistory
        if (_tmpWatchHistory != null) {
          statement.bindLong(11, _tmpWatchHistory.lastEngagementTimeUtcMillis)
          statement.bindLong(12, _tmpWatchHistory.lastPlaybackPositionMillis)
          statement.bindLong(13, _tmpWatchHistory.durationMillis)
        } else {
          statement.bindNull(11)
          statement.bindNull(12)
          statement.bindNull(13)
        }
        // The WHERE keys come from the same entity as the SET values, so id and providerId are
        // rewritten with the values they already have. An Episode whose key pair is not stored
        // changes zero rows. update() ignores that count, so such a call does nothing and reports
        // nothing.
        statement.bindText(14, entity.id)
        statement.bindText(15, entity.providerId)
      }
    }
    // The upsert adapter holds an insert half and an update half. In Room, upsert runs the insert
    // first and, if it fails on a unique-key conflict, runs the update with the same entity.
    this.__upsertAdapterOfEpisode = EntityUpsertAdapter<Episode>(object :
        EntityInsertAdapter<Episode>() {
      // Plain INSERT, without OR REPLACE, so a clash raises an error instead of deleting the old
      // row. That error is the signal that switches the upsert to its UPDATE half. Adding OR
      // REPLACE here would make save() behave like insert().
      protected override fun createQuery(): String =
          "INSERT INTO `episodes` (`id`,`number`,`title`,`poster`,`tvShow`,`season`,`providerId`,`released`,`isWatched`,`watchedDate`,`lastEngagementTimeUtcMillis`,`lastPlaybackPositionMillis`,`durationMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Same thirteen bindings as the insert adapter. The two bind methods must stay identical, or
      // save() and insert() would store different columns.
      protected override fun bind(statement: SQLiteStatement, entity: Episode) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.number.toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmpTvShow: TvShow? = entity.tvShow
        val _tmp: String? = __converters.fromTvShow(_tmpTvShow)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        val _tmpSeason: Season? = entity.season
        val _tmp_1: String? = __converters.fromSeason(_tmpSeason)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        statement.bindText(7, entity.providerId)
        val _tmpReleased: Calendar? = entity.released
        val _tmp_2: String? = __converters.fromCalendar(_tmpReleased)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        val _tmp_3: Int = if (entity.isWatched) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        val _tmpWatchedDate: Calendar? = entity.watchedDate
        val _tmp_4: String? = __converters.fromCalendar(_tmpWatchedDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
        // As in the other adapters, a null watchHistory clears all three progress columns, so
        // save() with no history wipes stored progress for that episode.
        val _tmpWatchHistory: WatchHistory? = entity.watchHistory
        if (_tmpWatchHistory != null) {
          statement.bindLong(11, _tmpWatchHistory.lastEngagementTimeUtcMillis)
          statement.bindLong(12, _tmpWatchHistory.lastPlaybackPositionMillis)
          statement.bindLong(13, _tmpWatchHistory.durationMillis)
        } else {
          statement.bindNull(11)
          statement.bindNull(12)
          statement.bindNull(13)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<Episode>() {
      // A plain UPDATE uses SQLite's default ABORT conflict handling, so it behaves like the OR
      // ABORT statement in update(). It likewise matches on id and providerId.
      protected override fun createQuery(): String =
          "UPDATE `episodes` SET `id` = ?,`number` = ?,`title` = ?,`poster` = ?,`tvShow` = ?,`season` = ?,`providerId` = ?,`released` = ?,`isWatched` = ?,`watchedDate` = ?,`lastEngagementTimeUtcMillis` = ?,`lastPlaybackPositionMillis` = ?,`durationMillis` = ? WHERE `id` = ? AND `providerId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Episode) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.number.toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPoster)
        }
        val _tmpTvShow: TvShow? = entity.tvShow
        val _tmp: String? = __converters.fromTvShow(_tmpTvShow)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        val _tmpSeason: Season? = entity.season
        val _tmp_1: String? = __converters.fromSeason(_tmpSeason)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        statement.bindText(7, entity.providerId)
        val _tmpReleased: Calendar? = entity.released
        val _tmp_2: String? = __converters.fromCalendar(_tmpReleased)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        val _tmp_3: Int = if (entity.isWatched) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        val _tmpWatchedDate: Calendar? = entity.watchedDate
        val _tmp_4: String? = __converters.fromCalendar(_tmpWatchedDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
        val _tmpWatchHistory: WatchHistory? = entity.watchHistory
        if (_tmpWatchHistory != null) {
          statement.bindLong(11, _tmpWatchHistory.lastEngagementTimeUtcMillis)
          statement.bindLong(12, _tmpWatchHistory.lastPlaybackPositionMillis)
          statement.bindLong(13, _tmpWatchHistory.durationMillis)
        } else {
          statement.bindNull(11)
          statement.bindNull(12)
          statement.bindNull(13)
        }
        // The key taken from the entity picks the row that the failed insert clashed with, as long
        // as the clash was on the id and providerId pair the WHERE clause matches.
        statement.bindText(14, entity.id)
        statement.bindText(15, entity.providerId)
      }
    })
  }

  /**
   * Write transaction, not read-only: a single replacing insert. It returns nothing, so a caller
   * cannot tell a fresh insert from a replacement.
   */
  public override fun insert(episode: Episode): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfEpisode.insert(_connection, episode)
  }

  /**
   * All elements are inserted inside one transaction. If any insert throws, the whole batch rolls
   * back and nothing is stored. An empty list stores nothing. If two elements share an id and
   * providerId, the later one replaces the earlier, so the last element wins.
   */
  public override fun insertAll(episodes: List<Episode>): Unit = performBlocking(__db, false, true)
      { _connection ->
    __insertAdapterOfEpisode.insert(_connection, episodes)
  }

  /**
   * Matches on the entity's own id and providerId in a write transaction. The changed-row count
   * from handle() is dropped, so updating a missing episode is silent.
   */
  public override fun update(episode: Episode): Unit = performBlocking(__db, false, true) {
      _connection ->
    __updateAdapterOfEpisode.handle(_connection, episode)
  }

  /**
   * Runs the interface's own reconcileShow body inside one write transaction. The _connection
   * argument is unused. Whatever DAO calls that body makes run while the transaction is open, so
   * they commit together or are rolled back together when an exception escapes.
   */
  public override fun reconcileShow(
    providerId: String,
    tvShowId: String,
    episodes: List<Episode>,
  ): Unit = performBlocking(__db, false, true) { _connection ->
    super@EpisodeDao_Impl.reconcileShow(providerId, tvShowId, episodes)
  }

  /**
   * Same wrapping for mergeCatalogue: the inherited body runs inside a single write transaction,
   * so a failure partway through leaves no partial merge.
   */
  public override fun mergeCatalogue(episodes: List<Episode>): Unit = performBlocking(__db, false,
      true) { _connection ->
    super@EpisodeDao_Impl.mergeCatalogue(episodes)
  }

  /**
   * Insert-or-update for one episode in a write transaction. Unlike insert(), an existing row is
   * updated in place rather than deleted and re-inserted, though every column still takes the new
   * entity's values.
   */
  public override fun save(episode: Episode): Unit = performBlocking(__db, false, true) {
      _connection ->
    __upsertAdapterOfEpisode.upsert(_connection, episode)
  }

  /**
   * Looks up one episode by both key columns. The read is read-only and outside a transaction. It
   * returns null when no row matches.
   */
  public override fun getById(id: String, providerId: String): Episode? {
    // Fixed SQL with two placeholders. Position 1 is id and position 2 is providerId, in the order
    // they appear.
    val _sql: String = "SELECT * FROM episodes WHERE id = ? AND providerId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        // Column positions are found by name once per query, not once per row.
        // getColumnIndexOrThrow throws if a column is absent from the result, such as after a
        // schema change that drops one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: Episode?
        if (_stmt.step()) {
          // WatchHistory is null only when all three columns are NULL. If any one is set, all
          // three are read with getLong, and SQLite returns 0 for a NULL column. For example, a
          // row with only durationMillis = 60000 becomes WatchHistory(lastEngagementTimeUtcMillis
          // = 0, lastPlaybackPositionMillis = 0, durationMillis = 60000).
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          // Episode is built with its no-argument constructor and then filled field by field. Its
          // properties must therefore stay mutable and have defaults.
          _result = Episode()
          _result.id = _stmt.getText(_columnIndexOfId)
          // Stored as a 64-bit integer and narrowed with toInt(). A stored value outside Int range
          // would wrap rather than fail.
          _result.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          // Nullable text columns are tested with isNull first, so a NULL becomes null rather than
          // whatever getText would return.
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _result.title = null
          } else {
            _result.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _result.poster = null
          } else {
            _result.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          // The stored text, or null, goes back through the same converter family used on write.
          // What a show object looks like after a reload depends entirely on toTvShow.
          _result.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _result.season = __converters.toSeason(_tmp_1)
          // providerId is read with no null check, matching the non-null bind on write.
          _result.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          // released text is turned back into a Calendar by toCalendar. A NULL column passes null
          // to it.
          _result.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          // Any nonzero integer reads as watched. A stored 1 or a stray 2 both give true, and only
          // 0 gives false.
          _result.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _result.watchedDate = __converters.toCalendar(_tmp_3)
          // The WatchHistory built before the Episode is attached last, so every other field is
          // already set when it is assigned.
          _result.watchHistory = _tmpWatchHistory
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even if a column lookup, a
        // converter or the step throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by id alone across all providers. With no ORDER BY, if the same id is stored under
   * two providers, the query does not decide which row is read first, so either may be returned.
   */
  public override fun getById(id: String): Episode? {
    // One placeholder, bound to id at position 1.
    val _sql: String = "SELECT * FROM episodes WHERE id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: Episode?
        if (_stmt.step()) {
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _result = Episode()
          _result.id = _stmt.getText(_columnIndexOfId)
          _result.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _result.title = null
          } else {
            _result.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _result.poster = null
          } else {
            _result.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _result.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _result.season = __converters.toSeason(_tmp_1)
          _result.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _result.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _result.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _result.watchedDate = __converters.toCalendar(_tmp_3)
          _result.watchHistory = _tmpWatchHistory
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
   * Batch lookup within one provider. The SQL is built on each call because the number of
   * placeholders depends on the list size.
   */
  public override fun getByIds(ids: List<String>, providerId: String): List<Episode> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM episodes WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one "?" per id, separated by commas. For ids = ["a","b","c"], the
    // SQL becomes "... WHERE id IN (?,?,?) AND providerId = ?". With an empty list it writes
    // nothing, and SQLite treats "IN ()" as always false, so the result is an empty list. Very
    // long lists can exceed SQLite's limit on bound parameters and fail when the statement is
    // prepared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND providerId = ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // ids take positions 1 to n, in list order.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // providerId takes the position right after the last id. With three ids that is 1 + 3 = 4,
        // the final "?" in the SQL.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        // Rows come back in whatever order SQLite returns them, not in the order of ids. Ids with
        // no stored row are simply missing, and a repeated id in the input does not repeat its
        // row.
        val _result: MutableList<Episode> = mutableListOf()
        // Loops through every matching row, mapping each with the same steps as getById and
        // appending it to the list.
        while (_stmt.step()) {
          val _item_1: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item_1 = Episode()
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item_1.title = null
          } else {
            _item_1.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item_1.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item_1.season = __converters.toSeason(_tmp_1)
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item_1.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item_1.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item_1.watchedDate = __converters.toCalendar(_tmp_3)
          _item_1.watchHistory = _tmpWatchHistory
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup without the provider filter. The placeholders are all ids, so an id stored under
   * two providers yields two Episodes.
   */
  public override fun getByIds(ids: List<String>): List<Episode> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM episodes WHERE id IN (")
    // The size is passed directly here, since no provider position has to be computed after the
    // ids.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item_1 = Episode()
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item_1.title = null
          } else {
            _item_1.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item_1.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item_1.season = __converters.toSeason(_tmp_1)
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item_1.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item_1.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item_1.watchedDate = __converters.toCalendar(_tmp_3)
          _item_1.watchHistory = _tmpWatchHistory
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of the provider-scoped batch lookup. The SQL, ids and providerId are fixed when
   * this method is called, and each re-run of the query rebinds those same values.
   */
  public override fun getByIdsAsFlow(ids: List<String>, providerId: String): Flow<List<Episode>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM episodes WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND providerId = ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    // createFlow runs the block when the Flow is collected, outside a transaction, and runs it
    // again whenever Room reports a change to the episodes table. Changes to other tables do not
    // trigger a new emission.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // As in getByIds, providerId goes to position size + 1. For two ids that is position 3.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        // Each emission is a new list built from a fresh query, not an update to an earlier list.
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item_1 = Episode()
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item_1.title = null
          } else {
            _item_1.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item_1.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item_1.season = __converters.toSeason(_tmp_1)
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item_1.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item_1.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item_1.watchedDate = __converters.toCalendar(_tmp_3)
          _item_1.watchHistory = _tmpWatchHistory
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of the unfiltered batch lookup. It watches only the episodes table, and an id
   * stored under several providers yields one Episode per provider.
   */
  public override fun getByIdsAsFlow(ids: List<String>): Flow<List<Episode>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM episodes WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Re-runs on every write to episodes, including writes to rows whose ids are not in the list,
    // so collectors can see repeated equal lists.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item_1 = Episode()
          _item_1.id = _stmt.getText(_columnIndexOfId)
          _item_1.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item_1.title = null
          } else {
            _item_1.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item_1.poster = null
          } else {
            _item_1.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item_1.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item_1.season = __converters.toSeason(_tmp_1)
          _item_1.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item_1.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item_1.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item_1.watchedDate = __converters.toCalendar(_tmp_3)
          _item_1.watchHistory = _tmpWatchHistory
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All episodes of one show under one provider, read at once.
   */
  public override fun getByTvShowId(tvShowId: String, providerId: String): List<Episode> {
    // Sorted by the stored season column, then by episode number. The season value is the
    // converter's text, so the order between seasons follows SQLite's comparison of that stored
    // value, not the season's own number. Within one season, episodes come in ascending number.
    val _sql: String =
        "SELECT * FROM episodes WHERE tvShow = ? AND providerId = ? ORDER BY season, number"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // tvShowId binds to position 1, to be compared with the stored tvShow text, and providerId
        // binds to position 2.
        _stmt.bindText(_argIndex, tvShowId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same show lookup across every provider. Episodes from different providers that share a show
   * value are mixed, ordered only by the season value and then by number.
   */
  public override fun getByTvShowId(tvShowId: String): List<Episode> {
    // One placeholder, compared with the tvShow column as stored.
    val _sql: String = "SELECT * FROM episodes WHERE tvShow = ? ORDER BY season, number"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of the provider-scoped show lookup. It emits a fresh ordered list after each
   * change to the episodes table.
   */
  public override fun getByTvShowIdAsFlow(tvShowId: String, providerId: String):
      Flow<List<Episode>> {
    val _sql: String =
        "SELECT * FROM episodes WHERE tvShow = ? AND providerId = ? ORDER BY season, number"
    // Only episodes is watched. The query reads no other table, so that is enough to keep the list
    // current.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of the show lookup across all providers, with the same ordering and the same
   * single-table watch.
   */
  public override fun getByTvShowIdAsFlow(tvShowId: String): Flow<List<Episode>> {
    val _sql: String = "SELECT * FROM episodes WHERE tvShow = ? ORDER BY season, number"
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Episodes of one season under one provider. The stored season text is compared directly with
   * seasonId, so a row matches only when the converter wrote exactly that string.
   */
  public override fun getBySeasonId(seasonId: String, providerId: String): List<Episode> {
    // Every matching row has the same season value, so ORDER BY season has no effect here and the
    // list comes out in ascending episode number.
    val _sql: String =
        "SELECT * FROM episodes WHERE season = ? AND providerId = ? ORDER BY season, number"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // seasonId takes position 1 and providerId position 2.
        _stmt.bindText(_argIndex, seasonId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Season lookup across all providers. Episodes from different providers in the same season are
   * interleaved by episode number, with no defined order between equal numbers.
   */
  public override fun getBySeasonId(seasonId: String): List<Episode> {
    val _sql: String = "SELECT * FROM episodes WHERE season = ? ORDER BY season, number"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seasonId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits, for each show marked as being watched, the next episode after the furthest one marked
   * watched. Shows with any in-progress episode are excluded. The query is not filtered by
   * provider.
   */
  public override fun getNextEpisodesToWatch(): Flow<List<Episode>> {
    // The ON subquery finds the show's last watched episode, meaning the highest season number and
    // then the highest episode number among rows with isWatched = 1. It then picks the first
    // episode after it. For example, if S1E3 was last and S1 has five episodes, the pick is S1E4;
    // after S1E5 it is the lowest-numbered episode of the next season number. Shows with nothing
    // watched have no last_watched row and drop out, and so does a show whose last watched episode
    // is its final one.
    val _sql: String =
        "\n        SELECT episodes.*, (SELECT MAX(e.watchedDate)\n                    FROM episodes e\n                    WHERE e.tvShow = episodes.tvShow AND e.isWatched = 1) AS watchedDate\n        FROM tv_shows\n        JOIN episodes ON episodes.id = (\n            SELECT e.id \n            FROM episodes e \n            JOIN seasons s ON s.id = e.season\n            JOIN (\n                SELECT e2.id, s2.number as seasonNumber, e2.number AS episodeNumber\n                FROM episodes e2\n                JOIN seasons s2 ON s2.id = e2.season\n                WHERE e2.tvShow = episodes.tvShow AND e2.isWatched = 1\n                ORDER BY s2.number DESC, e2.number DESC\n                LIMIT 1\n            ) last_watched\n            WHERE e.tvShow = tv_shows.id AND (\n                (s.number = last_watched.seasonNumber AND e.number > last_watched.episodeNumber) \n                    OR s.number > last_watched.seasonNumber\n            )\n            ORDER BY s.number, e.number\n            LIMIT 1\n        )\n        WHERE tv_shows.isWatching = 1 AND NOT EXISTS (\n            SELECT 1\n            FROM episodes e\n            WHERE e.tvShow = episodes.tvShow AND e.lastEngagementTimeUtcMillis IS NOT NULL\n        )\n    "
    // Watches all three tables the SQL reads. A change to a show's isWatching flag or to season
    // numbers re-runs the query just as an episode change does.
    return createFlow(__db, false, arrayOf("episodes", "tv_shows", "seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        // The result holds both episodes.watchedDate, through episodes.*, and the subquery column
        // of the same name. Only one of them is read here, through a lookup by name. Renaming the
        // alias would remove the clash.
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        // Each row is mapped with the same steps as the other Episode readers, so the show and
        // season are rebuilt from the episode's own stored text, not from the joined tables.
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the in-progress episodes of one provider, newest engagement first, with show and season
   * details flattened into each item. The SQL is the same as getWatchingEpisodesWithRelations
   * apart from the table aliases, so both methods return the same rows.
   */
  public override
      fun getNextEpisodesToWatchWithRelations(providerId: String): Flow<List<EpisodeWithRelations>> {
    // Selects rows whose lastEngagementTimeUtcMillis is set and whose providerId matches. The LEFT
    // JOINs attach the show and season with the same id and provider. When no show or season
    // matches, the episode is still returned, with those columns NULL. Rows are sorted by
    // engagement time, most recent first.
    val _sql: String =
        "\n        SELECT episodes.id, episodes.number, episodes.title, episodes.released, episodes.poster, episodes.providerId,\n               episodes.isWatched, episodes.watchedDate, episodes.lastEngagementTimeUtcMillis, episodes.lastPlaybackPositionMillis, episodes.durationMillis,\n               tv_shows_join.id as tvShow_id, tv_shows_join.title as tvShow_title, tv_shows_join.poster as tvShow_poster, tv_shows_join.banner as tvShow_banner,\n               seasons_join.id as season_id, seasons_join.number as season_number, seasons_join.title as season_title\n        FROM episodes \n        LEFT JOIN tv_shows tv_shows_join ON episodes.tvShow = tv_shows_join.id AND episodes.providerId = tv_shows_join.providerId\n        LEFT JOIN seasons seasons_join ON episodes.season = seasons_join.id AND episodes.providerId = seasons_join.providerId\n        WHERE episodes.lastEngagementTimeUtcMillis IS NOT NULL AND episodes.providerId = ? \n        ORDER BY episodes.lastEngagementTimeUtcMillis DESC\n    "
    // Watches episodes, tv_shows and seasons, so renaming a show or season also makes the Flow
    // emit again.
    return createFlow(__db, false, arrayOf("episodes", "tv_shows", "seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is the provider filter in WHERE. The join conditions reuse the
        // episode's own providerId rather than a bound value.
        _stmt.bindText(_argIndex, providerId)
        // Unlike the Episode readers, this one reads columns by fixed position from 0 to 17. The
        // positions are valid only because the SELECT list is written out in that exact order.
        // Inserting or reordering a selected column shifts every later value.
        val _result: MutableList<EpisodeWithRelations> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeWithRelations
          val _tmpId: String
          // Position 0 is episodes.id. It is read without a null check, since it is stored as
          // non-null text.
          _tmpId = _stmt.getText(0)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(1).toInt()
          val _tmpTitle: String?
          if (_stmt.isNull(2)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(2)
          }
          // released and, below, watchedDate are kept as raw stored text. Unlike the Episode
          // readers, they are not turned into Calendar here.
          val _tmpReleased: String?
          if (_stmt.isNull(3)) {
            _tmpReleased = null
          } else {
            _tmpReleased = _stmt.getText(3)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(4)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(4)
          }
          // providerId is read as nullable even though the WHERE clause already requires it to
          // equal the argument.
          val _tmpProviderId: String?
          if (_stmt.isNull(5)) {
            _tmpProviderId = null
          } else {
            _tmpProviderId = _stmt.getText(5)
          }
          val _tmpIsWatched: Boolean
          // isWatched becomes a Boolean inline. As elsewhere, any nonzero integer means true.
          _tmpIsWatched = _stmt.getLong(6).toInt() != 0
          val _tmpWatchedDate: String?
          if (_stmt.isNull(7)) {
            _tmpWatchedDate = null
          } else {
            _tmpWatchedDate = _stmt.getText(7)
          }
          // The three progress values stay separate nullable Longs instead of a WatchHistory. A
          // NULL stays null here, where the Episode readers would give 0 once any one of the three
          // is set.
          val _tmpLastEngagementTimeUtcMillis: Long?
          if (_stmt.isNull(8)) {
            _tmpLastEngagementTimeUtcMillis = null
          } else {
            _tmpLastEngagementTimeUtcMillis = _stmt.getLong(8)
          }
          val _tmpLastPlaybackPositionMillis: Long?
          if (_stmt.isNull(9)) {
            _tmpLastPlaybackPositionMillis = null
          } else {
            _tmpLastPlaybackPositionMillis = _stmt.getLong(9)
          }
          val _tmpDurationMillis: Long?
          if (_stmt.isNull(10)) {
            _tmpDurationMillis = null
          } else {
            _tmpDurationMillis = _stmt.getLong(10)
          }
          // Positions 11 to 14 come from the show join and 15 to 17 from the season join. Each is
          // null when its LEFT JOIN found no matching row.
          val _tmpTvShowId: String?
          if (_stmt.isNull(11)) {
            _tmpTvShowId = null
          } else {
            _tmpTvShowId = _stmt.getText(11)
          }
          val _tmpTvShowTitle: String?
          if (_stmt.isNull(12)) {
            _tmpTvShowTitle = null
          } else {
            _tmpTvShowTitle = _stmt.getText(12)
          }
          val _tmpTvShowPoster: String?
          if (_stmt.isNull(13)) {
            _tmpTvShowPoster = null
          } else {
            _tmpTvShowPoster = _stmt.getText(13)
          }
          val _tmpTvShowBanner: String?
          if (_stmt.isNull(14)) {
            _tmpTvShowBanner = null
          } else {
            _tmpTvShowBanner = _stmt.getText(14)
          }
          val _tmpSeasonId: String?
          if (_stmt.isNull(15)) {
            _tmpSeasonId = null
          } else {
            _tmpSeasonId = _stmt.getText(15)
          }
          // The season number is narrowed from Long to Int, as episode numbers are.
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(16)) {
            _tmpSeasonNumber = null
          } else {
            _tmpSeasonNumber = _stmt.getLong(16).toInt()
          }
          val _tmpSeasonTitle: String?
          if (_stmt.isNull(17)) {
            _tmpSeasonTitle = null
          } else {
            _tmpSeasonTitle = _stmt.getText(17)
          }
          // EpisodeWithRelations is built with positional arguments. The order must match both its
          // constructor and the SELECT order, so the constructor parameters cannot be reordered
          // independently.
          _item =
              EpisodeWithRelations(_tmpId,_tmpNumber,_tmpTitle,_tmpReleased,_tmpPoster,_tmpProviderId,_tmpIsWatched,_tmpWatchedDate,_tmpLastEngagementTimeUtcMillis,_tmpLastPlaybackPositionMillis,_tmpDurationMillis,_tmpTvShowId,_tmpTvShowTitle,_tmpTvShowPoster,_tmpTvShowBanner,_tmpSeasonId,_tmpSeasonNumber,_tmpSeasonTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one provider's in-progress episodes with joined show and season details, newest
   * engagement first. The mapping is the same positional scheme as above.
   */
  public override
      fun getWatchingEpisodesWithRelations(providerId: String): Flow<List<EpisodeWithRelations>> {
    // Same selection and joins as the query above, using bare table names instead of aliases.
    // Because the column list is identical, the positions 0 to 17 read below mean the same fields.
    val _sql: String =
        "\n        SELECT episodes.id, episodes.number, episodes.title, episodes.released, episodes.poster, episodes.providerId,\n               episodes.isWatched, episodes.watchedDate, episodes.lastEngagementTimeUtcMillis, episodes.lastPlaybackPositionMillis, episodes.durationMillis,\n               tv_shows.id as tvShow_id, tv_shows.title as tvShow_title, tv_shows.poster as tvShow_poster, tv_shows.banner as tvShow_banner,\n               seasons.id as season_id, seasons.number as season_number, seasons.title as season_title\n        FROM episodes \n        LEFT JOIN tv_shows ON episodes.tvShow = tv_shows.id AND episodes.providerId = tv_shows.providerId\n        LEFT JOIN seasons ON episodes.season = seasons.id AND episodes.providerId = seasons.providerId\n        WHERE episodes.lastEngagementTimeUtcMillis IS NOT NULL AND episodes.providerId = ? \n        ORDER BY episodes.lastEngagementTimeUtcMillis DESC\n    "
    return createFlow(__db, false, arrayOf("episodes", "tv_shows", "seasons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // providerId fills the single placeholder in the WHERE clause.
        _stmt.bindText(_argIndex, providerId)
        val _result: MutableList<EpisodeWithRelations> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeWithRelations
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(1).toInt()
          val _tmpTitle: String?
          if (_stmt.isNull(2)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(2)
          }
          val _tmpReleased: String?
          if (_stmt.isNull(3)) {
            _tmpReleased = null
          } else {
            _tmpReleased = _stmt.getText(3)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(4)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(4)
          }
          val _tmpProviderId: String?
          if (_stmt.isNull(5)) {
            _tmpProviderId = null
          } else {
            _tmpProviderId = _stmt.getText(5)
          }
          val _tmpIsWatched: Boolean
          // Nonzero means watched.
          _tmpIsWatched = _stmt.getLong(6).toInt() != 0
          val _tmpWatchedDate: String?
          if (_stmt.isNull(7)) {
            _tmpWatchedDate = null
          } else {
            _tmpWatchedDate = _stmt.getText(7)
          }
          val _tmpLastEngagementTimeUtcMillis: Long?
          if (_stmt.isNull(8)) {
            _tmpLastEngagementTimeUtcMillis = null
          } else {
            _tmpLastEngagementTimeUtcMillis = _stmt.getLong(8)
          }
          val _tmpLastPlaybackPositionMillis: Long?
          if (_stmt.isNull(9)) {
            _tmpLastPlaybackPositionMillis = null
          } else {
            _tmpLastPlaybackPositionMillis = _stmt.getLong(9)
          }
          val _tmpDurationMillis: Long?
          if (_stmt.isNull(10)) {
            _tmpDurationMillis = null
          } else {
            _tmpDurationMillis = _stmt.getLong(10)
          }
          val _tmpTvShowId: String?
          if (_stmt.isNull(11)) {
            _tmpTvShowId = null
          } else {
            _tmpTvShowId = _stmt.getText(11)
          }
          val _tmpTvShowTitle: String?
          if (_stmt.isNull(12)) {
            _tmpTvShowTitle = null
          } else {
            _tmpTvShowTitle = _stmt.getText(12)
          }
          val _tmpTvShowPoster: String?
          if (_stmt.isNull(13)) {
            _tmpTvShowPoster = null
          } else {
            _tmpTvShowPoster = _stmt.getText(13)
          }
          val _tmpTvShowBanner: String?
          if (_stmt.isNull(14)) {
            _tmpTvShowBanner = null
          } else {
            _tmpTvShowBanner = _stmt.getText(14)
          }
          val _tmpSeasonId: String?
          if (_stmt.isNull(15)) {
            _tmpSeasonId = null
          } else {
            _tmpSeasonId = _stmt.getText(15)
          }
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(16)) {
            _tmpSeasonNumber = null
          } else {
            _tmpSeasonNumber = _stmt.getLong(16).toInt()
          }
          val _tmpSeasonTitle: String?
          if (_stmt.isNull(17)) {
            _tmpSeasonTitle = null
          } else {
            _tmpSeasonTitle = _stmt.getText(17)
          }
          // Same positional construction as the sibling query. Both must change together if
          // EpisodeWithRelations gains or reorders a parameter.
          _item =
              EpisodeWithRelations(_tmpId,_tmpNumber,_tmpTitle,_tmpReleased,_tmpPoster,_tmpProviderId,_tmpIsWatched,_tmpWatchedDate,_tmpLastEngagementTimeUtcMillis,_tmpLastPlaybackPositionMillis,_tmpDurationMillis,_tmpTvShowId,_tmpTvShowTitle,_tmpTvShowPoster,_tmpTvShowBanner,_tmpSeasonId,_tmpSeasonNumber,_tmpSeasonTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every episode with a recorded engagement time, from all providers, most recent first, as
   * full Episode objects.
   */
  public override fun getWatchingEpisodes(): Flow<List<Episode>> {
    // Only lastEngagementTimeUtcMillis decides membership. A row with a playback position or
    // duration but no engagement time is left out.
    val _sql: String =
        "SELECT * FROM episodes WHERE lastEngagementTimeUtcMillis IS NOT NULL ORDER BY lastEngagementTimeUtcMillis DESC"
    // Watches only episodes, which is the only table this query reads.
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          // Every row here has engagement time set, so watchHistory is never null in this list.
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All episodes of a show across every provider, read at once. This is the same filter as
   * getByTvShowId(tvShowId), but without ORDER BY, so the row order is not defined.
   */
  public override fun getEpisodesByTvShowId(tvShowId: String): List<Episode> {
    // One placeholder, compared with the stored tvShow text.
    val _sql: String = "SELECT * FROM episodes WHERE tvShow = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tvShowId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfTvShow: Int = getColumnIndexOrThrow(_stmt, "tvShow")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfReleased: Int = getColumnIndexOrThrow(_stmt, "released")
        val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_stmt, "isWatched")
        val _columnIndexOfWatchedDate: Int = getColumnIndexOrThrow(_stmt, "watchedDate")
        val _columnIndexOfLastEngagementTimeUtcMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastEngagementTimeUtcMillis")
        val _columnIndexOfLastPlaybackPositionMillis: Int = getColumnIndexOrThrow(_stmt,
            "lastPlaybackPositionMillis")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _result: MutableList<Episode> = mutableListOf()
        while (_stmt.step()) {
          val _item: Episode
          val _tmpWatchHistory: WatchHistory?
          if (_stmt.isNull(_columnIndexOfLastEngagementTimeUtcMillis) &&
              _stmt.isNull(_columnIndexOfLastPlaybackPositionMillis) && _stmt.isNull(_columnIndexOfDurationMillis)) {
            _tmpWatchHistory = null
          } else {
            _tmpWatchHistory = WatchHistory(
              lastEngagementTimeUtcMillis = _stmt.getLong(_columnIndexOfLastEngagementTimeUtcMillis),
              lastPlaybackPositionMillis = _stmt.getLong(_columnIndexOfLastPlaybackPositionMillis),
              durationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
            )
          }
          _item = Episode()
          _item.id = _stmt.getText(_columnIndexOfId)
          _item.number = _stmt.getLong(_columnIndexOfNumber).toInt()
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle)
          }
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _item.poster = null
          } else {
            _item.poster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTvShow)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTvShow)
          }
          _item.tvShow = __converters.toTvShow(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeason)
          }
          _item.season = __converters.toSeason(_tmp_1)
          _item.providerId = _stmt.getText(_columnIndexOfProviderId)
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfReleased)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfReleased)
          }
          _item.released = __converters.toCalendar(_tmp_2)
          val _tmpIsWatched: Int
          _tmpIsWatched = _stmt.getLong(_columnIndexOfIsWatched).toInt()
          _item.isWatched = _tmpIsWatched != 0
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfWatchedDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfWatchedDate)
          }
          _item.watchedDate = __converters.toCalendar(_tmp_3)
          _item.watchHistory = _tmpWatchHistory
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears watched state and playback progress on every episode row of every provider, in one
   * write transaction. Afterwards every Episode reads back with isWatched false, watchedDate null
   * and watchHistory null.
   */
  public override fun clearAllWatchHistory() {
    // There is no WHERE clause, so the UPDATE affects the whole table. Rows without any history
    // are rewritten to the same values.
    val _sql: String =
        "UPDATE episodes SET lastEngagementTimeUtcMillis = NULL, lastPlaybackPositionMillis = NULL, durationMillis = NULL, isWatched = 0, watchedDate = NULL"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the UPDATE to completion. It returns no rows, so its result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one provider's episodes of one show whose ids are not in the given list, in one write
   * transaction. For example, stored ids a, b, c and ids = [a, c] delete only b.
   */
  public override fun deleteMissingFromShow(
    providerId: String,
    tvShowId: String,
    ids: List<String>,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // With an empty ids list, appendPlaceholders adds nothing and the condition becomes "id NOT IN
    // ()". SQLite treats that as always true, so every episode of that show under that provider is
    // deleted. Long lists are bounded by SQLite's limit on bound parameters.
    _stringBuilder.append("DELETE FROM episodes WHERE providerId = ? AND tvShow = ? AND id NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The fixed placeholders come first in the SQL, so providerId is bound at position 1 and
        // tvShowId at 2.
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, tvShowId)
        // The list starts at position 3. For ids = [x, y] they take positions 3 and 4.
        _argIndex = 3
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE. The number of removed rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks as unwatched every episode of the same show that comes after the given one. Providers
   * are not considered. Only isWatched changes; watchedDate and the progress columns keep their
   * values.
   */
  public override fun resetProgressionFromEpisode(id: String) {
    // The inner select reads the given episode's show, season number and episode number. The outer
    // select picks episodes of that show with a higher season number, or the same season number
    // and a higher episode number. For example, from S2E3, episodes S2E4 onward and every episode
    // in S3 and later are reset, while S2E3 and earlier stay as they were. An unknown id selects
    // nothing, and an episode without a matching season has a NULL season number, fails both
    // comparisons and is not reset.
    val _sql: String =
        "\n        UPDATE episodes\n        SET isWatched = 0\n        WHERE id IN (\n            SELECT episode.id\n            FROM episodes episode\n            LEFT JOIN seasons season ON episode.season = season.id\n            JOIN (\n                  SELECT episode.tvShow AS tvShow, season.number AS seasonNumber, episode.number AS number\n                  FROM episodes episode\n                  LEFT JOIN seasons season ON episode.season = season.id\n                  WHERE episode.id = ?\n            ) episode2 ON (episode.tvShow = episode2.tvShow AND (season.number > episode2.seasonNumber OR (season.number = episode2.seasonNumber AND episode.number > episode2.number)))\n        )\n    "
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is the id inside the inner select.
        _stmt.bindText(_argIndex, id)
        // One step runs the UPDATE. The count of changed rows is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Provider-scoped version. It resets only episodes of the given provider that come after the
   * given episode of that provider in the same show. Season joins also require a matching
   * providerId, so a season stored under another provider is not used for ordering.
   */
  public override fun resetProgressionFromEpisode(id: String, providerId: String) {
    // Uses the same "later season number, or same season and higher episode number" rule as the
    // version above, checked within one provider at every level: the updated rows, the rows
    // compared, and the reference episode.
    val _sql: String =
        "\n        UPDATE episodes\n        SET isWatched = 0\n        WHERE providerId = ? AND id IN (\n            SELECT episode.id\n            FROM episodes episode\n            LEFT JOIN seasons season ON episode.season = season.id AND episode.providerId = season.providerId\n            JOIN (\n                  SELECT episode.tvShow AS tvShow, season.number AS seasonNumber, episode.number AS number\n                  FROM episodes episode\n                  LEFT JOIN seasons season ON episode.season = season.id AND episode.providerId = season.providerId\n                  WHERE episode.id = ? AND episode.providerId = ?\n            ) episode2 ON (episode.providerId = ? AND episode.tvShow = episode2.tvShow AND (season.number > episode2.seasonNumber OR (season.number = episode2.seasonNumber AND episode.number > episode2.number)))\n        )\n    "
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are bound in the order they appear in the SQL: 1 is the outer providerId
        // filter, 2 is the reference episode id, 3 is that episode's providerId, and 4 is the
        // providerId required of the compared episodes. All three provider positions receive the
        // same argument.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _argIndex = 3
        _stmt.bindText(_argIndex, providerId)
        _argIndex = 4
        _stmt.bindText(_argIndex, providerId)
        // One step runs the UPDATE. If the id is not stored under this provider, the inner select
        // is empty and nothing changes.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the list of converter classes this class needs supplied from outside.
   */
  public companion object {
    /**
     * Returns an empty list because Converters is constructed directly in this class rather than
     * being supplied.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
