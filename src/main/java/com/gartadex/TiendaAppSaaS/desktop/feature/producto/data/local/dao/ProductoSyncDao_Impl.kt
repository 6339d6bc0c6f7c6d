/*
 * Stores and reads products in the productos_sync SQLite table through Room's connection API,
 * implementing ProductoSyncDao. Writes go through one insert adapter whose INSERT OR REPLACE
 * statement binds 32 columns by position. Reads prepare a statement, step through its rows, decode
 * each column by name or fixed index into entities or small reference records, and close the
 * statement in a finally block. The two methods that return products with their presentaciones
 * make two passes over the same statement. The first pass collects product ids into a
 * LongSparseArray, a private helper then fills that map from presentaciones_sync, and the second
 * pass builds the results. Suspending methods run through performSuspending, and the two Flow
 * methods re-run their query whenever productos_sync changes.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.collection.LongSparseArray
import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoConPresentacionesEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements ProductoSyncDao on top of one RoomDatabase given at construction. The class keeps no
 * per-call state: each method prepares, uses and closes its own statement, so concurrent calls
 * share only the database and the insert adapter.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION", "REMOVAL"])
@StabilityInferred(parameters = 0)
public class ProductoSyncDao_Impl(
  __db: RoomDatabase,
) : ProductoSyncDao {
  /**
   * The database every method runs against. performSuspending and createFlow take it to get a
   * connection and, for createFlow, to watch productos_sync for changes.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert adapter, built once in init. upsertAll is its only user; it holds the SQL text
   * and the mapping from ProductoSyncEntity fields to statement positions.
   */
  private val __insertAdapterOfProductoSyncEntity: EntityInsertAdapter<ProductoSyncEntity>
  /**
   * Both fields are assigned here rather than inline because the constructor parameter shares the
   * field's name; this.__db on the left is the field, __db on the right is the parameter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfProductoSyncEntity = object : EntityInsertAdapter<ProductoSyncEntity>() {
      // INSERT OR REPLACE makes this an upsert: when a new row conflicts with an existing one on a
      // uniqueness constraint, SQLite deletes the old row and inserts the new one. The 32 column
      // names and the 32 question marks must stay in the same order as the bind indices below;
      // adding a column means adding it here, adding a placeholder and adding a bind at the next
      // index.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `productos_sync` (`id`,`codigoInterno`,`nombre`,`nombreFacturacion`,`descripcion`,`etiquetas`,`controlaStock`,`requiereVencimiento`,`stockActual`,`stockMinimo`,`nivelReposicion`,`precioCostoReferencia`,`nombreImagen`,`urlImagenFull`,`urlImagenThumb`,`estado`,`fechaRegistro`,`diasNuevo`,`fechaUltimaModificacion`,`categoriaNombre`,`departamentoNombre`,`unidadMedidaNombre`,`unidadMedidaAbreviatura`,`marcaNombre`,`notaInterna`,`tipoProducto`,`precioAbierto`,`ventaBloqueada`,`ventaBloqueadaMotivo`,`nombreNorm`,`nombreFacturacionNorm`,`etiquetasNorm`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions are 1-based and follow the column list in createQuery: position 1 is id, 2 is
      // codigoInterno, and so on to 32, etiquetasNorm. Non-null Kotlin properties are bound
      // directly, and nullable ones go through an explicit null check because bindText takes a
      // non-null String.
      protected override fun bind(statement: SQLiteStatement, entity: ProductoSyncEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigoInterno)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.nombreFacturacion)
        // Each nullable text field follows the same pattern: a null property becomes SQL NULL at
        // its position, and any other value is bound as text. An empty string is stored as an
        // empty string, not as NULL.
        val _tmpDescripcion: String? = entity.descripcion
        if (_tmpDescripcion == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescripcion)
        }
        val _tmpEtiquetas: String? = entity.etiquetas
        if (_tmpEtiquetas == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpEtiquetas)
        }
        // SQLite has no boolean type, so every Boolean field is stored as the integer 1 for true
        // and 0 for false. The readers below turn any non-zero value back into true, so these two
        // encodings must stay paired.
        val _tmp: Int = if (entity.controlaStock) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.requiereVencimiento) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        // The four numeric stock and cost fields are bound as REAL values at positions 9 to 12.
        // They are non-null Doubles, so no NULL branch is needed.
        statement.bindDouble(9, entity.stockActual)
        statement.bindDouble(10, entity.stockMinimo)
        statement.bindDouble(11, entity.nivelReposicion)
        statement.bindDouble(12, entity.precioCostoReferencia)
        val _tmpNombreImagen: String? = entity.nombreImagen
        if (_tmpNombreImagen == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpNombreImagen)
        }
        val _tmpUrlImagenFull: String? = entity.urlImagenFull
        if (_tmpUrlImagenFull == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUrlImagenFull)
        }
        val _tmpUrlImagenThumb: String? = entity.urlImagenThumb
        if (_tmpUrlImagenThumb == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUrlImagenThumb)
        }
        // estado is stored as 1 or 0 like the other flags. This value matters beyond storage:
        // porIdConPresentaciones and categorias only see rows whose estado is 1.
        val _tmp_2: Int = if (entity.estado) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
        statement.bindText(17, entity.fechaRegistro)
        // diasNuevo is an Int widened to Long because the statement only binds 64-bit integers.
        // Reading it back with toInt restores the same value for any Int.
        statement.bindLong(18, entity.diasNuevo.toLong())
        val _tmpFechaUltimaModificacion: String? = entity.fechaUltimaModificacion
        if (_tmpFechaUltimaModificacion == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpFechaUltimaModificacion)
        }
        statement.bindText(20, entity.categoriaNombre)
        statement.bindText(21, entity.departamentoNombre)
        statement.bindText(22, entity.unidadMedidaNombre)
        statement.bindText(23, entity.unidadMedidaAbreviatura)
        val _tmpMarcaNombre: String? = entity.marcaNombre
        if (_tmpMarcaNombre == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpMarcaNombre)
        }
        val _tmpNotaInterna: String? = entity.notaInterna
        if (_tmpNotaInterna == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpNotaInterna)
        }
        // tipoProducto is a non-null String and is bound as plain text, so its allowed values are
        // whatever callers store; nothing here checks them.
        statement.bindText(26, entity.tipoProducto)
        val _tmp_3: Int = if (entity.precioAbierto) 1 else 0
        statement.bindLong(27, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.ventaBloqueada) 1 else 0
        statement.bindLong(28, _tmp_4.toLong())
        val _tmpVentaBloqueadaMotivo: String? = entity.ventaBloqueadaMotivo
        if (_tmpVentaBloqueadaMotivo == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpVentaBloqueadaMotivo)
        }
        // The three *Norm columns at positions 30 to 32 are nullable and bound like the other
        // optional text fields.
        val _tmpNombreNorm: String? = entity.nombreNorm
        if (_tmpNombreNorm == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpNombreNorm)
        }
        val _tmpNombreFacturacionNorm: String? = entity.nombreFacturacionNorm
        if (_tmpNombreFacturacionNorm == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpNombreFacturacionNorm)
        }
        val _tmpEtiquetasNorm: String? = entity.etiquetasNorm
        if (_tmpEtiquetasNorm == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpEtiquetasNorm)
        }
      }
    }
  }

  /**
   * Runs as a write inside one transaction (isReadOnly false, inTransaction true), so the whole
   * list is written under a single transaction rather than one per row. The adapter inserts each
   * entity in list order; if two entities conflict with each other, the later one replaces the
   * earlier because of INSERT OR REPLACE. An empty list writes nothing.
   */
  public override suspend fun upsertAll(productos: List<ProductoSyncEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductoSyncEntity.insert(_connection, productos)
  }

  /**
   * Returns the product with this id together with all its presentaciones, or null when no row
   * matches or the row has estado other than 1. It runs as a read inside a transaction because it
   * issues two queries, the product and then its presentaciones, which should see the same
   * database state.
   */
  public override suspend fun porIdConPresentaciones(id: Long): ProductoConPresentacionesEntity? {
    // LIMIT 1 keeps the result to at most one row, so the two-pass logic below handles a single
    // product. Example: id 7 with estado 0 gives no row and the method returns null, while
    // porId(7) would still return it.
    val _sql: String = "SELECT * FROM productos_sync WHERE id = ? AND estado = 1 LIMIT 1"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There is one placeholder, so the id is bound at position 1. The name _argIndex is kept
        // for symmetry with the list-binding methods.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Every column is looked up by name with the OrThrow variant. If the table lacks any of
        // these 32 columns, the call fails here before any row is read, unlike buscarParaSelector,
        // which tolerates missing columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigoInterno: Int = getColumnIndexOrThrow(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndexOrThrow(_stmt, "nombreFacturacion")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfEtiquetas: Int = getColumnIndexOrThrow(_stmt, "etiquetas")
        val _columnIndexOfControlaStock: Int = getColumnIndexOrThrow(_stmt, "controlaStock")
        val _columnIndexOfRequiereVencimiento: Int = getColumnIndexOrThrow(_stmt, "requiereVencimiento")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stockMinimo")
        val _columnIndexOfNivelReposicion: Int = getColumnIndexOrThrow(_stmt, "nivelReposicion")
        val _columnIndexOfPrecioCostoReferencia: Int = getColumnIndexOrThrow(_stmt, "precioCostoReferencia")
        val _columnIndexOfNombreImagen: Int = getColumnIndexOrThrow(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndexOrThrow(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndexOrThrow(_stmt, "urlImagenThumb")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaRegistro: Int = getColumnIndexOrThrow(_stmt, "fechaRegistro")
        val _columnIndexOfDiasNuevo: Int = getColumnIndexOrThrow(_stmt, "diasNuevo")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndexOrThrow(_stmt, "fechaUltimaModificacion")
        val _columnIndexOfCategoriaNombre: Int = getColumnIndexOrThrow(_stmt, "categoriaNombre")
        val _columnIndexOfDepartamentoNombre: Int = getColumnIndexOrThrow(_stmt, "departamentoNombre")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaNombre")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaAbreviatura")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marcaNombre")
        val _columnIndexOfNotaInterna: Int = getColumnIndexOrThrow(_stmt, "notaInterna")
        val _columnIndexOfTipoProducto: Int = getColumnIndexOrThrow(_stmt, "tipoProducto")
        val _columnIndexOfPrecioAbierto: Int = getColumnIndexOrThrow(_stmt, "precioAbierto")
        val _columnIndexOfVentaBloqueada: Int = getColumnIndexOrThrow(_stmt, "ventaBloqueada")
        val _columnIndexOfVentaBloqueadaMotivo: Int = getColumnIndexOrThrow(_stmt, "ventaBloqueadaMotivo")
        val _columnIndexOfNombreNorm: Int = getColumnIndexOrThrow(_stmt, "nombreNorm")
        val _columnIndexOfNombreFacturacionNorm: Int = getColumnIndexOrThrow(_stmt, "nombreFacturacionNorm")
        val _columnIndexOfEtiquetasNorm: Int = getColumnIndexOrThrow(_stmt, "etiquetasNorm")
        // Maps product id to the list that will receive its presentaciones. LongSparseArray keeps
        // keys as primitive longs and is sorted by key, which is the order the helper later binds
        // them in.
        val _collectionPresentaciones: LongSparseArray<MutableList<PresentacionSyncEntity>> = LongSparseArray<MutableList<PresentacionSyncEntity>>()
        // First pass over the result: it only records the product id of each row, so that all
        // presentaciones can be fetched with one query instead of one query per product.
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          // The containsKey check means a repeated id gets only one list. Any rows sharing that id
          // would then point to the same list object rather than each getting a copy.
          if (!_collectionPresentaciones.containsKey(_tmpKey)) {
            _collectionPresentaciones.put(_tmpKey, ArrayList<PresentacionSyncEntity>())
          }
        }
        // reset rewinds the statement to before its first row so the second pass can step through
        // the same rows again. Values bound earlier stay bound, so the id does not need to be
        // rebound.
        _stmt.reset()
        // Fills the lists created above in place. After this call each list holds that product's
        // presentaciones, or stays empty when presentaciones_sync has none for it.
        __fetchRelationshippresentacionesSyncAscomGartadexTiendaAppSaaSDesktopFeatureProductoDataLocalEntityPresentacionSyncEntity(_connection, _collectionPresentaciones)
        val _result: ProductoConPresentacionesEntity?
        if (_stmt.step()) {
          val _tmpProducto: ProductoSyncEntity?
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreFacturacion: String
          _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpEtiquetas: String?
          if (_stmt.isNull(_columnIndexOfEtiquetas)) {
            _tmpEtiquetas = null
          } else {
            _tmpEtiquetas = _stmt.getText(_columnIndexOfEtiquetas)
          }
          val _tmpControlaStock: Boolean
          val _tmp: Int
          // Boolean columns are read as integers, and any non-zero value counts as true. Example:
          // a stored 1 gives true, 0 gives false, and a value such as 2 written by other code
          // would also give true.
          _tmp = _stmt.getLong(_columnIndexOfControlaStock).toInt()
          _tmpControlaStock = _tmp != 0
          val _tmpRequiereVencimiento: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRequiereVencimiento).toInt()
          _tmpRequiereVencimiento = _tmp_1 != 0
          val _tmpStockActual: Double
          // getDouble reads REAL values; an INTEGER stored in one of these columns is converted by
          // SQLite, so 5 is read as 5.0.
          _tmpStockActual = _stmt.getDouble(_columnIndexOfStockActual)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpNivelReposicion: Double
          _tmpNivelReposicion = _stmt.getDouble(_columnIndexOfNivelReposicion)
          val _tmpPrecioCostoReferencia: Double
          _tmpPrecioCostoReferencia = _stmt.getDouble(_columnIndexOfPrecioCostoReferencia)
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
          val _tmpEstado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstado).toInt()
          _tmpEstado = _tmp_2 != 0
          val _tmpFechaRegistro: String
          _tmpFechaRegistro = _stmt.getText(_columnIndexOfFechaRegistro)
          val _tmpDiasNuevo: Int
          // diasNuevo is read as a 64-bit integer and narrowed with toInt. This round-trips every
          // value written by the adapter, which only writes Int values.
          _tmpDiasNuevo = _stmt.getLong(_columnIndexOfDiasNuevo).toInt()
          val _tmpFechaUltimaModificacion: String?
          if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpCategoriaNombre: String
          _tmpCategoriaNombre = _stmt.getText(_columnIndexOfCategoriaNombre)
          val _tmpDepartamentoNombre: String
          _tmpDepartamentoNombre = _stmt.getText(_columnIndexOfDepartamentoNombre)
          val _tmpUnidadMedidaNombre: String
          _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          val _tmpUnidadMedidaAbreviatura: String
          _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpNotaInterna: String?
          if (_stmt.isNull(_columnIndexOfNotaInterna)) {
            _tmpNotaInterna = null
          } else {
            _tmpNotaInterna = _stmt.getText(_columnIndexOfNotaInterna)
          }
          val _tmpTipoProducto: String
          _tmpTipoProducto = _stmt.getText(_columnIndexOfTipoProducto)
          val _tmpPrecioAbierto: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPrecioAbierto).toInt()
          _tmpPrecioAbierto = _tmp_3 != 0
          val _tmpVentaBloqueada: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfVentaBloqueada).toInt()
          _tmpVentaBloqueada = _tmp_4 != 0
          val _tmpVentaBloqueadaMotivo: String?
          if (_stmt.isNull(_columnIndexOfVentaBloqueadaMotivo)) {
            _tmpVentaBloqueadaMotivo = null
          } else {
            _tmpVentaBloqueadaMotivo = _stmt.getText(_columnIndexOfVentaBloqueadaMotivo)
          }
          val _tmpNombreNorm: String?
          if (_stmt.isNull(_columnIndexOfNombreNorm)) {
            _tmpNombreNorm = null
          } else {
            _tmpNombreNorm = _stmt.getText(_columnIndexOfNombreNorm)
          }
          val _tmpNombreFacturacionNorm: String?
          if (_stmt.isNull(_columnIndexOfNombreFacturacionNorm)) {
            _tmpNombreFacturacionNorm = null
          } else {
            _tmpNombreFacturacionNorm = _stmt.getText(_columnIndexOfNombreFacturacionNorm)
          }
          val _tmpEtiquetasNorm: String?
          if (_stmt.isNull(_columnIndexOfEtiquetasNorm)) {
            _tmpEtiquetasNorm = null
          } else {
            _tmpEtiquetasNorm = _stmt.getText(_columnIndexOfEtiquetasNorm)
          }
          // Arguments are passed in the entity constructor's positional order, which matches the
          // column order of the insert statement. Reordering either one without the other would
          // put values into the wrong fields.
          _tmpProducto = ProductoSyncEntity(_tmpId,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpDescripcion,_tmpEtiquetas,_tmpControlaStock,_tmpRequiereVencimiento,_tmpStockActual,_tmpStockMinimo,_tmpNivelReposicion,_tmpPrecioCostoReferencia,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpEstado,_tmpFechaRegistro,_tmpDiasNuevo,_tmpFechaUltimaModificacion,_tmpCategoriaNombre,_tmpDepartamentoNombre,_tmpUnidadMedidaNombre,_tmpUnidadMedidaAbreviatura,_tmpMarcaNombre,_tmpNotaInterna,_tmpTipoProducto,_tmpPrecioAbierto,_tmpVentaBloqueada,_tmpVentaBloqueadaMotivo,_tmpNombreNorm,_tmpNombreFacturacionNorm,_tmpEtiquetasNorm)
          val _tmpPresentacionesCollection: MutableList<PresentacionSyncEntity>
          val _tmpKey_1: Long
          // The id is read again from the current row to look up the list filled by the
          // relationship helper.
          _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
          // The key was always put into the map during the first pass over the same row, so the
          // lookup finds a list, possibly empty. checkNotNull turns the nullable return type into
          // a non-null list and throws IllegalStateException if that ever does not hold.
          _tmpPresentacionesCollection = checkNotNull(_collectionPresentaciones.get(_tmpKey_1))
          _result = ProductoConPresentacionesEntity(_tmpProducto,_tmpPresentacionesCollection)
        } else {
          // Reached when the query returned no row, meaning the id does not exist or the product
          // has estado other than 1.
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether decoding succeeded or threw, so a failed read does not
        // leave a prepared statement open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Plain lookup by id that, unlike porIdConPresentaciones, ignores estado and loads no
   * presentaciones. It runs as a read without a transaction because it issues only one query.
   */
  public override suspend fun porId(id: Long): ProductoSyncEntity? {
    // No estado filter: inactive products are returned too. LIMIT 1 stops the search after the
    // first match.
    val _sql: String = "SELECT * FROM productos_sync WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigoInterno: Int = getColumnIndexOrThrow(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndexOrThrow(_stmt, "nombreFacturacion")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfEtiquetas: Int = getColumnIndexOrThrow(_stmt, "etiquetas")
        val _columnIndexOfControlaStock: Int = getColumnIndexOrThrow(_stmt, "controlaStock")
        val _columnIndexOfRequiereVencimiento: Int = getColumnIndexOrThrow(_stmt, "requiereVencimiento")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stockActual")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stockMinimo")
        val _columnIndexOfNivelReposicion: Int = getColumnIndexOrThrow(_stmt, "nivelReposicion")
        val _columnIndexOfPrecioCostoReferencia: Int = getColumnIndexOrThrow(_stmt, "precioCostoReferencia")
        val _columnIndexOfNombreImagen: Int = getColumnIndexOrThrow(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndexOrThrow(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndexOrThrow(_stmt, "urlImagenThumb")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfFechaRegistro: Int = getColumnIndexOrThrow(_stmt, "fechaRegistro")
        val _columnIndexOfDiasNuevo: Int = getColumnIndexOrThrow(_stmt, "diasNuevo")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndexOrThrow(_stmt, "fechaUltimaModificacion")
        val _columnIndexOfCategoriaNombre: Int = getColumnIndexOrThrow(_stmt, "categoriaNombre")
        val _columnIndexOfDepartamentoNombre: Int = getColumnIndexOrThrow(_stmt, "departamentoNombre")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaNombre")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndexOrThrow(_stmt, "unidadMedidaAbreviatura")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marcaNombre")
        val _columnIndexOfNotaInterna: Int = getColumnIndexOrThrow(_stmt, "notaInterna")
        val _columnIndexOfTipoProducto: Int = getColumnIndexOrThrow(_stmt, "tipoProducto")
        val _columnIndexOfPrecioAbierto: Int = getColumnIndexOrThrow(_stmt, "precioAbierto")
        val _columnIndexOfVentaBloqueada: Int = getColumnIndexOrThrow(_stmt, "ventaBloqueada")
        val _columnIndexOfVentaBloqueadaMotivo: Int = getColumnIndexOrThrow(_stmt, "ventaBloqueadaMotivo")
        val _columnIndexOfNombreNorm: Int = getColumnIndexOrThrow(_stmt, "nombreNorm")
        val _columnIndexOfNombreFacturacionNorm: Int = getColumnIndexOrThrow(_stmt, "nombreFacturacionNorm")
        val _columnIndexOfEtiquetasNorm: Int = getColumnIndexOrThrow(_stmt, "etiquetasNorm")
        // Column decoding below mirrors porIdConPresentaciones field by field. A change to the
        // entity's columns has to be applied to every reader in this class as well as to the
        // insert adapter.
        val _result: ProductoSyncEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpNombreFacturacion: String
          _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpEtiquetas: String?
          if (_stmt.isNull(_columnIndexOfEtiquetas)) {
            _tmpEtiquetas = null
          } else {
            _tmpEtiquetas = _stmt.getText(_columnIndexOfEtiquetas)
          }
          val _tmpControlaStock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfControlaStock).toInt()
          _tmpControlaStock = _tmp != 0
          val _tmpRequiereVencimiento: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRequiereVencimiento).toInt()
          _tmpRequiereVencimiento = _tmp_1 != 0
          val _tmpStockActual: Double
          _tmpStockActual = _stmt.getDouble(_columnIndexOfStockActual)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpNivelReposicion: Double
          _tmpNivelReposicion = _stmt.getDouble(_columnIndexOfNivelReposicion)
          val _tmpPrecioCostoReferencia: Double
          _tmpPrecioCostoReferencia = _stmt.getDouble(_columnIndexOfPrecioCostoReferencia)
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
          val _tmpEstado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstado).toInt()
          _tmpEstado = _tmp_2 != 0
          val _tmpFechaRegistro: String
          _tmpFechaRegistro = _stmt.getText(_columnIndexOfFechaRegistro)
          val _tmpDiasNuevo: Int
          _tmpDiasNuevo = _stmt.getLong(_columnIndexOfDiasNuevo).toInt()
          val _tmpFechaUltimaModificacion: String?
          if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpCategoriaNombre: String
          _tmpCategoriaNombre = _stmt.getText(_columnIndexOfCategoriaNombre)
          val _tmpDepartamentoNombre: String
          _tmpDepartamentoNombre = _stmt.getText(_columnIndexOfDepartamentoNombre)
          val _tmpUnidadMedidaNombre: String
          _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          val _tmpUnidadMedidaAbreviatura: String
          _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpNotaInterna: String?
          if (_stmt.isNull(_columnIndexOfNotaInterna)) {
            _tmpNotaInterna = null
          } else {
            _tmpNotaInterna = _stmt.getText(_columnIndexOfNotaInterna)
          }
          val _tmpTipoProducto: String
          _tmpTipoProducto = _stmt.getText(_columnIndexOfTipoProducto)
          val _tmpPrecioAbierto: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPrecioAbierto).toInt()
          _tmpPrecioAbierto = _tmp_3 != 0
          val _tmpVentaBloqueada: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfVentaBloqueada).toInt()
          _tmpVentaBloqueada = _tmp_4 != 0
          val _tmpVentaBloqueadaMotivo: String?
          if (_stmt.isNull(_columnIndexOfVentaBloqueadaMotivo)) {
            _tmpVentaBloqueadaMotivo = null
          } else {
            _tmpVentaBloqueadaMotivo = _stmt.getText(_columnIndexOfVentaBloqueadaMotivo)
          }
          val _tmpNombreNorm: String?
          if (_stmt.isNull(_columnIndexOfNombreNorm)) {
            _tmpNombreNorm = null
          } else {
            _tmpNombreNorm = _stmt.getText(_columnIndexOfNombreNorm)
          }
          val _tmpNombreFacturacionNorm: String?
          if (_stmt.isNull(_columnIndexOfNombreFacturacionNorm)) {
            _tmpNombreFacturacionNorm = null
          } else {
            _tmpNombreFacturacionNorm = _stmt.getText(_columnIndexOfNombreFacturacionNorm)
          }
          val _tmpEtiquetasNorm: String?
          if (_stmt.isNull(_columnIndexOfEtiquetasNorm)) {
            _tmpEtiquetasNorm = null
          } else {
            _tmpEtiquetasNorm = _stmt.getText(_columnIndexOfEtiquetasNorm)
          }
          // Returns the fully decoded row, or null in the else branch when no row has this id.
          _result = ProductoSyncEntity(_tmpId,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpDescripcion,_tmpEtiquetas,_tmpControlaStock,_tmpRequiereVencimiento,_tmpStockActual,_tmpStockMinimo,_tmpNivelReposicion,_tmpPrecioCostoReferencia,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpEstado,_tmpFechaRegistro,_tmpDiasNuevo,_tmpFechaUltimaModificacion,_tmpCategoriaNombre,_tmpDepartamentoNombre,_tmpUnidadMedidaNombre,_tmpUnidadMedidaAbreviatura,_tmpMarcaNombre,_tmpNotaInterna,_tmpTipoProducto,_tmpPrecioAbierto,_tmpVentaBloqueada,_tmpVentaBloqueadaMotivo,_tmpNombreNorm,_tmpNombreFacturacionNorm,_tmpEtiquetasNorm)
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
   * Emits the sorted, de-duplicated category names of active products (estado 1), and emits again
   * whenever productos_sync changes. The query selects only one column, so each value is read at
   * index 0. Example: active rows with categories B, A, B give the list [A, B].
   */
  public override fun categorias(): Flow<List<String>> {
    val _sql: String = "SELECT DISTINCT categoriaNombre FROM productos_sync WHERE estado = 1 ORDER BY categoriaNombre ASC"
    // The table array tells Room which table invalidates this Flow; a write to any other table
    // does not re-run the query. The false argument means each run is not wrapped in a
    // transaction.
    return createFlow(__db, false, arrayOf("productos_sync")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // categoriaNombre is read without a NULL check, so the query relies on that column never
          // holding NULL, as the non-null entity field implies.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in productos_sync, active or not. COUNT(*) without GROUP BY always yields
   * exactly one row, so the else branch returning 0 only covers a statement that produces no row
   * at all.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM productos_sync"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes back as a 64-bit value and is narrowed with toInt. Row counts above
          // Int.MAX_VALUE would not fit, which a local table of this kind is not expected to
          // reach.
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
   * Lists the id and image name of every product, active or not, with a null name for products
   * without an image.
   */
  public override suspend fun obtenerImagenRefs(): List<ProductoImagenRef> {
    val _sql: String = "SELECT id, nombreImagen FROM productos_sync"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SELECT lists its columns explicitly, so their positions are fixed and no name lookup
        // is needed: id is 0 and nombreImagen is 1. Changing the SELECT order requires changing
        // these constants.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfNombreImagen: Int = 1
        val _result: MutableList<ProductoImagenRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoImagenRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombreImagen: String?
          if (_stmt.isNull(_columnIndexOfNombreImagen)) {
            _tmpNombreImagen = null
          } else {
            _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
          }
          _item = ProductoImagenRef(_tmpId,_tmpNombreImagen)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns id, category and department for each product whose id is in ids. The SQL text depends
   * on ids.size, so it is built per call. Example: ids [4, 9, 12] gives "IN (?,?,?)" with 4, 9 and
   * 12 bound at positions 1 to 3. Ids with no row are left out of the result, and the result order
   * is whatever SQLite returns, because the query has no ORDER BY.
   */
  public override suspend fun obtenerCategorias(ids: List<Long>): List<ProductoCategoriaRef> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, categoriaNombre, departamentoNombre FROM productos_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends one placeholder per element, comma-separated, so the bind loop below must run
    // exactly ids.size times for every placeholder to get a value.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids in list order starting at position 1. A duplicated id in the list still
        // matches each table row only once, because IN tests membership.
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfCategoriaNombre: Int = 1
        val _columnIndexOfDepartamentoNombre: Int = 2
        val _result: MutableList<ProductoCategoriaRef> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProductoCategoriaRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCategoriaNombre: String
          _tmpCategoriaNombre = _stmt.getText(_columnIndexOfCategoriaNombre)
          val _tmpDepartamentoNombre: String
          _tmpDepartamentoNombre = _stmt.getText(_columnIndexOfDepartamentoNombre)
          _item_1 = ProductoCategoriaRef(_tmpId,_tmpCategoriaNombre,_tmpDepartamentoNombre)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A Flow of id and cost pairs for the given ids that re-emits whenever productos_sync changes.
   * The SQL string is built once when the Flow is created, and the ids are bound again on every
   * re-run, so the Flow always queries for the same ids.
   */
  public override fun observarCostos(ids: List<Long>): Flow<List<ProductoCostoRef>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, precioCostoReferencia FROM productos_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("productos_sync")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding happens inside the block, so each re-run binds the ids list again on a freshly
        // prepared statement rather than reusing one across emissions.
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfPrecioCostoReferencia: Int = 1
        val _result: MutableList<ProductoCostoRef> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProductoCostoRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPrecioCostoReferencia: Double
          _tmpPrecioCostoReferencia = _stmt.getDouble(_columnIndexOfPrecioCostoReferencia)
          _item_1 = ProductoCostoRef(_tmpId,_tmpPrecioCostoReferencia)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters the given ids down to those whose product has requiereVencimiento stored as 1.
   * Example: for ids [1, 2, 3], where only product 2 requires an expiry date, the result is [2].
   * Ids with no row are dropped too.
   */
  public override suspend fun idsConVencimiento(ids: List<Long>): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM productos_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Matches the stored 1 exactly. The insert adapter only ever writes 1 or 0 for this flag, so
    // this matches what the Kotlin reader treats as true.
    _stringBuilder.append(") AND requiereVencimiento = 1")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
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
   * Returns id and thumbnail URL for the given ids, skipping products that have no thumbnail.
   * Because of the IS NOT NULL condition, the result can be shorter than ids even when every id
   * exists.
   */
  public override suspend fun obtenerThumbs(ids: List<Long>): List<ProductoThumbRef> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, urlImagenThumb FROM productos_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND urlImagenThumb IS NOT NULL")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfUrlImagenThumb: Int = 1
        val _result: MutableList<ProductoThumbRef> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProductoThumbRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUrlImagenThumb: String
          // Read as non-null text with no NULL check; the IS NOT NULL filter in the query
          // guarantees a value for every returned row.
          _tmpUrlImagenThumb = _stmt.getText(_columnIndexOfUrlImagenThumb)
          _item_1 = ProductoThumbRef(_tmpId,_tmpUrlImagenThumb)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists active and inactive products whose nombreImagen is NULL, sorted by nombre ascending
   * using SQLite's default comparison. A product with an empty string as image name is not
   * included, since only NULL matches IS NULL.
   */
  public override suspend fun obtenerSinImagen(): List<ProductoSinImagenRef> {
    val _sql: String = "SELECT id, codigoInterno, nombre FROM productos_sync WHERE nombreImagen IS NULL ORDER BY nombre ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfCodigoInterno: Int = 1
        val _columnIndexOfNombre: Int = 2
        val _result: MutableList<ProductoSinImagenRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoSinImagenRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigoInterno: String
          _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          _item = ProductoSinImagenRef(_tmpId,_tmpCodigoInterno,_tmpNombre)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every product that has an image name, with its full and thumbnail URLs, which may still
   * be null even when the name is set.
   */
  public override suspend fun obtenerDescargaRefs(): List<ProductoDescargaRef> {
    val _sql: String = "SELECT id, nombreImagen, urlImagenFull, urlImagenThumb FROM productos_sync WHERE nombreImagen IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfNombreImagen: Int = 1
        val _columnIndexOfUrlImagenFull: Int = 2
        val _columnIndexOfUrlImagenThumb: Int = 3
        val _result: MutableList<ProductoDescargaRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoDescargaRef
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombreImagen: String
          // nombreImagen is read without a NULL check because the WHERE clause excludes rows where
          // it is NULL; the two URL columns have no such filter and keep their checks.
          _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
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
          _item = ProductoDescargaRef(_tmpId,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the rows whose id is in ids, as one write inside a transaction. Ids that do not exist
   * are ignored, and the statement only removes productos_sync rows; nothing here touches
   * presentaciones_sync.
   */
  public override suspend fun deleteByIds(ids: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM productos_sync WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // A DELETE produces no rows, so a single step executes it completely; the returned Boolean
        // is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of productos_sync in one write transaction. Active Flows from categorias and
   * observarCostos then re-run and emit an empty list.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM productos_sync"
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
   * Runs a caller-supplied SQL query and returns each matching product with its presentaciones.
   * The caller controls which columns the query returns, so every column is looked up with
   * getColumnIndex, which yields -1 when a column is absent, and each field then either takes a
   * default or fails.
   */
  public override suspend fun buscarParaSelector(query: RoomRawQuery): List<ProductoConPresentacionesEntity> {
    val _sql: String = query.sql
    // Read inside a transaction because the raw query and the presentaciones query must see the
    // same data.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Applies the caller's bound arguments to the prepared statement; the RoomRawQuery carries
        // both the SQL and how to bind it.
        query.getBindingFunction().invoke(_stmt)
        val _columnIndexOfId: Int = getColumnIndex(_stmt, "id")
        val _columnIndexOfCodigoInterno: Int = getColumnIndex(_stmt, "codigoInterno")
        val _columnIndexOfNombre: Int = getColumnIndex(_stmt, "nombre")
        val _columnIndexOfNombreFacturacion: Int = getColumnIndex(_stmt, "nombreFacturacion")
        val _columnIndexOfDescripcion: Int = getColumnIndex(_stmt, "descripcion")
        val _columnIndexOfEtiquetas: Int = getColumnIndex(_stmt, "etiquetas")
        val _columnIndexOfControlaStock: Int = getColumnIndex(_stmt, "controlaStock")
        val _columnIndexOfRequiereVencimiento: Int = getColumnIndex(_stmt, "requiereVencimiento")
        val _columnIndexOfStockActual: Int = getColumnIndex(_stmt, "stockActual")
        val _columnIndexOfStockMinimo: Int = getColumnIndex(_stmt, "stockMinimo")
        val _columnIndexOfNivelReposicion: Int = getColumnIndex(_stmt, "nivelReposicion")
        val _columnIndexOfPrecioCostoReferencia: Int = getColumnIndex(_stmt, "precioCostoReferencia")
        val _columnIndexOfNombreImagen: Int = getColumnIndex(_stmt, "nombreImagen")
        val _columnIndexOfUrlImagenFull: Int = getColumnIndex(_stmt, "urlImagenFull")
        val _columnIndexOfUrlImagenThumb: Int = getColumnIndex(_stmt, "urlImagenThumb")
        val _columnIndexOfEstado: Int = getColumnIndex(_stmt, "estado")
        val _columnIndexOfFechaRegistro: Int = getColumnIndex(_stmt, "fechaRegistro")
        val _columnIndexOfDiasNuevo: Int = getColumnIndex(_stmt, "diasNuevo")
        val _columnIndexOfFechaUltimaModificacion: Int = getColumnIndex(_stmt, "fechaUltimaModificacion")
        val _columnIndexOfCategoriaNombre: Int = getColumnIndex(_stmt, "categoriaNombre")
        val _columnIndexOfDepartamentoNombre: Int = getColumnIndex(_stmt, "departamentoNombre")
        val _columnIndexOfUnidadMedidaNombre: Int = getColumnIndex(_stmt, "unidadMedidaNombre")
        val _columnIndexOfUnidadMedidaAbreviatura: Int = getColumnIndex(_stmt, "unidadMedidaAbreviatura")
        val _columnIndexOfMarcaNombre: Int = getColumnIndex(_stmt, "marcaNombre")
        val _columnIndexOfNotaInterna: Int = getColumnIndex(_stmt, "notaInterna")
        val _columnIndexOfTipoProducto: Int = getColumnIndex(_stmt, "tipoProducto")
        val _columnIndexOfPrecioAbierto: Int = getColumnIndex(_stmt, "precioAbierto")
        val _columnIndexOfVentaBloqueada: Int = getColumnIndex(_stmt, "ventaBloqueada")
        val _columnIndexOfVentaBloqueadaMotivo: Int = getColumnIndex(_stmt, "ventaBloqueadaMotivo")
        val _columnIndexOfNombreNorm: Int = getColumnIndex(_stmt, "nombreNorm")
        val _columnIndexOfNombreFacturacionNorm: Int = getColumnIndex(_stmt, "nombreFacturacionNorm")
        val _columnIndexOfEtiquetasNorm: Int = getColumnIndex(_stmt, "etiquetasNorm")
        // Same two-pass scheme as porIdConPresentaciones, but the query can return many rows, so
        // the second pass is a loop. Example: rows with ids 3, 5 and 3 create two lists, keyed 3
        // and 5, and both result items for id 3 share one list.
        val _collectionPresentaciones: LongSparseArray<MutableList<PresentacionSyncEntity>> = LongSparseArray<MutableList<PresentacionSyncEntity>>()
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          if (!_collectionPresentaciones.containsKey(_tmpKey)) {
            _collectionPresentaciones.put(_tmpKey, ArrayList<PresentacionSyncEntity>())
          }
        }
        // Rewinds to the first row while keeping the caller's bindings, so the second loop sees
        // the same rows in the same order as the first.
        _stmt.reset()
        __fetchRelationshippresentacionesSyncAscomGartadexTiendaAppSaaSDesktopFeatureProductoDataLocalEntityPresentacionSyncEntity(_connection, _collectionPresentaciones)
        val _result: MutableList<ProductoConPresentacionesEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoConPresentacionesEntity
          val _tmpProducto: ProductoSyncEntity?
          val _tmpId: Long
          // Missing-column rules: id defaults to 0, Booleans to false, numbers to 0.0 or 0, and
          // nullable text to null. Non-null text fields have no default and raise an error
          // instead.
          if (_columnIndexOfId == -1) {
            _tmpId = 0
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId)
          }
          val _tmpCodigoInterno: String
          if (_columnIndexOfCodigoInterno == -1) {
            // error throws IllegalStateException with this message, aborting the whole call. Any
            // query passed in must therefore select codigoInterno, nombre, nombreFacturacion,
            // fechaRegistro, categoriaNombre, departamentoNombre, unidadMedidaNombre,
            // unidadMedidaAbreviatura and tipoProducto.
            error("Missing column 'codigoInterno' for a NON-NULL value, column not found in result.")
          } else {
            _tmpCodigoInterno = _stmt.getText(_columnIndexOfCodigoInterno)
          }
          val _tmpNombre: String
          if (_columnIndexOfNombre == -1) {
            error("Missing column 'nombre' for a NON-NULL value, column not found in result.")
          } else {
            _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          }
          val _tmpNombreFacturacion: String
          if (_columnIndexOfNombreFacturacion == -1) {
            error("Missing column 'nombreFacturacion' for a NON-NULL value, column not found in result.")
          } else {
            _tmpNombreFacturacion = _stmt.getText(_columnIndexOfNombreFacturacion)
          }
          val _tmpDescripcion: String?
          if (_columnIndexOfDescripcion == -1) {
            _tmpDescripcion = null
          } else if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpEtiquetas: String?
          if (_columnIndexOfEtiquetas == -1) {
            _tmpEtiquetas = null
          } else if (_stmt.isNull(_columnIndexOfEtiquetas)) {
            _tmpEtiquetas = null
          } else {
            _tmpEtiquetas = _stmt.getText(_columnIndexOfEtiquetas)
          }
          val _tmpControlaStock: Boolean
          if (_columnIndexOfControlaStock == -1) {
            _tmpControlaStock = false
          } else {
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfControlaStock).toInt()
            _tmpControlaStock = _tmp != 0
          }
          val _tmpRequiereVencimiento: Boolean
          if (_columnIndexOfRequiereVencimiento == -1) {
            _tmpRequiereVencimiento = false
          } else {
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfRequiereVencimiento).toInt()
            _tmpRequiereVencimiento = _tmp_1 != 0
          }
          val _tmpStockActual: Double
          if (_columnIndexOfStockActual == -1) {
            _tmpStockActual = 0.0
          } else {
            _tmpStockActual = _stmt.getDouble(_columnIndexOfStockActual)
          }
          val _tmpStockMinimo: Double
          if (_columnIndexOfStockMinimo == -1) {
            _tmpStockMinimo = 0.0
          } else {
            _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          }
          val _tmpNivelReposicion: Double
          if (_columnIndexOfNivelReposicion == -1) {
            _tmpNivelReposicion = 0.0
          } else {
            _tmpNivelReposicion = _stmt.getDouble(_columnIndexOfNivelReposicion)
          }
          val _tmpPrecioCostoReferencia: Double
          if (_columnIndexOfPrecioCostoReferencia == -1) {
            _tmpPrecioCostoReferencia = 0.0
          } else {
            _tmpPrecioCostoReferencia = _stmt.getDouble(_columnIndexOfPrecioCostoReferencia)
          }
          val _tmpNombreImagen: String?
          if (_columnIndexOfNombreImagen == -1) {
            _tmpNombreImagen = null
          } else if (_stmt.isNull(_columnIndexOfNombreImagen)) {
            _tmpNombreImagen = null
          } else {
            _tmpNombreImagen = _stmt.getText(_columnIndexOfNombreImagen)
          }
          val _tmpUrlImagenFull: String?
          if (_columnIndexOfUrlImagenFull == -1) {
            _tmpUrlImagenFull = null
          } else if (_stmt.isNull(_columnIndexOfUrlImagenFull)) {
            _tmpUrlImagenFull = null
          } else {
            _tmpUrlImagenFull = _stmt.getText(_columnIndexOfUrlImagenFull)
          }
          val _tmpUrlImagenThumb: String?
          if (_columnIndexOfUrlImagenThumb == -1) {
            _tmpUrlImagenThumb = null
          } else if (_stmt.isNull(_columnIndexOfUrlImagenThumb)) {
            _tmpUrlImagenThumb = null
          } else {
            _tmpUrlImagenThumb = _stmt.getText(_columnIndexOfUrlImagenThumb)
          }
          val _tmpEstado: Boolean
          if (_columnIndexOfEstado == -1) {
            _tmpEstado = false
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfEstado).toInt()
            _tmpEstado = _tmp_2 != 0
          }
          val _tmpFechaRegistro: String
          if (_columnIndexOfFechaRegistro == -1) {
            error("Missing column 'fechaRegistro' for a NON-NULL value, column not found in result.")
          } else {
            _tmpFechaRegistro = _stmt.getText(_columnIndexOfFechaRegistro)
          }
          val _tmpDiasNuevo: Int
          if (_columnIndexOfDiasNuevo == -1) {
            _tmpDiasNuevo = 0
          } else {
            _tmpDiasNuevo = _stmt.getLong(_columnIndexOfDiasNuevo).toInt()
          }
          val _tmpFechaUltimaModificacion: String?
          if (_columnIndexOfFechaUltimaModificacion == -1) {
            _tmpFechaUltimaModificacion = null
          } else if (_stmt.isNull(_columnIndexOfFechaUltimaModificacion)) {
            _tmpFechaUltimaModificacion = null
          } else {
            _tmpFechaUltimaModificacion = _stmt.getText(_columnIndexOfFechaUltimaModificacion)
          }
          val _tmpCategoriaNombre: String
          if (_columnIndexOfCategoriaNombre == -1) {
            error("Missing column 'categoriaNombre' for a NON-NULL value, column not found in result.")
          } else {
            _tmpCategoriaNombre = _stmt.getText(_columnIndexOfCategoriaNombre)
          }
          val _tmpDepartamentoNombre: String
          if (_columnIndexOfDepartamentoNombre == -1) {
            error("Missing column 'departamentoNombre' for a NON-NULL value, column not found in result.")
          } else {
            _tmpDepartamentoNombre = _stmt.getText(_columnIndexOfDepartamentoNombre)
          }
          val _tmpUnidadMedidaNombre: String
          if (_columnIndexOfUnidadMedidaNombre == -1) {
            error("Missing column 'unidadMedidaNombre' for a NON-NULL value, column not found in result.")
          } else {
            _tmpUnidadMedidaNombre = _stmt.getText(_columnIndexOfUnidadMedidaNombre)
          }
          val _tmpUnidadMedidaAbreviatura: String
          if (_columnIndexOfUnidadMedidaAbreviatura == -1) {
            error("Missing column 'unidadMedidaAbreviatura' for a NON-NULL value, column not found in result.")
          } else {
            _tmpUnidadMedidaAbreviatura = _stmt.getText(_columnIndexOfUnidadMedidaAbreviatura)
          }
          val _tmpMarcaNombre: String?
          if (_columnIndexOfMarcaNombre == -1) {
            _tmpMarcaNombre = null
          } else if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpNotaInterna: String?
          if (_columnIndexOfNotaInterna == -1) {
            _tmpNotaInterna = null
          } else if (_stmt.isNull(_columnIndexOfNotaInterna)) {
            _tmpNotaInterna = null
          } else {
            _tmpNotaInterna = _stmt.getText(_columnIndexOfNotaInterna)
          }
          val _tmpTipoProducto: String
          if (_columnIndexOfTipoProducto == -1) {
            error("Missing column 'tipoProducto' for a NON-NULL value, column not found in result.")
          } else {
            _tmpTipoProducto = _stmt.getText(_columnIndexOfTipoProducto)
          }
          val _tmpPrecioAbierto: Boolean
          if (_columnIndexOfPrecioAbierto == -1) {
            _tmpPrecioAbierto = false
          } else {
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfPrecioAbierto).toInt()
            _tmpPrecioAbierto = _tmp_3 != 0
          }
          val _tmpVentaBloqueada: Boolean
          if (_columnIndexOfVentaBloqueada == -1) {
            _tmpVentaBloqueada = false
          } else {
            val _tmp_4: Int
            _tmp_4 = _stmt.getLong(_columnIndexOfVentaBloqueada).toInt()
            _tmpVentaBloqueada = _tmp_4 != 0
          }
          val _tmpVentaBloqueadaMotivo: String?
          if (_columnIndexOfVentaBloqueadaMotivo == -1) {
            _tmpVentaBloqueadaMotivo = null
          } else if (_stmt.isNull(_columnIndexOfVentaBloqueadaMotivo)) {
            _tmpVentaBloqueadaMotivo = null
          } else {
            _tmpVentaBloqueadaMotivo = _stmt.getText(_columnIndexOfVentaBloqueadaMotivo)
          }
          val _tmpNombreNorm: String?
          if (_columnIndexOfNombreNorm == -1) {
            _tmpNombreNorm = null
          } else if (_stmt.isNull(_columnIndexOfNombreNorm)) {
            _tmpNombreNorm = null
          } else {
            _tmpNombreNorm = _stmt.getText(_columnIndexOfNombreNorm)
          }
          val _tmpNombreFacturacionNorm: String?
          if (_columnIndexOfNombreFacturacionNorm == -1) {
            _tmpNombreFacturacionNorm = null
          } else if (_stmt.isNull(_columnIndexOfNombreFacturacionNorm)) {
            _tmpNombreFacturacionNorm = null
          } else {
            _tmpNombreFacturacionNorm = _stmt.getText(_columnIndexOfNombreFacturacionNorm)
          }
          val _tmpEtiquetasNorm: String?
          if (_columnIndexOfEtiquetasNorm == -1) {
            _tmpEtiquetasNorm = null
          } else if (_stmt.isNull(_columnIndexOfEtiquetasNorm)) {
            _tmpEtiquetasNorm = null
          } else {
            _tmpEtiquetasNorm = _stmt.getText(_columnIndexOfEtiquetasNorm)
          }
          _tmpProducto = ProductoSyncEntity(_tmpId,_tmpCodigoInterno,_tmpNombre,_tmpNombreFacturacion,_tmpDescripcion,_tmpEtiquetas,_tmpControlaStock,_tmpRequiereVencimiento,_tmpStockActual,_tmpStockMinimo,_tmpNivelReposicion,_tmpPrecioCostoReferencia,_tmpNombreImagen,_tmpUrlImagenFull,_tmpUrlImagenThumb,_tmpEstado,_tmpFechaRegistro,_tmpDiasNuevo,_tmpFechaUltimaModificacion,_tmpCategoriaNombre,_tmpDepartamentoNombre,_tmpUnidadMedidaNombre,_tmpUnidadMedidaAbreviatura,_tmpMarcaNombre,_tmpNotaInterna,_tmpTipoProducto,_tmpPrecioAbierto,_tmpVentaBloqueada,_tmpVentaBloqueadaMotivo,_tmpNombreNorm,_tmpNombreFacturacionNorm,_tmpEtiquetasNorm)
          val _tmpPresentacionesCollection: MutableList<PresentacionSyncEntity>
          val _tmpKey_1: Long
          // The presentaciones list is looked up with the same id key recorded in the first pass
          // for this row.
          _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
          // Every row's id went into the map during the first pass, so the lookup finds a list,
          // which is empty when the product has no presentaciones.
          _tmpPresentacionesCollection = checkNotNull(_collectionPresentaciones.get(_tmpKey_1))
          _item = ProductoConPresentacionesEntity(_tmpProducto,_tmpPresentacionesCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads presentaciones_sync rows whose productoId is one of the map's keys and appends each one
   * to the list stored under that key. It returns nothing: results reach callers through the lists
   * already held in their maps.
   */
  private fun __fetchRelationshippresentacionesSyncAscomGartadexTiendaAppSaaSDesktopFeatureProductoDataLocalEntityPresentacionSyncEntity(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<PresentacionSyncEntity>>) {
    // With no keys there is nothing to fetch, and returning early avoids building an IN list with
    // zero placeholders.
    if (_map.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay under SQLite's bound-variable limit
    if (_map.size() > 999) {
      // Splits the map into smaller maps and calls this method again on each one. Each recursive
      // call re-checks the size, so only maps of at most 999 keys reach the query below. Example:
      // 2500 keys are never sent in one IN list.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshippresentacionesSyncAscomGartadexTiendaAppSaaSDesktopFeatureProductoDataLocalEntityPresentacionSyncEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Columns are named explicitly, so their positions below are fixed from 0 (id) to 26
    // (cantidadMinDescuentoAut). Their order must match these index constants and the
    // PresentacionSyncEntity constructor call.
    _stringBuilder.append("SELECT `id`,`productoId`,`codigoBarras`,`nombrePresentacion`,`tipoPresentacion`,`esPrincipal`,`factorConversion`,`cantidadMinimaVenta`,`precioVenta`,`precioDescuento`,`precioOferta`,`precioFavorito`,`permitirDescuento`,`activoOferta`,`fechaInicioOferta`,`fechaFinOferta`,`visibleEnVenta`,`activo`,`unidadMedidaId`,`unidadNombre`,`unidadAbreviatura`,`tipoCambio`,`diasVigenciaCambio`,`fechaActualizacion`,`subdivisionesInformativas`,`activarDescuentoAutomatico`,`cantidadMinDescuentoAut` FROM `presentaciones_sync` WHERE `productoId` IN (")
    val _inputSize: Int = _map.size()
    // One placeholder per key, so the loop below must bind exactly _map.size() values.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound by index in the map's ascending key order, starting at position 1.
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // productoId is looked up by name to decide which list each row belongs to. If it cannot be
      // found, the method returns without reading rows, the lists stay empty, and the finally
      // block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "productoId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfProductoId: Int = 1
      val _columnIndexOfCodigoBarras: Int = 2
      val _columnIndexOfNombrePresentacion: Int = 3
      val _columnIndexOfTipoPresentacion: Int = 4
      val _columnIndexOfEsPrincipal: Int = 5
      val _columnIndexOfFactorConversion: Int = 6
      val _columnIndexOfCantidadMinimaVenta: Int = 7
      val _columnIndexOfPrecioVenta: Int = 8
      val _columnIndexOfPrecioDescuento: Int = 9
      val _columnIndexOfPrecioOferta: Int = 10
      val _columnIndexOfPrecioFavorito: Int = 11
      val _columnIndexOfPermitirDescuento: Int = 12
      val _columnIndexOfActivoOferta: Int = 13
      val _columnIndexOfFechaInicioOferta: Int = 14
      val _columnIndexOfFechaFinOferta: Int = 15
      val _columnIndexOfVisibleEnVenta: Int = 16
      val _columnIndexOfActivo: Int = 17
      val _columnIndexOfUnidadMedidaId: Int = 18
      val _columnIndexOfUnidadNombre: Int = 19
      val _columnIndexOfUnidadAbreviatura: Int = 20
      val _columnIndexOfTipoCambio: Int = 21
      val _columnIndexOfDiasVigenciaCambio: Int = 22
      val _columnIndexOfFechaActualizacion: Int = 23
      val _columnIndexOfSubdivisionesInformativas: Int = 24
      val _columnIndexOfActivarDescuentoAutomatico: Int = 25
      val _columnIndexOfCantidadMinDescuentoAut: Int = 26
      // Each row belongs to exactly one product through its productoId. The row order within a
      // product's list is whatever order SQLite returns, since the query has no ORDER BY.
      while (_stmt.step()) {
        var _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<PresentacionSyncEntity>? = _map.get(_tmpKey)
        // A row whose productoId has no list in the map is skipped. The IN filter only returns
        // requested ids, so this is a guard rather than an expected path.
        if (_tmpRelation != null) {
          val _item_1: PresentacionSyncEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProductoId: Long
          _tmpProductoId = _stmt.getLong(_columnIndexOfProductoId)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpNombrePresentacion: String
          _tmpNombrePresentacion = _stmt.getText(_columnIndexOfNombrePresentacion)
          val _tmpTipoPresentacion: String
          _tmpTipoPresentacion = _stmt.getText(_columnIndexOfTipoPresentacion)
          val _tmpEsPrincipal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsPrincipal).toInt()
          // Presentation flags use the same rule as the product flags: any non-zero stored integer
          // reads as true.
          _tmpEsPrincipal = _tmp != 0
          val _tmpFactorConversion: Double
          _tmpFactorConversion = _stmt.getDouble(_columnIndexOfFactorConversion)
          val _tmpCantidadMinimaVenta: Double
          _tmpCantidadMinimaVenta = _stmt.getDouble(_columnIndexOfCantidadMinimaVenta)
          val _tmpPrecioVenta: Double
          _tmpPrecioVenta = _stmt.getDouble(_columnIndexOfPrecioVenta)
          // Optional prices stay null when the column is NULL instead of becoming 0.0, so callers
          // can tell no discount price from a price of zero.
          val _tmpPrecioDescuento: Double?
          if (_stmt.isNull(_columnIndexOfPrecioDescuento)) {
            _tmpPrecioDescuento = null
          } else {
            _tmpPrecioDescuento = _stmt.getDouble(_columnIndexOfPrecioDescuento)
          }
          val _tmpPrecioOferta: Double?
          if (_stmt.isNull(_columnIndexOfPrecioOferta)) {
            _tmpPrecioOferta = null
          } else {
            _tmpPrecioOferta = _stmt.getDouble(_columnIndexOfPrecioOferta)
          }
          val _tmpPrecioFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPrecioFavorito).toInt()
          _tmpPrecioFavorito = _tmp_1 != 0
          val _tmpPermitirDescuento: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPermitirDescuento).toInt()
          _tmpPermitirDescuento = _tmp_2 != 0
          val _tmpActivoOferta: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfActivoOferta).toInt()
          _tmpActivoOferta = _tmp_3 != 0
          val _tmpFechaInicioOferta: String?
          if (_stmt.isNull(_columnIndexOfFechaInicioOferta)) {
            _tmpFechaInicioOferta = null
          } else {
            _tmpFechaInicioOferta = _stmt.getText(_columnIndexOfFechaInicioOferta)
          }
          val _tmpFechaFinOferta: String?
          if (_stmt.isNull(_columnIndexOfFechaFinOferta)) {
            _tmpFechaFinOferta = null
          } else {
            _tmpFechaFinOferta = _stmt.getText(_columnIndexOfFechaFinOferta)
          }
          val _tmpVisibleEnVenta: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfVisibleEnVenta).toInt()
          _tmpVisibleEnVenta = _tmp_4 != 0
          val _tmpActivo: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_5 != 0
          // unidadMedidaId is an optional Long; NULL maps to null rather than 0.
          val _tmpUnidadMedidaId: Long?
          if (_stmt.isNull(_columnIndexOfUnidadMedidaId)) {
            _tmpUnidadMedidaId = null
          } else {
            _tmpUnidadMedidaId = _stmt.getLong(_columnIndexOfUnidadMedidaId)
          }
          val _tmpUnidadNombre: String
          _tmpUnidadNombre = _stmt.getText(_columnIndexOfUnidadNombre)
          val _tmpUnidadAbreviatura: String
          _tmpUnidadAbreviatura = _stmt.getText(_columnIndexOfUnidadAbreviatura)
          val _tmpTipoCambio: String?
          if (_stmt.isNull(_columnIndexOfTipoCambio)) {
            _tmpTipoCambio = null
          } else {
            _tmpTipoCambio = _stmt.getText(_columnIndexOfTipoCambio)
          }
          val _tmpDiasVigenciaCambio: Int?
          if (_stmt.isNull(_columnIndexOfDiasVigenciaCambio)) {
            _tmpDiasVigenciaCambio = null
          } else {
            // diasVigenciaCambio is stored as an integer and narrowed to Int only when present;
            // NULL stays null.
            _tmpDiasVigenciaCambio = _stmt.getLong(_columnIndexOfDiasVigenciaCambio).toInt()
          }
          val _tmpFechaActualizacion: String?
          if (_stmt.isNull(_columnIndexOfFechaActualizacion)) {
            _tmpFechaActualizacion = null
          } else {
            _tmpFechaActualizacion = _stmt.getText(_columnIndexOfFechaActualizacion)
          }
          val _tmpSubdivisionesInformativas: String?
          if (_stmt.isNull(_columnIndexOfSubdivisionesInformativas)) {
            _tmpSubdivisionesInformativas = null
          } else {
            _tmpSubdivisionesInformativas = _stmt.getText(_columnIndexOfSubdivisionesInformativas)
          }
          val _tmpActivarDescuentoAutomatico: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfActivarDescuentoAutomatico).toInt()
          _tmpActivarDescuentoAutomatico = _tmp_6 != 0
          val _tmpCantidadMinDescuentoAut: Double?
          if (_stmt.isNull(_columnIndexOfCantidadMinDescuentoAut)) {
            _tmpCantidadMinDescuentoAut = null
          } else {
            _tmpCantidadMinDescuentoAut = _stmt.getDouble(_columnIndexOfCantidadMinDescuentoAut)
          }
          // Arguments follow the entity constructor's positional order, which matches the SELECT
          // column order above.
          _item_1 = PresentacionSyncEntity(_tmpId,_tmpProductoId,_tmpCodigoBarras,_tmpNombrePresentacion,_tmpTipoPresentacion,_tmpEsPrincipal,_tmpFactorConversion,_tmpCantidadMinimaVenta,_tmpPrecioVenta,_tmpPrecioDescuento,_tmpPrecioOferta,_tmpPrecioFavorito,_tmpPermitirDescuento,_tmpActivoOferta,_tmpFechaInicioOferta,_tmpFechaFinOferta,_tmpVisibleEnVenta,_tmpActivo,_tmpUnidadMedidaId,_tmpUnidadNombre,_tmpUnidadAbreviatura,_tmpTipoCambio,_tmpDiasVigenciaCambio,_tmpFechaActualizacion,_tmpSubdivisionesInformativas,_tmpActivarDescuentoAutomatico,_tmpCantidadMinDescuentoAut)
          // Appends to the list object owned by the caller's map, which is how presentaciones
          // reach the ProductoConPresentacionesEntity built in the second pass.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      // Closes the statement even when decoding throws or the method returns early because
      // productoId was missing.
      _stmt.close()
    }
  }

  /**
   * Reports the type converter classes this DAO needs; the list is empty because every column maps
   * directly to a Long, Double, Int, Boolean or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
