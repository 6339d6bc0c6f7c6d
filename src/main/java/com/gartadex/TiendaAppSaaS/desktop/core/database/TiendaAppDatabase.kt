/*
 * Declares the Room schema at version 3 with thirteen entities and exposes one DAO getter per
 * feature area. Room generates the concrete class, and `DatabaseManager` builds one instance per
 * empresa file. There, version 1 is dropped and recreated, while version 2 goes through
 * `MIGRACION_2_3`. Raising `version` therefore needs a matching `Migration` from 3 added to the
 * builder, or Room will fail to open existing files. With `exportSchema = false`, no schema JSON
 * is written.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.CotizacionEnCursoDetalleDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoDetalleDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao.VentaEnCursoPagoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.SyncEstadoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity

/**
 * Base de datos local: catálogo, presentaciones, códigos de barra secundarios,
 * estado de sincronización, ventas/cotizaciones en curso y combos. Una
 * instancia distinta (archivo propio) por empresa — ver [DatabaseManager].
 */
@Database(
    entities = [
        ProductoSyncEntity::class,
        PresentacionSyncEntity::class,
        CodigoBarraSecundarioEntity::class,
        SyncEstadoEntity::class,
        VentaEnCursoEntity::class,
        VentaEnCursoDetalleEntity::class,
        VentaEnCursoPagoEntity::class,
        CotizacionEnCursoEntity::class,
        CotizacionEnCursoDetalleEntity::class,
        ComboSyncEntity::class,
        ComboComponenteSyncEntity::class,
        ComboNivelSyncEntity::class,
        ComboSyncEstadoEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
/**
 * This class is abstract: instances come only from `Room.databaseBuilder`, as in
 * `DatabaseManager`, and they must be closed through `closeAll` there.
 */
abstract class TiendaAppDatabase : RoomDatabase() {
    /**
     * Each getter returns a DAO bound to this database instance, so DAOs from different empresas
     * never share tables.
     */
    abstract fun productoSyncDao(): ProductoSyncDao
    abstract fun presentacionSyncDao(): PresentacionSyncDao
    abstract fun codigoBarraSecundarioDao(): CodigoBarraSecundarioDao
    abstract fun syncEstadoDao(): SyncEstadoDao
    /**
     * The three "en curso" sale DAOs work on separate tables for the sale, its details and its
     * payments.
     */
    abstract fun ventaEnCursoDao(): VentaEnCursoDao
    abstract fun ventaEnCursoDetalleDao(): VentaEnCursoDetalleDao
    abstract fun ventaEnCursoPagoDao(): VentaEnCursoPagoDao
    /**
     * The quote DAOs cover the quote and its detail lines, separately from sales.
     */
    abstract fun cotizacionEnCursoDao(): CotizacionEnCursoDao
    abstract fun cotizacionEnCursoDetalleDao(): CotizacionEnCursoDetalleDao
    /**
     * `internal`: only code in the same module can reach the combo DAO, unlike the public getters
     * above.
     */
    internal abstract fun comboSyncDao(): ComboSyncDao
}
