/*
 * Overwrites every column of an existing cotizacion_en_curso row from a CotizacionEnCursoEntity,
 * through Room's EntityDeleteOrUpdateAdapter. The UPDATE has 22 placeholders. Placeholders 1 to 21
 * are the SET values, in the same order as the insert adapter, and placeholder 22 is the id_local
 * in the WHERE clause. When no row has that id_local, nothing changes and no error is raised.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

class CotizacionEnCursoUpdateAdapter internal constructor() : EntityDeleteOrUpdateAdapter<CotizacionEnCursoEntity>() {
  /**
   * id_local is set to the same value it is matched on, so the key never changes. There is no
   * nullif here, so an idLocal of 0 matches only a row stored with key 0.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `cotizacion_en_curso` SET `id_local` = ?,`uuid_sync` = ?,`remote_id` = ?,`numero_interno` = ?,`usuario_empresa_id` = ?,`cliente_id` = ?,`cliente_nombre_snapshot` = ?,`nombre_referencia` = ?,`fecha_vencimiento` = ?,`observacion` = ?,`comentario` = ?,`subtotal` = ?,`total_impuesto` = ?,`total_descuento` = ?,`total` = ?,`estado` = ?,`ultimo_error_codigo` = ?,`ultimo_error_mensaje` = ?,`fecha_ultimo_intento` = ?,`fecha_creacion` = ?,`fecha_actualizacion` = ? WHERE `id_local` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoEntity)  {
    // Positions 1 and 22 both come from entity.idLocal; binding them from different fields would
    // move the row to another key.
    statement.bindLong(1, entity.idLocal)
    statement.bindText(2, entity.uuidSync)
    val _tmpRemoteId: Long? = entity.remoteId
    // Nullable fields bind NULL explicitly, so a null in the entity clears a value set earlier,
    // such as a remote_id written by marcarSubida.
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
    // A null code clears ultimo_error_codigo, which puts a LOCAL_CONFIRMADA row without a
    // remote_id back in getPendientesDeSubir. A non-null code is widened from Int to Long.
    val _tmpUltimoErrorCodigo: Int? = entity.ultimoErrorCodigo
    if (_tmpUltimoErrorCodigo == null) {
      statement.bindNull(17)
    } else {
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
    statement.bindLong(20, entity.fechaCreacion)
    statement.bindLong(21, entity.fechaActualizacion)
    // For example, an entity with idLocal 7 runs SET id_local = 7 … WHERE id_local = 7.
    statement.bindLong(22, entity.idLocal)
  }
}
