package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

/**
 * Implements VentaEnCursoDao by running prepared statements directly on a SQLiteConnection and
 * mapping each row by hand to VentaEnCursoEntity. The class holds no state of its own.
 */
@StabilityInferred(parameters = 0)
public class VentaEnCursoDao_Impl : VentaEnCursoDao {

  // Runs the confirmed-sales query for one opening on the given connection and maps every row
  // to a VentaEnCursoEntity.
  private fun queryConfirmadasPorApertura(sql: String, aperturaId: Long,
      connection: SQLiteConnection): List<VentaEnCursoEntity> {
    // The query text comes from the caller, which lets one mapper serve any query that returns the
    // full column set for an opening.
    val _sql: String = sql
    // The statement is prepared on the caller's connection. The caller owns that connection and
    // any transaction around it, and this method never closes it.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      // SQLite parameter positions start at 1, while the column indexes above come back 0-based
      // from the result set.
      var _argIndex: Int = 1
      // aperturaId is the only value bound, always at position 1. The sql is expected to filter on
      // it through its first placeholder.
      _stmt.bindLong(_argIndex, aperturaId)
      // Every column index is resolved once, before stepping, and getColumnIndexOrThrow throws if
      // the result set lacks that name. The sql passed in must therefore select every column of
      // the entity under these exact names, not just the ones a caller needs.
      val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
      val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
      val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
      val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
      val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
          "cliente_nombre_snapshot")
      val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
      val _columnIndexOfBodegaId: Int = getColumnIndexOrThrow(_stmt, "bodega_id")
      val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
      val _columnIndexOfAperturaCajaId: Int = getColumnIndexOrThrow(_stmt, "apertura_caja_id")
      val _columnIndexOfTipoVenta: Int = getColumnIndexOrThrow(_stmt, "tipo_venta")
      val _columnIndexOfRequiereEntrega: Int = getColumnIndexOrThrow(_stmt, "requiere_entrega")
      val _columnIndexOfDireccionEntrega: Int = getColumnIndexOrThrow(_stmt, "direccion_entrega")
      val _columnIndexOfReceptorNit: Int = getColumnIndexOrThrow(_stmt, "receptor_nit")
      val _columnIndexOfReceptorNombre: Int = getColumnIndexOrThrow(_stmt, "receptor_nombre")
      val _columnIndexOfReceptorDireccion: Int = getColumnIndexOrThrow(_stmt, "receptor_direccion")
      val _columnIndexOfCotizacionId: Int = getColumnIndexOrThrow(_stmt, "cotizacion_id")
      val _columnIndexOfFormaPagoSugerida: Int = getColumnIndexOrThrow(_stmt, "forma_pago_sugerida")
      val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
      val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
      val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
      val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
      val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
      val _columnIndexOfTotalPagadoLocal: Int = getColumnIndexOrThrow(_stmt, "total_pagado_local")
      val _columnIndexOfSaldoPendienteLocal: Int = getColumnIndexOrThrow(_stmt,
          "saldo_pendiente_local")
      val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt, "ultimo_error_codigo")
      val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
          "ultimo_error_mensaje")
      val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
          "fecha_ultimo_intento")
      val _columnIndexOfVentaRemoteId: Int = getColumnIndexOrThrow(_stmt, "venta_remote_id")
      val _columnIndexOfNumeroDocumento: Int = getColumnIndexOrThrow(_stmt, "numero_documento")
      val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
      val _columnIndexOfEstadoNegocio: Int = getColumnIndexOrThrow(_stmt, "estado_negocio")
      val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
      val _columnIndexOfRetenidaLocal: Int = getColumnIndexOrThrow(_stmt, "retenida_local")
      val _columnIndexOfMotivoLocal: Int = getColumnIndexOrThrow(_stmt, "motivo_local")
      val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
      val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
      // Rows are appended in the order the statement returns them. Any ordering comes only from
      // the sql.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      // Each step() advances one row and returns false after the last. A query that matches no
      // rows yields an empty list, never null.
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        // Columns read without an isNull check are treated as non-null by the entity. Only the
        // nullable fields below are guarded, so a NULL in an unguarded column does not become a
        // Kotlin null.
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
        val _tmpUsuarioEmpresaId: Long
        _tmpUsuarioEmpresaId = _stmt.getLong(_columnIndexOfUsuarioEmpresaId)
        val _tmpClienteId: Long?
        if (_stmt.isNull(_columnIndexOfClienteId)) {
          _tmpClienteId = null
        } else {
          _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
        }
        val _tmpClienteNombreSnapshot: String?
        if (_stmt.isNull(_columnIndexOfClienteNombreSnapshot)) {
          _tmpClienteNombreSnapshot = null
        } else {
          _tmpClienteNombreSnapshot = _stmt.getText(_columnIndexOfClienteNombreSnapshot)
        }
        val _tmpNombreReferencia: String?
        if (_stmt.isNull(_columnIndexOfNombreReferencia)) {
          _tmpNombreReferencia = null
        } else {
          _tmpNombreReferencia = _stmt.getText(_columnIndexOfNombreReferencia)
        }
        val _tmpBodegaId: Long
        _tmpBodegaId = _stmt.getLong(_columnIndexOfBodegaId)
        val _tmpCajaId: Long?
        if (_stmt.isNull(_columnIndexOfCajaId)) {
          _tmpCajaId = null
        } else {
          _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
        }
        val _tmpAperturaCajaId: Long?
        if (_stmt.isNull(_columnIndexOfAperturaCajaId)) {
          _tmpAperturaCajaId = null
        } else {
          _tmpAperturaCajaId = _stmt.getLong(_columnIndexOfAperturaCajaId)
        }
        val _tmpTipoVenta: String
        _tmpTipoVenta = _stmt.getText(_columnIndexOfTipoVenta)
        val _tmpRequiereEntrega: Int
        // requiere_entrega stays an Int rather than a Boolean. toInt() keeps only the low 32 bits,
        // so values outside the Int range would wrap.
        _tmpRequiereEntrega = _stmt.getLong(_columnIndexOfRequiereEntrega).toInt()
        val _tmpDireccionEntrega: String?
        if (_stmt.isNull(_columnIndexOfDireccionEntrega)) {
          _tmpDireccionEntrega = null
        } else {
          _tmpDireccionEntrega = _stmt.getText(_columnIndexOfDireccionEntrega)
        }
        val _tmpReceptorNit: String?
        if (_stmt.isNull(_columnIndexOfReceptorNit)) {
          _tmpReceptorNit = null
        } else {
          _tmpReceptorNit = _stmt.getText(_columnIndexOfReceptorNit)
        }
        val _tmpReceptorNombre: String?
        if (_stmt.isNull(_columnIndexOfReceptorNombre)) {
          _tmpReceptorNombre = null
        } else {
          _tmpReceptorNombre = _stmt.getText(_columnIndexOfReceptorNombre)
        }
        val _tmpReceptorDireccion: String?
        if (_stmt.isNull(_columnIndexOfReceptorDireccion)) {
          _tmpReceptorDireccion = null
        } else {
          _tmpReceptorDireccion = _stmt.getText(_columnIndexOfReceptorDireccion)
        }
        val _tmpCotizacionId: Long?
        if (_stmt.isNull(_columnIndexOfCotizacionId)) {
          _tmpCotizacionId = null
        } else {
          _tmpCotizacionId = _stmt.getLong(_columnIndexOfCotizacionId)
        }
        val _tmpFormaPagoSugerida: String?
        if (_stmt.isNull(_columnIndexOfFormaPagoSugerida)) {
          _tmpFormaPagoSugerida = null
        } else {
          _tmpFormaPagoSugerida = _stmt.getText(_columnIndexOfFormaPagoSugerida)
        }
        val _tmpObservacion: String?
        if (_stmt.isNull(_columnIndexOfObservacion)) {
          _tmpObservacion = null
        } else {
          _tmpObservacion = _stmt.getText(_columnIndexOfObservacion)
        }
        val _tmpComentario: String?
        if (_stmt.isNull(_columnIndexOfComentario)) {
          _tmpComentario = null
        } else {
          _tmpComentario = _stmt.getText(_columnIndexOfComentario)
        }
        val _tmpSubtotal: Long
        _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
        val _tmpTotalImpuesto: Long
        _tmpTotalImpuesto = _stmt.getLong(_columnIndexOfTotalImpuesto)
        val _tmpTotalDescuento: Long
        _tmpTotalDescuento = _stmt.getLong(_columnIndexOfTotalDescuento)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        val _tmpTotalPagadoLocal: Long
        _tmpTotalPagadoLocal = _stmt.getLong(_columnIndexOfTotalPagadoLocal)
        val _tmpSaldoPendienteLocal: Long
        _tmpSaldoPendienteLocal = _stmt.getLong(_columnIndexOfSaldoPendienteLocal)
        val _tmpUltimoErrorCodigo: Int?
        if (_stmt.isNull(_columnIndexOfUltimoErrorCodigo)) {
          _tmpUltimoErrorCodigo = null
        } else {
          // The code is stored as a 64-bit integer but narrowed to Int. A value such as 4294967297
          // would come back as 1.
          _tmpUltimoErrorCodigo = _stmt.getLong(_columnIndexOfUltimoErrorCodigo).toInt()
        }
        val _tmpUltimoErrorMensaje: String?
        if (_stmt.isNull(_columnIndexOfUltimoErrorMensaje)) {
          _tmpUltimoErrorMensaje = null
        } else {
          _tmpUltimoErrorMensaje = _stmt.getText(_columnIndexOfUltimoErrorMensaje)
        }
        val _tmpFechaUltimoIntento: Long?
        if (_stmt.isNull(_columnIndexOfFechaUltimoIntento)) {
          _tmpFechaUltimoIntento = null
        } else {
          _tmpFechaUltimoIntento = _stmt.getLong(_columnIndexOfFechaUltimoIntento)
        }
        val _tmpVentaRemoteId: Long?
        if (_stmt.isNull(_columnIndexOfVentaRemoteId)) {
          _tmpVentaRemoteId = null
        } else {
          _tmpVentaRemoteId = _stmt.getLong(_columnIndexOfVentaRemoteId)
        }
        val _tmpNumeroDocumento: String?
        if (_stmt.isNull(_columnIndexOfNumeroDocumento)) {
          _tmpNumeroDocumento = null
        } else {
          _tmpNumeroDocumento = _stmt.getText(_columnIndexOfNumeroDocumento)
        }
        val _tmpNumeroInterno: Long?
        if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
          _tmpNumeroInterno = null
        } else {
          _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
        }
        val _tmpEstadoNegocio: String?
        if (_stmt.isNull(_columnIndexOfEstadoNegocio)) {
          _tmpEstadoNegocio = null
        } else {
          _tmpEstadoNegocio = _stmt.getText(_columnIndexOfEstadoNegocio)
        }
        val _tmpEstado: String
        _tmpEstado = _stmt.getText(_columnIndexOfEstado)
        val _tmpRetenidaLocal: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        // Any non-zero stored value counts as true, so 1 and 2 both give true and only 0 gives
        // false.
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are positional, so their order must match the VentaEnCursoEntity constructor
        // parameter order exactly; a reordered or inserted entity field compiles only if the types
        // still line up and otherwise silently swaps values.
        _item = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing in finally releases the statement both after a normal return and when binding,
      // column lookup or row mapping throws.
      _stmt.close()
    }
  }
}
