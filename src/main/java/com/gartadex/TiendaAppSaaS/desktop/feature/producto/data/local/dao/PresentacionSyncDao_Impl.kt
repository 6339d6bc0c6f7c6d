/*
 * Stores and reads product presentation rows in the SQLite table `presentaciones_sync` through
 * Room, mapping each row to and from `PresentacionSyncEntity`. Writes go through one insert
 * adapter that replaces any conflicting row. Reads prepare a statement, bind arguments, resolve
 * column positions by name, and then rebuild the entity field by field. All operations run inside
 * `performSuspending` on the shared `RoomDatabase`: writes run in a transaction and reads run
 * read-only without one. Each prepared statement is closed in a `finally` block, so a failed bind
 * or step still releases it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import kotlin.reflect.KClass

/**
 * Every public method suspends and runs its SQL through the single database handed to the
 * constructor, so all work in this class shares that database's connections.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class PresentacionSyncDao_Impl(
  __db: RoomDatabase,
) : PresentacionSyncDao {
  /**
   * Database whose connections run every statement here; it is assigned once in `init` and never
   * replaced.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter built once and reused by `upsertAll`, so the INSERT text and the bind order are
   * fixed for the life of this object.
   */
  private val __insertAdapterOfPresentacionSyncEntity: EntityInsertAdapter<PresentacionSyncEntity>
  /**
   * The field is assigned here rather than at its declaration because the constructor parameter
   * has the same name, so `this.__db` is needed to tell them apart.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPresentacionSyncEntity = object : EntityInsertAdapter<PresentacionSyncEntity>() {
      // OR REPLACE makes a row whose key collides with an existing one delete that row and take
      // its place, so a repeated `id` overwrites the stored row instead of failing. There are 27
      // column names and 27 placeholders, and their order must match the bind indices below
      // exactly.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `presentaciones_sync` (`id`,`productoId`,`codigoBarras`,`nombrePresentacion`,`tipoPresentacion`,`esPrincipal`,`factorConversion`,`cantidadMinimaVenta`,`precioVenta`,`precioDescuento`,`precioOferta`,`precioFavorito`,`permitirDescuento`,`activoOferta`,`fechaInicioOferta`,`fechaFinOferta`,`visibleEnVenta`,`activo`,`unidadMedidaId`,`unidadNombre`,`unidadAbreviatura`,`tipoCambio`,`diasVigenciaCambio`,`fechaActualizacion`,`subdivisionesInformativas`,`activarDescuentoAutomatico`,`cantidadMinDescuentoAut`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity to the 1-based placeholders in the same order as the column list.
      // Non-null fields are bound directly; each nullable field is checked first so that SQL NULL
      // is stored instead of a value.
      protected override fun bind(statement: SQLiteStatement, entity: PresentacionSyncEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.productoId)
        val _tmpCodigoBarras: String? = entity.codigoBarras
        // A null barcode is stored as NULL, which never matches `codigoBarras = ?` in
        // `porCodigoBarras`, so such a row can't be found by barcode.
        if (_tmpCodigoBarras == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCodigoBarras)
        }
        statement.bindText(4, entity.nombrePresentacion)
        statement.bindText(5, entity.tipoPresentacion)
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // turn any nonzero value back into true.
        val _tmp: Int = if (entity.esPrincipal) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        // Conversion factor, minimum sale quantity and sale price are non-null doubles and are
        // bound without a null check.
        statement.bindDouble(7, entity.factorConversion)
        statement.bindDouble(8, entity.cantidadMinimaVenta)
        statement.bindDouble(9, entity.precioVenta)
        // Discount and offer prices are optional; null means no value and is kept distinct from
        // 0.0.
        val _tmpPrecioDescuento: Double? = entity.precioDescuento
        if (_tmpPrecioDescuento == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpPrecioDescuento)
        }
        val _tmpPrecioOferta: Double? = entity.precioOferta
        if (_tmpPrecioOferta == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpPrecioOferta)
        }
        // The remaining flags follow the same 1/0 encoding, so `activo` is stored as 1 when true,
        // which is the value `porCodigoBarras` filters on.
        val _tmp_1: Int = if (entity.precioFavorito) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.permitirDescuento) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.activoOferta) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        // Offer start and end dates are stored as text exactly as the entity holds them; this
        // method does no parsing or validation.
        val _tmpFechaInicioOferta: String? = entity.fechaInicioOferta
        if (_tmpFechaInicioOferta == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpFechaInicioOferta)
        }
        val _tmpFechaFinOferta: String? = entity.fechaFinOferta
        if (_tmpFechaFinOferta == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpFechaFinOferta)
        }
        val _tmp_4: Int = if (entity.visibleEnVenta) 1 else 0
        statement.bindLong(17, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.activo) 1 else 0
        statement.bindLong(18, _tmp_5.toLong())
        // Optional unit id, stored as an integer or NULL; the unit name and abbreviation that
        // follow are required text.
        val _tmpUnidadMedidaId: Long? = entity.unidadMedidaId
        if (_tmpUnidadMedidaId == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpUnidadMedidaId)
        }
        statement.bindText(20, entity.unidadNombre)
        statement.bindText(21, entity.unidadAbreviatura)
        val _tmpTipoCambio: String? = entity.tipoCambio
        if (_tmpTipoCambio == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpTipoCambio)
        }
        // The Int is widened to Long because SQLite integers are bound as 64-bit values, for
        // example 30 is bound as 30L.
        val _tmpDiasVigenciaCambio: Int? = entity.diasVigenciaCambio
        if (_tmpDiasVigenciaCambio == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpDiasVigenciaCambio.toLong())
        }
        val _tmpFechaActualizacion: String? = entity.fechaActualizacion
        if (_tmpFechaActualizacion == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpFechaActualizacion)
        }
        val _tmpSubdivisionesInformativas: String? = entity.subdivisionesInformativas
        if (_tmpSubdivisionesInformativas == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpSubdivisionesInformativas)
        }
        // The automatic discount flag is always bound, even when the minimum quantity in column 27
        // is NULL.
        val _tmp_6: Int = if (entity.activarDescuentoAutomatico) 1 else 0
        statement.bindLong(26, _tmp_6.toLong())
        val _tmpCantidadMinDescuentoAut: Double? = entity.cantidadMinDescuentoAut
        if (_tmpCantidadMinDescuentoAut == null) {
          statement.bindNull(27)
        } else {
          statement.bindDouble(27, _tmpCantidadMinDescuentoAut)
        }
      }
    }
  }

  /**
   * Writes the whole list in one transaction (read-only false, transaction true), so every row is
   * stored or, if an insert throws, none of them are. An empty list binds nothing and leaves the
   * table unchanged.
   */
  public override suspend fun upsertAll(presentaciones: List<PresentacionSyncEntity>) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPresentacionSyncEntity.insert(_connection, presentaciones)
    }
  }

  /**
   * Looks up a single presentation by primary key and returns null when no row has that id.
   */
  public override suspend fun porId(id: Long): PresentacionSyncEntity? {
    val _sql: String = "SELECT * FROM presentaciones_sync WHERE id = ? LIMIT 1"
    // The flags mark this as read-only and without a transaction, since it runs one SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The `finally` closes the statement whether mapping succeeds or throws, so no prepared
      // statement is left open.
      try {
        var _argIndex: Int = 1
        // The id is bound to the only placeholder, at index 1.
        _stmt.bindLong(_argIndex, id)
        // Column positions are found by name because of `SELECT *`; if the table lacks any of
        // these columns the lookup throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "productoId")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfNombrePresentacion: Int = getColumnIndexOrThrow(_stmt, "nombrePresentacion")
        val _columnIndexOfTipoPresentacion: Int = getColumnIndexOrThrow(_stmt, "tipoPresentacion")
        val _columnIndexOfEsPrincipal: Int = getColumnIndexOrThrow(_stmt, "esPrincipal")
        val _columnIndexOfFactorConversion: Int = getColumnIndexOrThrow(_stmt, "factorConversion")
        val _columnIndexOfCantidadMinimaVenta: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinimaVenta")
        val _columnIndexOfPrecioVenta: Int = getColumnIndexOrThrow(_stmt, "precioVenta")
        val _columnIndexOfPrecioDescuento: Int = getColumnIndexOrThrow(_stmt, "precioDescuento")
        val _columnIndexOfPrecioOferta: Int = getColumnIndexOrThrow(_stmt, "precioOferta")
        val _columnIndexOfPrecioFavorito: Int = getColumnIndexOrThrow(_stmt, "precioFavorito")
        val _columnIndexOfPermitirDescuento: Int = getColumnIndexOrThrow(_stmt,
            "permitirDescuento")
        val _columnIndexOfActivoOferta: Int = getColumnIndexOrThrow(_stmt, "activoOferta")
        val _columnIndexOfFechaInicioOferta: Int = getColumnIndexOrThrow(_stmt,
            "fechaInicioOferta")
        val _columnIndexOfFechaFinOferta: Int = getColumnIndexOrThrow(_stmt, "fechaFinOferta")
        val _columnIndexOfVisibleEnVenta: Int = getColumnIndexOrThrow(_stmt, "visibleEnVenta")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfUnidadMedidaId: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaId")
        val _columnIndexOfUnidadNombre: Int = getColumnIndexOrThrow(_stmt, "unidadNombre")
        val _columnIndexOfUnidadAbreviatura: Int = getColumnIndexOrThrow(_stmt,
            "unidadAbreviatura")
        val _columnIndexOfTipoCambio: Int = getColumnIndexOrThrow(_stmt, "tipoCambio")
        val _columnIndexOfDiasVigenciaCambio: Int = getColumnIndexOrThrow(_stmt,
            "diasVigenciaCambio")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaActualizacion")
        val _columnIndexOfSubdivisionesInformativas: Int = getColumnIndexOrThrow(_stmt,
            "subdivisionesInformativas")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt,
            "activarDescuentoAutomatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinDescuentoAut")
        val _result: PresentacionSyncEntity?
        if (_stmt.step()) {
          // `step()` returns true only when a row exists, and LIMIT 1 means at most one row is
          // read. Nullable columns are checked with `isNull` before reading; booleans become true
          // for any nonzero value, so a stored 1 becomes true and 0 becomes false.
          _result = PresentacionSyncEntity(
            id = _stmt.getLong(_columnIndexOfId),
            productoId = _stmt.getLong(_columnIndexOfProductoId),
            codigoBarras = if (_stmt.isNull(_columnIndexOfCodigoBarras)) null else _stmt.getText(_columnIndexOfCodigoBarras),
            nombrePresentacion = _stmt.getText(_columnIndexOfNombrePresentacion),
            tipoPresentacion = _stmt.getText(_columnIndexOfTipoPresentacion),
            esPrincipal = _stmt.getLong(_columnIndexOfEsPrincipal).toInt() != 0,
            factorConversion = _stmt.getDouble(_columnIndexOfFactorConversion),
            cantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta),
            precioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta),
            precioDescuento = if (_stmt.isNull(_columnIndexOfPrecioDescuento)) null else _stmt.getDouble(_columnIndexOfPrecioDescuento),
            precioOferta = if (_stmt.isNull(_columnIndexOfPrecioOferta)) null else _stmt.getDouble(_columnIndexOfPrecioOferta),
            precioFavorito = _stmt.getLong(_columnIndexOfPrecioFavorito).toInt() != 0,
            permitirDescuento = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt() != 0,
            activoOferta = _stmt.getLong(_columnIndexOfActivoOferta).toInt() != 0,
            fechaInicioOferta = if (_stmt.isNull(_columnIndexOfFechaInicioOferta)) null else _stmt.getText(_columnIndexOfFechaInicioOferta),
            fechaFinOferta = if (_stmt.isNull(_columnIndexOfFechaFinOferta)) null else _stmt.getText(_columnIndexOfFechaFinOferta),
            visibleEnVenta = _stmt.getLong(_columnIndexOfVisibleEnVenta).toInt() != 0,
            activo = _stmt.getLong(_columnIndexOfActivo).toInt() != 0,
            unidadMedidaId = if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) null else _stmt.getLong(_columnIndexOfUnidadMedidaId),
            unidadNombre = _stmt.getText(_columnIndexOfUnidadNombre),
            unidadAbreviatura = _stmt.getText(_columnIndexOfUnidadAbreviatura),
            tipoCambio = if (_stmt.isNull(_columnIndexOfTipoCambio)) null else _stmt.getText(_columnIndexOfTipoCambio),
            diasVigenciaCambio = if (_stmt.isNull(_columnIndexOfDiasVigenciaCambio)) null else _stmt.getLong(_columnIndexOfDiasVigenciaCambio).toInt(),
            fechaActualizacion = if (_stmt.isNull(_columnIndexOfFechaActualizacion)) null else _stmt.getText(_columnIndexOfFechaActualizacion),
            subdivisionesInformativas = if (_stmt.isNull(_columnIndexOfSubdivisionesInformativas)) null else _stmt.getText(_columnIndexOfSubdivisionesInformativas),
            activarDescuentoAutomatico = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt() != 0,
            cantidadMinDescuentoAut = if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) null else _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          )
        } else {
          // No matching row yields null instead of an exception, so callers must handle a missing
          // presentation.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a presentation by exact barcode, but only among rows with `activo = 1`; an inactive row
   * with the same barcode returns null.
   */
  public override suspend fun porCodigoBarras(codigo: String): PresentacionSyncEntity? {
    // The line breaks and spaces in the query don't change what SQLite runs. With no ORDER BY, if
    // several active rows share a barcode, LIMIT 1 returns one of them and the query does not fix
    // which.
    val _sql: String = "\n        SELECT * FROM presentaciones_sync\n        WHERE codigoBarras = ? AND activo = 1\n        LIMIT 1\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The barcode is bound as text, so the match is on the exact stored string.
        _stmt.bindText(_argIndex, codigo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "productoId")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfNombrePresentacion: Int = getColumnIndexOrThrow(_stmt, "nombrePresentacion")
        val _columnIndexOfTipoPresentacion: Int = getColumnIndexOrThrow(_stmt, "tipoPresentacion")
        val _columnIndexOfEsPrincipal: Int = getColumnIndexOrThrow(_stmt, "esPrincipal")
        val _columnIndexOfFactorConversion: Int = getColumnIndexOrThrow(_stmt, "factorConversion")
        val _columnIndexOfCantidadMinimaVenta: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinimaVenta")
        val _columnIndexOfPrecioVenta: Int = getColumnIndexOrThrow(_stmt, "precioVenta")
        val _columnIndexOfPrecioDescuento: Int = getColumnIndexOrThrow(_stmt, "precioDescuento")
        val _columnIndexOfPrecioOferta: Int = getColumnIndexOrThrow(_stmt, "precioOferta")
        val _columnIndexOfPrecioFavorito: Int = getColumnIndexOrThrow(_stmt, "precioFavorito")
        val _columnIndexOfPermitirDescuento: Int = getColumnIndexOrThrow(_stmt,
            "permitirDescuento")
        val _columnIndexOfActivoOferta: Int = getColumnIndexOrThrow(_stmt, "activoOferta")
        val _columnIndexOfFechaInicioOferta: Int = getColumnIndexOrThrow(_stmt,
            "fechaInicioOferta")
        val _columnIndexOfFechaFinOferta: Int = getColumnIndexOrThrow(_stmt, "fechaFinOferta")
        val _columnIndexOfVisibleEnVenta: Int = getColumnIndexOrThrow(_stmt, "visibleEnVenta")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfUnidadMedidaId: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaId")
        val _columnIndexOfUnidadNombre: Int = getColumnIndexOrThrow(_stmt, "unidadNombre")
        val _columnIndexOfUnidadAbreviatura: Int = getColumnIndexOrThrow(_stmt,
            "unidadAbreviatura")
        val _columnIndexOfTipoCambio: Int = getColumnIndexOrThrow(_stmt, "tipoCambio")
        val _columnIndexOfDiasVigenciaCambio: Int = getColumnIndexOrThrow(_stmt,
            "diasVigenciaCambio")
        val _columnIndexOfFechaActualizacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaActualizacion")
        val _columnIndexOfSubdivisionesInformativas: Int = getColumnIndexOrThrow(_stmt,
            "subdivisionesInformativas")
        val _columnIndexOfActivarDescuentoAutomatico: Int = getColumnIndexOrThrow(_stmt,
            "activarDescuentoAutomatico")
        val _columnIndexOfCantidadMinDescuentoAut: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinDescuentoAut")
        val _result: PresentacionSyncEntity?
        if (_stmt.step()) {
          _result = PresentacionSyncEntity(
            id = _stmt.getLong(_columnIndexOfId),
            productoId = _stmt.getLong(_columnIndexOfProductoId),
            codigoBarras = if (_stmt.isNull(_columnIndexOfCodigoBarras)) null else _stmt.getText(_columnIndexOfCodigoBarras),
            nombrePresentacion = _stmt.getText(_columnIndexOfNombrePresentacion),
            tipoPresentacion = _stmt.getText(_columnIndexOfTipoPresentacion),
            esPrincipal = _stmt.getLong(_columnIndexOfEsPrincipal).toInt() != 0,
            factorConversion = _stmt.getDouble(_columnIndexOfFactorConversion),
            cantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta),
            precioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta),
            precioDescuento = if (_stmt.isNull(_columnIndexOfPrecioDescuento)) null else _stmt.getDouble(_columnIndexOfPrecioDescuento),
            precioOferta = if (_stmt.isNull(_columnIndexOfPrecioOferta)) null else _stmt.getDouble(_columnIndexOfPrecioOferta),
            precioFavorito = _stmt.getLong(_columnIndexOfPrecioFavorito).toInt() != 0,
            permitirDescuento = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt() != 0,
            activoOferta = _stmt.getLong(_columnIndexOfActivoOferta).toInt() != 0,
            fechaInicioOferta = if (_stmt.isNull(_columnIndexOfFechaInicioOferta)) null else _stmt.getText(_columnIndexOfFechaInicioOferta),
            fechaFinOferta = if (_stmt.isNull(_columnIndexOfFechaFinOferta)) null else _stmt.getText(_columnIndexOfFechaFinOferta),
            visibleEnVenta = _stmt.getLong(_columnIndexOfVisibleEnVenta).toInt() != 0,
            activo = _stmt.getLong(_columnIndexOfActivo).toInt() != 0,
            unidadMedidaId = if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) null else _stmt.getLong(_columnIndexOfUnidadMedidaId),
            unidadNombre = _stmt.getText(_columnIndexOfUnidadNombre),
            unidadAbreviatura = _stmt.getText(_columnIndexOfUnidadAbreviatura),
            tipoCambio = if (_stmt.isNull(_columnIndexOfTipoCambio)) null else _stmt.getText(_columnIndexOfTipoCambio),
            diasVigenciaCambio = if (_stmt.isNull(_columnIndexOfDiasVigenciaCambio)) null else _stmt.getLong(_columnIndexOfDiasVigenciaCambio).toInt(),
            fechaActualizacion = if (_stmt.isNull(_columnIndexOfFechaActualizacion)) null else _stmt.getText(_columnIndexOfFechaActualizacion),
            subdivisionesInformativas = if (_stmt.isNull(_columnIndexOfSubdivisionesInformativas)) null else _stmt.getText(_columnIndexOfSubdivisionesInformativas),
            activarDescuentoAutomatico = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt() != 0,
            cantidadMinDescuentoAut = if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) null else _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          )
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
   * Returns the ids of every presentation whose `productoId` is in the given list, for example
   * three product ids produce `IN (?,?,?)`.
   */
  public override suspend fun idsPorProductos(productoIds: List<Long>): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM presentaciones_sync WHERE productoId IN (")
    val _inputSize: Int = productoIds.size
    // Adds one `?` per list element, comma separated, so the placeholder count always equals the
    // number of values bound below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The SQL text is built before a connection is taken because it depends only on the list size.
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in list order starting at index 1, matching the placeholders left to
        // right.
        for (_item: Long in productoIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        // Reads column 0, the only selected column, from each row. The list's order follows the
        // query, which has no ORDER BY, and a product id repeated in the input does not repeat
        // rows, because IN only tests membership.
        while (_stmt.step()) {
          val _item_1: Long
          _item_1 = _stmt.getLong(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row whose id is in the list, in a write transaction. Ids with no matching row
   * are ignored, and the placeholder count grows with the list, so its size is bounded by SQLite's
   * limit on host parameters.
   */
  public override suspend fun deleteByIds(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM presentaciones_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    // One `?` is appended per id, the same way as in `idsPorProductos`, so the two methods can be
    // chained: first fetch ids for some products, then delete them.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // A single `step()` runs the DELETE; there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties `presentaciones_sync` completely in a write transaction; other tables are not touched
   * by this statement.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM presentaciones_sync"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the unconditional DELETE, and the statement is closed right after.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs; every column here maps to a Long, Int, Double,
   * Boolean or String, so none are needed.
   */
  public companion object {
    /**
     * An empty list tells the database that no converter classes have to be supplied for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
