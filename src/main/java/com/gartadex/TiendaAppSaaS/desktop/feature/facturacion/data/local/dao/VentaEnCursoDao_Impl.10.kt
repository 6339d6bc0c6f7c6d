package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

@Suppress(
  "ArrayInDataClass",
  "EnumEntryName",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
  "ktlint:standard:argument-list-wrapping",
  "ktlint:standard:max-line-length",
)
public class VentaEnCursoDao_Impl : VentaEnCursoDao {

  // Runs the uuid_sync query on the connection and maps the first row, or returns null when none matches.
  private fun queryByUuidSync(
    sql: String,
    uuidSync: String,
    connection: SQLiteConnection,
  ): VentaEnCursoEntity? {
    // The statement is closed in the finally block, so it is released on every path, including
    // when a column lookup or a read throws.
    val stmt: SQLiteStatement = connection.prepare(sql)
    try {
      // Bind positions start at 1, so the SQL must have the uuid_sync placeholder as its first
      // parameter.
      var _argIndex: Int = 1
      stmt.bindText(_argIndex, uuidSync)
      // All column indexes are looked up before step(), so a column missing from the query's
      // result fails here even when no row matches.
      val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(stmt, "id_local")
      val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(stmt, "uuid_sync")
      val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(stmt, "usuario_empresa_id")
      val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(stmt, "cliente_id")
      val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(stmt,
          "cliente_nombre_snapshot")
      val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(stmt, "nombre_referencia")
      val _columnIndexOfBodegaId: Int = getColumnIndexOrThrow(stmt, "bodega_id")
      val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(stmt, "caja_id")
      val _columnIndexOfAperturaCajaId: Int = getColumnIndexOrThrow(stmt, "apertura_caja_id")
      val _columnIndexOfTipoVenta: Int = getColumnIndexOrThrow(stmt, "tipo_venta")
      val _columnIndexOfRequiereEntrega: Int = getColumnIndexOrThrow(stmt, "requiere_entrega")
      val _columnIndexOfDireccionEntrega: Int = getColumnIndexOrThrow(stmt, "direccion_entrega")
      val _columnIndexOfReceptorNit: Int = getColumnIndexOrThrow(stmt, "receptor_nit")
      val _columnIndexOfReceptorNombre: Int = getColumnIndexOrThrow(stmt, "receptor_nombre")
      val _columnIndexOfReceptorDireccion: Int = getColumnIndexOrThrow(stmt, "receptor_direccion")
      val _columnIndexOfCotizacionId: Int = getColumnIndexOrThrow(stmt, "cotizacion_id")
      val _columnIndexOfFormaPagoSugerida: Int = getColumnIndexOrThrow(stmt, "forma_pago_sugerida")
      val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(stmt, "observacion")
      val _columnIndexOfComentario: Int = getColumnIndexOrThrow(stmt, "comentario")
      val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(stmt, "subtotal")
      val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(stmt, "total_impuesto")
      val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(stmt, "total_descuento")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(stmt, "total")
      val _columnIndexOfTotalPagadoLocal: Int = getColumnIndexOrThrow(stmt, "total_pagado_local")
      val _columnIndexOfSaldoPendienteLocal: Int = getColumnIndexOrThrow(stmt, "saldo_pendiente_local")
      val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(stmt, "ultimo_error_codigo")
      val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(stmt, "ultimo_error_mensaje")
      val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(stmt, "fecha_ultimo_intento")
      val _columnIndexOfVentaRemoteId: Int = getColumnIndexOrThrow(stmt, "venta_remote_id")
      val _columnIndexOfNumeroDocumento: Int = getColumnIndexOrThrow(stmt, "numero_documento")
      val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(stmt, "numero_interno")
      val _columnIndexOfEstadoNegocio: Int = getColumnIndexOrThrow(stmt, "estado_negocio")
      val _columnIndexOfEstado: Int = getColumnIndexOrThrow(stmt, "estado")
      val _columnIndexOfRetenidaLocal: Int = getColumnIndexOrThrow(stmt, "retenida_local")
      val _columnIndexOfMotivoLocal: Int = getColumnIndexOrThrow(stmt, "motivo_local")
      val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(stmt, "fecha_creacion")
      val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(stmt, "fecha_actualizacion")
      val _result: VentaEnCursoEntity?
      if (stmt.step()) {
        val _tmpIdLocal: Long
        _tmpIdLocal = stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        _tmpUuidSync = stmt.getText(_columnIndexOfUuidSync)
        val _tmpUsuarioEmpresaId: Long
        _tmpUsuarioEmpresaId = stmt.getLong(_columnIndexOfUsuarioEmpresaId)
        // Nullable columns are checked with isNull first. An integer read of SQL NULL in SQLite
        // yields 0, so without the check an absent cliente_id would come back as 0 instead of
        // null.
        val _tmpClienteId: Long?
        if (stmt.isNull(_columnIndexOfClienteId)) {
          _tmpClienteId = null
        } else {
          _tmpClienteId = stmt.getLong(_columnIndexOfClienteId)
        }
        val _tmpClienteNombreSnapshot: String?
        if (stmt.isNull(_columnIndexOfClienteNombreSnapshot)) {
          _tmpClienteNombreSnapshot = null
        } else {
          _tmpClienteNombreSnapshot = stmt.getText(_columnIndexOfClienteNombreSnapshot)
        }
        val _tmpNombreReferencia: String?
        if (stmt.isNull(_columnIndexOfNombreReferencia)) {
          _tmpNombreReferencia = null
        } else {
          _tmpNombreReferencia = stmt.getText(_columnIndexOfNombreReferencia)
        }
        val _tmpBodegaId: Long
        _tmpBodegaId = stmt.getLong(_columnIndexOfBodegaId)
        val _tmpCajaId: Long?
        if (stmt.isNull(_columnIndexOfCajaId)) {
          _tmpCajaId = null
        } else {
          _tmpCajaId = stmt.getLong(_columnIndexOfCajaId)
        }
        val _tmpAperturaCajaId: Long?
        if (stmt.isNull(_columnIndexOfAperturaCajaId)) {
          _tmpAperturaCajaId = null
        } else {
          _tmpAperturaCajaId = stmt.getLong(_columnIndexOfAperturaCajaId)
        }
        val _tmpTipoVenta: String
        _tmpTipoVenta = stmt.getText(_columnIndexOfTipoVenta)
        val _tmpRequiereEntrega: Int
        // The stored integer is narrowed to Int. Values outside the Int range wrap, so 4294967297
        // would become 1.
        _tmpRequiereEntrega = stmt.getLong(_columnIndexOfRequiereEntrega).toInt()
        val _tmpDireccionEntrega: String?
        if (stmt.isNull(_columnIndexOfDireccionEntrega)) {
          _tmpDireccionEntrega = null
        } else {
          _tmpDireccionEntrega = stmt.getText(_columnIndexOfDireccionEntrega)
        }
        val _tmpReceptorNit: String?
        if (stmt.isNull(_columnIndexOfReceptorNit)) {
          _tmpReceptorNit = null
        } else {
          _tmpReceptorNit = stmt.getText(_columnIndexOfReceptorNit)
        }
        val _tmpReceptorNombre: String?
        if (stmt.isNull(_columnIndexOfReceptorNombre)) {
          _tmpReceptorNombre = null
        } else {
          _tmpReceptorNombre = stmt.getText(_columnIndexOfReceptorNombre)
        }
        val _tmpReceptorDireccion: String?
        if (stmt.isNull(_columnIndexOfReceptorDireccion)) {
          _tmpReceptorDireccion = null
        } else {
          _tmpReceptorDireccion = stmt.getText(_columnIndexOfReceptorDireccion)
        }
        val _tmpCotizacionId: Long?
        if (stmt.isNull(_columnIndexOfCotizacionId)) {
          _tmpCotizacionId = null
        } else {
          _tmpCotizacionId = stmt.getLong(_columnIndexOfCotizacionId)
        }
        val _tmpFormaPagoSugerida: String?
        if (stmt.isNull(_columnIndexOfFormaPagoSugerida)) {
          _tmpFormaPagoSugerida = null
        } else {
          _tmpFormaPagoSugerida = stmt.getText(_columnIndexOfFormaPagoSugerida)
        }
        val _tmpObservacion: String?
        if (stmt.isNull(_columnIndexOfObservacion)) {
          _tmpObservacion = null
        } else {
          _tmpObservacion = stmt.getText(_columnIndexOfObservacion)
        }
        val _tmpComentario: String?
        if (stmt.isNull(_columnIndexOfComentario)) {
          _tmpComentario = null
        } else {
          _tmpComentario = stmt.getText(_columnIndexOfComentario)
        }
        // The monetary columns are read as non-null Long with no isNull check. A NULL stored here
        // would come back as 0.
        val _tmpSubtotal: Long
        _tmpSubtotal = stmt.getLong(_columnIndexOfSubtotal)
        val _tmpTotalImpuesto: Long
        _tmpTotalImpuesto = stmt.getLong(_columnIndexOfTotalImpuesto)
        val _tmpTotalDescuento: Long
        _tmpTotalDescuento = stmt.getLong(_columnIndexOfTotalDescuento)
        val _tmpTotal: Long
        _tmpTotal = stmt.getLong(_columnIndexOfTotal)
        val _tmpTotalPagadoLocal: Long
        _tmpTotalPagadoLocal = stmt.getLong(_columnIndexOfTotalPagadoLocal)
        val _tmpSaldoPendienteLocal: Long
        _tmpSaldoPendienteLocal = stmt.getLong(_columnIndexOfSaldoPendienteLocal)
        val _tmpUltimoErrorCodigo: Int?
        if (stmt.isNull(_columnIndexOfUltimoErrorCodigo)) {
          _tmpUltimoErrorCodigo = null
        } else {
          // This value is narrowed the same way as requiere_entrega. A code above Int.MAX_VALUE
          // would wrap to a different, possibly negative, number.
          _tmpUltimoErrorCodigo = stmt.getLong(_columnIndexOfUltimoErrorCodigo).toInt()
        }
        val _tmpUltimoErrorMensaje: String?
        if (stmt.isNull(_columnIndexOfUltimoErrorMensaje)) {
          _tmpUltimoErrorMensaje = null
        } else {
          _tmpUltimoErrorMensaje = stmt.getText(_columnIndexOfUltimoErrorMensaje)
        }
        val _tmpFechaUltimoIntento: Long?
        if (stmt.isNull(_columnIndexOfFechaUltimoIntento)) {
          _tmpFechaUltimoIntento = null
        } else {
          _tmpFechaUltimoIntento = stmt.getLong(_columnIndexOfFechaUltimoIntento)
        }
        val _tmpVentaRemoteId: Long?
        if (stmt.isNull(_columnIndexOfVentaRemoteId)) {
          _tmpVentaRemoteId = null
        } else {
          _tmpVentaRemoteId = stmt.getLong(_columnIndexOfVentaRemoteId)
        }
        val _tmpNumeroDocumento: String?
        if (stmt.isNull(_columnIndexOfNumeroDocumento)) {
          _tmpNumeroDocumento = null
        } else {
          _tmpNumeroDocumento = stmt.getText(_columnIndexOfNumeroDocumento)
        }
        val _tmpNumeroInterno: Long?
        if (stmt.isNull(_columnIndexOfNumeroInterno)) {
          _tmpNumeroInterno = null
        } else {
          _tmpNumeroInterno = stmt.getLong(_columnIndexOfNumeroInterno)
        }
        val _tmpEstadoNegocio: String?
        if (stmt.isNull(_columnIndexOfEstadoNegocio)) {
          _tmpEstadoNegocio = null
        } else {
          _tmpEstadoNegocio = stmt.getText(_columnIndexOfEstadoNegocio)
        }
        val _tmpEstado: String
        _tmpEstado = stmt.getText(_columnIndexOfEstado)
        val _tmpRetenidaLocal: Boolean
        val _tmp: Int
        _tmp = stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        // Any nonzero value counts as retained, so both 1 and 2 map to true and only 0 maps to
        // false.
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are passed by position and must follow the constructor's parameter order
        // exactly. Many neighbours share a type: subtotal, total_impuesto, total_descuento and
        // total are all Long, and the receptor fields are all String?. Swapping two of them still
        // compiles but silently puts values into the wrong fields.
        _result = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
      } else {
        // A null result means no row matched uuid_sync. It is not an error.
        _result = null
      }
      return _result
    } finally {
      stmt.close()
    }
  }
}
