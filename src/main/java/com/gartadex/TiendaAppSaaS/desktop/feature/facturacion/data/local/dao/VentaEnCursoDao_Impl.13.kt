package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

/**
 * Implements VentaEnCursoDao on an SQLiteConnection, mapping each result row into a
 * VentaEnCursoEntity field by field.
 */
public class VentaEnCursoDao_Impl : VentaEnCursoDao {

  /**
   * The helper lives in a private companion object because it uses only its arguments and no state
   * of the DAO instance.
   */
  private companion object {

    // Runs the held-sale query for a company user and maps its first row, or returns null when there is none.
    private fun getMasAntiguaRetenidaRow(
      _sql: String,
      usuarioEmpresaId: Long,
      _connection: SQLiteConnection,
    ): VentaEnCursoEntity? {
      // The statement is closed in the finally block on every path, including when a column lookup
      // or a read below throws, so nothing escapes unclosed.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind indexes start at 1, so the query's single placeholder receives usuarioEmpresaId.
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        // Columns are found by name, so their order in the query does not matter. Every name
        // listed here must still be in the result set, or the lookup throws before any row is
        // read. A query that drops a column fails even when no row would match.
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
        val _columnIndexOfFormaPagoSugerida: Int = getColumnIndexOrThrow(_stmt,
            "forma_pago_sugerida")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTotalPagadoLocal: Int = getColumnIndexOrThrow(_stmt, "total_pagado_local")
        val _columnIndexOfSaldoPendienteLocal: Int = getColumnIndexOrThrow(_stmt,
            "saldo_pendiente_local")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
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
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fecha_actualizacion")
        val _result: VentaEnCursoEntity?
        if (_stmt.step()) {
          // Columns read with no isNull check (id, uuid, company user, warehouse, sale type,
          // amounts, status, reason, dates) are assumed to be NOT NULL in the table. A NULL there
          // would not become a Kotlin null.
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpUsuarioEmpresaId: Long
          _tmpUsuarioEmpresaId = _stmt.getLong(_columnIndexOfUsuarioEmpresaId)
          // Nullable columns are checked with isNull first, because getLong on a NULL would return
          // 0 and hide the missing value.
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
          // requiere_entrega is kept as an Int, not turned into a Boolean, so callers see the
          // stored value as it is. toInt() keeps only the low 32 bits of the Long, which is exact
          // for small flags such as 0 or 1.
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
          // Amounts are read as whole Long values, with no conversion to fractions here.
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
            // The error code is narrowed from Long to Int after the null check, so a stored NULL
            // stays null instead of becoming 0.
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
          // retenida_local is stored as an integer, and any nonzero value counts as held. For
          // example, 1 or 2 gives true and only 0 gives false.
          _tmpRetenidaLocal = _tmp != 0
          val _tmpMotivoLocal: String
          _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          // Arguments are passed by position, so their order must match the parameter order of the
          // VentaEnCursoEntity constructor. Adding or moving a field means adding its index
          // lookup, its read and its argument at the same position.
          _result = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        } else {
          // When no row matches, the result is null rather than an exception, so callers must
          // handle the missing held sale.
          _result = null
        }
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
