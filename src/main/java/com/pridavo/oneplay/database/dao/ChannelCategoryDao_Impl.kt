/*
 * Implements the channel-category DAO on a RoomDatabase. Each write runs through
 * performSuspending, using either the shared insert adapter or a prepared statement. The read
 * collects the categoryId column row by row. replaceChannelCategories wraps the interface's
 * default body in a transaction, so its delete and insert commit together.
 */
package com.pridavo.oneplay.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.pridavo.oneplay.database.entities.ChannelCategory

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ChannelCategoryDao_Impl(
  __db: RoomDatabase,
) : ChannelCategoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChannelCategory: EntityInsertAdapter<ChannelCategory>
  init {
    this.__db = __db
    // Bind positions 1 to 3 must follow the column order in the INSERT; if one is reordered
    // without the other, IDs land in the wrong columns.
    this.__insertAdapterOfChannelCategory = object : EntityInsertAdapter<ChannelCategory>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `channel_categories` (`channelId`,`categoryId`,`providerId`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChannelCategory) {
        statement.bindText(1, entity.channelId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.providerId)
      }
    }
  }

  /**
   * The false/true flags give each write a writable connection inside a transaction, so a batch
   * insert commits as one unit.
   */
  public override suspend fun insertAll(channelCategories: List<ChannelCategory>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelCategory.insert(_connection, channelCategories)
  }

  public override suspend fun insert(channelCategory: ChannelCategory): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelCategory.insert(_connection, channelCategory)
  }

  public override suspend fun replaceChannelCategories(
    channelId: String,
    providerId: String,
    categoryIds: List<String>,
  ): Unit = performInTransactionSuspending(__db) {
    // This runs the interface's default body, so its delete and insertAll join this transaction.
    // An empty categoryIds list only clears the channel's mappings.
    super@ChannelCategoryDao_Impl.replaceChannelCategories(channelId, providerId, categoryIds)
  }

  public override suspend fun getCategoriesForChannel(providerId: String, channelId: String):
      List<String> {
    val _sql: String = "SELECT categoryId FROM channel_categories WHERE channelId = ? AND providerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Argument 1 is channelId, matching the first placeholder, even though providerId is the
        // first parameter.
        _stmt.bindText(_argIndex, channelId)
        _argIndex = 2
        _stmt.bindText(_argIndex, providerId)
        val _result: MutableList<String> = mutableListOf()
        // step returns false when no rows remain, so no match gives an empty list.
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

  public override suspend fun deleteByChannelId(providerId: String, channelId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channel_categories WHERE channelId = ? AND providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, channelId)
      _argIndex = 2
      _stmt.bindText(_argIndex, providerId)
      // One step runs the DELETE, and matching zero rows is not an error.
      _stmt.step()
    }
  }

  public override suspend fun deleteByProviderId(providerId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM channel_categories WHERE providerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, providerId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
