package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity

import javax.annotation.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class VentaEnCursoPagoDao_Impl(
  __db: RoomDatabase,
) : VentaEnCursoPagoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfVentaEnCursoPagoEntity:
      EntityInsertAdapter<VentaEnCursoPagoEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfVentaEnCursoPagoEntity = object :
        EntityInsertAdapter<VentaEnCursoPagoEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `venta_en_curso_pago` (`id_local`,`venta_en_curso_id`,`tipo_pago`,`fuente_dinero_id`,`monto`,`monto_recibido`,`referencia`,`orden`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VentaEnCursoPagoEntity) {
        statement.bindLong(1, entity.idLocal)
        statement.bindLong(2, entity.ventaEnCursoId)
        statement.bindText(3, entity.tipoPago)
        val _tmpFuenteDineroId: Long? = entity.fuenteDineroId
        if (_tmpFuenteDineroId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpFuenteDineroId)
        }
        statement.bindLong(5, entity.monto)
        val _tmpMontoRecibido: Long? = entity.montoRecibido
        if (_tmpMontoRecibido == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpMontoRecibido)
        }
        val _tmpReferencia: String? = entity.referencia
        if (_tmpReferencia == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpReferencia)
        }
        statement.bindLong(8, entity.orden.toLong())
      }
    }
  }

  public override suspend fun insertar(pago: VentaEnCursoPagoEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfVentaEnCursoPagoEntity.insertAndReturnId(_connection, pago)
    _result
  }

  public override fun getPagosFlow(ventaEnCursoId: Long): Flow<List<VentaEnCursoPagoEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM venta_en_curso_pago
        |        WHERE venta_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("venta_en_curso_pago")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfTipoPago: Int = getColumnIndexOrThrow(_stmt, "tipo_pago")
        val _columnIndexOfFuenteDineroId: Int = getColumnIndexOrThrow(_stmt, "fuente_dinero_id")
        val _columnIndexOfMonto: Int = getColumnIndexOrThrow(_stmt, "monto")
        val _columnIndexOfMontoRecibido: Int = getColumnIndexOrThrow(_stmt, "monto_recibido")
        val _columnIndexOfReferencia: Int = getColumnIndexOrThrow(_stmt, "referencia")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _result: MutableList<VentaEnCursoPagoEntity> = mutableListOf()
        while (_stmt.step()) {
          var _item: VentaEnCursoPagoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpTipoPago: String
          _tmpTipoPago = _stmt.getText(_columnIndexOfTipoPago)
          val _tmpFuenteDineroId: Long?
          if (_stmt.isNull(_columnIndexOfFuenteDineroId)) {
            _tmpFuenteDineroId = null
          } else {
            _tmpFuenteDineroId = _stmt.getLong(_columnIndexOfFuenteDineroId)
          }
          val _tmpMonto: Long
          _tmpMonto = _stmt.getLong(_columnIndexOfMonto)
          val _tmpMontoRecibido: Long?
          if (_stmt.isNull(_columnIndexOfMontoRecibido)) {
            _tmpMontoRecibido = null
          } else {
            _tmpMontoRecibido = _stmt.getLong(_columnIndexOfMontoRecibido)
          }
          val _tmpReferencia: String?
          if (_stmt.isNull(_columnIndexOfReferencia)) {
            _tmpReferencia = null
          } else {
            _tmpReferencia = _stmt.getText(_columnIndexOfReferencia)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _item =
              VentaEnCursoPagoEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpTipoPago,_tmpFuenteDineroId,_tmpMonto,_tmpMontoRecibido,_tmpReferencia,_tmpOrden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPagos(ventaEnCursoId: Long): List<VentaEnCursoPagoEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM venta_en_curso_pago
        |        WHERE venta_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfTipoPago: Int = getColumnIndexOrThrow(_stmt, "tipo_pago")
        val _columnIndexOfFuenteDineroId: Int = getColumnIndexOrThrow(_stmt, "fuente_dinero_id")
        val _columnIndexOfMonto: Int = getColumnIndexOrThrow(_stmt, "monto")
        val _columnIndexOfMontoRecibido: Int = getColumnIndexOrThrow(_stmt, "monto_recibido")
        val _columnIndexOfReferencia: Int = getColumnIndexOrThrow(_stmt, "referencia")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _result: MutableList<VentaEnCursoPagoEntity> = mutableListOf()
        while (_stmt.step()) {
          var _item: VentaEnCursoPagoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpTipoPago: String
          _tmpTipoPago = _stmt.getText(_columnIndexOfTipoPago)
          val _tmpFuenteDineroId: Long?
          if (_stmt.isNull(_columnIndexOfFuenteDineroId)) {
            _tmpFuenteDineroId = null
          } else {
            _tmpFuenteDineroId = _stmt.getLong(_columnIndexOfFuenteDineroId)
          }
          val _tmpMonto: Long
          _tmpMonto = _stmt.getLong(_columnIndexOfMonto)
          val _tmpMontoRecibido: Long?
          if (_stmt.isNull(_columnIndexOfMontoRecibido)) {
            _tmpMontoRecibido = null
          } else {
            _tmpMontoRecibido = _stmt.getLong(_columnIndexOfMontoRecibido)
          }
          val _tmpReferencia: String?
          if (_stmt.isNull(_columnIndexOfReferencia)) {
            _tmpReferencia = null
          } else {
            _tmpReferencia = _stmt.getText(_columnIndexOfReferencia)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _item =
              VentaEnCursoPagoEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpTipoPago,_tmpFuenteDineroId,_tmpMonto,_tmpMontoRecibido,_tmpReferencia,_tmpOrden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun calcularTotalPagado(ventaEnCursoId: Long): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(monto), 0)
        |        FROM venta_en_curso_pago
        |        WHERE venta_en_curso_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun eliminarById(idLocal: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM venta_en_curso_pago WHERE id_local = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun eliminarByVentaId(ventaEnCursoId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM venta_en_curso_pago WHERE venta_en_curso_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ventaEnCursoId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
