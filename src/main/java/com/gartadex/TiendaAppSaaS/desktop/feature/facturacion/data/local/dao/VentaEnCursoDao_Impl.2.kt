package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow

@Generated("androidx.room.RoomProcessor")
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class VentaEnCursoDao_Impl(
  __db: RoomDatabase,
) : VentaEnCursoDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  // Reads the sales in progress of a company user and maps each row into a
  // VentaEnCursoEntity.
  public override fun getVentasEnCursoFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM VentasEnCursoDesktop WHERE usuario_empresa_id = ?"
    return createFlow(__db, false, arrayOf("VentasEnCursoDesktop")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre_snapshot")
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
        val _columnIndexOfSaldoPendienteLocal: Int = getColumnIndexOrThrow(_stmt, "saldo_pendiente_local")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt, "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt, "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt, "fecha_ultimo_intento")
        val _columnIndexOfVentaRemoteId: Int = getColumnIndexOrThrow(_stmt, "venta_remote_id")
        val _columnIndexOfNumeroDocumento: Int = getColumnIndexOrThrow(_stmt, "numero_documento")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfEstadoNegocio: Int = getColumnIndexOrThrow(_stmt, "estado_negocio")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfRetenidaLocal: Int = getColumnIndexOrThrow(_stmt, "retenida_local")
        val _columnIndexOfMotivoLocal: Int = getColumnIndexOrThrow(_stmt, "motivo_local")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VentaEnCursoEntity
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
          _tmpRetenidaLocal = _tmp != 0
          val _tmpMotivoLocal: String
          _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _item = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

}
