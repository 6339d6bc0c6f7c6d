package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity

import javax.annotation.processing.Generated

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SyncEstadoDao_Impl(
  __db: RoomDatabase,
) : SyncEstadoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncEstadoEntity: EntityInsertAdapter<SyncEstadoEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncEstadoEntity = object : EntityInsertAdapter<SyncEstadoEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_estado` (`id`,`productosSyncTime`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncEstadoEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpProductosSyncTime: String? = entity.productosSyncTime
        if (_tmpProductosSyncTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpProductosSyncTime)
        }
      }
    }
  }

  public override suspend fun upsert(estado: SyncEstadoEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncEstadoEntity.insert(_connection, estado)
    }
  }

  public override suspend fun getProductosSyncTime(): String? {
    val _sql: String = "SELECT productosSyncTime FROM sync_estado WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
