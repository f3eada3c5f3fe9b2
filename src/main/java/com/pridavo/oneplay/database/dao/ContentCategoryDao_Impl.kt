/*
 * Maps ContentCategory entities to and from the content_categories table of a RoomDatabase. The
 * init block builds three adapters holding the insert, delete and update SQL, and the
 * single-entity and list writes hand their argument to one of them. The bulk deletes and the
 * item-count update prepare their own SQL. All writes run through performSuspending in a write
 * transaction. Reads share __readContentCategoryList: the list queries return Flows from
 * createFlow that rerun the SELECT whenever content_categories changes, while the one-shot queries
 * suspend and run once. replaceCategoriesByType runs the interface's own body inside a
 * transaction.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.entities.ContentCategory

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access object for the content_categories table. Each query runs the SQL of its @Query in
 * ContentCategoryDao as written, with every :name replaced by a bound ? in order of appearance.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class ContentCategoryDao_Impl(
  __db: RoomDatabase,
) : ContentCategoryDao {
  /**
   * Database that every statement and Flow in this class runs on; it is set once in init and
   * passed to each performSuspending and createFlow call.
   */
  private val __db: RoomDatabase

  /**
   * Used by insert and insertAll; with REPLACE, writing a category whose id or unique key already
   * exists overwrites that row instead of failing.
   */
  private val __insertAdapterOfContentCategory: EntityInsertAdapter<ContentCategory>

  /**
   * Matches on the primary key alone, so only the entity's id decides which row goes.
   */
  private val __deleteAdapterOfContentCategory: EntityDeleteOrUpdateAdapter<ContentCategory>

  /**
   * Rewrites one row, found by id, with every field of the entity.
   */
  private val __updateAdapterOfContentCategory: EntityDeleteOrUpdateAdapter<ContentCategory>
  init {
    this.__db = __db
    // nullif(?, 0) lets SQLite assign the id of a new category. REPLACE removes a row clashing on
    // the id or on the unique (providerId, contentType, categoryId) before writing this one.
    this.__insertAdapterOfContentCategory = object : EntityInsertAdapter<ContentCategory>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `content_categories` (`id`,`providerId`,`categoryId`,`categoryName`,`contentType`,`parentId`,`sortOrder`,`itemCount`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Shares the binder with the update adapter, so both fill parameters 1 to 9 in the same
      // column order as the INSERT column list.
      protected override fun bind(statement: SQLiteStatement, entity: ContentCategory) {
        __bindContentCategory(statement, entity)
      }
    }
    this.__deleteAdapterOfContentCategory = object : EntityDeleteOrUpdateAdapter<ContentCategory>() {
      protected override fun createQuery(): String = "DELETE FROM `content_categories` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ContentCategory) {
        // If no row has this id, the DELETE changes nothing and raises no error.
        statement.bindLong(1, entity.id)
      }
    }
    // Every column is rewritten from the entity; parameter 10 is the WHERE id.
    this.__updateAdapterOfContentCategory = object : EntityDeleteOrUpdateAdapter<ContentCategory>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `content_categories` SET `id` = ?,`providerId` = ?,`categoryId` = ?,`categoryName` = ?,`contentType` = ?,`parentId` = ?,`sortOrder` = ?,`itemCount` = ?,`lastUpdated` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ContentCategory) {
        __bindContentCategory(statement, entity)
        // The id is bound at both 1 and 10, so the SET never moves a row to another id; OR ABORT
        // makes a constraint failure throw and undo just this statement.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * The binding order must match the column lists of both the INSERT and the UPDATE. parentId is
   * the only nullable column and is bound as SQL NULL when absent.
   */
  private fun __bindContentCategory(statement: SQLiteStatement, entity: ContentCategory) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.providerId)
    statement.bindText(3, entity.categoryId)
    statement.bindText(4, entity.categoryName)
    statement.bindText(5, entity.contentType)
    val _tmpParentId: String? = entity.parentId
    if (_tmpParentId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpParentId)
    }
    // The Int counters are stored as 64-bit integers; the reader narrows them back with toInt().
    statement.bindLong(7, entity.sortOrder.toLong())
    statement.bindLong(8, entity.itemCount.toLong())
    statement.bindLong(9, entity.lastUpdated)
  }

  /**
   * Reads every row of a SELECT * on content_categories; columns are looked up by name once.
   */
  private fun __readContentCategoryList(_stmt: SQLiteStatement): List<ContentCategory> {
    // getColumnIndexOrThrow throws if a column is missing, so only results that carry all nine
    // columns, such as SELECT *, can be read here.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
    val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
    val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
    val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
    val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _columnIndexOfItemCount: Int = getColumnIndexOrThrow(_stmt, "itemCount")
    val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
    val _result: MutableList<ContentCategory> = mutableListOf()
    // step() returns false after the last row, so an empty result gives an empty list, never null.
    while (_stmt.step()) {
      _result.add(
        ContentCategory(
          id = _stmt.getLong(_columnIndexOfId),
          providerId = _stmt.getText(_columnIndexOfProviderId),
          categoryId = _stmt.getText(_columnIndexOfCategoryId),
          categoryName = _stmt.getText(_columnIndexOfCategoryName),
          contentType = _stmt.getText(_columnIndexOfContentType),
          parentId = if (_stmt.isNull(_columnIndexOfParentId)) null else _stmt.getText(_columnIndexOfParentId),
          sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt(),
          itemCount = _stmt.getLong(_columnIndexOfItemCount).toInt(),
          lastUpdated = _stmt.getLong(_columnIndexOfLastUpdated),
        )
      )
    }
    return _result
  }

  /**
   * Sorts by sortOrder and breaks ties by categoryName. The Flow reruns after any write to
   * content_categories, including writes to rows of other providers.
   */
  public override fun getAllCategories(providerId: String): Flow<List<ContentCategory>> {
    val _sql: String = "SELECT * FROM content_categories WHERE providerId = ? ORDER BY sortOrder, categoryName"
    // The false is createFlow's inTransaction flag; the array names the tables whose changes
    // trigger a new emission.
    return createFlow(__db, false, arrayOf("content_categories")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        __readContentCategoryList(_stmt)
      }
    }
  }

  /**
   * Applies both filters with the same ordering as getAllCategories.
   */
  public override fun getCategoriesByType(providerId: String, contentType: String): Flow<List<ContentCategory>> {
    val _sql: String = "SELECT * FROM content_categories WHERE providerId = ? AND contentType = ? ORDER BY sortOrder, categoryName"
    return createFlow(__db, false, arrayOf("content_categories")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, contentType)
        __readContentCategoryList(_stmt)
      }
    }
  }

  /**
   * The SQL names :categoryId first, so it is bound at 1 and providerId at 2.
   */
  public override suspend fun getCategoryById(providerId: String, categoryId: String): ContentCategory? {
    val _sql: String = "SELECT * FROM content_categories WHERE categoryId = ? AND providerId = ?"
    // The arguments are isReadOnly = true and inTransaction = false: a plain read with no write
    // transaction.
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, categoryId)
        _stmt.bindText(2, providerId)
        // Reads every matching row and keeps the first one SQLite returns; with no match the
        // result is null.
        __readContentCategoryList(_stmt).firstOrNull()
      }
    }
  }

  /**
   * The parentId = ? test never matches NULL, so categories without a parent never appear here.
   */
  public override fun getSubCategories(providerId: String, parentId: String): Flow<List<ContentCategory>> {
    val _sql: String = "SELECT * FROM content_categories WHERE providerId = ? AND parentId = ? ORDER BY sortOrder, categoryName"
    return createFlow(__db, false, arrayOf("content_categories")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        _stmt.bindText(2, parentId)
        __readContentCategoryList(_stmt)
      }
    }
  }

  /**
   * Returns the row id of the written row; for an entity with id 0, that is the id SQLite has just
   * assigned.
   */
  public override suspend fun insert(category: ContentCategory): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContentCategory.insertAndReturnId(_connection, category)
  }

  /**
   * The adapter runs the INSERT once per element inside one transaction, so if any element fails,
   * none of the list is kept.
   */
  public override suspend fun insertAll(categories: List<ContentCategory>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContentCategory.insert(_connection, categories)
  }

  /**
   * The changed-row count from handle is discarded; an id with no row updates nothing.
   */
  public override suspend fun update(category: ContentCategory): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfContentCategory.handle(_connection, category)
  }

  public override suspend fun delete(category: ContentCategory): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfContentCategory.handle(_connection, category)
  }

  /**
   * Removes every category of the provider, whatever its content type.
   */
  public override suspend fun deleteAllByProvider(providerId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM content_categories WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      // A single step runs the DELETE to completion.
      _stmt.step()
    }
  }

  public override suspend fun deleteByType(providerId: String, contentType: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM content_categories WHERE providerId = ? AND contentType = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, providerId)
      _stmt.bindText(2, contentType)
      _stmt.step()
    }
  }

  /**
   * categoryId here is the numeric id column (the row id), not the provider's categoryId text.
   */
  public override suspend fun updateItemCount(categoryId: Long, itemCount: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE content_categories SET itemCount = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, itemCount.toLong())
      _stmt.bindLong(2, categoryId)
      _stmt.step()
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so the 0 branch is reached only if step finds no row.
   */
  public override suspend fun getCategoryCount(providerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM content_categories WHERE providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, providerId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      }
    }
  }

  /**
   * The ContentCategoryDao body runs inside one write transaction, so observers never see the type
   * emptied between the delete and the insert.
   */
  public override suspend fun replaceCategoriesByType(providerId: String, contentType: String, categories: List<ContentCategory>): Unit = performInTransactionSuspending(__db) {
    // Calls the interface's default body, which does the delete and insert work on this same
    // object inside the transaction.
    super@ContentCategoryDao_Impl.replaceCategoriesByType(providerId, contentType, categories)
  }

  public companion object {
    /**
     * Every column is text or a number, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
