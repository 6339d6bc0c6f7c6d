package com.gartadex.TiendaAppSaaS.desktop.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDetalleDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDetalleDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDetalleDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDetalleDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoPagoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoPagoDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao_Impl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.SyncEstadoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.SyncEstadoDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

/**
 * Implementación de [TiendaAppDatabase] en la forma que daría el procesador de Room (el build no
 * lo ejecuta). `Room.databaseBuilder` la encuentra por nombre; el esquema lo crea y valida
 * [TiendaAppDatabaseOpenDelegate].
 */
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TiendaAppDatabase_Impl : TiendaAppDatabase() {
  private val _productoSyncDao: Lazy<ProductoSyncDao> = lazy { ProductoSyncDao_Impl(this) }

  private val _presentacionSyncDao: Lazy<PresentacionSyncDao> = lazy { PresentacionSyncDao_Impl(this) }

  private val _codigoBarraSecundarioDao: Lazy<CodigoBarraSecundarioDao> = lazy { CodigoBarraSecundarioDao_Impl(this) }

  private val _syncEstadoDao: Lazy<SyncEstadoDao> = lazy { SyncEstadoDao_Impl(this) }

  private val _ventaEnCursoDao: Lazy<VentaEnCursoDao> = lazy { VentaEnCursoDao_Impl(this) }

  private val _ventaEnCursoDetalleDao: Lazy<VentaEnCursoDetalleDao> = lazy { VentaEnCursoDetalleDao_Impl(this) }

  private val _ventaEnCursoPagoDao: Lazy<VentaEnCursoPagoDao> = lazy { VentaEnCursoPagoDao_Impl(this) }

  private val _cotizacionEnCursoDao: Lazy<CotizacionEnCursoDao> = lazy { CotizacionEnCursoDao_Impl(this) }

  private val _cotizacionEnCursoDetalleDao: Lazy<CotizacionEnCursoDetalleDao> = lazy { CotizacionEnCursoDetalleDao_Impl(this) }

  private val _comboSyncDao: Lazy<ComboSyncDao> = lazy { ComboSyncDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = TiendaAppDatabaseOpenDelegate(this)
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "productos_sync", "presentaciones_sync",
        "codigos_barra_secundarios", "sync_estado", "venta_en_curso", "venta_en_curso_detalle",
        "venta_en_curso_pago", "cotizacion_en_curso", "cotizacion_en_curso_detalle", "combos_sync",
        "combo_componentes_sync", "combo_niveles_sync", "combo_sync_estado")
  }

  // El delegado de apertura vive en su propio archivo: le pasa la conexión al tracker por aquí.
  internal fun iniciarInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProductoSyncDao::class, ProductoSyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PresentacionSyncDao::class, PresentacionSyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CodigoBarraSecundarioDao::class, CodigoBarraSecundarioDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncEstadoDao::class, SyncEstadoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VentaEnCursoDao::class, emptyList())
    _typeConvertersMap.put(VentaEnCursoDetalleDao::class, emptyList())
    _typeConvertersMap.put(VentaEnCursoPagoDao::class, VentaEnCursoPagoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CotizacionEnCursoDao::class, CotizacionEnCursoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CotizacionEnCursoDetalleDao::class, emptyList())
    _typeConvertersMap.put(ComboSyncDao::class, ComboSyncDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun productoSyncDao(): ProductoSyncDao = _productoSyncDao.value

  public override fun presentacionSyncDao(): PresentacionSyncDao = _presentacionSyncDao.value

  public override fun codigoBarraSecundarioDao(): CodigoBarraSecundarioDao = _codigoBarraSecundarioDao.value

  public override fun syncEstadoDao(): SyncEstadoDao = _syncEstadoDao.value

  public override fun ventaEnCursoDao(): VentaEnCursoDao = _ventaEnCursoDao.value

  public override fun ventaEnCursoDetalleDao(): VentaEnCursoDetalleDao = _ventaEnCursoDetalleDao.value

  public override fun ventaEnCursoPagoDao(): VentaEnCursoPagoDao = _ventaEnCursoPagoDao.value

  public override fun cotizacionEnCursoDao(): CotizacionEnCursoDao = _cotizacionEnCursoDao.value

  public override fun cotizacionEnCursoDetalleDao(): CotizacionEnCursoDetalleDao = _cotizacionEnCursoDetalleDao.value

  internal override fun comboSyncDao(): ComboSyncDao = _comboSyncDao.value
}

/** Lo que llama [TiendaAppDatabaseOpenDelegate.onOpen]: el miembro de Room es `protected`. */
internal fun TiendaAppDatabase_Impl.internalInitInvalidationTracker(connection: SQLiteConnection) =
    iniciarInvalidationTracker(connection)
