/*
 * Writes a CotizacionEnCursoEntity as one new row of cotizacion_en_curso through Room's
 * EntityInsertAdapter. createQuery supplies the INSERT text, and bind fills its 21 placeholders
 * from the entity's fields. Placeholder numbers follow the order of the column list, so a column
 * added to the SQL needs a matching bind at the same position. Nullable fields are bound as SQL
 * NULL explicitly.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

class CotizacionEnCursoInsertAdapter internal constructor() : EntityInsertAdapter<CotizacionEnCursoEntity>() {
  /**
   * nullif(?, 0) turns an idLocal of 0 into NULL, which lets SQLite pick a new key for an integer
   * primary key. OR ABORT makes a key or constraint conflict fail the statement rather than
   * replace an existing row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `cotizacion_en_curso` (`id_local`,`uuid_sync`,`remote_id`,`numero_interno`,`usuario_empresa_id`,`cliente_id`,`cliente_nombre_snapshot`,`nombre_referencia`,`fecha_vencimiento`,`observacion`,`comentario`,`subtotal`,`total_impuesto`,`total_descuento`,`total`,`estado`,`ultimo_error_codigo`,`ultimo_error_mensaje`,`fecha_ultimo_intento`,`fecha_creacion`,`fecha_actualizacion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoEntity)  {
    // For example, an idLocal of 0 inserts under a fresh key, while an idLocal of 42 inserts as 42
    // and aborts if that key already exists.
    statement.bindLong(1, entity.idLocal)
    statement.bindText(2, entity.uuidSync)
    val _tmpRemoteId: Long? = entity.remoteId
    // Each nullable field takes this branch because bindLong and bindText need a non-null value;
    // the null check picks bindNull instead.
    if (_tmpRemoteId == null) {
      statement.bindNull(3)
    } else {
      statement.bindLong(3, _tmpRemoteId)
    }
    val _tmpNumeroInterno: Long? = entity.numeroInterno
    if (_tmpNumeroInterno == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, _tmpNumeroInterno)
    }
    statement.bindLong(5, entity.usuarioEmpresaId)
    val _tmpClienteId: Long? = entity.clienteId
    if (_tmpClienteId == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpClienteId)
    }
    val _tmpClienteNombreSnapshot: String? = entity.clienteNombreSnapshot
    if (_tmpClienteNombreSnapshot == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpClienteNombreSnapshot)
    }
    val _tmpNombreReferencia: String? = entity.nombreReferencia
    if (_tmpNombreReferencia == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpNombreReferencia)
    }
    val _tmpFechaVencimiento: Long? = entity.fechaVencimiento
    if (_tmpFechaVencimiento == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpFechaVencimiento)
    }
    val _tmpObservacion: String? = entity.observacion
    if (_tmpObservacion == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpObservacion)
    }
    val _tmpComentario: String? = entity.comentario
    if (_tmpComentario == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpComentario)
    }
    statement.bindLong(12, entity.subtotal)
    statement.bindLong(13, entity.totalImpuesto)
    statement.bindLong(14, entity.totalDescuento)
    statement.bindLong(15, entity.total)
    statement.bindText(16, entity.estado)
    val _tmpUltimoErrorCodigo: Int? = entity.ultimoErrorCodigo
    if (_tmpUltimoErrorCodigo == null) {
      statement.bindNull(17)
    } else {
      // The Int code is widened to Long for the integer bind, so 503 is stored as 503.
      statement.bindLong(17, _tmpUltimoErrorCodigo.toLong())
    }
    val _tmpUltimoErrorMensaje: String? = entity.ultimoErrorMensaje
    if (_tmpUltimoErrorMensaje == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpUltimoErrorMensaje)
    }
    val _tmpFechaUltimoIntento: Long? = entity.fechaUltimoIntento
    if (_tmpFechaUltimoIntento == null) {
      statement.bindNull(19)
    } else {
      statement.bindLong(19, _tmpFechaUltimoIntento)
    }
    // Both timestamps are non-null and are written exactly as the entity holds them.
    statement.bindLong(20, entity.fechaCreacion)
    statement.bindLong(21, entity.fechaActualizacion)
  }
}
