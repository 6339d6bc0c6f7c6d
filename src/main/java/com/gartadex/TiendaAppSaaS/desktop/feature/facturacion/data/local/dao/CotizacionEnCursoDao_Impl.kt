/*
 * Reads and writes rows of the SQLite table cotizacion_en_curso for the CotizacionEnCursoDao
 * interface, mapping its 21 columns one-to-one onto CotizacionEnCursoEntity fields. Every write
 * goes through performSuspending as a read-write transaction, and every one-shot read runs
 * read-only without a transaction. Methods returning Flow use createFlow over the same table, so
 * they emit once when collected and again after any change to cotizacion_en_curso. A row's path
 * runs from estado 'BORRADOR' to 'LOCAL_CONFIRMADA' through cambiarEstado, and from there through
 * the upload columns (remote_id, numero_interno, ultimo_error_*, fecha_ultimo_intento), which
 * marcarSubida, registrarError, limpiarError and reencolar set.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CotizacionEnCursoDao_Impl(
  __db: RoomDatabase,
) : CotizacionEnCursoDao {
  /**
   * The only database handle; each method passes it to performSuspending or createFlow, which lend
   * a connection for the duration of one block and take it back afterwards.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT text and the entity-to-placeholder binding used by insertar; it is built once
   * in init and reused for every insert.
   */
  private val __insertAdapterOfCotizacionEnCursoEntity:
      EntityInsertAdapter<CotizacionEnCursoEntity>

  /**
   * Holds the whole-row UPDATE text and binding used by actualizar; like the insert adapter, it is
   * created once and shared by all calls.
   */
  private val __updateAdapterOfCotizacionEnCursoEntity:
      EntityDeleteOrUpdateAdapter<CotizacionEnCursoEntity>
  /**
   * Both adapters are assigned here because the fields are vals with no initializer; the anonymous
   * objects capture nothing from the constructor, so the order of these three assignments carries
   * no meaning.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCotizacionEnCursoEntity = object :
        EntityInsertAdapter<CotizacionEnCursoEntity>() {
      // nullif(?, 0) turns an idLocal of 0 into NULL, so an entity built with idLocal = 0 is
      // inserted without an explicit key. An entity with idLocal = 7 is written with 7, and if
      // that clashes with a key constraint, OR ABORT cancels the statement and the error reaches
      // the caller of insertar.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `cotizacion_en_curso` (`id_local`,`uuid_sync`,`remote_id`,`numero_interno`,`usuario_empresa_id`,`cliente_id`,`cliente_nombre_snapshot`,`nombre_referencia`,`fecha_vencimiento`,`observacion`,`comentario`,`subtotal`,`total_impuesto`,`total_descuento`,`total`,`estado`,`ultimo_error_codigo`,`ultimo_error_mensaje`,`fecha_ultimo_intento`,`fecha_creacion`,`fecha_actualizacion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 21 follow the column list in createQuery exactly. Reordering
      // either side without the other would store values in the wrong columns and raise no error
      // when types happen to match.
      protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoEntity) {
        // This value goes into nullif, so 0 is the only idLocal treated as "no key yet"; negative
        // values are stored as given.
        statement.bindLong(1, entity.idLocal)
        statement.bindText(2, entity.uuidSync)
        // Every nullable field follows this pattern: null is bound as SQL NULL instead of a
        // sentinel number or empty text, and the read paths below restore it with isNull, so null
        // survives a round trip unchanged.
        val _tmpRemoteId: Long? = entity.remoteId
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
        // Amounts are bound as plain Long values with no scaling or rounding, so whatever unit the
        // entity uses (for example subtotal = 12500) is stored and read back as exactly 12500.
        statement.bindLong(12, entity.subtotal)
        statement.bindLong(13, entity.totalImpuesto)
        statement.bindLong(14, entity.totalDescuento)
        statement.bindLong(15, entity.total)
        statement.bindText(16, entity.estado)
        // The Int error code is widened to Long for binding; the readers narrow it back with
        // toInt, so any code written from an Int comes back identical.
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
        // Both timestamps are non-null in the entity and are always bound; the targeted UPDATE
        // methods below overwrite only fecha_actualizacion, never fecha_creacion.
        statement.bindLong(20, entity.fechaCreacion)
        statement.bindLong(21, entity.fechaActualizacion)
      }
    }
    this.__updateAdapterOfCotizacionEnCursoEntity = object :
        EntityDeleteOrUpdateAdapter<CotizacionEnCursoEntity>() {
      // Rewrites all 21 columns, including id_local itself, for the row whose id_local equals the
      // 22nd placeholder. Because both take the same entity.idLocal, the key never changes through
      // this statement.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `cotizacion_en_curso` SET `id_local` = ?,`uuid_sync` = ?,`remote_id` = ?,`numero_interno` = ?,`usuario_empresa_id` = ?,`cliente_id` = ?,`cliente_nombre_snapshot` = ?,`nombre_referencia` = ?,`fecha_vencimiento` = ?,`observacion` = ?,`comentario` = ?,`subtotal` = ?,`total_impuesto` = ?,`total_descuento` = ?,`total` = ?,`estado` = ?,`ultimo_error_codigo` = ?,`ultimo_error_mensaje` = ?,`fecha_ultimo_intento` = ?,`fecha_creacion` = ?,`fecha_actualizacion` = ? WHERE `id_local` = ?"

      // Positions 1 to 21 match the insert binder field for field; only position 22, the WHERE
      // key, is extra.
      protected override fun bind(statement: SQLiteStatement, entity: CotizacionEnCursoEntity) {
        statement.bindLong(1, entity.idLocal)
        statement.bindText(2, entity.uuidSync)
        val _tmpRemoteId: Long? = entity.remoteId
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
        // The row is chosen by the entity's own idLocal, e.g. an entity with idLocal = 5 rewrites
        // row 5. If no row 5 exists, the UPDATE affects zero rows and no error is raised.
        statement.bindLong(22, entity.idLocal)
      }
    }
  }

  /**
   * Runs the insert inside a write transaction and returns the row id reported by
   * insertAndReturnId. A constraint failure aborts the statement, the transaction is rolled back,
   * and the exception propagates to the caller instead of a value being returned.
   */
  public override suspend fun insertar(cotizacion: CotizacionEnCursoEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCotizacionEnCursoEntity.insertAndReturnId(_connection,
        cotizacion)
    _result
  }

  /**
   * handle reports how many rows changed, but that count is dropped here, so callers cannot tell
   * an update of row 5 from a call that matched no row.
   */
  public override suspend fun actualizar(cotizacion: CotizacionEnCursoEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCotizacionEnCursoEntity.handle(_connection, cotizacion)
  }

  /**
   * Emits the caller's rows whose estado is exactly 'BORRADOR', oldest fecha_creacion first, and
   * emits again after any write to the table, even one that touches other users' rows.
   */
  public override fun getCotizacionesEnCursoFlow(usuarioEmpresaId: Long):
      Flow<List<CotizacionEnCursoEntity>> {
    // trimMargin strips up to each leading '|', leaving a blank first line and trailing spaces,
    // which SQLite treats as whitespace.
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso
        |        WHERE usuario_empresa_id = ? AND estado = 'BORRADOR'
        |        ORDER BY fecha_creacion ASC
        |    
        """.trimMargin()
    // The false argument means the query runs outside a transaction. The table array tells Room
    // which invalidations trigger a re-run, so a write to any other table never refreshes this
    // flow.
    return createFlow(__db, false, arrayOf("cotizacion_en_curso")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The only placeholder is the user filter; estado is a literal in the SQL, so changing the
        // state filter means editing the query text.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        // Column positions are resolved by name once per run, before the row loop. If the table
        // lacks one of these 21 names, getColumnIndexOrThrow throws and the flow fails instead of
        // emitting a partial entity.
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        // Starts empty, so a user with no matching rows gets an empty list, never null.
        val _result: MutableList<CotizacionEnCursoEntity> = mutableListOf()
        // Each step advances one row; the loop ends when step returns false after the last row.
        while (_stmt.step()) {
          val _item: CotizacionEnCursoEntity
          val _tmpIdLocal: Long
          // Non-null columns are read without an isNull check. Reading SQL NULL as an integer
          // yields 0 in SQLite, so a NULL sneaking into such a column would surface as 0 instead
          // of failing.
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          // The isNull check must come first, because getLong on a NULL column gives 0, which
          // would be indistinguishable from a stored 0 (e.g. a remote_id of 0).
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpUltimoErrorCodigo: Int?
          if (_stmt.isNull(_columnIndexOfUltimoErrorCodigo)) {
            _tmpUltimoErrorCodigo = null
          } else {
            // Narrowing to Int mirrors the toLong used when binding; codes written through this
            // class always fit.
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          // Arguments are positional and must follow the entity constructor's parameter order;
          // swapping two same-typed values such as subtotal and total would compile and silently
          // mix them up.
          _item =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so a throwing column lookup or mapping step still
        // releases it before the exception leaves the block.
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and ordering as getCotizacionesEnCursoFlow, but returns a single snapshot; later
   * writes do not update the returned list.
   */
  public override suspend fun getCotizacionesEnCurso(usuarioEmpresaId: Long):
      List<CotizacionEnCursoEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso
        |        WHERE usuario_empresa_id = ? AND estado = 'BORRADOR'
        |        ORDER BY fecha_creacion ASC
        |    
        """.trimMargin()
    // true, false means a read-only connection with no transaction; a write issued from inside
    // this block would not be permitted.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        val _result: MutableList<CotizacionEnCursoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CotizacionEnCursoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _item =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row by its local key and returns null when no row has that id_local.
   */
  public override suspend fun getById(idLocal: Long): CotizacionEnCursoEntity? {
    val _sql: String = "SELECT * FROM cotizacion_en_curso WHERE id_local = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, idLocal)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        // Only the first stepped row is mapped; with id_local as the lookup key, at most one row
        // is expected.
        val _result: CotizacionEnCursoEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _result =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
        } else {
          // Reached when step finds no row, e.g. getById(42) after eliminarById(42).
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by uuid_sync text instead of the local key. Only the first row is read; with no ORDER
   * BY, the query alone does not fix which row comes back if several share a uuid.
   */
  public override suspend fun getByUuidSync(uuidSync: String): CotizacionEnCursoEntity? {
    val _sql: String = "SELECT * FROM cotizacion_en_curso WHERE uuid_sync = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // bindText binds the uuid as given, and the = comparison matches only that exact text.
        _stmt.bindText(_argIndex, uuidSync)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        // Same single-row mapping as getById; when no row matches, the result stays null.
        val _result: CotizacionEnCursoEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _result =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches one row by uuid_sync: emits null while no row matches, the entity once it exists, and
   * null again after it is deleted. It also re-emits an unchanged entity whenever any other row of
   * the table is written.
   */
  public override fun getByUuidSyncFlow(uuidSync: String):
      Flow<CotizacionEnCursoEntity?> {
    val _sql: String = "SELECT * FROM cotizacion_en_curso WHERE uuid_sync = ?"
    // Registered on the whole table, so collectors should tolerate repeated equal emissions.
    return createFlow(__db, false, arrayOf("cotizacion_en_curso")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuidSync)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        val _result: CotizacionEnCursoEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _result =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the user's 'BORRADOR' rows; it filters exactly as getCotizacionesEnCursoFlow does, so
   * its value equals that list's size at each re-run.
   */
  public override fun contarCotizacionesEnCursoFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM cotizacion_en_curso WHERE usuario_empresa_id = ? AND estado = 'BORRADOR'"
    return createFlow(__db, false, arrayOf("cotizacion_en_curso")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _result: Int
        // COUNT(*) without GROUP BY always yields one row, so step succeeds even with no matches
        // and the count itself is 0; the else branch is a fallback that the query never reaches.
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a Long and is narrowed to Int for the Flow<Int> signature.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the user's 'LOCAL_CONFIRMADA' rows created within [desde, hasta], newest first. BETWEEN
   * is inclusive at both ends, so desde = 100, hasta = 200 includes rows created at exactly 100
   * and 200. If desde > hasta, nothing matches and an empty list is emitted.
   */
  public override fun getConfirmadasPorFechaFlow(
    usuarioEmpresaId: Long,
    desde: Long,
    hasta: Long,
  ): Flow<List<CotizacionEnCursoEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso
        |        WHERE usuario_empresa_id = ?
        |          AND estado = 'LOCAL_CONFIRMADA'
        |          AND fecha_creacion BETWEEN ? AND ?
        |        ORDER BY fecha_creacion DESC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("cotizacion_en_curso")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding order must track the ? order in the SQL: user first, then the lower bound, then
        // the upper bound; swapping desde and hasta yields an empty result rather than an error.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, desde)
        _argIndex = 3
        _stmt.bindLong(_argIndex, hasta)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        val _result: MutableList<CotizacionEnCursoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CotizacionEnCursoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _item =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns, oldest first, the user's 'LOCAL_CONFIRMADA' rows with no remote_id whose last error
   * code is NULL, 0 or at least 500. A row with code 503 or 0 is returned again; a row with code
   * 404 or 1 is left out until reencolar or limpiarError clears its code.
   */
  public override suspend fun getPendientesDeSubir(usuarioEmpresaId: Long):
      List<CotizacionEnCursoEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM cotizacion_en_curso
        |        WHERE usuario_empresa_id = ?
        |          AND estado = 'LOCAL_CONFIRMADA'
        |          AND remote_id IS NULL
        |          AND (ultimo_error_codigo IS NULL
        |               OR ultimo_error_codigo = 0
        |               OR ultimo_error_codigo >= 500)
        |        ORDER BY fecha_creacion ASC
        |    
        """.trimMargin()
    // One snapshot, read without a transaction; rows confirmed after this call returns are picked
    // up only on the next call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioEmpresaId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfUuidSync: Int = getColumnIndexOrThrow(_stmt, "uuid_sync")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
        val _columnIndexOfNumeroInterno: Int = getColumnIndexOrThrow(_stmt, "numero_interno")
        val _columnIndexOfUsuarioEmpresaId: Int = getColumnIndexOrThrow(_stmt, "usuario_empresa_id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombreSnapshot: Int = getColumnIndexOrThrow(_stmt,
            "cliente_nombre_snapshot")
        val _columnIndexOfNombreReferencia: Int = getColumnIndexOrThrow(_stmt, "nombre_referencia")
        val _columnIndexOfFechaVencimiento: Int = getColumnIndexOrThrow(_stmt, "fecha_vencimiento")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotalImpuesto: Int = getColumnIndexOrThrow(_stmt, "total_impuesto")
        val _columnIndexOfTotalDescuento: Int = getColumnIndexOrThrow(_stmt, "total_descuento")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfUltimoErrorCodigo: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_codigo")
        val _columnIndexOfUltimoErrorMensaje: Int = getColumnIndexOrThrow(_stmt,
            "ultimo_error_mensaje")
        val _columnIndexOfFechaUltimoIntento: Int = getColumnIndexOrThrow(_stmt,
            "fecha_ultimo_intento")
        val _columnIndexOfFechaCreacion: Int = getColumnIndexOrThrow(_stmt, "fecha_creacion")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt, "fecha_actualizacion")
        val _result: MutableList<CotizacionEnCursoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CotizacionEnCursoEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpUuidSync: String
          _tmpUuidSync = _stmt.getText(_columnIndexOfUuidSync)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          val _tmpNumeroInterno: Long?
          if (_stmt.isNull(_columnIndexOfNumeroInterno)) {
            _tmpNumeroInterno = null
          } else {
            _tmpNumeroInterno = _stmt.getLong(_columnIndexOfNumeroInterno)
          }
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
          val _tmpFechaVencimiento: Long?
          if (_stmt.isNull(_columnIndexOfFechaVencimiento)) {
            _tmpFechaVencimiento = null
          } else {
            _tmpFechaVencimiento = _stmt.getLong(_columnIndexOfFechaVencimiento)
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
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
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
          val _tmpFechaCreacion: Long
          _tmpFechaCreacion = _stmt.getLong(_columnIndexOfFechaCreacion)
          val _tmpFechaActualizacion: Long
          _tmpFechaActualizacion = _stmt.getLong(_columnIndexOfFechaActualizacion)
          _item =
              CotizacionEnCursoEntity(_tmpIdLocal,_tmpUuidSync,_tmpRemoteId,_tmpNumeroInterno,_tmpUsuarioEmpresaId,_tmpClienteId,_tmpClienteNombreSnapshot,_tmpNombreReferencia,_tmpFechaVencimiento,_tmpObservacion,_tmpComentario,_tmpSubtotal,_tmpTotalImpuesto,_tmpTotalDescuento,_tmpTotal,_tmpEstado,_tmpUltimoErrorCodigo,_tmpUltimoErrorMensaje,_tmpFechaUltimoIntento,_tmpFechaCreacion,_tmpFechaActualizacion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the user's 'LOCAL_CONFIRMADA' rows with no remote_id, ignoring ultimo_error_codigo. It
   * therefore also counts rows that getPendientesDeSubir leaves out: with one row at code 503 and
   * one at code 404, this emits 2 while that list holds one entry.
   */
  public override fun contarPendientesDeSubirFlow(usuarioEmpresaId: Long): Flow<Int> {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM cotizacion_en_curso
        |        WHERE usuario_empresa_id = ?
        |          AND estado = 'LOCAL_CONFIRMADA'
        |          AND remote_id IS NULL
        |    
        """.trimMargin()
    // Re-runs after every write to the table, so registrarError and marcarSubida calls are
    // reflected in the next emission.
    return createFlow(__db, false, arrayOf("cotizacion_en_curso")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets estado to any text the caller passes, with no check of the current value. Only the exact
   * strings 'BORRADOR' and 'LOCAL_CONFIRMADA' are recognised by the queries above; any other value
   * hides the row from all of them except getById and the uuid lookups.
   */
  public override suspend fun cambiarEstado(
    idLocal: Long,
    estado: String,
    fechaActualizacion: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET estado = ?, fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, estado)
      _argIndex = 2
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 3
      _stmt.bindLong(_argIndex, idLocal)
      // Executes the UPDATE; the changed-row count is not read, so a missing idLocal changes
      // nothing and raises no error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Clears the error code and message but keeps fecha_ultimo_intento, and touches only rows with
   * no remote_id. Afterwards the NULL code passes the getPendientesDeSubir filter, so a
   * 'LOCAL_CONFIRMADA' row held back with code 404 becomes eligible again. For a row that already
   * has a remote_id, nothing changes.
   */
  public override suspend fun reencolar(idLocal: Long, fechaActualizacion: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ? AND remote_id IS NULL
        |    
        """.trimMargin()
    // Placeholder 1 is the timestamp and 2 the key, following their order in the SQL text.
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

  /**
   * Records the remote identifiers and clears the error code, message and attempt time in one
   * statement. Once remote_id is set, the row drops out of getPendientesDeSubir and
   * contarPendientesDeSubirFlow, and reencolar no longer matches it.
   */
  public override suspend fun marcarSubida(
    idLocal: Long,
    remoteId: Long,
    numeroInterno: Long,
    fechaActualizacion: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET remote_id            = ?,
        |            numero_interno       = ?,
        |            ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_ultimo_intento = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    // Four placeholders bound in SQL order; remote_id and numero_interno are bound as non-null
    // here even though the columns accept NULL.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, remoteId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, numeroInterno)
      _argIndex = 3
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 4
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites only the four amount columns and the update time. It stores the values as given and
   * does not check that total relates to subtotal, impuesto and descuento.
   */
  public override suspend fun actualizarTotales(
    idLocal: Long,
    subtotal: Long,
    totalImpuesto: Long,
    totalDescuento: Long,
    total: Long,
    fechaActualizacion: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET subtotal            = ?,
        |            total_impuesto      = ?,
        |            total_descuento     = ?,
        |            total               = ?,
        |            fecha_actualizacion = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    // Six placeholders: the four amounts in SET order, then the timestamp, then the row key.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
      _stmt.bindLong(_argIndex, fechaActualizacion)
      _argIndex = 6
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores the failure details and the attempt time. The code decides whether the row keeps being
   * retried: after codigo 503 it still appears in getPendientesDeSubir, while after codigo 422 it
   * stays out until reencolar or limpiarError resets the code.
   */
  public override suspend fun registrarError(
    idLocal: Long,
    codigo: Int,
    mensaje: String,
    fechaIntento: Long,
    fechaActualizacion: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET ultimo_error_codigo  = ?,
        |            ultimo_error_mensaje = ?,
        |            fecha_ultimo_intento = ?,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Int code is widened to Long; the readers narrow it back with toInt.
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

  /**
   * Clears the error code, message and attempt time. Unlike reencolar, it has no remote_id IS NULL
   * condition, so it applies to any row with that id_local.
   */
  public override suspend fun limpiarError(idLocal: Long, fechaActualizacion: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE cotizacion_en_curso
        |        SET ultimo_error_codigo  = NULL,
        |            ultimo_error_mensaje = NULL,
        |            fecha_ultimo_intento = NULL,
        |            fecha_actualizacion  = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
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

  /**
   * Deletes the row with that local key; a missing id deletes nothing and raises no error.
   * Collectors of the flows see the row disappear on their next emission.
   */
  public override suspend fun eliminarById(idLocal: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM cotizacion_en_curso WHERE id_local = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, idLocal)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns an empty list because every column maps to Long, Int or String, which the statements
   * bind and read directly without type converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
