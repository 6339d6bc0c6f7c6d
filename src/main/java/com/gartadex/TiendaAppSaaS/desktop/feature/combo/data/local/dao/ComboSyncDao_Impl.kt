/*
 * Stores and reads locally synced combos in a Room database: the combo rows, their components,
 * their levels, and a single sync-state row. Writes go through four insert adapters built once in
 * init. Each adapter binds an entity's fields by position into an INSERT OR REPLACE statement, and
 * every write method runs inside a transaction on a writer connection. Reads prepare a SELECT,
 * find column indexes by name, step through the rows and rebuild entities, turning stored 0/1
 * integers into booleans and SQL NULL into Kotlin null. The two methods that return combos
 * together with their components and levels step through the main query twice. The first pass
 * collects combo ids, two helpers then load the related rows for all those ids with one IN query
 * each, and the second pass builds the results.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao

import androidx.collection.LongSparseArray
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements ComboSyncDao against the RoomDatabase passed to the constructor. Every public method
 * gets its connection from performSuspending or createFlow on that database, and the two private
 * helpers use the connection their caller already holds. Each method prepares its own statement
 * and closes it in a finally block, so no statement outlives a call or is shared between calls.
 */
@Suppress("ConvertSecondaryConstructorToPrimary", "UNCHECKED_CAST", "LocalVariableName",
    "REDUNDANT_PROJECTION")
internal class ComboSyncDao_Impl(
  __db: RoomDatabase,
) : ComboSyncDao {
  /**
   * Database handle that every read and write in this class goes through; it is assigned once in
   * init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Writer for combos_sync rows, built once in init and reused by upsertCombos for every call.
   */
  private val __insertAdapterOfComboSyncEntity: EntityInsertAdapter<ComboSyncEntity>

  /**
   * Writer for combo_componentes_sync rows, reused by upsertComponentes.
   */
  private val __insertAdapterOfComboComponenteSyncEntity:
      EntityInsertAdapter<ComboComponenteSyncEntity>

  /**
   * Writer for combo_niveles_sync rows, reused by upsertNiveles.
   */
  private val __insertAdapterOfComboNivelSyncEntity: EntityInsertAdapter<ComboNivelSyncEntity>

  /**
   * Writer for the combo_sync_estado row, reused by upsertEstado.
   */
  private val __insertAdapterOfComboSyncEstadoEntity: EntityInsertAdapter<ComboSyncEstadoEntity>
  /**
   * Each adapter pairs a fixed INSERT statement with a bind function that fills the ? placeholders
   * by position, not by name. The column list in createQuery, the number of placeholders and the
   * bind indexes must therefore stay in step. Adding or reordering a column means editing all
   * three, or values land in the wrong columns.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfComboSyncEntity = object : EntityInsertAdapter<ComboSyncEntity>() {
      // With INSERT OR REPLACE, a new row that conflicts with an existing row on a uniqueness
      // constraint replaces that row. Writing the same combo again therefore overwrites the stored
      // copy instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `combos_sync` (`id`,`tipo`,`codigoInterno`,`nombre`,`nombreFacturacion`,`codigoBarras`,`etiqueta`,`unidadMedidaId`,`cantidadMinimaVenta`,`precioVenta`,`precioDesde`,`precioDescuento`,`permitirDescuento`,`fechaInicio`,`fechaFin`,`estado`,`fechaUltimaModificacion`,`nombreImagen`,`urlImagenFull`,`urlImagenThumb`,`unidadMedidaNombre`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds indexes 1 to 21 in the same order as the column list above. Fields that cannot be
      // null are bound directly. Each nullable field is checked first, so that SQL NULL is stored
      // when the property is null.
      protected override fun bind(statement: SQLiteStatement, entity: ComboSyncEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.tipo)
        statement.bindText(3, entity.codigoInterno)
        statement.bindText(4, entity.nombre)
        statement.bindText(5, entity.nombreFacturacion)
        // For a nullable column, bindNull is used when the property is null and the typed bind
        // otherwise; the same pattern repeats for every optional field below.
        val _tmpCodigoBarras: String? = entity.codigoBarras
        if (_tmpCodigoBarras == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCodigoBarras)
        }
        val _tmpEtiqueta: String? = entity.etiqueta
        if (_tmpEtiqueta == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpEtiqueta)
        }
        val _tmpUnidadMedidaId: Long? = entity.unidadMedidaId
        if (_tmpUnidadMedidaId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUnidadMedidaId)
        }
        statement.bindDouble(9, entity.cantidadMinimaVenta)
        statement.bindDouble(10, entity.precioVenta)
        val _tmpPrecioDesde: Double? = entity.precioDesde
        if (_tmpPrecioDesde == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpPrecioDesde)
        }
        val _tmpPrecioDescuento: Double? = entity.precioDescuento
        if (_tmpPrecioDescuento == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpPrecioDescuento)
        }
        // Booleans are stored as integers, with true written as 1 and false as 0. The read side
        // treats any non-zero value as true.
        val _tmp: Int = if (entity.permitirDescuento) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmpFechaInicio: String? = entity.fechaInicio
        if (_tmpFechaInicio == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpFechaInicio)
        }
        val _tmpFechaFin: String? = entity.fechaFin
        if (_tmpFechaFin == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpFechaFin)
        }
        // estado is stored as 1 or 0. observarActivosConComponentes, porIdConComponentes and
        // porCodigoBarras return only rows where this column equals 1, so a combo saved with
        // estado false is written but never returned by those three.
        val _tmp_1: Int = if (entity.estado) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        val _tmpFechaUltimaModificacion: String? = entity.fechaUltimaModificacion
        if (_tmpFechaUltimaModificacion == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpFechaUltimaModificacion)
        }
        val _tmpNombreImagen: String? = entity.nombreImagen
        if (_tmpNombreImagen == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpNombreImagen)
        }
        val _tmpUrlImagenFull: String? = entity.urlImagenFull
        if (_tmpUrlImagenFull == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpUrlImagenFull)
        }
        val _tmpUrlImagenThumb: String? = entity.urlImagenThumb
        if (_tmpUrlImagenThumb == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpUrlImagenThumb)
        }
        val _tmpUnidadMedidaNombre: String? = entity.unidadMedidaNombre
        if (_tmpUnidadMedidaNombre == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpUnidadMedidaNombre)
        }
      }
    }
    this.__insertAdapterOfComboComponenteSyncEntity = object :
        EntityInsertAdapter<ComboComponenteSyncEntity>() {
      // nullif(?, 0) turns a localId of 0 into NULL before the insert, so a component that has no
      // local key yet is written with NULL in localId. Any other localId is written as given and
      // replaces the row it conflicts with.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `combo_componentes_sync` (`localId`,`comboId`,`productoId`,`presentacionId`,`cantidad`,`orden`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ComboComponenteSyncEntity) {
        // localId is bound unchanged; the value 0 has meaning only because of the nullif wrapper
        // in the statement above.
        statement.bindLong(1, entity.localId)
        statement.bindLong(2, entity.comboId)
        statement.bindLong(3, entity.productoId)
        val _tmpPresentacionId: Long? = entity.presentacionId
        if (_tmpPresentacionId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpPresentacionId)
        }
        statement.bindDouble(5, entity.cantidad)
        // orden is an Int in the entity and is widened to Long, because SQLite integer binds take
        // a 64-bit value.
        statement.bindLong(6, entity.orden.toLong())
      }
    }
    this.__insertAdapterOfComboNivelSyncEntity = object :
        EntityInsertAdapter<ComboNivelSyncEntity>() {
      // Level rows use their own id in the insert and, unlike components, have no nullif on the
      // key. A level with id 0 is therefore stored with 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `combo_niveles_sync` (`id`,`comboId`,`nombre`,`nombreUnidadMedidaId`,`unidadMedidaRepartoId`,`topeCantidad`,`cantidadMinima`,`precioVenta`,`pesoPlano`,`orden`,`figurasJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ComboNivelSyncEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.comboId)
        statement.bindText(3, entity.nombre)
        val _tmpNombreUnidadMedidaId: Long? = entity.nombreUnidadMedidaId
        if (_tmpNombreUnidadMedidaId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpNombreUnidadMedidaId)
        }
        statement.bindLong(5, entity.unidadMedidaRepartoId)
        statement.bindDouble(6, entity.topeCantidad)
        statement.bindDouble(7, entity.cantidadMinima)
        statement.bindDouble(8, entity.precioVenta)
        // pesoPlano is stored as 1 for true and 0 for false, and is read back as non-zero meaning
        // true.
        val _tmp: Int = if (entity.pesoPlano) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.orden.toLong())
        // figurasJson is bound as plain text and is never null here; nothing in this class reads
        // inside it.
        statement.bindText(11, entity.figurasJson)
      }
    }
    this.__insertAdapterOfComboSyncEstadoEntity = object :
        EntityInsertAdapter<ComboSyncEstadoEntity>() {
      // Holds sync progress in a table keyed by id. getCombosSyncTime reads only the row whose id
      // is 1.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `combo_sync_estado` (`id`,`combosSyncTime`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ComboSyncEstadoEntity) {
        // The entity's Int id is widened to Long for binding. getCombosSyncTime can find the
        // stored value only when this id is 1.
        statement.bindLong(1, entity.id.toLong())
        val _tmpCombosSyncTime: String? = entity.combosSyncTime
        if (_tmpCombosSyncTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCombosSyncTime)
        }
      }
    }
  }

  /**
   * Writes the list on a writer connection (isReadOnly false) inside one transaction, so a failure
   * on any row rolls back the rows already written in that call. An empty list writes nothing.
   */
  public override suspend fun upsertCombos(combos: List<ComboSyncEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboSyncEntity.insert(_connection, combos)
  }

  /**
   * Same write pattern as upsertCombos, applied to components; each component's localId passes
   * through the nullif rule of its adapter.
   */
  public override suspend fun upsertComponentes(componentes: List<ComboComponenteSyncEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboComponenteSyncEntity.insert(_connection, componentes)
  }

  /**
   * Same transactional list write as upsertCombos, applied to combo_niveles_sync.
   */
  public override suspend fun upsertNiveles(niveles: List<ComboNivelSyncEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboNivelSyncEntity.insert(_connection, niveles)
  }

  /**
   * Writes the single sync-state entity. Saving again with the same id replaces the earlier
   * combosSyncTime, including replacing it with NULL.
   */
  public override suspend fun upsertEstado(estado: ComboSyncEstadoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboSyncEstadoEntity.insert(_connection, estado)
  }

  /**
   * The returned Flow runs the whole block, including the component and level loads, and emits a
   * fresh list. It runs again whenever any of the three listed tables changes. The true argument
   * runs each execution inside a transaction, so the combos and their related rows are read
   * together.
   */
  public override fun observarActivosConComponentes(): Flow<List<ComboConComponentesLocal>> {
    // Selects only active combos, sorted by nombre. The second pass reads the rows in this same
    // order, so the emitted list keeps it.
    val _sql: String = "SELECT * FROM combos_sync WHERE estado = 1 ORDER BY nombre ASC"
    return createFlow(__db, true, arrayOf("combo_componentes_sync", "combo_niveles_sync", "combos_sync")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name because the query uses SELECT *. getColumnIndexOrThrow
        // fails the query if an expected column is missing from combos_sync.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfCodigoInterno: Int = getColumnIndexOrThrow(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndexOrThrow(_stmt,
            "nombreFacturacion")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfEtiqueta: Int = getColumnIndexOrThrow(_stmt, "etiqueta")
        val _columnIndexOfUnidadMedidaId: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaId")
        val _columnIndexOfCantidadMinimaVenta: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinimaVenta")
        val _columnIndexOfPrecioVenta: Int = getColumnIndexOrThrow(_stmt, "precioVenta")
        val _columnIndexOfPrecioDesde: Int = getColumnIndexOrThrow(_stmt, "precioDesde")
        val _columnIndexOfPrecioDescuento: Int = getColumnIndexOrThrow(_stmt, "precioDescuento")
        val _columnIndexOfPermitirDescuento: Int = getColumnIndexOrThrow(_stmt,
            "permitirDescuento")
        val _columnIndexOfFechaInicio: Int = getColumnIndexOrThrow(_stmt, "fechaInicio")
        val _columnIndexOfFechaFin: Int = getColumnIndexOrThrow(_stmt, "fechaFin")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaUltimaModificacion")
        val _columnIndexOfNombreImagen: Int = getColumnIndexOrThrow(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndexOrThrow(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndexOrThrow(_stmt, "urlImagenThumb")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndexOrThrow(_stmt,
            "unidadMedidaNombre")
        // These maps link each combo id to the list that will hold its related rows. A
        // LongSparseArray keeps its Long keys sorted in ascending order, and the helpers bind them
        // in that order as the IN arguments.
        val _collectionComponentes: LongSparseArray<MutableList<ComboComponenteSyncEntity>> = LongSparseArray<MutableList<ComboComponenteSyncEntity>>()
        val _collectionNiveles: LongSparseArray<MutableList<ComboNivelSyncEntity>> = LongSparseArray<MutableList<ComboNivelSyncEntity>>()
        // The first pass reads only the id of each row and registers an empty list for it in both
        // maps. Registering every combo, even one with no components or levels, is what lets the
        // second pass find a list for each row. containsKey keeps the first list if an id repeats.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionComponentes.containsKey(_tmpKey)) {
            _collectionComponentes.put(_tmpKey, mutableListOf<ComboComponenteSyncEntity>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNiveles.containsKey(_tmpKey_1)) {
            _collectionNiveles.put(_tmpKey_1, mutableListOf<ComboNivelSyncEntity>())
          }
        }
        // reset rewinds the same prepared statement, so the second pass steps through the result
        // from the first row without preparing the query again.
        _stmt.reset()
        // Each helper runs one IN query over all collected ids, or several when there are more
        // than 999, and appends the matching rows to the lists stored in the map. The lists are
        // filled in place, and nothing is returned.
        __fetchRelationshipcombo_componentes_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboComponenteSyncEntity(_connection,
            _collectionComponentes)
        __fetchRelationshipcombo_niveles_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboNivelSyncEntity(_connection,
            _collectionNiveles)
        val _result: MutableList<ComboConComponentesLocal> = mutableListOf<ComboConComponentesLocal>()
        // The second pass builds each ComboSyncEntity from the current row and pairs it with the
        // two lists the helpers filled.
        while (_stmt.step()) {
          val _item: ComboConComponentesLocal
          val _tmpCombo: ComboSyncEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreFacturacion: String
          _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpEtiqueta: String?
          if (_stmt.isNull(_columnIndexOfEtiqueta)) {
            _tmpEtiqueta = null
          } else {
            _tmpEtiqueta = _stmt.getText(_columnIndexOfEtiqueta)
          }
          val _tmpUnidadMedidaId: Long?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) {
            _tmpUnidadMedidaId = null
          } else {
            _tmpUnidadMedidaId = _stmt.getLong(_columnIndexOfUnidadMedidaId)
          }
          val _tmpCantidadMinimaVenta: Double
          _tmpCantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta)
          val _tmpPrecioVenta: Double
          _tmpPrecioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta)
          val _tmpPrecioDesde: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDesde)) {
            _tmpPrecioDesde = null
          } else {
            _tmpPrecioDesde = _stmt.getDouble(_columnIndexOfPrecioDesde)
          }
          val _tmpPrecioDescuento: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDescuento)) {
            _tmpPrecioDescuento = null
          } else {
            _tmpPrecioDescuento = _stmt.getDouble(_columnIndexOfPrecioDescuento)
          }
          val _tmpPermitirDescuento: Boolean
          val _tmp: Int
          // Reads the integer, narrows it to Int and compares with 0. For example, a stored 1
          // gives true and a stored 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt()
          _tmpPermitirDescuento = _tmp != 0
          val _tmpFechaInicio: String?
          if (_stmt.isNull(_columnIndexOfFechaInicio)) {
            _tmpFechaInicio = null
          } else {
            _tmpFechaInicio = _stmt.getText(_columnIndexOfFechaInicio)
          }
          val _tmpFechaFin: String?
          if (_stmt.isNull(_columnIndexOfFechaFin)) {
            _tmpFechaFin = null
          } else {
            _tmpFechaFin = _stmt.getText(_columnIndexOfFechaFin)
          }
          val _tmpEstado: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEstado).toInt()
          _tmpEstado = _tmp_1 != 0
          val _tmpFechaUltimaModificacion: String?
          if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpNombreImagen: String?
          if (_stmt.isNull(_columnIndexOfNombreImagen)) {
            _tmpNombreImagen = null
          } else {
            _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
          }
          val _tmpUrlImagenFull: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenFull)) {
            _tmpUrlImagenFull = null
          } else {
            _tmpUrlImagenFull = _stmt.getText(_columnIndexOfUrlImagenFull)
          }
          val _tmpUrlImagenThumb: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenThumb)) {
            _tmpUrlImagenThumb = null
          } else {
            _tmpUrlImagenThumb = _stmt.getText(_columnIndexOfUrlImagenThumb)
          }
          val _tmpUnidadMedidaNombre: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaNombre)) {
            _tmpUnidadMedidaNombre = null
          } else {
            _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          }
          // The arguments are positional and must follow ComboSyncEntity's parameter order. The
          // same order appears in porIdConComponentes and porCodigoBarras.
          _tmpCombo =
              ComboSyncEntity(_tmpId,_tmpTipo,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpCodigoBarras,_tmpEtiqueta,_tmpUnidadMedidaId,_tmpCantidadMinimaVenta,_tmpPrecioVenta,_tmpPrecioDesde,_tmpPrecioDescuento,_tmpPermitirDescuento,_tmpFechaInicio,_tmpFechaFin,_tmpEstado,_tmpFechaUltimaModificacion,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpUnidadMedidaNombre)
          // The id is read again here to find this combo's lists in both maps.
          val _tmpKey_2: Long = _stmt.getLong(_columnIndexOfId)
          val _tmpComponentesCollection: MutableList<ComboComponenteSyncEntity>? =
              _collectionComponentes.get(_tmpKey_2)
          val _tmpNivelesCollection: MutableList<ComboNivelSyncEntity>?
          val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
          _tmpNivelesCollection = _collectionNiveles.get(_tmpKey_3)
          // Every id reached in this pass was registered in the first pass, so both lookups return
          // a list. The list is empty for a combo with no components or levels. If a lookup ever
          // came back null, error() would abort the query.
          _item =
              ComboConComponentesLocal(_tmpCombo,_tmpComponentesCollection ?:
              error("Required value was null."),_tmpNivelesCollection ?:
              error("Required value was null."))
          _result.add(_item)
        }
        // The block returns the finished list. The finally block closes the statement whether
        // building the list succeeded or threw.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same two-pass build as the flow, but only once, read-only and inside a transaction,
   * for the combo with the given id. It returns null when no row has that id or when that row's
   * estado is not 1.
   */
  public override suspend fun porIdConComponentes(id: Long): ComboConComponentesLocal? {
    val _sql: String = "SELECT * FROM combos_sync WHERE id = ? AND estado = 1 LIMIT 1"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfCodigoInterno: Int = getColumnIndexOrThrow(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndexOrThrow(_stmt,
            "nombreFacturacion")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfEtiqueta: Int = getColumnIndexOrThrow(_stmt, "etiqueta")
        val _columnIndexOfUnidadMedidaId: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaId")
        val _columnIndexOfCantidadMinimaVenta: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinimaVenta")
        val _columnIndexOfPrecioVenta: Int = getColumnIndexOrThrow(_stmt, "precioVenta")
        val _columnIndexOfPrecioDesde: Int = getColumnIndexOrThrow(_stmt, "precioDesde")
        val _columnIndexOfPrecioDescuento: Int = getColumnIndexOrThrow(_stmt, "precioDescuento")
        val _columnIndexOfPermitirDescuento: Int = getColumnIndexOrThrow(_stmt,
            "permitirDescuento")
        val _columnIndexOfFechaInicio: Int = getColumnIndexOrThrow(_stmt, "fechaInicio")
        val _columnIndexOfFechaFin: Int = getColumnIndexOrThrow(_stmt, "fechaFin")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaUltimaModificacion")
        val _columnIndexOfNombreImagen: Int = getColumnIndexOrThrow(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndexOrThrow(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndexOrThrow(_stmt, "urlImagenThumb")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndexOrThrow(_stmt,
            "unidadMedidaNombre")
        val _collectionComponentes: LongSparseArray<MutableList<ComboComponenteSyncEntity>> = LongSparseArray<MutableList<ComboComponenteSyncEntity>>()
        val _collectionNiveles: LongSparseArray<MutableList<ComboNivelSyncEntity>> = LongSparseArray<MutableList<ComboNivelSyncEntity>>()
        // Because of LIMIT 1, this pass registers at most one id. When nothing matches, both maps
        // stay empty and both helpers return at once without querying.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionComponentes.containsKey(_tmpKey)) {
            _collectionComponentes.put(_tmpKey, mutableListOf<ComboComponenteSyncEntity>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNiveles.containsKey(_tmpKey_1)) {
            _collectionNiveles.put(_tmpKey_1, mutableListOf<ComboNivelSyncEntity>())
          }
        }
        _stmt.reset()
        __fetchRelationshipcombo_componentes_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboComponenteSyncEntity(_connection,
            _collectionComponentes)
        __fetchRelationshipcombo_niveles_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboNivelSyncEntity(_connection,
            _collectionNiveles)
        val _result: ComboConComponentesLocal?
        if (_stmt.step()) {
          val _tmpCombo: ComboSyncEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreFacturacion: String
          _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpEtiqueta: String?
          if (_stmt.isNull(_columnIndexOfEtiqueta)) {
            _tmpEtiqueta = null
          } else {
            _tmpEtiqueta = _stmt.getText(_columnIndexOfEtiqueta)
          }
          val _tmpUnidadMedidaId: Long?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) {
            _tmpUnidadMedidaId = null
          } else {
            _tmpUnidadMedidaId = _stmt.getLong(_columnIndexOfUnidadMedidaId)
          }
          val _tmpCantidadMinimaVenta: Double
          _tmpCantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta)
          val _tmpPrecioVenta: Double
          _tmpPrecioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta)
          val _tmpPrecioDesde: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDesde)) {
            _tmpPrecioDesde = null
          } else {
            _tmpPrecioDesde = _stmt.getDouble(_columnIndexOfPrecioDesde)
          }
          val _tmpPrecioDescuento: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDescuento)) {
            _tmpPrecioDescuento = null
          } else {
            _tmpPrecioDescuento = _stmt.getDouble(_columnIndexOfPrecioDescuento)
          }
          val _tmpPermitirDescuento: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt()
          _tmpPermitirDescuento = _tmp != 0
          val _tmpFechaInicio: String?
          if (_stmt.isNull(_columnIndexOfFechaInicio)) {
            _tmpFechaInicio = null
          } else {
            _tmpFechaInicio = _stmt.getText(_columnIndexOfFechaInicio)
          }
          val _tmpFechaFin: String?
          if (_stmt.isNull(_columnIndexOfFechaFin)) {
            _tmpFechaFin = null
          } else {
            _tmpFechaFin = _stmt.getText(_columnIndexOfFechaFin)
          }
          val _tmpEstado: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEstado).toInt()
          _tmpEstado = _tmp_1 != 0
          val _tmpFechaUltimaModificacion: String?
          if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpNombreImagen: String?
          if (_stmt.isNull(_columnIndexOfNombreImagen)) {
            _tmpNombreImagen = null
          } else {
            _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
          }
          val _tmpUrlImagenFull: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenFull)) {
            _tmpUrlImagenFull = null
          } else {
            _tmpUrlImagenFull = _stmt.getText(_columnIndexOfUrlImagenFull)
          }
          val _tmpUrlImagenThumb: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenThumb)) {
            _tmpUrlImagenThumb = null
          } else {
            _tmpUrlImagenThumb = _stmt.getText(_columnIndexOfUrlImagenThumb)
          }
          val _tmpUnidadMedidaNombre: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaNombre)) {
            _tmpUnidadMedidaNombre = null
          } else {
            _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          }
          _tmpCombo =
              ComboSyncEntity(_tmpId,_tmpTipo,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpCodigoBarras,_tmpEtiqueta,_tmpUnidadMedidaId,_tmpCantidadMinimaVenta,_tmpPrecioVenta,_tmpPrecioDesde,_tmpPrecioDescuento,_tmpPermitirDescuento,_tmpFechaInicio,_tmpFechaFin,_tmpEstado,_tmpFechaUltimaModificacion,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpUnidadMedidaNombre)
          val _tmpKey_2: Long = _stmt.getLong(_columnIndexOfId)
          val _tmpComponentesCollection: MutableList<ComboComponenteSyncEntity>? =
              _collectionComponentes.get(_tmpKey_2)
          val _tmpNivelesCollection: MutableList<ComboNivelSyncEntity>?
          val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
          _tmpNivelesCollection = _collectionNiveles.get(_tmpKey_3)
          // Pairs the combo with its lists. The id was registered in the first pass, so both
          // lookups find a list, which may be empty.
          _result =
              ComboConComponentesLocal(_tmpCombo,_tmpComponentesCollection ?:
              error("Required value was null."),_tmpNivelesCollection ?:
              error("Required value was null."))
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
   * Looks up one active combo by barcode and returns it without components or levels. It runs
   * read-only and outside a transaction, since only one statement executes. Rows with a NULL
   * codigoBarras never match, because = never holds against NULL. If several active combos share a
   * code, LIMIT 1 returns whichever row SQLite produces first, since there is no ORDER BY.
   */
  public override suspend fun porCodigoBarras(codigo: String): ComboSyncEntity? {
    val _sql: String = "SELECT * FROM combos_sync WHERE codigoBarras = ? AND estado = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codigo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfCodigoInterno: Int = getColumnIndexOrThrow(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndexOrThrow(_stmt,
            "nombreFacturacion")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigoBarras")
        val _columnIndexOfEtiqueta: Int = getColumnIndexOrThrow(_stmt, "etiqueta")
        val _columnIndexOfUnidadMedidaId: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaId")
        val _columnIndexOfCantidadMinimaVenta: Int = getColumnIndexOrThrow(_stmt,
            "cantidadMinimaVenta")
        val _columnIndexOfPrecioVenta: Int = getColumnIndexOrThrow(_stmt, "precioVenta")
        val _columnIndexOfPrecioDesde: Int = getColumnIndexOrThrow(_stmt, "precioDesde")
        val _columnIndexOfPrecioDescuento: Int = getColumnIndexOrThrow(_stmt, "precioDescuento")
        val _columnIndexOfPermitirDescuento: Int = getColumnIndexOrThrow(_stmt,
            "permitirDescuento")
        val _columnIndexOfFechaInicio: Int = getColumnIndexOrThrow(_stmt, "fechaInicio")
        val _columnIndexOfFechaFin: Int = getColumnIndexOrThrow(_stmt, "fechaFin")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndexOrThrow(_stmt,
            "fechaUltimaModificacion")
        val _columnIndexOfNombreImagen: Int = getColumnIndexOrThrow(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndexOrThrow(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndexOrThrow(_stmt, "urlImagenThumb")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndexOrThrow(_stmt,
            "unidadMedidaNombre")
        val _result: ComboSyncEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreFacturacion: String
          _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpEtiqueta: String?
          if (_stmt.isNull(_columnIndexOfEtiqueta)) {
            _tmpEtiqueta = null
          } else {
            _tmpEtiqueta = _stmt.getText(_columnIndexOfEtiqueta)
          }
          val _tmpUnidadMedidaId: Long?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) {
            _tmpUnidadMedidaId = null
          } else {
            _tmpUnidadMedidaId = _stmt.getLong(_columnIndexOfUnidadMedidaId)
          }
          val _tmpCantidadMinimaVenta: Double
          _tmpCantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta)
          val _tmpPrecioVenta: Double
          _tmpPrecioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta)
          val _tmpPrecioDesde: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDesde)) {
            _tmpPrecioDesde = null
          } else {
            _tmpPrecioDesde = _stmt.getDouble(_columnIndexOfPrecioDesde)
          }
          val _tmpPrecioDescuento: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDescuento)) {
            _tmpPrecioDescuento = null
          } else {
            _tmpPrecioDescuento = _stmt.getDouble(_columnIndexOfPrecioDescuento)
          }
          val _tmpPermitirDescuento: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt()
          _tmpPermitirDescuento = _tmp != 0
          val _tmpFechaInicio: String?
          if (_stmt.isNull(_columnIndexOfFechaInicio)) {
            _tmpFechaInicio = null
          } else {
            _tmpFechaInicio = _stmt.getText(_columnIndexOfFechaInicio)
          }
          val _tmpFechaFin: String?
          if (_stmt.isNull(_columnIndexOfFechaFin)) {
            _tmpFechaFin = null
          } else {
            _tmpFechaFin = _stmt.getText(_columnIndexOfFechaFin)
          }
          val _tmpEstado: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEstado).toInt()
          _tmpEstado = _tmp_1 != 0
          val _tmpFechaUltimaModificacion: String?
          if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpNombreImagen: String?
          if (_stmt.isNull(_columnIndexOfNombreImagen)) {
            _tmpNombreImagen = null
          } else {
            _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
          }
          val _tmpUrlImagenFull: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenFull)) {
            _tmpUrlImagenFull = null
          } else {
            _tmpUrlImagenFull = _stmt.getText(_columnIndexOfUrlImagenFull)
          }
          val _tmpUrlImagenThumb: String?
          if (_stmt.isNull(_columnIndexOfUrlImagenThumb)) {
            _tmpUrlImagenThumb = null
          } else {
            _tmpUrlImagenThumb = _stmt.getText(_columnIndexOfUrlImagenThumb)
          }
          val _tmpUnidadMedidaNombre: String?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaNombre)) {
            _tmpUnidadMedidaNombre = null
          } else {
            _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          }
          _result =
              ComboSyncEntity(_tmpId,_tmpTipo,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpCodigoBarras,_tmpEtiqueta,_tmpUnidadMedidaId,_tmpCantidadMinimaVenta,_tmpPrecioVenta,_tmpPrecioDesde,_tmpPrecioDescuento,_tmpPermitirDescuento,_tmpFechaInicio,_tmpFechaFin,_tmpEstado,_tmpFechaUltimaModificacion,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpUnidadMedidaNombre)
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
   * Counts every row in combos_sync, whether active or not. COUNT(*) yields exactly one row, so
   * the value comes from column 0 and is narrowed from Long to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM combos_sync"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
   * Reads the stored sync time from the row whose id is 1. It returns null both when that row does
   * not exist yet and when its combosSyncTime column is NULL, so callers cannot tell the two cases
   * apart.
   */
  public override suspend fun getCombosSyncTime(): String? {
    val _sql: String = "SELECT combosSyncTime FROM combo_sync_estado WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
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
   * Builds "DELETE FROM combo_componentes_sync WHERE comboId IN (?,?,…)" with one placeholder per
   * id before taking a connection. It then binds the ids in list order inside a write transaction.
   * For example, comboIds [5, 9] gives IN (?,?), with 5 bound at index 1 and 9 at index 2.
   */
  public override suspend fun eliminarComponentesPorCombos(comboIds: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM combo_componentes_sync WHERE comboId IN (")
    val _inputSize: Int = comboIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments are numbered from 1 and match the placeholders from left to right. A repeated
        // id only repeats a value and deletes no extra rows.
        for (_item: Long in comboIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE. The statement produces no rows, so the result of step is not
        // used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like eliminarComponentesPorCombos against combo_niveles_sync: one placeholder per id,
   * ids bound in list order from index 1, and the delete runs in a write transaction.
   */
  public override suspend fun eliminarNivelesPorCombos(comboIds: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM combo_niveles_sync WHERE comboId IN (")
    val _inputSize: Int = comboIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in comboIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in combos_sync, active or not. The statement names only combos_sync;
   * components and levels are cleared by borrarComponentes and borrarNiveles.
   */
  public override suspend fun borrarCombos(): Unit {
    val _sql: String = "DELETE FROM combos_sync"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in combo_componentes_sync in a write transaction, regardless of which combo
   * each row belongs to.
   */
  public override suspend fun borrarComponentes(): Unit {
    val _sql: String = "DELETE FROM combo_componentes_sync"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in combo_niveles_sync in a write transaction, regardless of which combo each
   * row belongs to.
   */
  public override suspend fun borrarNiveles(): Unit {
    val _sql: String = "DELETE FROM combo_niveles_sync"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in _map with the combo_componentes_sync rows whose comboId equals that list's
   * key, and returns at once for an empty map. With more than 999 keys, it passes the map to
   * recursiveFetchLongSparseArray. That function splits the map into smaller maps and calls this
   * method again on each, so no single IN query binds more than 999 values.
   */
  private fun __fetchRelationshipcombo_componentes_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboComponenteSyncEntity(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<ComboComponenteSyncEntity>>): Unit {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipcombo_componentes_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboComponenteSyncEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The explicit column list fixes the result layout, which is why the column indexes below can
    // be hard-coded as 0 to 5.
    _stringBuilder.append("SELECT `localId`,`comboId`,`productoId`,`presentacionId`,`cantidad`,`orden` FROM `combo_componentes_sync` WHERE `comboId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the map's ascending key order. For example, keys {3, 7} bind 3 at index 1
    // and 7 at index 2.
    for (_index: Int in 0 until _map.size()) {
      val _item: Long = _map.keyAt(_index)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // comboId is the column that links each result row to a list in _map. If that column cannot
      // be found, the method returns with every list left empty, and the finally block still
      // closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "comboId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfLocalId: Int = 0
      val _columnIndexOfComboId: Int = 1
      val _columnIndexOfProductoId: Int = 2
      val _columnIndexOfPresentacionId: Int = 3
      val _columnIndexOfCantidad: Int = 4
      val _columnIndexOfOrden: Int = 5
      // Rows whose comboId has no list in _map are skipped. Matching rows are appended in the
      // order SQLite returns them. The query has no ORDER BY, so orden is carried on each entity
      // but not used here for sorting.
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<ComboComponenteSyncEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: ComboComponenteSyncEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpComboId: Long
          _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpPresentacionId: Long?
          if (_stmt.isNull(_columnIndexOfPresentacionId)) {
            _tmpPresentacionId = null
          } else {
            _tmpPresentacionId = _stmt.getLong(_columnIndexOfPresentacionId)
          }
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          val _tmpOrden: Int
          // orden is read as a Long and narrowed to Int to match the entity field.
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          _item_1 =
              ComboComponenteSyncEntity(_tmpLocalId,_tmpComboId,_tmpProductoId,_tmpPresentacionId,_tmpCantidad,_tmpOrden)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills each list in _map with the combo_niveles_sync rows whose comboId equals that list's key.
   * It returns at once for an empty map and splits into recursive calls above 999 keys, exactly as
   * the component helper does.
   */
  private fun __fetchRelationshipcombo_niveles_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboNivelSyncEntity(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<ComboNivelSyncEntity>>): Unit {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipcombo_niveles_syncAscomKotlinLongCom_gartadex_TiendaAppSaaS_desktop_feature_combo_data_local_entity_ComboNivelSyncEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The eleven listed columns fix the result layout, so the hard-coded indexes 0 to 10 below
    // line up with them in this order.
    _stringBuilder.append("SELECT `id`,`comboId`,`nombre`,`nombreUnidadMedidaId`,`unidadMedidaRepartoId`,`topeCantidad`,`cantidadMinima`,`precioVenta`,`pesoPlano`,`orden`,`figurasJson` FROM `combo_niveles_sync` WHERE `comboId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_index: Int in 0 until _map.size()) {
      val _item: Long = _map.keyAt(_index)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // If comboId cannot be found among the result columns, the method returns with every level
      // list left empty, and the finally block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "comboId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfComboId: Int = 1
      val _columnIndexOfNombre: Int = 2
      val _columnIndexOfNombreUnidadMedidaId: Int = 3
      val _columnIndexOfUnidadMedidaRepartoId: Int = 4
      val _columnIndexOfTopeCantidad: Int = 5
      val _columnIndexOfCantidadMinima: Int = 6
      val _columnIndexOfPrecioVenta: Int = 7
      val _columnIndexOfPesoPlano: Int = 8
      val _columnIndexOfOrden: Int = 9
      val _columnIndexOfFigurasJson: Int = 10
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // Only rows whose comboId has a list in _map are turned into entities and added to that
        // list; all other rows are skipped.
        val _tmpRelation: MutableList<ComboNivelSyncEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: ComboNivelSyncEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpComboId: Long
          _tmpComboId = _stmt.getLong(_columnIndexOfComboId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreUnidadMedidaId: Long?
          if (_stmt.isNull(_columnIndexOfNombreUnidadMedidaId)) {
            _tmpNombreUnidadMedidaId = null
          } else {
            _tmpNombreUnidadMedidaId = _stmt.getLong(_columnIndexOfNombreUnidadMedidaId)
          }
          val _tmpUnidadMedidaRepartoId: Long
          _tmpUnidadMedidaRepartoId = _stmt.getLong(_columnIndexOfUnidadMedidaRepartoId)
          val _tmpTopeCantidad: Double
          _tmpTopeCantidad = _stmt.getDouble(_columnIndexOfTopeCantidad)
          val _tmpCantidadMinima: Double
          _tmpCantidadMinima = _stmt.getDouble(_columnIndexOfCantidadMinima)
          val _tmpPrecioVenta: Double
          _tmpPrecioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta)
          val _tmpPesoPlano: Boolean
          val _tmp: Int
          // pesoPlano is stored as an integer, and any non-zero value reads as true.
          _tmp = _stmt.getLong(_columnIndexOfPesoPlano).toInt()
          _tmpPesoPlano = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpFigurasJson: String
          // figurasJson is read as raw text and passed to the entity unchanged; nothing in this
          // class parses it.
          _tmpFigurasJson = _stmt.getText(_columnIndexOfFigurasJson)
          _item_1 =
              ComboNivelSyncEntity(_tmpId,_tmpComboId,_tmpNombre,_tmpNombreUnidadMedidaId,_tmpUnidadMedidaRepartoId,_tmpTopeCantidad,_tmpCantidadMinima,_tmpPrecioVenta,_tmpPesoPlano,_tmpOrden,_tmpFigurasJson)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converter classes this DAO needs. The list is empty because every column is
   * bound and read here as a Long, Double, Int, Boolean or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
