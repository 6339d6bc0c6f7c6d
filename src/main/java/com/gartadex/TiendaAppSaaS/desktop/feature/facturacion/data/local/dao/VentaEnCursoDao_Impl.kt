package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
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
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'BORRADOR' ORDER BY fecha_creacion ASC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection ->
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

  private val __insertAdapterOfVentaEnCursoEntity: EntityInsertAdapter<VentaEnCursoEntity> = VentaEnCursoInsertAdapter()

  private val __updateAdapterOfVentaEnCursoEntity: EntityDeleteOrUpdateAdapter<VentaEnCursoEntity> = VentaEnCursoUpdateAdapter()

  /**
   * Writes the totals exactly as given. No check is made here that total, paid and pending amounts
   * agree with each other.
   */
  public override suspend fun actualizarTotales(
    idLocal: Long,
    subtotal: Long,
    totalImpuesto: Long,
    totalDescuento: Long,
    total: Long,
    totalPagadoLocal: Long,
    saldoPendienteLocal: Long,
    fechaActualizacion: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET subtotal              = ?,
        |            total_impuesto        = ?,
        |            total_descuento       = ?,
        |            total                 = ?,
        |            total_pagado_local    = ?,
        |            saldo_pendiente_local = ?,
        |            fecha_actualizacion   = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    // Every method runs its single statement as a write inside a transaction. No row count is
    // returned, so an idLocal or uuidSync that matches nothing finishes silently.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Indexes are 1-based and must follow the order of the ? marks in _sql. The WHERE key is
      // always bound last, so adding a SET column means shifting it.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, subtotal)
        _argIndex = 2
        _stmt.bindLong(_argIndex, totalImpuesto)
        _argIndex = 3
        _stmt.bindLong(_argIndex, totalDescuento)
        _argIndex = 4
        _stmt.bindLong(_argIndex, total)
        _argIndex = 5
        _stmt.bindLong(_argIndex, totalPagadoLocal)
        _argIndex = 6
        _stmt.bindLong(_argIndex, saldoPendienteLocal)
        _argIndex = 7
        _stmt.bindLong(_argIndex, fechaActualizacion)
        _argIndex = 8
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun registrarError(
    idLocal: Long,
    codigo: Int,
    mensaje: String,
    fechaIntento: Long,
    fechaActualizacion: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET ultimo_error_codigo  = ?,
        |            ultimo_error_mensaje = ?,
        |            fecha_ultimo_intento = ?,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Int code is widened to Long because the column is bound as an integer.
        _stmt.bindLong(_argIndex, codigo.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, mensaje)
        _argIndex = 3
        _stmt.bindLong(_argIndex, fechaIntento)
        _argIndex = 4
        _stmt.bindLong(_argIndex, fechaActualizacion)
        _argIndex = 5
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun limpiarError(idLocal: Long, fechaActualizacion: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_ultimo_intento = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fechaActualizacion)
        _argIndex = 2
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun guardarRemoteId(
    idLocal: Long,
    remoteId: Long,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET venta_remote_id = ?, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, remoteId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A null argument writes SQL NULL and erases any value stored earlier. It does not leave the
   * column unchanged.
   */
  public override suspend fun guardarDatosServidor(
    idLocal: Long,
    remoteId: Long,
    numeroInterno: Long?,
    numeroDocumento: String?,
    estadoNegocio: String?,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET venta_remote_id  = ?,
        |            numero_interno   = ?,
        |            numero_documento = ?,
        |            estado_negocio   = ?,
        |            fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, remoteId)
        _argIndex = 2
        if (numeroInterno == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, numeroInterno)
        }
        _argIndex = 3
        if (numeroDocumento == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, numeroDocumento)
        }
        _argIndex = 4
        if (estadoNegocio == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, estadoNegocio)
        }
        _argIndex = 5
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 6
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Passing null removes the row from its shift. That makes it eligible for
   * adoptarPendientesEnTurno and keeps it out of liberarTodasParaSync.
   */
  public override suspend fun sellarApertura(
    idLocal: Long,
    aperturaCajaId: Long?,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET apertura_caja_id = ?, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (aperturaCajaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, aperturaCajaId)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every confirmed sale not yet on the server into the given shift and user, and clears its
   * last error so the next sync attempt starts clean. Rows already in this shift are skipped, so a
   * second call changes nothing and leaves their fecha_actualizacion alone.
   */
  public override suspend fun adoptarPendientesEnTurno(
    usuarioEmpresaId: Long,
    aperturaCajaId: Long,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET apertura_caja_id     = ?,
        |            usuario_empresa_id   = ?,
        |            ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_ultimo_intento = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE estado = 'LOCAL_CONFIRMADA'
        |          AND venta_remote_id IS NULL
        |          AND (apertura_caja_id IS NULL OR apertura_caja_id != ?)
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // aperturaCajaId is bound twice, at 1 for SET and at 4 for the WHERE filter. Both must
        // receive the same value.
        _stmt.bindLong(_argIndex, aperturaCajaId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 4
        _stmt.bindLong(_argIndex, aperturaCajaId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the row back from sync and replaces motivo_local with the new reason.
   */
  public override suspend fun marcarRetenida(
    idLocal: Long,
    motivo: String,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET retenida_local = 1, motivo_local = ?, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, motivo)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same hold as marcarRetenida, but motivo_local keeps whatever reason it already had.
   */
  public override suspend fun marcarRetenidaConservandoMotivo(idLocal: Long, ts: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET retenida_local = 1, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only retenida_local is reset. motivo_local stays as it was.
   */
  public override suspend fun liberarParaSync(idLocal: Long, ts: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET retenida_local = 0, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, idLocal)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only held, confirmed rows of this user that have a shift are released. Held rows with no
   * apertura_caja_id stay held.
   */
  public override suspend fun liberarTodasParaSync(usuarioEmpresaId: Long, ts: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET retenida_local = 0, fecha_actualizacion = ?
        |        WHERE usuario_empresa_id = ?
        |          AND estado = 'LOCAL_CONFIRMADA'
        |          AND retenida_local = 1
        |          AND apertura_caja_id IS NOT NULL
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same WHERE as liberarTodasParaSync, so both calls act on the same rows. Keep the two
   * filters matching.
   */
  public override suspend fun limpiarErrorRetenidas(usuarioEmpresaId: Long, ts: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_ultimo_intento = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE usuario_empresa_id = ?
        |          AND estado = 'LOCAL_CONFIRMADA'
        |          AND retenida_local = 1
        |          AND apertura_caja_id IS NOT NULL
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches by uuid_sync and only while the sale is a BORRADOR. Once confirmed, the row is
   * silently left as it is.
   */
  public override suspend fun actualizarClientePedido(
    uuidSync: String,
    clienteId: Long?,
    nombre: String?,
    nit: String?,
    aliasCF: String?,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET cliente_id              = ?,
        |            cliente_nombre_snapshot = ?,
        |            receptor_nit            = ?,
        |            nombre_referencia       = ?,
        |            fecha_actualizacion     = ?
        |        WHERE uuid_sync = ? AND estado = 'BORRADOR'
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each null clears its column, so a partial customer update erases the fields not
        // supplied.
        if (clienteId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, clienteId)
        }
        _argIndex = 2
        if (nombre == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, nombre)
        }
        _argIndex = 3
        if (nit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, nit)
        }
        _argIndex = 4
        if (aliasCF == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, aliasCF)
        }
        _argIndex = 5
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 6
        _stmt.bindText(_argIndex, uuidSync)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only draft rows are cleared. Confirmed sales keep their customer snapshot.
   */
  public override suspend fun limpiarClientePedido(uuidSync: String, ts: Long) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET cliente_id              = NULL,
        |            cliente_nombre_snapshot = NULL,
        |            receptor_nit            = NULL,
        |            nombre_referencia       = NULL,
        |            fecha_actualizacion     = ?
        |        WHERE uuid_sync = ? AND estado = 'BORRADOR'
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindText(_argIndex, uuidSync)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only drafts can change their sale options, and a null observacion clears the stored note.
   */
  public override suspend fun actualizarOpcionesVenta(
    uuidSync: String,
    tipoVenta: String,
    observacion: String?,
    ts: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE venta_en_curso
        |        SET tipo_venta          = ?,
        |            observacion         = ?,
        |            fecha_actualizacion = ?
        |        WHERE uuid_sync = ? AND estado = 'BORRADOR'
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tipoVenta)
        _argIndex = 2
        if (observacion == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, observacion)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 4
        _stmt.bindText(_argIndex, uuidSync)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row whatever its estado, retenida_local or venta_remote_id.
   */
  public override suspend fun eliminarById(idLocal: Long) {
    val _sql: String = "DELETE FROM venta_en_curso WHERE id_local = ?"
    return performSuspending(__db, false, true) { _connection ->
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

  // Runs the prepared query for the given usuarioEmpresaId and maps every row to a VentaEnCursoEntity.
  private fun getVentasEnCursoOnConnection(_sql: String, usuarioEmpresaId: Long,
      _connection: SQLiteConnection): List<VentaEnCursoEntity> {
    // A new statement is prepared on every call and released in the finally block, so it is closed
    // even if a column lookup, a row read or the bind throws.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // SQLite placeholders are numbered from 1, so usuarioEmpresaId fills the first "?" in _sql;
      // a query with a different placeholder layout needs this binding changed.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      // Column positions are looked up by name once, before any row is read. If the query result
      // lacks one of these names, the lookup throws instead of reading a wrong column, so renaming
      // a column or narrowing the SELECT fails here.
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
      val _columnIndexOfReceptorDireccion: Int = getColumnIndexOrThrow(_stmt,
          "receptor_direccion")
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
      // With no matching rows the loop never runs and an empty list is returned, never null.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        // Columns mapped to non-null types are read without an isNull check, so they must never
        // hold NULL in stored rows.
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
        // SQLite returns integers as 64-bit values; toInt keeps only the low 32 bits, so a stored
        // value outside the Int range would come back changed.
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
        // Amounts are read as whole integers with no rounding or scaling here, so subtotal, taxes,
        // discounts and totals keep whatever units the writer stored.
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
          // The error code is narrowed from Long to Int in the same way, so only values within the
          // Int range round-trip unchanged.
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
        val _tmp_1: Int
        // The flag is stored as an integer; any non-zero value becomes true. For example 0 gives
        // false, while both 1 and 2 give true.
        _tmp_1 = _stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        _tmpRetenidaLocal = _tmp_1 != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are passed by position, so their order must match the VentaEnCursoEntity
        // constructor. Swapping two neighbouring fields of the same type, such as subtotal and
        // total_impuesto, would still compile but put values in the wrong properties.
        _item = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      // The list is returned from inside try; the finally block still runs and closes the
      // statement before the caller receives it.
      return _result
    } finally {
      _stmt.close()
    }
  }

  // Runs the confirmed-sales-by-date query on the connection and maps each row to a
  // VentaEnCursoEntity.
  private fun readConfirmadasPorFecha(
    sql: String,
    usuarioEmpresaId: Long,
    desde: Long,
    hasta: Long,
    connection: SQLiteConnection,
  ): List<VentaEnCursoEntity> {
    // prepare() runs outside the try, so if it throws there is no statement to close. Once
    // prepared, the finally block closes the statement on every path, including a failed column
    // lookup or a failed read mid-loop.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      // Bind indices start at 1 and are positional. The sql must have exactly three placeholders,
      // in the order usuarioEmpresaId, desde, hasta. Reordering them in the query without changing
      // these binds would filter on the wrong values.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, desde)
      _argIndex = 3
      _stmt.bindLong(_argIndex, hasta)
      // Each index is looked up once by name, before the loop. Column order in the SELECT does not
      // matter, but a missing or renamed column throws here, before any row is read.
      val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
      val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
      val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
      val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
      val _columnIndexOfClienteNombreSnapshot: Int =
          getColumnIndexOrThrow(_stmt, "cliente_nombre_snapshot")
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
      val _columnIndexOfSaldoPendienteLocal: Int =
          getColumnIndexOrThrow(_stmt, "saldo_pendiente_local")
      val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt, "ultimo_error_codigo")
      val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt, "ultimo_error_mensaje")
      val _columnIndexOfFechaUltimoIntento: Int =
          getColumnIndexOrThrow(_stmt, "fecha_ultimo_intento")
      val _columnIndexOfVentaRemoteId: Int = getColumnIndexOrThrow(_stmt, "venta_remote_id")
      val _columnIndexOfNumeroDocumento: Int = getColumnIndexOrThrow(_stmt, "numero_documento")
      val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
      val _columnIndexOfEstadoNegocio: Int = getColumnIndexOrThrow(_stmt, "estado_negocio")
      val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
      val _columnIndexOfRetenidaLocal: Int = getColumnIndexOrThrow(_stmt, "retenida_local")
      val _columnIndexOfMotivoLocal: Int = getColumnIndexOrThrow(_stmt, "motivo_local")
      val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
      val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
      // A new list is built on every call, so callers never share it with another query's result.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      // step() returns false once rows run out. A query matching nothing yields an empty list,
      // never null.
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        // Only the nullable fields are guarded with isNull. Fields read directly, like this one,
        // assume the column is declared NOT NULL. Making a column nullable means adding a check
        // here and changing the entity field type.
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
        // This keeps the raw integer instead of turning it into a Boolean like retenida_local.
        // toInt() keeps only the low 32 bits of the stored Long, so values must stay within Int
        // range.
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
          // NULL stays null rather than becoming 0, so "no error recorded" is distinct from a code
          // of 0. The same Int range rule as requiere_entrega applies.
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
        // Any nonzero stored value counts as true. For example, 1 or 2 both give true, and only 0
        // gives false.
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // The arguments are positional and must follow the constructor's parameter order. Several
        // neighbours share a type (subtotal, total_impuesto, total_descuento, total are all Long;
        // many String? fields sit together). Swapping any two of them still compiles and silently
        // puts values in the wrong fields.
        _item =
            VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  // Runs the confirmed-sales query for a user and cash opening and maps every row to an entity.
  private fun queryConfirmadasDeTurno(
    _sql: String,
    usuarioEmpresaId: Long,
    aperturaCajaId: Long,
    connection: SQLiteConnection,
  ): List<VentaEnCursoEntity> {
    // The statement is closed in the finally block, so it is released even when binding, a missing
    // column or a row conversion throws.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      // Parameters are 1-based and positional. _sql must place the user placeholder first and the
      // cash opening placeholder second, or the two ids are silently swapped.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, aperturaCajaId)
      // Column positions are resolved by name once, before the loop. If _sql does not return any
      // of these columns, getColumnIndexOrThrow fails before a single row is read.
      val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
      val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
      val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt,
          "usuario_empresa_id")
      val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
      val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
          "cliente_nombre_snapshot")
      val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt,
          "nombre_referencia")
      val _columnIndexOfBodegaId: Int = getColumnIndexOrThrow(_stmt, "bodega_id")
      val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
      val _columnIndexOfAperturaCajaId: Int = getColumnIndexOrThrow(_stmt,
          "apertura_caja_id")
      val _columnIndexOfTipoVenta: Int = getColumnIndexOrThrow(_stmt, "tipo_venta")
      val _columnIndexOfRequiereEntrega: Int = getColumnIndexOrThrow(_stmt,
          "requiere_entrega")
      val _columnIndexOfDireccionEntrega: Int = getColumnIndexOrThrow(_stmt,
          "direccion_entrega")
      val _columnIndexOfReceptorNit: Int = getColumnIndexOrThrow(_stmt, "receptor_nit")
      val _columnIndexOfReceptorNombre: Int = getColumnIndexOrThrow(_stmt,
          "receptor_nombre")
      val _columnIndexOfReceptorDireccion: Int = getColumnIndexOrThrow(_stmt,
          "receptor_direccion")
      val _columnIndexOfCotizacionId: Int = getColumnIndexOrThrow(_stmt, "cotizacion_id")
      val _columnIndexOfFormaPagoSugerida: Int = getColumnIndexOrThrow(_stmt,
          "forma_pago_sugerida")
      val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
      val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
      val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
      val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
      val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt,
          "total_descuento")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
      val _columnIndexOfTotalPagadoLocal: Int = getColumnIndexOrThrow(_stmt,
          "total_pagado_local")
      val _columnIndexOfSaldoPendienteLocal: Int = getColumnIndexOrThrow(_stmt,
          "saldo_pendiente_local")
      val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
          "ultimo_error_codigo")
      val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
          "ultimo_error_mensaje")
      val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
          "fecha_ultimo_intento")
      val _columnIndexOfVentaRemoteId: Int = getColumnIndexOrThrow(_stmt, "venta_remote_id")
      val _columnIndexOfNumeroDocumento: Int = getColumnIndexOrThrow(_stmt,
          "numero_documento")
      val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
      val _columnIndexOfEstadoNegocio: Int = getColumnIndexOrThrow(_stmt, "estado_negocio")
      val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
      val _columnIndexOfRetenidaLocal: Int = getColumnIndexOrThrow(_stmt, "retenida_local")
      val _columnIndexOfMotivoLocal: Int = getColumnIndexOrThrow(_stmt, "motivo_local")
      val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
      val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
          "fecha_actualizacion")
      // A query with no matching rows returns an empty list, never null.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      // step() returns false once the rows are exhausted, which ends the loop.
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        // Columns read without an isNull check are treated as always present. A NULL here would
        // not become Kotlin null, because SQLite hands back an empty or zero value instead.
        _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
        val _tmpUsuarioEmpresaId: Long
        _tmpUsuarioEmpresaId = _stmt.getLong(_columnIndexOfUsuarioEmpresaId)
        // Nullable columns are tested with isNull first. Reading a NULL with getLong would yield
        // 0, and that would be indistinguishable from a real id of 0.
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
        // The flag is stored as an integer and narrowed to Int. Values beyond the Int range would
        // wrap instead of failing.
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
        // Amounts are read as whole Long values, with no scaling or rounding applied here.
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
          // The error code is narrowed from Long to Int only after the NULL check, so a missing
          // code stays null rather than becoming 0.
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
        // The retained flag is stored as an integer. Any non-zero value maps to true: 1 or 2
        // become true, and only 0 becomes false.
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
        // Arguments are passed by position. This list must follow VentaEnCursoEntity's constructor
        // order exactly, because adjacent values of the same type, such as subtotal and
        // total_impuesto, would compile even if swapped.
        _item =
            VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing releases the prepared statement, but it does not close the connection, which stays
      // owned by the caller.
      _stmt.close()
    }
  }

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

  /**
   * Runs the given query bound to the current cash opening id and maps each
   * result row into a VentaEnCursoEntity.
   */
  private fun readFueraDelTurnoVigente(
    sql: String,
    aperturaVigenteId: Long,
    _connection: SQLiteConnection,
  ): List<VentaEnCursoEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      // The SQL must have at least one placeholder, and the first one takes this id. Any
      // placeholder after it is left unbound here.
      _stmt.bindLong(_argIndex, aperturaVigenteId)
      // Columns are looked up by name once, before any row is read, so the order of columns in the
      // SQL does not matter. Every name below must appear in the result set, or the lookup throws
      // before the first row is read.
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
      // When no row matches, the result is an empty list, never null.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      // step() advances one row at a time and returns false once the rows run out.
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        // Columns read without an isNull check are mapped to non-null fields, so the query must
        // never return NULL for them. In SQLite, a NULL read as an integer comes back as 0.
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
        // The stored integer is narrowed to Int. Values outside the Int range keep only their low
        // 32 bits.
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
        // All money amounts are read as whole Long values, with no fractional part.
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
          // The error code is narrowed to Int in the same way. A NULL column stays null instead of
          // becoming 0.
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
        // Only the low 32 bits of the stored integer are compared with zero. For example, 1 or 2
        // gives true and 0 gives false.
        _tmp = _stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        // Any nonzero value counts as retained, not only 1.
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are passed by position, so their order must match the VentaEnCursoEntity
        // constructor exactly. Swapping two fields of the same type, such as subtotal and total
        // (both Long), still compiles and silently stores values in the wrong fields.
        _item = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      // The statement is closed even when a column lookup or a row read throws. The connection is
      // not closed here, so the caller that passed it in still owns it.
      _stmt.close()
    }
  }

  // Runs the query bound to the given company user and maps every row to an entity.
  private fun queryPendientesSync(
    _sql: String,
    usuarioEmpresaId: Long,
    _connection: SQLiteConnection,
  ): List<VentaEnCursoEntity> {
      // The statement is closed in the finally block on every path, including when a column lookup
      // throws or a row read fails.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameters are 1-based, and only the first placeholder is bound, so the query is
        // expected to take this user id as its single argument.
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        // Indexes are looked up once by name, before the row loop. getColumnIndexOrThrow throws if
        // the query's result lacks any of these columns, so the SQL must select every column
        // listed here.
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
        val _columnIndexOfReceptorDireccion: Int = getColumnIndexOrThrow(_stmt,
            "receptor_direccion")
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
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fecha_actualizacion")
        val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
        // step() returns false once rows run out, so an empty result gives an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: VentaEnCursoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          // Read without a null check, which matches the non-null String field. The same applies
          // to tipo_venta, estado and motivo_local.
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
          // Narrowed to Int and kept as a number, unlike retenida_local, which becomes a Boolean.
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
          // Amounts are copied as stored Long values with no scaling here, so their unit is
          // whatever the writer used.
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
            // toInt() keeps only the low 32 bits, so the code fits only if stored values stay
            // within Int range.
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
          // Any non-zero stored value maps to true. For example, 1 and 2 both give true and only 0
          // gives false.
          _tmpRetenidaLocal = _tmp != 0
          val _tmpMotivoLocal: String
          _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          // Arguments are passed by position, so their order must match the VentaEnCursoEntity
          // constructor exactly. Neighbouring fields of the same type, such as the six Long
          // amounts or the nullable Long ids, would swap silently if the constructor were
          // reordered.
          _item =
              VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        return _result
      } finally {
        // Runs after the list is returned or an exception is thrown, so the statement is never
        // left open.
        _stmt.close()
      }
  }

  // Runs a count query bound to the given company user; no row counts as 0.
  private fun queryContarSinSubir(
    _sql: String,
    usuarioEmpresaId: Long,
    _connection: SQLiteConnection,
  ): Int {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _result: Int
        // A count query yields one row. The else branch covers the case of no row at all, which is
        // returned as 0.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is read by position because the count has no mapped name. The Long result is
          // narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return _result
      } finally {
        _stmt.close()
      }
  }

  // Runs a count query bound to the given company user; no row counts as 0.
  private fun queryContarConfirmadas(
    _sql: String,
    usuarioEmpresaId: Long,
    _connection: SQLiteConnection,
  ): Int {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _result: Int
        // Same single-row count handling as queryContarSinSubir. No row gives 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return _result
      } finally {
        _stmt.close()
      }
  }

  // Runs the query for a single sale in progress by its local id and maps the first row,
  // including its nullable columns, into a VentaEnCursoEntity; null when no row matches.
  private fun queryVentaEnCursoById(
    sql: String,
    idLocal: Long,
    _connection: SQLiteConnection,
  ): VentaEnCursoEntity? {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      // SQLite bind indexes start at 1, so the first placeholder in sql must be the local id.
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, idLocal)
      // Columns are looked up by name, so the query may select them in any order. Every name below
      // must be present in the result, or the lookup throws before any row is read.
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
      val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
          "fecha_actualizacion")
      val _result: VentaEnCursoEntity?
      if (_stmt.step()) {
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        // This is read without a null check into a non-nullable field, so the column must always
        // hold a value. The same holds for tipo_venta, estado and motivo_local.
        _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
        val _tmpUsuarioEmpresaId: Long
        // For a non-nullable Long, a NULL in the column would come back as 0 rather than failing.
        // This applies here and to bodega_id, the amounts and both timestamps.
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
        // This flag stays an Int instead of becoming a Boolean, so callers see the raw stored
        // number. toInt() keeps only the low 32 bits.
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
        // The amounts are read as whole Long values. SQLite converts a stored REAL to an integer
        // by truncating it, so 12.9 would arrive as 12.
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
          // The error code is narrowed to Int. A stored value outside the Int range wraps:
          // 4294967297 becomes 1.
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
        // Any nonzero value counts as retained, so 1, 2 and -1 all map to true and only 0 maps to
        // false.
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // The arguments are positional and must follow the order of VentaEnCursoEntity's
        // constructor parameters. Swapping two of the same type, such as subtotal and total, would
        // still compile but store values in the wrong fields.
        _result =
            VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
      } else {
        _result = null
      }
      return _result
    } finally {
      // The statement is closed here even when a column lookup or read throws, so a failed mapping
      // does not leave it open on the shared connection.
      _stmt.close()
    }
  }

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

  // Reads every row of the query into a VentaEnCursoEntity.
  private fun getVentasConErrorFlowBlock(sql: String, _connection: SQLiteConnection): List<VentaEnCursoEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      // Every index is looked up by name once, before any row is stepped. The query must therefore
      // select all of these columns: a missing one throws here before anything is read, and extra
      // columns are ignored.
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
      // With no matching rows the loop never runs, and an empty list is returned rather than null.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        // Columns whose entity field is non-null are read with no isNull check, so the query must
        // never return NULL for them.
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
        // The column is read as a Long and narrowed to Int, with the same 32-bit truncation as the
        // error code.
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
          // toInt keeps only the low 32 bits of the stored Long. For example, 4294967297 reads
          // back as 1, so stored codes must stay within Int range.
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
        // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
        _tmp = _stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        _tmpRetenidaLocal = _tmp != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are positional, so their order must match the VentaEnCursoEntity constructor
        // exactly. Swapping two Long or two String values would still compile and would put data
        // in the wrong fields.
        _item =
            VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when a column lookup or a read throws.
      _stmt.close()
    }
  }

  /**
   * Returns the single number the query yields for one usuarioEmpresaId.
   */
  private fun contarVentasEnCursoFlowBlock(
    sql: String,
    usuarioEmpresaId: Long,
    _connection: SQLiteConnection,
  ): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      // SQLite parameter indexes start at 1, so the first placeholder in the query is bound to
      // usuarioEmpresaId.
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      val _result: Int
      // If step returns false there is no row, and the method yields 0 instead of failing.
      if (_stmt.step()) {
        val _tmp: Int
        // Only the first result column is read, and it is narrowed from Long to Int.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * This has the same shape as contarVentasEnCursoFlowBlock: it binds usuarioEmpresaId to the
   * first placeholder, reads the first column of the first row, and returns 0 when no row comes
   * back.
   */
  private fun contarRetenidasLocalBlock(
    sql: String,
    usuarioEmpresaId: Long,
    _connection: SQLiteConnection,
  ): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  // Runs the count of retained sales for usuarioEmpresaId; 0 when the query returns no row.
  private fun contarRetenidasLocalFlowQuery(sql: String, usuarioEmpresaId: Long, _connection: SQLiteConnection): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    // The finally block closes the statement on every path, including when binding, a column
    // lookup, stepping or reading throws.
    try {
      // SQLite parameter positions start at 1, so this binds the single placeholder in sql.
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        // toInt keeps only the low 32 bits, so a count of 2147483648 would read as -2147483648.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  // Reads every row of the sync query for usuarioEmpresaId into VentaEnCursoEntity objects.
  private fun getListasParaSyncQuery(sql: String, usuarioEmpresaId: Long, _connection: SQLiteConnection): List<VentaEnCursoEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      // Columns are resolved by name once, before the loop, so the SELECT may list them in any
      // order. A column absent from the result set throws before any row is read.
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
      // When no row matches, the loop never runs and an empty list is returned, never null.
      val _result: MutableList<VentaEnCursoEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaEnCursoEntity
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpUuidSync: String
        // Non-nullable columns such as uuid_sync, tipo_venta, estado and motivo_local are read
        // with no NULL check, so every returned row must hold a value in them.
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
        // requiere_entrega is passed on as the raw Int, unlike retenida_local below, which is
        // turned into a Boolean.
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
        // Amounts are read as whole Long values, with no scaling or rounding applied here.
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
          // The same 32-bit truncation as the counts applies to the stored error code.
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
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfRetenidaLocal).toInt()
        // Any nonzero stored value counts as retained. For example, 1 or 2 gives true and only 0
        // gives false.
        _tmpRetenidaLocal = _tmp_1 != 0
        val _tmpMotivoLocal: String
        _tmpMotivoLocal = _stmt.getText(_columnIndexOfMotivoLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpFechaActualizacion: Long
        _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
        // Arguments are positional and must follow the entity constructor's parameter order.
        // Swapping two Long fields there would still compile but would mix up values such as
        // subtotal and total.
        _item = VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  // Runs the count of pending sales for aperturaCajaId; 0 when the query returns no row.
  private fun contarPendientesDeOtroTurnoQuery(sql: String, aperturaCajaId: Long, _connection: SQLiteConnection): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, aperturaCajaId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        // Counts beyond Int.MAX_VALUE wrap the same way as in contarRetenidasLocalFlowQuery.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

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

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }

  private fun ventasSinTurnoConEfectivoFlowQuery(_sql: String, _connection: SQLiteConnection): List<VentaSinTurnoEfectivoRow> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Columns are read by their position in the query's select list.
      val _columnIndexOfIdLocal: Int = 0
      val _columnIndexOfFechaCreacion: Int = 1
      val _columnIndexOfClienteNombre: Int = 2
      val _columnIndexOfUsuarioEmpresaId: Int = 3
      val _columnIndexOfEfectivo: Int = 4
      val _result: MutableList<VentaSinTurnoEfectivoRow> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaSinTurnoEfectivoRow
        val _tmpIdLocal: Long
        _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
        val _tmpFechaCreacion: Long
        _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
        val _tmpClienteNombre: String?
        if (_stmt.isNull(_columnIndexOfClienteNombre)) {
          _tmpClienteNombre = null
        } else {
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
        }
        val _tmpUsuarioEmpresaId: Long
        _tmpUsuarioEmpresaId = _stmt.getLong(_columnIndexOfUsuarioEmpresaId)
        val _tmpEfectivo: Long
        _tmpEfectivo = _stmt.getLong(_columnIndexOfEfectivo)
        _item =
            VentaSinTurnoEfectivoRow(_tmpIdLocal,_tmpFechaCreacion,_tmpClienteNombre,_tmpUsuarioEmpresaId,_tmpEfectivo)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  private fun sinTurnoFlowQuery(_sql: String, _connection: SQLiteConnection): List<VentaEnCursoEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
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
        _item =
            VentaEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpBodegaId,_tmpCajaId,_tmpAperturaCajaId,_tmpTipoVenta,_tmpRequiereEntrega,_tmpDireccionEntrega,_tmpReceptorNit,_tmpReceptorNombre,_tmpReceptorDireccion,_tmpCotizacionId,_tmpFormaPagoSugerida,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpTotalPagadoLocal,_tmpSaldoPendienteLocal,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpVentaRemoteId,_tmpNumeroDocumento,_tmpNumeroInterno,_tmpEstadoNegocio,_tmpEstado,_tmpRetenidaLocal,_tmpMotivoLocal,_tmpFechaCreacion,_tmpFechaActualizacion)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  private fun __cambiarEstadoWrite(
    sql: String,
    estado: String,
    fechaActualizacion: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, estado)
      _argIndex = 2
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 3
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __actualizarTotalesWrite(
    sql: String,
    subtotal: Long,
    totalImpuesto: Long,
    totalDescuento: Long,
    total: Long,
    totalPagadoLocal: Long,
    saldoPendienteLocal: Long,
    fechaActualizacion: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, subtotal)
      _argIndex = 2
      _stmt.bindLong(_argIndex, totalImpuesto)
      _argIndex = 3
      _stmt.bindLong(_argIndex, totalDescuento)
      _argIndex = 4
      _stmt.bindLong(_argIndex, total)
      _argIndex = 5
      _stmt.bindLong(_argIndex, totalPagadoLocal)
      _argIndex = 6
      _stmt.bindLong(_argIndex, saldoPendienteLocal)
      _argIndex = 7
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 8
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __registrarErrorWrite(
    sql: String,
    codigo: Int,
    mensaje: String,
    fechaIntento: Long,
    fechaActualizacion: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, codigo.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, mensaje)
      _argIndex = 3
      _stmt.bindLong(_argIndex, fechaIntento)
      _argIndex = 4
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 5
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __limpiarErrorWrite(
    sql: String,
    fechaActualizacion: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 2
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __guardarRemoteIdWrite(
    sql: String,
    remoteId: Long,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, remoteId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __guardarDatosServidorWrite(
    sql: String,
    remoteId: Long,
    numeroInterno: Long?,
    numeroDocumento: String?,
    estadoNegocio: String?,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, remoteId)
      _argIndex = 2
      if (numeroInterno == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, numeroInterno)
      }
      _argIndex = 3
      if (numeroDocumento == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, numeroDocumento)
      }
      _argIndex = 4
      if (estadoNegocio == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, estadoNegocio)
      }
      _argIndex = 5
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 6
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __sellarAperturaWrite(
    sql: String,
    aperturaCajaId: Long?,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      if (aperturaCajaId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, aperturaCajaId)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __adoptarPendientesEnTurnoWrite(
    sql: String,
    aperturaCajaId: Long,
    usuarioEmpresaId: Long,
    ts: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, aperturaCajaId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 4
      _stmt.bindLong(_argIndex, aperturaCajaId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __marcarRetenidaWrite(
    sql: String,
    motivo: String,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, motivo)
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __marcarRetenidaConservandoMotivoWrite(
    sql: String,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __liberarParaSyncWrite(
    sql: String,
    ts: Long,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __liberarTodasParaSyncWrite(
    sql: String,
    ts: Long,
    usuarioEmpresaId: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __limpiarErrorRetenidasWrite(
    sql: String,
    ts: Long,
    usuarioEmpresaId: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, usuarioEmpresaId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __actualizarClientePedidoWrite(
    sql: String,
    clienteId: Long?,
    nombre: String?,
    nit: String?,
    aliasCF: String?,
    ts: Long,
    uuidSync: String,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      if (clienteId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, clienteId)
      }
      _argIndex = 2
      if (nombre == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, nombre)
      }
      _argIndex = 3
      if (nit == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, nit)
      }
      _argIndex = 4
      if (aliasCF == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, aliasCF)
      }
      _argIndex = 5
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 6
      _stmt.bindText(_argIndex, uuidSync)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __limpiarClientePedidoWrite(
    sql: String,
    ts: Long,
    uuidSync: String,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindText(_argIndex, uuidSync)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __actualizarOpcionesVentaWrite(
    sql: String,
    tipoVenta: String,
    observacion: String?,
    ts: Long,
    uuidSync: String,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, tipoVenta)
      _argIndex = 2
      if (observacion == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, observacion)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 4
      _stmt.bindText(_argIndex, uuidSync)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __eliminarByIdWrite(
    sql: String,
    idLocal: Long,
    connection: SQLiteConnection,
  ) {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  // Los métodos de la interfaz que faltaban: cada uno lleva el SQL de su @Query y usa el lector
  // de arriba que corresponde.
  public override suspend fun insertar(venta: VentaEnCursoEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVentaEnCursoEntity.insertAndReturnId(_connection, venta)
  }

  public override suspend fun actualizar(venta: VentaEnCursoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfVentaEnCursoEntity.handle(_connection, venta)
  }

  public override suspend fun getVentasEnCurso(usuarioEmpresaId: Long): List<VentaEnCursoEntity> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'BORRADOR' ORDER BY fecha_creacion ASC"
    return performSuspending(__db, true, false) { _connection -> getVentasEnCursoOnConnection(_sql, usuarioEmpresaId, _connection) }
  }

  public override fun getConfirmadasPorFechaFlow(usuarioEmpresaId: Long, desde: Long, hasta: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND fecha_creacion BETWEEN ? AND ? ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> readConfirmadasPorFecha(_sql, usuarioEmpresaId, desde, hasta, _connection) }
  }

  public override fun getConfirmadasDeTurnoFlow(usuarioEmpresaId: Long, aperturaCajaId: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND apertura_caja_id = ? ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> queryConfirmadasDeTurno(_sql, usuarioEmpresaId, aperturaCajaId, _connection) }
  }

  public override fun getConfirmadasPorAperturaFlow(aperturaId: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE apertura_caja_id = ? AND estado != 'BORRADOR' ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> queryConfirmadasPorApertura(_sql, aperturaId, _connection) }
  }

  public override fun getFueraDelTurnoVigenteFlow(aperturaVigenteId: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE estado = 'LOCAL_CONFIRMADA' AND venta_remote_id IS NULL AND (apertura_caja_id IS NULL OR apertura_caja_id != ?) ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> readFueraDelTurnoVigente(_sql, aperturaVigenteId, _connection) }
  }

  public override fun getPendientesSyncFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND venta_remote_id IS NULL ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> queryPendientesSync(_sql, usuarioEmpresaId, _connection) }
  }

  public override fun contarSinSubirFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND venta_remote_id IS NULL"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> queryContarSinSubir(_sql, usuarioEmpresaId, _connection) }
  }

  public override fun contarConfirmadasFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA'"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> queryContarConfirmadas(_sql, usuarioEmpresaId, _connection) }
  }

  public override suspend fun cambiarEstado(idLocal: Long, estado: String, fechaActualizacion: Long) {
    val _sql: String = "UPDATE venta_en_curso SET estado = ?, fecha_actualizacion = ? WHERE id_local = ?"
    return performSuspending(__db, false, true) { _connection -> __cambiarEstadoWrite(_sql, estado, fechaActualizacion, idLocal, _connection) }
  }

  public override suspend fun getById(idLocal: Long): VentaEnCursoEntity? {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE id_local = ?"
    return performSuspending(__db, true, false) { _connection -> queryVentaEnCursoById(_sql, idLocal, _connection) }
  }

  public override suspend fun getByUuidSync(uuidSync: String): VentaEnCursoEntity? {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE uuid_sync = ?"
    return performSuspending(__db, true, false) { _connection -> queryByUuidSync(_sql, uuidSync, _connection) }
  }

  public override fun getVentasConErrorFlow(): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE ultimo_error_codigo IS NOT NULL ORDER BY fecha_ultimo_intento DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> getVentasConErrorFlowBlock(_sql, _connection) }
  }

  public override fun contarVentasEnCursoFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = ?"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> contarVentasEnCursoFlowBlock(_sql, usuarioEmpresaId, _connection) }
  }

  public override suspend fun contarRetenidasLocal(usuarioEmpresaId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND retenida_local = 1 AND motivo_local = 'RESPALDO_RED' AND apertura_caja_id IS NOT NULL"
    return performSuspending(__db, true, false) { _connection -> contarRetenidasLocalBlock(_sql, usuarioEmpresaId, _connection) }
  }

  public override fun contarRetenidasLocalFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND retenida_local = 1 AND motivo_local = 'RESPALDO_RED' AND apertura_caja_id IS NOT NULL"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> contarRetenidasLocalFlowQuery(_sql, usuarioEmpresaId, _connection) }
  }

  public override suspend fun getListasParaSync(usuarioEmpresaId: Long): List<VentaEnCursoEntity> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND venta_remote_id IS NULL AND retenida_local = 0 AND apertura_caja_id IS NOT NULL ORDER BY fecha_creacion ASC"
    return performSuspending(__db, true, false) { _connection -> getListasParaSyncQuery(_sql, usuarioEmpresaId, _connection) }
  }

  public override suspend fun contarPendientesDeOtroTurno(aperturaCajaId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM venta_en_curso WHERE estado = 'LOCAL_CONFIRMADA' AND venta_remote_id IS NULL AND (apertura_caja_id IS NULL OR apertura_caja_id != ?)"
    return performSuspending(__db, true, false) { _connection -> contarPendientesDeOtroTurnoQuery(_sql, aperturaCajaId, _connection) }
  }

  public override suspend fun getMasAntiguaRetenida(usuarioEmpresaId: Long): VentaEnCursoEntity? {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE usuario_empresa_id = ? AND estado = 'LOCAL_CONFIRMADA' AND retenida_local = 1 AND motivo_local = 'RESPALDO_RED' AND apertura_caja_id IS NOT NULL ORDER BY fecha_creacion ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection -> getMasAntiguaRetenidaRow(_sql, usuarioEmpresaId, _connection) }
  }

  public override fun getVentasSinTurnoConEfectivoFlow(): Flow<List<VentaSinTurnoEfectivoRow>> {
    val _sql: String = "SELECT v.id_local AS idLocal, v.fecha_creacion AS fechaCreacion, v.cliente_nombre_snapshot AS clienteNombre, v.usuario_empresa_id AS usuarioEmpresaId, SUM(p.monto) AS efectivo FROM venta_en_curso v JOIN venta_en_curso_pago p ON p.venta_en_curso_id = v.id_local WHERE v.estado = 'LOCAL_CONFIRMADA' AND v.apertura_caja_id IS NULL AND p.tipo_pago = 'EFECTIVO' GROUP BY v.id_local ORDER BY v.fecha_creacion ASC"
    return createFlow(__db, false, arrayOf("venta_en_curso", "venta_en_curso_pago")) { _connection -> ventasSinTurnoConEfectivoFlowQuery(_sql, _connection) }
  }

  public override fun getSinTurnoFlow(): Flow<List<VentaEnCursoEntity>> {
    val _sql: String = "SELECT * FROM venta_en_curso WHERE estado = 'LOCAL_CONFIRMADA' AND apertura_caja_id IS NULL ORDER BY fecha_creacion DESC"
    return createFlow(__db, false, arrayOf("venta_en_curso")) { _connection -> sinTurnoFlowQuery(_sql, _connection) }
  }
}
