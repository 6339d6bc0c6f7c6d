/*
 * Rewrites an existing row of venta_en_curso_detalle from an entity for Room. createQuery assigns
 * all 30 columns and locates the row by id_local. bind fills parameters 1 to 30 in the same column
 * order the insert adapter uses, then repeats the id as parameter 31 for the WHERE clause. The SET
 * list and the bind order must stay in step, column for column.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity

/**
 * Room prepares the UPDATE once and calls bind for each entity passed to an update call.
 */
internal class VentaEnCursoDetalleUpdateAdapter : EntityDeleteOrUpdateAdapter<VentaEnCursoDetalleEntity>() {
  /**
   * Every column is overwritten, including id_local with its own value, so any field left at its
   * default in the entity replaces what is stored. Unlike the insert there is no nullif here:
   * idLocal = 0 only matches a row whose id_local is 0. When no row matches, nothing changes. OR
   * ABORT fails the statement on a constraint violation.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `venta_en_curso_detalle` SET `id_local` = ?,`venta_en_curso_id` = ?,`producto_id` = ?,`producto_nombre_snapshot` = ?,`producto_nombre_ticket_snapshot` = ?,`producto_codigo_snapshot` = ?,`presentacion_id` = ?,`presentacion_nombre_snapshot` = ?,`factor_conversion_snapshot` = ?,`cantidad_presentacion` = ?,`precio_lista_snapshot` = ?,`tipo_precio` = ?,`precio_base_snapshot` = ?,`precio_descuento_snapshot` = ?,`activar_descuento_automatico` = ?,`cantidad_min_descuento_aut` = ?,`unidad_medida_abreviatura` = ?,`cantidad` = ?,`precio_unitario` = ?,`descuento` = ?,`subtotal` = ?,`comentario` = ?,`orden` = ?,`combo_id` = ?,`combo_uid` = ?,`combo_nombre` = ?,`combo_cantidad` = ?,`combo_lineas_json` = ?,`combo_nivel_id` = ?,`combo_reparto_json` = ? WHERE `id_local` = ?"

  /**
   * Slots 1 to 30 map exactly as in the insert adapter, from id_local to combo_reparto_json. Slot
   * 31 is the key used by the WHERE clause.
   */
  protected override fun bind(statement: SQLiteStatement, entity: VentaEnCursoDetalleEntity) {
    statement.bindLong(1, entity.idLocal)
    statement.bindLong(2, entity.ventaEnCursoId)
    statement.bindLong(3, entity.productoId)
    statement.bindText(4, entity.productoNombreSnapshot)
    // For each nullable column below, a null value binds SQL NULL and any other value uses the
    // typed bind.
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
    // The boolean is stored as integer 1 for true and 0 for false.
    val _tmp: Int = if (entity.activarDescuentoAutomatico) 1 else 0
    statement.bindLong(15, _tmp.toLong())
    // The minimum quantity is bound as REAL because it is a Double.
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
    // These four non-nullable Longs are always bound as integers.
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
    // The Int orden is widened to Long for the integer bind.
    statement.bindLong(23, entity.orden.toLong())
    val _tmpComboId: Long? = entity.comboId
    if (_tmpComboId == null) {
      statement.bindNull(24)
    } else {
      statement.bindLong(24, _tmpComboId)
    }
    val _tmpComboUid: String? = entity.comboUid
    if (_tmpComboUid == null) {
      statement.bindNull(25)
    } else {
      statement.bindText(25, _tmpComboUid)
    }
    val _tmpComboNombre: String? = entity.comboNombre
    if (_tmpComboNombre == null) {
      statement.bindNull(26)
    } else {
      statement.bindText(26, _tmpComboNombre)
    }
    // The combo quantity is a Double bound as REAL. The combo JSON fields are bound as plain text.
    val _tmpComboCantidad: Double? = entity.comboCantidad
    if (_tmpComboCantidad == null) {
      statement.bindNull(27)
    } else {
      statement.bindDouble(27, _tmpComboCantidad)
    }
    val _tmpComboLineasJson: String? = entity.comboLineasJson
    if (_tmpComboLineasJson == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, _tmpComboLineasJson)
    }
    val _tmpComboNivelId: Long? = entity.comboNivelId
    if (_tmpComboNivelId == null) {
      statement.bindNull(29)
    } else {
      statement.bindLong(29, _tmpComboNivelId)
    }
    val _tmpComboRepartoJson: String? = entity.comboRepartoJson
    if (_tmpComboRepartoJson == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpComboRepartoJson)
    }
    // The id is bound twice: once as the SET value in slot 1 and once here as the key. For idLocal
    // = 12 both slots get 12, so row 12 is rewritten in place and keeps its key.
    statement.bindLong(31, entity.idLocal)
  }
}
