package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNUSED_PARAMETER"])
@StabilityInferred(parameters = 0)
public class CotizacionEnCursoDetalleDao_Impl(
  __db: RoomDatabase,
) : CotizacionEnCursoDetalleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCotizacionEnCursoDetalleEntity:
      EntityInsertAdapter<CotizacionEnCursoDetalleEntity>

  private val __updateAdapterOfCotizacionEnCursoDetalleEntity:
      EntityDeleteOrUpdateAdapter<CotizacionEnCursoDetalleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCotizacionEnCursoDetalleEntity = object :
        EntityInsertAdapter<CotizacionEnCursoDetalleEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `cotizacion_en_curso_detalle` (`id_local`,`cotizacion_en_curso_id`,`producto_id`,`producto_nombre_snapshot`,`producto_nombre_ticket_snapshot`,`producto_codigo_snapshot`,`presentacion_id`,`presentacion_nombre_snapshot`,`factor_conversion_snapshot`,`cantidad_presentacion`,`precio_lista_snapshot`,`tipo_precio`,`precio_base_snapshot`,`precio_descuento_snapshot`,`activar_descuento_automatico`,`cantidad_min_descuento_aut`,`unidad_medida_abreviatura`,`cantidad`,`precio_unitario`,`descuento`,`subtotal`,`comentario`,`orden`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoDetalleEntity) {
        statement.bindLong(1, entity.idLocal)
        statement.bindLong(2, entity.cotizacionEnCursoId)
        statement.bindLong(3, entity.productoId)
        statement.bindText(4, entity.productoNombreSnapshot)
        val _tmpProductoNombreTicketSnapshot: String? = entity.productoNombreTicketSnapshot
        if (_tmpProductoNombreTicketSnapshot == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProductoNombreTicketSnapshot)
        }
        val _tmpProductoCodigoSnapshot: String? = entity.productoCodigoSnapshot
        if (_tmpProductoCodigoSnapshot == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProductoCodigoSnapshot)
        }
        val _tmpPresentacionId: Long? = entity.presentacionId
        if (_tmpPresentacionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPresentacionId)
        }
        val _tmpPresentacionNombreSnapshot: String? = entity.presentacionNombreSnapshot
        if (_tmpPresentacionNombreSnapshot == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPresentacionNombreSnapshot)
        }
        val _tmpFactorConversionSnapshot: Long? = entity.factorConversionSnapshot
        if (_tmpFactorConversionSnapshot == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFactorConversionSnapshot)
        }
        val _tmpCantidadPresentacion: Long? = entity.cantidadPresentacion
        if (_tmpCantidadPresentacion == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCantidadPresentacion)
        }
        val _tmpPrecioListaSnapshot: Long? = entity.precioListaSnapshot
        if (_tmpPrecioListaSnapshot == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpPrecioListaSnapshot)
        }
        val _tmpTipoPrecio: String? = entity.tipoPrecio
        if (_tmpTipoPrecio == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTipoPrecio)
        }
        val _tmpPrecioBaseSnapshot: Long? = entity.precioBaseSnapshot
        if (_tmpPrecioBaseSnapshot == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpPrecioBaseSnapshot)
        }
        val _tmpPrecioDescuentoSnapshot: Long? = entity.precioDescuentoSnapshot
        if (_tmpPrecioDescuentoSnapshot == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPrecioDescuentoSnapshot)
        }
        val _tmp: Int = if (entity.activarDescuentoAutomatico) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpCantidadMinDescuentoAut: Double? = entity.cantidadMinDescuentoAut
        if (_tmpCantidadMinDescuentoAut == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCantidadMinDescuentoAut)
        }
        val _tmpUnidadMedidaAbreviatura: String? = entity.unidadMedidaAbreviatura
        if (_tmpUnidadMedidaAbreviatura == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpUnidadMedidaAbreviatura)
        }
        statement.bindLong(18, entity.cantidad)
        statement.bindLong(19, entity.precioUnitario)
        statement.bindLong(20, entity.descuento)
        statement.bindLong(21, entity.subtotal)
        val _tmpComentario: String? = entity.comentario
        if (_tmpComentario == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpComentario)
        }
        statement.bindLong(23, entity.orden.toLong())
      }
    }
    this.__updateAdapterOfCotizacionEnCursoDetalleEntity = object :
        EntityDeleteOrUpdateAdapter<CotizacionEnCursoDetalleEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `cotizacion_en_curso_detalle` SET `id_local` = ?,`cotizacion_en_curso_id` = ?,`producto_id` = ?,`producto_nombre_snapshot` = ?,`producto_nombre_ticket_snapshot` = ?,`producto_codigo_snapshot` = ?,`presentacion_id` = ?,`presentacion_nombre_snapshot` = ?,`factor_conversion_snapshot` = ?,`cantidad_presentacion` = ?,`precio_lista_snapshot` = ?,`tipo_precio` = ?,`precio_base_snapshot` = ?,`precio_descuento_snapshot` = ?,`activar_descuento_automatico` = ?,`cantidad_min_descuento_aut` = ?,`unidad_medida_abreviatura` = ?,`cantidad` = ?,`precio_unitario` = ?,`descuento` = ?,`subtotal` = ?,`comentario` = ?,`orden` = ? WHERE `id_local` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoDetalleEntity) {
        statement.bindLong(1, entity.idLocal)
        statement.bindLong(2, entity.cotizacionEnCursoId)
        statement.bindLong(3, entity.productoId)
        statement.bindText(4, entity.productoNombreSnapshot)
        val _tmpProductoNombreTicketSnapshot: String? = entity.productoNombreTicketSnapshot
        if (_tmpProductoNombreTicketSnapshot == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProductoNombreTicketSnapshot)
        }
        val _tmpProductoCodigoSnapshot: String? = entity.productoCodigoSnapshot
        if (_tmpProductoCodigoSnapshot == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProductoCodigoSnapshot)
        }
        val _tmpPresentacionId: Long? = entity.presentacionId
        if (_tmpPresentacionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPresentacionId)
        }
        val _tmpPresentacionNombreSnapshot: String? = entity.presentacionNombreSnapshot
        if (_tmpPresentacionNombreSnapshot == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPresentacionNombreSnapshot)
        }
        val _tmpFactorConversionSnapshot: Long? = entity.factorConversionSnapshot
        if (_tmpFactorConversionSnapshot == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFactorConversionSnapshot)
        }
        val _tmpCantidadPresentacion: Long? = entity.cantidadPresentacion
        if (_tmpCantidadPresentacion == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCantidadPresentacion)
        }
        val _tmpPrecioListaSnapshot: Long? = entity.precioListaSnapshot
        if (_tmpPrecioListaSnapshot == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpPrecioListaSnapshot)
        }
        val _tmpTipoPrecio: String? = entity.tipoPrecio
        if (_tmpTipoPrecio == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTipoPrecio)
        }
        val _tmpPrecioBaseSnapshot: Long? = entity.precioBaseSnapshot
        if (_tmpPrecioBaseSnapshot == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpPrecioBaseSnapshot)
        }
        val _tmpPrecioDescuentoSnapshot: Long? = entity.precioDescuentoSnapshot
        if (_tmpPrecioDescuentoSnapshot == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPrecioDescuentoSnapshot)
        }
        val _tmp: Int = if (entity.activarDescuentoAutomatico) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpCantidadMinDescuentoAut: Double? = entity.cantidadMinDescuentoAut
        if (_tmpCantidadMinDescuentoAut == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCantidadMinDescuentoAut)
        }
        val _tmpUnidadMedidaAbreviatura: String? = entity.unidadMedidaAbreviatura
        if (_tmpUnidadMedidaAbreviatura == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpUnidadMedidaAbreviatura)
        }
        statement.bindLong(18, entity.cantidad)
        statement.bindLong(19, entity.precioUnitario)
        statement.bindLong(20, entity.descuento)
        statement.bindLong(21, entity.subtotal)
        val _tmpComentario: String? = entity.comentario
        if (_tmpComentario == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpComentario)
        }
        statement.bindLong(23, entity.orden.toLong())
        statement.bindLong(24, entity.idLocal)
      }
    }
  }

  public override suspend fun insertar(detalle: CotizacionEnCursoDetalleEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCotizacionEnCursoDetalleEntity.insertAndReturnId(_connection, detalle)
    _result
  }

  public override suspend fun actualizar(detalle: CotizacionEnCursoDetalleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCotizacionEnCursoDetalleEntity.handle(_connection, detalle)
  }

  public override fun getDetallesFlow(cotizacionEnCursoId: Long): Flow<List<CotizacionEnCursoDetalleEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso_detalle
        |        WHERE cotizacion_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("cotizacion_en_curso_detalle")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfCotizacionEnCursoId: Int = getColumnIndexOrThrow(_stmt, "cotizacion_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _result: MutableList<CotizacionEnCursoDetalleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CotizacionEnCursoDetalleEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpCotizacionEnCursoId: Long
          _tmpCotizacionEnCursoId = _stmt.getLong(_columnIndexOfCotizacionEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _item = CotizacionEnCursoDetalleEntity(_tmpIdLocal,_tmpCotizacionEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDetalles(cotizacionEnCursoId: Long): List<CotizacionEnCursoDetalleEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso_detalle
        |        WHERE cotizacion_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfCotizacionEnCursoId: Int = getColumnIndexOrThrow(_stmt, "cotizacion_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _result: MutableList<CotizacionEnCursoDetalleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CotizacionEnCursoDetalleEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpCotizacionEnCursoId: Long
          _tmpCotizacionEnCursoId = _stmt.getLong(_columnIndexOfCotizacionEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _item = CotizacionEnCursoDetalleEntity(_tmpIdLocal,_tmpCotizacionEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByProductoYPresentacion(
    cotizacionEnCursoId: Long,
    productoId: Long,
    presentacionId: Long?,
  ): CotizacionEnCursoDetalleEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso_detalle
        |        WHERE cotizacion_en_curso_id = ?
        |          AND producto_id = ?
        |          AND (
        |            (? IS NULL AND presentacion_id IS NULL)
        |            OR presentacion_id = ?
        |          )
        |        LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, productoId)
        _argIndex = 3
        if (presentacionId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, presentacionId)
        }
        _argIndex = 4
        if (presentacionId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, presentacionId)
        }
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfCotizacionEnCursoId: Int = getColumnIndexOrThrow(_stmt, "cotizacion_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _result: CotizacionEnCursoDetalleEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpCotizacionEnCursoId: Long
          _tmpCotizacionEnCursoId = _stmt.getLong(_columnIndexOfCotizacionEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _result = CotizacionEnCursoDetalleEntity(_tmpIdLocal,_tmpCotizacionEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun calcularSubtotal(cotizacionEnCursoId: Long): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(subtotal), 0)
        |        FROM cotizacion_en_curso_detalle
        |        WHERE cotizacion_en_curso_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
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

  public override suspend fun getMaxOrden(cotizacionEnCursoId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COALESCE(MAX(orden), 0)
        |        FROM cotizacion_en_curso_detalle
        |        WHERE cotizacion_en_curso_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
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

  public override suspend fun actualizarCantidad(
    idLocal: Long,
    cantidadPresentacion: Long?,
    cantidad: Long,
    subtotal: Long,
  ): Unit {
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso_detalle
        |        SET cantidad_presentacion = ?,
        |            cantidad              = ?,
        |            subtotal              = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (cantidadPresentacion == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cantidadPresentacion)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, cantidad)
        _argIndex = 3
        _stmt.bindLong(_argIndex, subtotal)
        _argIndex = 4
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun actualizarCantidadYPrecio(
    idLocal: Long,
    cantidadPresentacion: Long?,
    cantidad: Long,
    precioUnitario: Long,
    tipoPrecio: String?,
    subtotal: Long,
  ): Unit {
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso_detalle
        |        SET cantidad_presentacion = ?,
        |            cantidad              = ?,
        |            precio_unitario       = ?,
        |            tipo_precio           = ?,
        |            subtotal              = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (cantidadPresentacion == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, cantidadPresentacion)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, cantidad)
        _argIndex = 3
        _stmt.bindLong(_argIndex, precioUnitario)
        _argIndex = 4
        if (tipoPrecio == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, tipoPrecio)
        }
        _argIndex = 5
        _stmt.bindLong(_argIndex, subtotal)
        _argIndex = 6
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun eliminarById(idLocal: Long): Unit {
    val _sql: String = "DELETE FROM cotizacion_en_curso_detalle WHERE id_local = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun eliminarByCotizacionId(cotizacionEnCursoId: Long): Unit {
    val _sql: String = "DELETE FROM cotizacion_en_curso_detalle WHERE cotizacion_en_curso_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cotizacionEnCursoId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
