/*
 * Implements the secondary-barcode DAO directly on Room's SQLite connection API. Each method runs
 * its work through performSuspending on the held RoomDatabase, passing a read-only flag and an
 * in-transaction flag. Each prepared statement is closed in a finally block, so it is released
 * even when stepping throws. Inserts go through one adapter built in init, which binds entity
 * fields to a fixed INSERT OR REPLACE statement, while the lookup maps result columns back into a
 * CodigoBarraSecundarioEntity by name.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CodigoBarraSecundarioDao_Impl(
  __db: RoomDatabase,
) : CodigoBarraSecundarioDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every upsertAll call.
   */
  private val __insertAdapterOfCodigoBarraSecundarioEntity:
      EntityInsertAdapter<CodigoBarraSecundarioEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCodigoBarraSecundarioEntity = object :
        EntityInsertAdapter<CodigoBarraSecundarioEntity>() {
      // This column order fixes the positions that bind uses: 1 id, 2 presentacionId, 3
      // codigoBarras, 4 descripcion.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `codigos_barra_secundarios` (`id`,`presentacionId`,`codigoBarras`,`descripcion`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CodigoBarraSecundarioEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.presentacionId)
        statement.bindText(3, entity.codigoBarras)
        // descripcion is nullable, so a null value needs an explicit bindNull, because bindText
        // only takes a non-null String.
        val _tmpDescripcion: String? = entity.descripcion
        if (_tmpDescripcion == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDescripcion)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction, so the whole list is committed
   * together or not at all.
   */
  public override suspend fun upsertAll(codigos: List<CodigoBarraSecundarioEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCodigoBarraSecundarioEntity.insert(_connection, codigos)
  }

  public override suspend fun porCodigo(codigo: String): CodigoBarraSecundarioEntity? {
    val _sql: String = "SELECT * FROM codigos_barra_secundarios WHERE codigoBarras = ? LIMIT 1"
    // Read-only with no transaction, since it only selects.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codigo)
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacionId")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _result: CodigoBarraSecundarioEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPresentacionId: Long
          _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          val _tmpCodigoBarras: String
          _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          _result =
              CodigoBarraSecundarioEntity(_tmpId,_tmpPresentacionId,_tmpCodigoBarras,_tmpDescripcion)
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
   * The IN list is built per call with one placeholder per id, so three ids give "IN (?,?,?)". The
   * ids are then bound in list order starting at index 1.
   */
  public override suspend fun eliminarPorPresentaciones(ids: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM codigos_barra_secundarios WHERE presentacionId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE, which produces no result rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM codigos_barra_secundarios"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The queries in this class need no type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
