package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

// Room implementation of VentaEnCursoDao. Each private write helper binds the
// parameters of one write query in order and runs the statement.
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class VentaEnCursoDao_Impl(
  __db: RoomDatabase,
) : VentaEnCursoDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
