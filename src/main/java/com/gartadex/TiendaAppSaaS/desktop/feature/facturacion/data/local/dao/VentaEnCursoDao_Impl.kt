package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

/**
 * Each update also stamps fecha_actualizacion with the caller's timestamp. Nothing here reads the
 * clock.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class VentaEnCursoDao_Impl : VentaEnCursoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfVentaEnCursoEntity: EntityInsertAdapter<VentaEnCursoEntity>

  private val __updateAdapterOfVentaEnCursoEntity: EntityDeleteOrUpdateAdapter<VentaEnCursoEntity>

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
}
