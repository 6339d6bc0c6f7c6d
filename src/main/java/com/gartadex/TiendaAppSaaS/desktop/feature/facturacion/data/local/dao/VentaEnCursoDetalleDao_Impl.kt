/*
 * Reads and writes rows of the venta_en_curso_detalle SQLite table through Room, mapping each row
 * to a VentaEnCursoDetalleEntity of 30 columns. Whole-entity inserts and updates go through two
 * statement adapters built once in init. Every other method prepares its own SQL, binds its
 * arguments by position and closes the statement in a finally block. Each suspend method runs
 * inside performSuspending on the shared __db: writes as a non-read-only transaction, reads as
 * read-only without one. getDetallesFlow instead uses createFlow, which re-runs its query whenever
 * the table changes.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity

import kotlin.collections.emptyList
import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements VentaEnCursoDetalleDao on top of the RoomDatabase passed to the constructor. The
 * instance keeps only three vals, all assigned in init and never reassigned, so every call works
 * on the same database handle and the same two adapters.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
@StabilityInferred(parameters = 0)
public class VentaEnCursoDetalleDao_Impl(
  __db: RoomDatabase,
) : VentaEnCursoDetalleDao {
  /**
   * The database every method hands to performSuspending or createFlow, which supply the
   * connection each SQL block runs on; it is assigned first in init, before the adapters are
   * built.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT text and the binder for a full entity; only insertar uses it.
   */
  private val __insertAdapterOfVentaEnCursoDetalleEntity: EntityInsertAdapter<VentaEnCursoDetalleEntity>

  /**
   * Holds the UPDATE-by-key text and the binder for a full entity; only actualizar uses it.
   */
  private val __updateAdapterOfVentaEnCursoDetalleEntity: EntityDeleteOrUpdateAdapter<VentaEnCursoDetalleEntity>
  /**
   * Builds both adapters as anonymous objects, so their SQL and binding logic are fixed for the
   * life of the DAO instance.
   */
  init {
    this.__db = __db
    // Placeholders in createQuery and bind indexes here are matched purely by position. Adding or
    // reordering a column means changing the column list, the VALUES list and the bindXxx index
    // numbers together, or values land in the wrong columns.
    this.__insertAdapterOfVentaEnCursoDetalleEntity = object : EntityInsertAdapter<VentaEnCursoDetalleEntity>() {
      // OR ABORT makes a constraint violation, such as an existing id_local, throw and undo this
      // statement. nullif(?, 0) turns a bound id of 0 into NULL, letting SQLite choose the key
      // when id_local is an integer primary key. An entity with idLocal = 0 gets a fresh id; one
      // with idLocal = 42 is stored as 42, or aborts if 42 already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `venta_en_curso_detalle` (`id_local`,`venta_en_curso_id`,`producto_id`,`producto_nombre_snapshot`,`producto_nombre_ticket_snapshot`,`producto_codigo_snapshot`,`presentacion_id`,`presentacion_nombre_snapshot`,`factor_conversion_snapshot`,`cantidad_presentacion`,`precio_lista_snapshot`,`tipo_precio`,`precio_base_snapshot`,`precio_descuento_snapshot`,`activar_descuento_automatico`,`cantidad_min_descuento_aut`,`unidad_medida_abreviatura`,`cantidad`,`precio_unitario`,`descuento`,`subtotal`,`comentario`,`orden`,`combo_id`,`combo_uid`,`combo_nombre`,`combo_cantidad`,`combo_lineas_json`,`combo_nivel_id`,`combo_reparto_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the entity's 30 fields to positions 1 through 30 in the same order as the column
      // list. Non-nullable properties are bound directly, and each nullable one branches to
      // bindNull so that SQL NULL, not 0 or an empty string, is stored.
      protected override fun bind(statement: SQLiteStatement, entity: VentaEnCursoDetalleEntity) {
        // The id is bound unchanged; turning 0 into NULL happens in the SQL through nullif, not
        // here.
        statement.bindLong(1, entity.idLocal)
        statement.bindLong(2, entity.ventaEnCursoId)
        statement.bindLong(3, entity.productoId)
        // Bound with no null check because the property is a non-null String; this column is
        // always written as text.
        statement.bindText(4, entity.productoNombreSnapshot)
        val _tmpProductoNombreTicketSnapshot: String? = entity.productoNombreTicketSnapshot
        if (_tmpProductoNombreTicketSnapshot == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProductoNombreTicketSnapshot)
        }
        val _tmpProductoCodigoSnapshot: String? = entity.productoCodigoSnapshot
        if (_tmpProductoCodigoSnapshot == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProductoCodigoSnapshot)
        }
        val _tmpPresentacionId: Long? = entity.presentacionId
        if (_tmpPresentacionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPresentacionId)
        }
        val _tmpPresentacionNombreSnapshot: String? = entity.presentacionNombreSnapshot
        if (_tmpPresentacionNombreSnapshot == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPresentacionNombreSnapshot)
        }
        val _tmpFactorConversionSnapshot: Long? = entity.factorConversionSnapshot
        if (_tmpFactorConversionSnapshot == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFactorConversionSnapshot)
        }
        val _tmpCantidadPresentacion: Long? = entity.cantidadPresentacion
        if (_tmpCantidadPresentacion == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCantidadPresentacion)
        }
        val _tmpPrecioListaSnapshot: Long? = entity.precioListaSnapshot
        if (_tmpPrecioListaSnapshot == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpPrecioListaSnapshot)
        }
        val _tmpTipoPrecio: String? = entity.tipoPrecio
        if (_tmpTipoPrecio == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTipoPrecio)
        }
        val _tmpPrecioBaseSnapshot: Long? = entity.precioBaseSnapshot
        if (_tmpPrecioBaseSnapshot == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpPrecioBaseSnapshot)
        }
        val _tmpPrecioDescuentoSnapshot: Long? = entity.precioDescuentoSnapshot
        if (_tmpPrecioDescuentoSnapshot == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPrecioDescuentoSnapshot)
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below turn any
        // non-zero value back into true.
        val _tmp: Int = if (entity.activarDescuentoAutomatico) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        // The minimum quantity for the automatic discount is a Double, bound with bindDouble so
        // fractional values such as 2.5 keep their fraction; null stores NULL.
        val _tmpCantidadMinDescuentoAut: Double? = entity.cantidadMinDescuentoAut
        if (_tmpCantidadMinDescuentoAut == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCantidadMinDescuentoAut)
        }
        val _tmpUnidadMedidaAbreviatura: String? = entity.unidadMedidaAbreviatura
        if (_tmpUnidadMedidaAbreviatura == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpUnidadMedidaAbreviatura)
        }
        // Quantity, unit price, discount and subtotal are non-null Longs bound as integers. This
        // adapter does not check or recompute that subtotal agrees with the other three; whatever
        // the entity carries is stored.
        statement.bindLong(18, entity.cantidad)
        statement.bindLong(19, entity.precioUnitario)
        statement.bindLong(20, entity.descuento)
        statement.bindLong(21, entity.subtotal)
        val _tmpComentario: String? = entity.comentario
        if (_tmpComentario == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpComentario)
        }
        // orden is an Int widened to Long for binding, because SQLiteStatement only offers a Long
        // binder for integers.
        statement.bindLong(23, entity.orden.toLong())
        val _tmpComboId: Long? = entity.comboId
        if (_tmpComboId == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpComboId)
        }
        val _tmpComboUid: String? = entity.comboUid
        if (_tmpComboUid == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpComboUid)
        }
        val _tmpComboNombre: String? = entity.comboNombre
        if (_tmpComboNombre == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpComboNombre)
        }
        val _tmpComboCantidad: Double? = entity.comboCantidad
        if (_tmpComboCantidad == null) {
          statement.bindNull(27)
        } else {
          statement.bindDouble(27, _tmpComboCantidad)
        }
        // The combo line and distribution JSON strings are stored as opaque text; nothing in this
        // class parses or validates them.
        val _tmpComboLineasJson: String? = entity.comboLineasJson
        if (_tmpComboLineasJson == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpComboLineasJson)
        }
        val _tmpComboNivelId: Long? = entity.comboNivelId
        if (_tmpComboNivelId == null) {
          statement.bindNull(29)
        } else {
          statement.bindLong(29, _tmpComboNivelId)
        }
        val _tmpComboRepartoJson: String? = entity.comboRepartoJson
        if (_tmpComboRepartoJson == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpComboRepartoJson)
        }
      }
    }
    // Mirrors the insert adapter for UPDATE: the same 30 SET positions are followed by a 31st
    // placeholder for the WHERE key.
    this.__updateAdapterOfVentaEnCursoDetalleEntity = object : EntityDeleteOrUpdateAdapter<VentaEnCursoDetalleEntity>() {
      // Rewrites every column of the row whose id_local equals the entity's idLocal. Because
      // id_local is also set to that same value, the key never changes. Unlike the insert, there
      // is no nullif, so an entity with idLocal 0 targets the row keyed 0. If no row matches,
      // nothing is updated and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `venta_en_curso_detalle` SET `id_local` = ?,`venta_en_curso_id` = ?,`producto_id` = ?,`producto_nombre_snapshot` = ?,`producto_nombre_ticket_snapshot` = ?,`producto_codigo_snapshot` = ?,`presentacion_id` = ?,`presentacion_nombre_snapshot` = ?,`factor_conversion_snapshot` = ?,`cantidad_presentacion` = ?,`precio_lista_snapshot` = ?,`tipo_precio` = ?,`precio_base_snapshot` = ?,`precio_descuento_snapshot` = ?,`activar_descuento_automatico` = ?,`cantidad_min_descuento_aut` = ?,`unidad_medida_abreviatura` = ?,`cantidad` = ?,`precio_unitario` = ?,`descuento` = ?,`subtotal` = ?,`comentario` = ?,`orden` = ?,`combo_id` = ?,`combo_uid` = ?,`combo_nombre` = ?,`combo_cantidad` = ?,`combo_lineas_json` = ?,`combo_nivel_id` = ?,`combo_reparto_json` = ? WHERE `id_local` = ?"

      // Positions 1 to 30 must stay in lockstep with the insert binder and the SET list. A change
      // made in only one of the two adapters makes inserts and updates store fields in different
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: VentaEnCursoDetalleEntity) {
        statement.bindLong(1, entity.idLocal)
        statement.bindLong(2, entity.ventaEnCursoId)
        statement.bindLong(3, entity.productoId)
        statement.bindText(4, entity.productoNombreSnapshot)
        val _tmpProductoNombreTicketSnapshot: String? = entity.productoNombreTicketSnapshot
        if (_tmpProductoNombreTicketSnapshot == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProductoNombreTicketSnapshot)
        }
        val _tmpProductoCodigoSnapshot: String? = entity.productoCodigoSnapshot
        if (_tmpProductoCodigoSnapshot == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpProductoCodigoSnapshot)
        }
        val _tmpPresentacionId: Long? = entity.presentacionId
        if (_tmpPresentacionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPresentacionId)
        }
        val _tmpPresentacionNombreSnapshot: String? = entity.presentacionNombreSnapshot
        if (_tmpPresentacionNombreSnapshot == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPresentacionNombreSnapshot)
        }
        val _tmpFactorConversionSnapshot: Long? = entity.factorConversionSnapshot
        if (_tmpFactorConversionSnapshot == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFactorConversionSnapshot)
        }
        val _tmpCantidadPresentacion: Long? = entity.cantidadPresentacion
        if (_tmpCantidadPresentacion == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCantidadPresentacion)
        }
        val _tmpPrecioListaSnapshot: Long? = entity.precioListaSnapshot
        if (_tmpPrecioListaSnapshot == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpPrecioListaSnapshot)
        }
        val _tmpTipoPrecio: String? = entity.tipoPrecio
        if (_tmpTipoPrecio == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTipoPrecio)
        }
        val _tmpPrecioBaseSnapshot: Long? = entity.precioBaseSnapshot
        if (_tmpPrecioBaseSnapshot == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpPrecioBaseSnapshot)
        }
        val _tmpPrecioDescuentoSnapshot: Long? = entity.precioDescuentoSnapshot
        if (_tmpPrecioDescuentoSnapshot == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPrecioDescuentoSnapshot)
        }
        val _tmp: Int = if (entity.activarDescuentoAutomatico) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpCantidadMinDescuentoAut: Double? = entity.cantidadMinDescuentoAut
        if (_tmpCantidadMinDescuentoAut == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpCantidadMinDescuentoAut)
        }
        val _tmpUnidadMedidaAbreviatura: String? = entity.unidadMedidaAbreviatura
        if (_tmpUnidadMedidaAbreviatura == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpUnidadMedidaAbreviatura)
        }
        statement.bindLong(18, entity.cantidad)
        statement.bindLong(19, entity.precioUnitario)
        statement.bindLong(20, entity.descuento)
        statement.bindLong(21, entity.subtotal)
        val _tmpComentario: String? = entity.comentario
        if (_tmpComentario == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpComentario)
        }
        statement.bindLong(23, entity.orden.toLong())
        val _tmpComboId: Long? = entity.comboId
        if (_tmpComboId == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpComboId)
        }
        val _tmpComboUid: String? = entity.comboUid
        if (_tmpComboUid == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpComboUid)
        }
        val _tmpComboNombre: String? = entity.comboNombre
        if (_tmpComboNombre == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpComboNombre)
        }
        val _tmpComboCantidad: Double? = entity.comboCantidad
        if (_tmpComboCantidad == null) {
          statement.bindNull(27)
        } else {
          statement.bindDouble(27, _tmpComboCantidad)
        }
        val _tmpComboLineasJson: String? = entity.comboLineasJson
        if (_tmpComboLineasJson == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpComboLineasJson)
        }
        val _tmpComboNivelId: Long? = entity.comboNivelId
        if (_tmpComboNivelId == null) {
          statement.bindNull(29)
        } else {
          statement.bindLong(29, _tmpComboNivelId)
        }
        val _tmpComboRepartoJson: String? = entity.comboRepartoJson
        if (_tmpComboRepartoJson == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpComboRepartoJson)
        }
        // Position 31 feeds the WHERE clause. It is the same idLocal already bound at position 1,
        // so the SET leaves the key as it is.
        statement.bindLong(31, entity.idLocal)
      }
    }
  }

  /**
   * Runs the insert in a write transaction (read-only false, transaction true) and returns the row
   * id SQLite reports for the new row. For idLocal 0 this is the id SQLite assigned; for an
   * explicit id it is that id. A conflict throws instead of returning.
   */
  public override suspend fun insertar(detalle: VentaEnCursoDetalleEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfVentaEnCursoDetalleEntity.insertAndReturnId(_connection, detalle)
    _result
  }

  /**
   * Runs the full-row update in a write transaction. The adapter's result is not passed on, so a
   * caller cannot tell whether any row matched.
   */
  public override suspend fun actualizar(detalle: VentaEnCursoDetalleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfVentaEnCursoDetalleEntity.handle(_connection, detalle)
  }

  /**
   * Returns a cold Flow. Each collector runs the query once at start and again whenever Room sees
   * venta_en_curso_detalle change, and each emission is a newly built list of that sale's lines
   * sorted by orden.
   */
  public override fun getDetallesFlow(ventaEnCursoId: Long): Flow<List<VentaEnCursoDetalleEntity>> {
    // trimMargin strips everything up to each leading pipe. The blank first and last lines it
    // leaves behind are only whitespace, which SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM venta_en_curso_detalle
        |        WHERE venta_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    // The table name array decides which writes re-trigger the query: changes to other tables
    // never cause a new emission. The false argument means each re-run does not open a
    // transaction.
    return createFlow(__db, false, arrayOf("venta_en_curso_detalle")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The sale id is the only argument and fills the single placeholder in the WHERE clause.
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        // Columns are looked up by name, not position, so the mapping does not depend on the
        // column order that SELECT * returns. If a name is missing from the result,
        // getColumnIndexOrThrow throws before any row is read, and the finally still closes the
        // statement.
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfComboId: Int = getColumnIndexOrThrow(_stmt, "combo_id")
        val _columnIndexOfComboUid: Int = getColumnIndexOrThrow(_stmt, "combo_uid")
        val _columnIndexOfComboNombre: Int = getColumnIndexOrThrow(_stmt, "combo_nombre")
        val _columnIndexOfComboCantidad: Int = getColumnIndexOrThrow(_stmt, "combo_cantidad")
        val _columnIndexOfComboLineasJson: Int = getColumnIndexOrThrow(_stmt, "combo_lineas_json")
        val _columnIndexOfComboNivelId: Int = getColumnIndexOrThrow(_stmt, "combo_nivel_id")
        val _columnIndexOfComboRepartoJson: Int = getColumnIndexOrThrow(_stmt, "combo_reparto_json")
        // Starts empty, so a sale with no lines yields an empty list rather than null.
        val _result: MutableList<VentaEnCursoDetalleEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, which ends the loop.
        // Rows arrive in ascending orden because of the ORDER BY.
        while (_stmt.step()) {
          val _item: VentaEnCursoDetalleEntity
          val _tmpIdLocal: Long
          // Columns mapped to non-null Kotlin types are read directly, with no isNull check.
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          // For nullable properties, isNull is checked first so that SQL NULL becomes Kotlin null
          // instead of the 0 or default text a typed getter would give.
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          // Reverses the 1/0 encoding used on write: the stored integer is narrowed to Int and any
          // non-zero value counts as true, so 1 and 2 both map to true and only 0 maps to false.
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            // Read with getDouble to match the bindDouble used on write, so a stored 2.5 comes
            // back as 2.5.
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          // orden comes back from SQLite as a Long and is narrowed with toInt, which keeps only
          // the low 32 bits. Values written from an Int therefore round-trip unchanged.
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpComboId: Long?
          if (_stmt.isNull(_columnIndexOfComboId)) {
            _tmpComboId = null
          } else {
            _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          }
          val _tmpComboUid: String?
          if (_stmt.isNull(_columnIndexOfComboUid)) {
            _tmpComboUid = null
          } else {
            _tmpComboUid = _stmt.getText(_columnIndexOfComboUid)
          }
          val _tmpComboNombre: String?
          if (_stmt.isNull(_columnIndexOfComboNombre)) {
            _tmpComboNombre = null
          } else {
            _tmpComboNombre = _stmt.getText(_columnIndexOfComboNombre)
          }
          val _tmpComboCantidad: Double?
          if (_stmt.isNull(_columnIndexOfComboCantidad)) {
            _tmpComboCantidad = null
          } else {
            _tmpComboCantidad = _stmt.getDouble(_columnIndexOfComboCantidad)
          }
          val _tmpComboLineasJson: String?
          if (_stmt.isNull(_columnIndexOfComboLineasJson)) {
            _tmpComboLineasJson = null
          } else {
            _tmpComboLineasJson = _stmt.getText(_columnIndexOfComboLineasJson)
          }
          val _tmpComboNivelId: Long?
          if (_stmt.isNull(_columnIndexOfComboNivelId)) {
            _tmpComboNivelId = null
          } else {
            _tmpComboNivelId = _stmt.getLong(_columnIndexOfComboNivelId)
          }
          val _tmpComboRepartoJson: String?
          if (_stmt.isNull(_columnIndexOfComboRepartoJson)) {
            _tmpComboRepartoJson = null
          } else {
            _tmpComboRepartoJson = _stmt.getText(_columnIndexOfComboRepartoJson)
          }
          // The constructor is called positionally with all 30 values. The argument order must
          // match VentaEnCursoDetalleEntity's constructor parameters exactly; since many
          // neighbours share a type, such as several Longs in a row, a reorder could compile yet
          // swap values.
          _item =
              VentaEnCursoDetalleEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden,_tmpComboId,_tmpComboUid,_tmpComboNombre,_tmpComboCantidad,_tmpComboLineasJson,_tmpComboNivelId,_tmpComboRepartoJson)
          _result.add(_item)
        }
        // The finished list is returned as the emission. The finally runs afterwards and closes
        // the statement whether the mapping succeeded or threw.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot version of getDetallesFlow: the same SQL, the same column mapping and ordering, but
   * it returns a single list and does not watch for later changes.
   */
  public override suspend fun getDetalles(ventaEnCursoId: Long): List<VentaEnCursoDetalleEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM venta_en_curso_detalle
        |        WHERE venta_en_curso_id = ?
        |        ORDER BY orden ASC
        |    
        """.trimMargin()
    // Read-only and without a transaction, matching the other single-query reads in this class.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfComboId: Int = getColumnIndexOrThrow(_stmt, "combo_id")
        val _columnIndexOfComboUid: Int = getColumnIndexOrThrow(_stmt, "combo_uid")
        val _columnIndexOfComboNombre: Int = getColumnIndexOrThrow(_stmt, "combo_nombre")
        val _columnIndexOfComboCantidad: Int = getColumnIndexOrThrow(_stmt, "combo_cantidad")
        val _columnIndexOfComboLineasJson: Int = getColumnIndexOrThrow(_stmt, "combo_lineas_json")
        val _columnIndexOfComboNivelId: Int = getColumnIndexOrThrow(_stmt, "combo_nivel_id")
        val _columnIndexOfComboRepartoJson: Int = getColumnIndexOrThrow(_stmt, "combo_reparto_json")
        // Empty when the sale has no lines; the caller gets an empty list, never null.
        val _result: MutableList<VentaEnCursoDetalleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VentaEnCursoDetalleEntity
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpComboId: Long?
          if (_stmt.isNull(_columnIndexOfComboId)) {
            _tmpComboId = null
          } else {
            _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          }
          val _tmpComboUid: String?
          if (_stmt.isNull(_columnIndexOfComboUid)) {
            _tmpComboUid = null
          } else {
            _tmpComboUid = _stmt.getText(_columnIndexOfComboUid)
          }
          val _tmpComboNombre: String?
          if (_stmt.isNull(_columnIndexOfComboNombre)) {
            _tmpComboNombre = null
          } else {
            _tmpComboNombre = _stmt.getText(_columnIndexOfComboNombre)
          }
          val _tmpComboCantidad: Double?
          if (_stmt.isNull(_columnIndexOfComboCantidad)) {
            _tmpComboCantidad = null
          } else {
            _tmpComboCantidad = _stmt.getDouble(_columnIndexOfComboCantidad)
          }
          val _tmpComboLineasJson: String?
          if (_stmt.isNull(_columnIndexOfComboLineasJson)) {
            _tmpComboLineasJson = null
          } else {
            _tmpComboLineasJson = _stmt.getText(_columnIndexOfComboLineasJson)
          }
          val _tmpComboNivelId: Long?
          if (_stmt.isNull(_columnIndexOfComboNivelId)) {
            _tmpComboNivelId = null
          } else {
            _tmpComboNivelId = _stmt.getLong(_columnIndexOfComboNivelId)
          }
          val _tmpComboRepartoJson: String?
          if (_stmt.isNull(_columnIndexOfComboRepartoJson)) {
            _tmpComboRepartoJson = null
          } else {
            _tmpComboRepartoJson = _stmt.getText(_columnIndexOfComboRepartoJson)
          }
          _item =
              VentaEnCursoDetalleEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden,_tmpComboId,_tmpComboUid,_tmpComboNombre,_tmpComboCantidad,_tmpComboLineasJson,_tmpComboNivelId,_tmpComboRepartoJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one line by its key and returns null when no row has that id_local.
   */
  public override suspend fun getById(idLocal: Long): VentaEnCursoDetalleEntity? {
    // A single-line string is enough here because the query has one placeholder and no ordering.
    val _sql: String = "SELECT * FROM venta_en_curso_detalle WHERE id_local = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, idLocal)
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfComboId: Int = getColumnIndexOrThrow(_stmt, "combo_id")
        val _columnIndexOfComboUid: Int = getColumnIndexOrThrow(_stmt, "combo_uid")
        val _columnIndexOfComboNombre: Int = getColumnIndexOrThrow(_stmt, "combo_nombre")
        val _columnIndexOfComboCantidad: Int = getColumnIndexOrThrow(_stmt, "combo_cantidad")
        val _columnIndexOfComboLineasJson: Int = getColumnIndexOrThrow(_stmt, "combo_lineas_json")
        val _columnIndexOfComboNivelId: Int = getColumnIndexOrThrow(_stmt, "combo_nivel_id")
        val _columnIndexOfComboRepartoJson: Int = getColumnIndexOrThrow(_stmt, "combo_reparto_json")
        val _result: VentaEnCursoDetalleEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpComboId: Long?
          if (_stmt.isNull(_columnIndexOfComboId)) {
            _tmpComboId = null
          } else {
            _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          }
          val _tmpComboUid: String?
          if (_stmt.isNull(_columnIndexOfComboUid)) {
            _tmpComboUid = null
          } else {
            _tmpComboUid = _stmt.getText(_columnIndexOfComboUid)
          }
          val _tmpComboNombre: String?
          if (_stmt.isNull(_columnIndexOfComboNombre)) {
            _tmpComboNombre = null
          } else {
            _tmpComboNombre = _stmt.getText(_columnIndexOfComboNombre)
          }
          val _tmpComboCantidad: Double?
          if (_stmt.isNull(_columnIndexOfComboCantidad)) {
            _tmpComboCantidad = null
          } else {
            _tmpComboCantidad = _stmt.getDouble(_columnIndexOfComboCantidad)
          }
          val _tmpComboLineasJson: String?
          if (_stmt.isNull(_columnIndexOfComboLineasJson)) {
            _tmpComboLineasJson = null
          } else {
            _tmpComboLineasJson = _stmt.getText(_columnIndexOfComboLineasJson)
          }
          val _tmpComboNivelId: Long?
          if (_stmt.isNull(_columnIndexOfComboNivelId)) {
            _tmpComboNivelId = null
          } else {
            _tmpComboNivelId = _stmt.getLong(_columnIndexOfComboNivelId)
          }
          val _tmpComboRepartoJson: String?
          if (_stmt.isNull(_columnIndexOfComboRepartoJson)) {
            _tmpComboRepartoJson = null
          } else {
            _tmpComboRepartoJson = _stmt.getText(_columnIndexOfComboRepartoJson)
          }
          // All 30 mapped values go into the constructor in the same order used by the list
          // readers.
          _result =
              VentaEnCursoDetalleEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden,_tmpComboId,_tmpComboUid,_tmpComboNombre,_tmpComboCantidad,_tmpComboLineasJson,_tmpComboNivelId,_tmpComboRepartoJson)
        } else {
          // Reached when step returns false on the first call, meaning no row has that id.
          _result = null
        }
        // The result is returned after mapping. The finally then closes the statement, both on
        // success and when mapping throws.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds an existing line of a given sale for a product in a given presentation, where a null
   * presentacionId means "no presentation". It returns null when no line matches.
   */
  public override suspend fun getByProductoYPresentacion(
    ventaEnCursoId: Long,
    productoId: Long,
    presentacionId: Long?,
  ): VentaEnCursoDetalleEntity? {
    // In SQL, presentacion_id = NULL is never true, so a separate branch handles null. With
    // presentacionId null, positions 3 and 4 are both NULL, and only rows whose presentacion_id IS
    // NULL match. With presentacionId 5, the first branch is false and presentacion_id = 5
    // decides. LIMIT 1 without ORDER BY means that, if several lines match, which one comes back
    // is not specified.
    val _sql: String = """
        |
        |        SELECT * FROM venta_en_curso_detalle
        |        WHERE venta_en_curso_id = ?
        |          AND producto_id = ?
        |          AND (
        |            (? IS NULL AND presentacion_id IS NULL)
        |            OR presentacion_id = ?
        |          )
        |        LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments fill positions 1 to 4 in the order the placeholders appear in the SQL.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, productoId)
        _argIndex = 3
        // The presentation id is bound twice, to position 3 for the IS NULL test and to position 4
        // for the equality. Both must carry the same value or the OR would compare different ids.
        if (presentacionId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, presentacionId)
        }
        _argIndex = 4
        if (presentacionId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, presentacionId)
        }
        val _columnIndexOfIdLocal: Int = getColumnIndexOrThrow(_stmt, "id_local")
        val _columnIndexOfVentaEnCursoId: Int = getColumnIndexOrThrow(_stmt, "venta_en_curso_id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "producto_id")
        val _columnIndexOfProductoNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_snapshot")
        val _columnIndexOfProductoNombreTicketSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_nombre_ticket_snapshot")
        val _columnIndexOfProductoCodigoSnapshot: Int = getColumnIndexOrThrow(_stmt, "producto_codigo_snapshot")
        val _columnIndexOfPresentacionId: Int = getColumnIndexOrThrow(_stmt, "presentacion_id")
        val _columnIndexOfPresentacionNombreSnapshot: Int = getColumnIndexOrThrow(_stmt, "presentacion_nombre_snapshot")
        val _columnIndexOfFactorConversionSnapshot: Int = getColumnIndexOrThrow(_stmt, "factor_conversion_snapshot")
        val _columnIndexOfCantidadPresentacion: Int = getColumnIndexOrThrow(_stmt, "cantidad_presentacion")
        val _columnIndexOfPrecioListaSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_lista_snapshot")
        val _columnIndexOfTipoPrecio: Int = getColumnIndexOrThrow(_stmt, "tipo_precio")
        val _columnIndexOfPrecioBaseSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_base_snapshot")
        val _columnIndexOfPrecioDescuentoSnapshot: Int = getColumnIndexOrThrow(_stmt, "precio_descuento_snapshot")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt, "activar_descuento_automatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt, "cantidad_min_descuento_aut")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidad_medida_abreviatura")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfPrecioUnitario: Int = getColumnIndexOrThrow(_stmt, "precio_unitario")
        val _columnIndexOfDescuento: Int = getColumnIndexOrThrow(_stmt, "descuento")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfComentario: Int = getColumnIndexOrThrow(_stmt, "comentario")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfComboId: Int = getColumnIndexOrThrow(_stmt, "combo_id")
        val _columnIndexOfComboUid: Int = getColumnIndexOrThrow(_stmt, "combo_uid")
        val _columnIndexOfComboNombre: Int = getColumnIndexOrThrow(_stmt, "combo_nombre")
        val _columnIndexOfComboCantidad: Int = getColumnIndexOrThrow(_stmt, "combo_cantidad")
        val _columnIndexOfComboLineasJson: Int = getColumnIndexOrThrow(_stmt, "combo_lineas_json")
        val _columnIndexOfComboNivelId: Int = getColumnIndexOrThrow(_stmt, "combo_nivel_id")
        val _columnIndexOfComboRepartoJson: Int = getColumnIndexOrThrow(_stmt, "combo_reparto_json")
        // Holds either the first matching row or null, filled by the single step below.
        val _result: VentaEnCursoDetalleEntity?
        if (_stmt.step()) {
          val _tmpIdLocal: Long
          _tmpIdLocal = _stmt.getLong(_columnIndexOfIdLocal)
          val _tmpVentaEnCursoId: Long
          _tmpVentaEnCursoId = _stmt.getLong(_columnIndexOfVentaEnCursoId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpProductoNombreSnapshot: String
          _tmpProductoNombreSnapshot = _stmt.getText(_columnIndexOfProductoNombreSnapshot)
          val _tmpProductoNombreTicketSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoNombreTicketSnapshot)) {
            _tmpProductoNombreTicketSnapshot = null
          } else {
            _tmpProductoNombreTicketSnapshot = _stmt.getText(_columnIndexOfProductoNombreTicketSnapshot)
          }
          val _tmpProductoCodigoSnapshot: String?
          if (_stmt.isNull(_columnIndexOfProductoCodigoSnapshot)) {
            _tmpProductoCodigoSnapshot = null
          } else {
            _tmpProductoCodigoSnapshot = _stmt.getText(_columnIndexOfProductoCodigoSnapshot)
          }
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpPresentacionNombreSnapshot: String?
          if (_stmt.isNull(_columnIndexOfPresentacionNombreSnapshot)) {
            _tmpPresentacionNombreSnapshot = null
          } else {
            _tmpPresentacionNombreSnapshot = _stmt.getText(_columnIndexOfPresentacionNombreSnapshot)
          }
          val _tmpFactorConversionSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfFactorConversionSnapshot)) {
            _tmpFactorConversionSnapshot = null
          } else {
            _tmpFactorConversionSnapshot = _stmt.getLong(_columnIndexOfFactorConversionSnapshot)
          }
          val _tmpCantidadPresentacion: Long?
          if (_stmt.isNull(_columnIndexOfCantidadPresentacion)) {
            _tmpCantidadPresentacion = null
          } else {
            _tmpCantidadPresentacion = _stmt.getLong(_columnIndexOfCantidadPresentacion)
          }
          val _tmpPrecioListaSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioListaSnapshot)) {
            _tmpPrecioListaSnapshot = null
          } else {
            _tmpPrecioListaSnapshot = _stmt.getLong(_columnIndexOfPrecioListaSnapshot)
          }
          val _tmpTipoPrecio: String?
          if (_stmt.isNull(_columnIndexOfTipoPrecio)) {
            _tmpTipoPrecio = null
          } else {
            _tmpTipoPrecio = _stmt.getText(_columnIndexOfTipoPrecio)
          }
          val _tmpPrecioBaseSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioBaseSnapshot)) {
            _tmpPrecioBaseSnapshot = null
          } else {
            _tmpPrecioBaseSnapshot = _stmt.getLong(_columnIndexOfPrecioBaseSnapshot)
          }
          val _tmpPrecioDescuentoSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfPrecioDescuentoSnapshot)) {
            _tmpPrecioDescuentoSnapshot = null
          } else {
            _tmpPrecioDescuentoSnapshot = _stmt.getLong(_columnIndexOfPrecioDescuentoSnapshot)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          val _tmpUnidadMedidaAbreviatura: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaAbreviatura)) {
            _tmpUnidadMedidaAbreviatura = null
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpCantidad: Long
          _tmpCantidad = _stmt.getLong(_columnIndexOfCantidad)
          val _tmpPrecioUnitario: Long
          _tmpPrecioUnitario = _stmt.getLong(_columnIndexOfPrecioUnitario)
          val _tmpDescuento: Long
          _tmpDescuento = _stmt.getLong(_columnIndexOfDescuento)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpComentario: String?
          if (_stmt.isNull(_columnIndexOfComentario)) {
            _tmpComentario = null
          } else {
            _tmpComentario = _stmt.getText(_columnIndexOfComentario)
          }
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpComboId: Long?
          if (_stmt.isNull(_columnIndexOfComboId)) {
            _tmpComboId = null
          } else {
            _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          }
          val _tmpComboUid: String?
          if (_stmt.isNull(_columnIndexOfComboUid)) {
            _tmpComboUid = null
          } else {
            _tmpComboUid = _stmt.getText(_columnIndexOfComboUid)
          }
          val _tmpComboNombre: String?
          if (_stmt.isNull(_columnIndexOfComboNombre)) {
            _tmpComboNombre = null
          } else {
            _tmpComboNombre = _stmt.getText(_columnIndexOfComboNombre)
          }
          val _tmpComboCantidad: Double?
          if (_stmt.isNull(_columnIndexOfComboCantidad)) {
            _tmpComboCantidad = null
          } else {
            _tmpComboCantidad = _stmt.getDouble(_columnIndexOfComboCantidad)
          }
          val _tmpComboLineasJson: String?
          if (_stmt.isNull(_columnIndexOfComboLineasJson)) {
            _tmpComboLineasJson = null
          } else {
            _tmpComboLineasJson = _stmt.getText(_columnIndexOfComboLineasJson)
          }
          val _tmpComboNivelId: Long?
          if (_stmt.isNull(_columnIndexOfComboNivelId)) {
            _tmpComboNivelId = null
          } else {
            _tmpComboNivelId = _stmt.getLong(_columnIndexOfComboNivelId)
          }
          val _tmpComboRepartoJson: String?
          if (_stmt.isNull(_columnIndexOfComboRepartoJson)) {
            _tmpComboRepartoJson = null
          } else {
            _tmpComboRepartoJson = _stmt.getText(_columnIndexOfComboRepartoJson)
          }
          _result =
              VentaEnCursoDetalleEntity(_tmpIdLocal,_tmpVentaEnCursoId,_tmpProductoId,_tmpProductoNombreSnapshot,_tmpProductoNombreTicketSnapshot,_tmpProductoCodigoSnapshot,_tmpPresentacionId,_tmpPresentacionNombreSnapshot,_tmpFactorConversionSnapshot,_tmpCantidadPresentacion,_tmpPrecioListaSnapshot,_tmpTipoPrecio,_tmpPrecioBaseSnapshot,_tmpPrecioDescuentoSnapshot,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut,_tmpUnidadMedidaAbreviatura,_tmpCantidad,_tmpPrecioUnitario,_tmpDescuento,_tmpSubtotal,_tmpComentario,_tmpOrden,_tmpComboId,_tmpComboUid,_tmpComboNombre,_tmpComboCantidad,_tmpComboLineasJson,_tmpComboNivelId,_tmpComboRepartoJson)
        } else {
          // No line of this sale has the product in that presentation, so the caller gets null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the sum of the subtotal column over one sale's lines. It adds up the stored values and
   * does not recompute them from quantity and price. For lines with subtotals 1500 and 2500 it
   * returns 4000.
   */
  public override suspend fun calcularSubtotal(ventaEnCursoId: Long): Long {
    // SUM over zero rows yields NULL, and COALESCE turns that into 0, so a sale with no lines
    // totals 0 instead of failing to read as a Long.
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(subtotal), 0)
        |        FROM venta_en_curso_detalle
        |        WHERE venta_en_curso_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _result: Long
        // An aggregate query without GROUP BY returns exactly one row, so this branch is the
        // normal path. The else below is only a fallback that also gives 0.
        if (_stmt.step()) {
          val _tmp: Long
          // Index 0 because the query selects a single unnamed expression, so there is no column
          // name to look up.
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest orden among the lines of one sale. For lines with orden 1, 2 and 5 the
   * result is 5; for a sale with no lines COALESCE turns the NULL from MAX into 0.
   */
  public override suspend fun getMaxOrden(ventaEnCursoId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COALESCE(MAX(orden), 0)
        |        FROM venta_en_curso_detalle
        |        WHERE venta_en_curso_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaEnCursoId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The aggregate is read as a Long and narrowed with toInt to match the Int type of
          // orden.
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
   * Deletes the line with this key inside a write transaction. If no row has the id, the statement
   * affects nothing and raises no error. No count is returned.
   */
  public override suspend fun eliminarById(idLocal: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM venta_en_curso_detalle WHERE id_local = ?"
    // apply runs the block with the prepared statement as receiver. A single step executes the
    // DELETE, and the finally closes the statement even if binding or execution throws.
    _connection.prepare(_sql).apply {
      try {
        var _argIndex: Int = 1
        bindLong(_argIndex, idLocal)
        step()
      } finally {
        close()
      }
    }
  }

  /**
   * Deletes every line of the given sale in one statement within a write transaction. A sale with
   * no lines is a no-op.
   */
  public override suspend fun eliminarByVentaId(ventaEnCursoId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM venta_en_curso_detalle WHERE venta_en_curso_id = ?"
    // Same prepare, bind, step and close pattern as eliminarById, with the sale id bound instead
    // of the line key.
    _connection.prepare(_sql).apply {
      try {
        var _argIndex: Int = 1
        bindLong(_argIndex, ventaEnCursoId)
        step()
      } finally {
        close()
      }
    }
  }

  /**
   * Overwrites only unit price, base price snapshot, automatic-discount flag, price type and
   * subtotal on one line. Quantity, discount, the discount price snapshot and every other column
   * keep their stored values. The subtotal is taken from the caller as given; nothing here derives
   * it from the new price.
   */
  public override suspend fun actualizarDescuentoLinea(
    idLocal: Long,
    precioUnitario: Long,
    precioBase: Long,
    activarDescuentoAutomatico: Boolean,
    tipoPrecio: String?,
    subtotal: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE venta_en_curso_detalle
        |        SET precio_unitario             = ?,
        |            precio_base_snapshot        = ?,
        |            activar_descuento_automatico = ?,
        |            tipo_precio                 = ?,
        |            subtotal                    = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).apply {
      try {
        // Bind positions 1 to 5 follow the SET list top to bottom, and position 6 is the WHERE
        // key. Reordering the SET lines requires renumbering these binds.
        var _argIndex: Int = 1
        bindLong(_argIndex, precioUnitario)
        _argIndex = 2
        bindLong(_argIndex, precioBase)
        _argIndex = 3
        // Encodes the flag as 1 or 0, the same encoding the full-entity adapters use, so the
        // readers decode it consistently.
        val _tmp: Int = if (activarDescuentoAutomatico) 1 else 0
        bindLong(_argIndex, _tmp.toLong())
        _argIndex = 4
        // A null tipoPrecio writes NULL and clears any earlier price type rather than keeping it.
        if (tipoPrecio == null) {
          bindNull(_argIndex)
        } else {
          bindText(_argIndex, tipoPrecio)
        }
        _argIndex = 5
        bindLong(_argIndex, subtotal)
        _argIndex = 6
        bindLong(_argIndex, idLocal)
        step()
      } finally {
        close()
      }
    }
  }

  /**
   * Changes a line's quantity fields and subtotal only; the unit price and price type stay as
   * stored. The caller must pass a subtotal consistent with the new quantity and the existing
   * price, because this method stores it as given.
   */
  public override suspend fun actualizarCantidad(
    idLocal: Long,
    cantidadPresentacion: Long?,
    cantidad: Long,
    subtotal: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE venta_en_curso_detalle
        |        SET cantidad_presentacion = ?,
        |            cantidad              = ?,
        |            subtotal              = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).apply {
      try {
        var _argIndex: Int = 1
        // A null presentation quantity stores NULL, clearing the previous value rather than
        // leaving it in place.
        if (cantidadPresentacion == null) {
          bindNull(_argIndex)
        } else {
          bindLong(_argIndex, cantidadPresentacion)
        }
        _argIndex = 2
        bindLong(_argIndex, cantidad)
        _argIndex = 3
        bindLong(_argIndex, subtotal)
        _argIndex = 4
        // The key is bound last because its placeholder is the last one in the SQL, after the
        // three SET values.
        bindLong(_argIndex, idLocal)
        step()
      } finally {
        close()
      }
    }
  }

  /**
   * Updates quantity, presentation quantity, unit price, price type and subtotal together in one
   * statement and one transaction. This avoids a moment where the line has a new quantity but an
   * old price. As in the other partial updates, the subtotal is stored exactly as the caller
   * computed it.
   */
  public override suspend fun actualizarCantidadYPrecio(
    idLocal: Long,
    cantidadPresentacion: Long?,
    cantidad: Long,
    precioUnitario: Long,
    tipoPrecio: String?,
    subtotal: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE venta_en_curso_detalle
        |        SET cantidad_presentacion = ?,
        |            cantidad              = ?,
        |            precio_unitario       = ?,
        |            tipo_precio           = ?,
        |            subtotal              = ?
        |        WHERE id_local = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).apply {
      try {
        var _argIndex: Int = 1
        // Position 1 is cantidad_presentacion; null writes SQL NULL.
        if (cantidadPresentacion == null) {
          bindNull(_argIndex)
        } else {
          bindLong(_argIndex, cantidadPresentacion)
        }
        _argIndex = 2
        bindLong(_argIndex, cantidad)
        _argIndex = 3
        bindLong(_argIndex, precioUnitario)
        _argIndex = 4
        // A null price type clears the column, just as in actualizarDescuentoLinea.
        if (tipoPrecio == null) {
          bindNull(_argIndex)
        } else {
          bindText(_argIndex, tipoPrecio)
        }
        _argIndex = 5
        bindLong(_argIndex, subtotal)
        _argIndex = 6
        // Position 6 is the WHERE key. If no row has this id, the update changes nothing and no
        // error is raised.
        bindLong(_argIndex, idLocal)
        step()
      } finally {
        close()
      }
    }
  }

  /**
   * requiredConverters is an empty list, so this DAO declares no type converter classes. Every
   * entity field is bound and read with SQLite's own integer, real and text types.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
