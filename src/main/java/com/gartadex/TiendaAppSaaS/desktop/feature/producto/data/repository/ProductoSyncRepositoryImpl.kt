package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.core.util.normalizeForSearch
import com.gartadex.TiendaAppSaaS.desktop.core.util.normalizeForSearchOrNull
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.ProductoBusquedaLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoCategoriaRef
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoDescargaRef
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoImagenRef
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSinImagenRef
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoConPresentacionesEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api.ProductoSyncApiService
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.ProductoSyncResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.PresentacionSyncResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import java.util.logging.Logger

class ProductoSyncRepositoryImpl(
    private val api: ProductoSyncApiService,
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager
) : ProductoSyncRepository {

    /**
     * This serializes sincronizar only within this instance. eliminarProductosLocal and the reads
     * do not take it.
     */
    private val syncMutex = Mutex()

    // Base de datos de la empresa de la sesión activa; falla si no hay sesión.
    private val db: TiendaAppDatabase
        get() {
            // Throws IllegalStateException when no session is active, which aborts any caller that
            // has not caught it.
            val claims = sessionManager.userInfo.value
                ?: error("No hay sesión activa para abrir el catálogo local")
            // Each empresaId has its own database, chosen from the current session.
            return databaseManager.getDatabase(claims.empresaId)
        }

    // ── Búsqueda (pantalla de selección) ────────────────────────────────────────
    /**
     * Búsqueda para el selector. El [query], el [limite] y el filtro de stock
     * se aplican en SQL ([ProductoBusquedaLocal]).
     */
    override suspend fun buscarParaSelector(query: String,limite:Int,soloControlaStock:Boolean,): List<ProductoConPresentacionesLocal> {
         // The database is resolved per call, so results follow the session active at call time.
         val ents = db.productoSyncDao().buscarParaSelector( ProductoBusquedaLocal.selector(query,limite,soloControlaStock))
         return ents.map { it.toLocal()}
    }
    // Misma búsqueda que el POS pero para la pantalla de Ventas
    suspend fun buscarParaVenta(
        query: String,
        categoria: String?,
        limite: Int,
        offset: Int
    ): List<ProductoConPresentacionesLocal> {
        // This uses the same DAO query as the selector, with the venta criteria including category
        // and offset.
        return db.productoSyncDao()
            .buscarParaSelector(
                ProductoBusquedaLocal.venta(
                    texto = query,
                    categoria = categoria,
                    limite = limite,
                    offset = offset
                )
            )
            .map { it.toLocal() }
    }

    /** Reactivo: se actualiza con los cambios del catálogo local. */
    fun observarCategorias(): Flow<List<String>> = db.productoSyncDao().categorias()

    /**
     * Producto con sus presentaciones por id, o null si no está en el catálogo local.
     */
    override suspend fun obtenerProductoConPresentaciones(id: Long): ProductoConPresentacionesLocal? =
        db.productoSyncDao().porIdConPresentaciones(id)?.toLocal()

    /**
     * Mapa itemId → costo de referencia, reactivo al catálogo local.
     * DISTINCT: si el mapa no cambia, no se reemite.
     */
    fun observarCostosReferenciaPorIds(ids: List<Long>): Flow<Map<Long, Double>> =
        if (ids.isEmpty()) flowOf(emptyMap())
        else db.productoSyncDao()
            .observarCostos(ids.distinct())
            .map { filas -> filas.associate { it.id to it.precioCostoReferencia } }
            .distinctUntilChanged()


    /**
     * Subconjunto de [ids] que requieren vencimiento.
     */
    override suspend fun idsQueRequierenVencimiento(ids: List<Long>): Set<Long> =
        if (ids.isEmpty()) emptySet()
        else db.productoSyncDao().idsConVencimiento(ids.distinct()).toSet()

    /**
     * Url del thumb de cada id presente en el catálogo local. Los ids
     * repetidos se deduplican antes de consultar.
     */
    override suspend fun obtenerUrlsThumb(ids: List<Long>): Map<Long, String> {
        // The query is skipped for an empty list. Ids missing from the local catalog are absent
        // from the map, while a null value means the product exists but has no thumb.
        if (ids.isEmpty()) return emptyMap()
        return db.productoSyncDao()
            .obtenerThumbs(ids.distinct())
            .associate { it.id to it.urlImagenThumb }
    }

    /**
     * Búsqueda offline por código de barras: primero el código principal de la
     * presentación, luego los códigos secundarios. Solo devuelve productos activos.
     */
    override suspend fun buscarPorCodigoBarras(codigo: String): Pair<ProductoLocal, PresentacionLocal>? {
        // The getter reads the session on every access, so it is captured once. All lookups then
        // hit the same database.
        val database = db

        // 1️⃣ Match principal directo
        val pres = database.presentacionSyncDao().porCodigoBarras(codigo)
            ?: run {
                // 2️⃣ Fallback: código secundario → presentación padre
                val sec = database.codigoBarraSecundarioDao().porCodigo(codigo)
                    ?: return null
                // A secondary code whose presentation no longer exists locally yields null.
                database.presentacionSyncDao().porId(sec.presentacionId)
                    ?: return null
            }

        // 3️⃣ Producto padre; solo si está activo
        val prod = database.productoSyncDao().porId(pres.productoId)
            ?: return null
        // An inactive product yields null even after a principal code match. The secondary codes
        // are not tried in that case.
        if (!prod.estado) return null

        return prod.toLocal() to pres.toLocal()
    }

    // ── Sincronización ──────────────────────────────────────────────────────────
    /**
     * Sincroniza el catálogo local con el servidor, página a página.
     *
     * El [Mutex] impide que dos sincronizaciones corran a la vez.
     *
     * Decisión entre descarga completa y diferencial:
     *  - [forceCompleta] o [limpiarAntes] → `desde=null` (completa).
     *  - `serverTime` guardado y BD con datos → `desde=serverTime` (diferencial).
     *  - BD vacía con `serverTime` guardado → se borra el timestamp y se pide completa.
     *  - Sin `serverTime` (primera sync o timestamp perdido) → completa.
     *
     * [limpiarAntes] borra antes el catálogo local y el `serverTime`.
     * [onProgress] recibe (descargados, total) tras cada página.
     */
    override suspend fun sincronizar(
        forceCompleta: Boolean,
        limpiarAntes: Boolean,
        onProgress: ((descargados: Int, total: Int) -> Unit)?
    ) = syncMutex.withLock { // garantiza que dos resyncs nunca corran a la vez
        // The database is resolved once, so every write in this run goes to the empresa database
        // that was active when the run started.
        val database = db
        val productoDao = database.productoSyncDao()
        val presentacionDao = database.presentacionSyncDao()
        val barcodeDao = database.codigoBarraSecundarioDao()
        val syncDao = database.syncEstadoDao()

        // 1) Limpieza previa (opcional): borra el catálogo local y olvida el
        //    serverTime, de modo que la sync siguiente sea un reemplazo completo.
        if (limpiarAntes) {
            log.fine("limpiarAntes=true → borrando catálogo local y serverTime")
            // The three tables and the timestamp are cleared in one transaction, children before
            // parents.
            database.useWriterConnection { t ->
                t.immediateTransaction {
                    barcodeDao.deleteAll()
                    presentacionDao.deleteAll()
                    productoDao.deleteAll()
                    // null = forzar primera sync completa la próxima vez
                    syncDao.upsert(SyncEstadoEntity(productosSyncTime = null))
                }
            }
        }

        // 2) Decisión completa vs diferencial (ver KDoc de la función).
        val serverTimeGuardado = syncDao.getProductosSyncTime()
        // This is read after the optional cleanup, so with limpiarAntes it is always 0, and the
        // log reports localAntes=0.
        val localCount = productoDao.count()
        val bdVacia = localCount == 0
        val desde: String?
        val motivo: String

        when {
            forceCompleta || limpiarAntes -> {
                desde = null
                motivo = "forceCompleta/limpiarAntes"
            }

            // A differential download needs both a stored timestamp and at least one local
            // product.
            serverTimeGuardado != null && !bdVacia -> {
                desde = serverTimeGuardado
                motivo = "diferencial"
            }

            // The stale timestamp is cleared before downloading, so the next run still starts
            // complete even if this one stops before step 6.
            serverTimeGuardado != null && bdVacia -> {
                // Hay serverTime pero la BD está vacía: se invalida y se baja completo.
                syncDao.upsert(SyncEstadoEntity(productosSyncTime = null))
                desde = null
                motivo = "DB vacía con serverTime guardado"
            }

            else -> {
                desde = null
                motivo = "sin serverTime (primera sync o timestamp perdido)"
            }
        }

        // 3) Loop de paginación: descarga páginas hasta que `hayMasPaginas` sea
        //    false, persistiendo cada página antes de pedir la siguiente.
        var pagina = 0
        var serverTime: String? = null
        var total = 0
        var descargados = 0
        // Ids eliminados que informa la primera página; se purgan al terminar el loop.
        var eliminarTras: List<Long>? = null
        var zombisTras: List<Long>? = null
        // do-while always requests page 0, even when the result turns out empty.
        do {
            val wrapper = SafeApiCall.executeGet("ProductoSync") {
                api.sync(pagina, PAGE_SIZE, desde)
            }
            // Only page 0 supplies serverTime, the total and the deletion lists. The values that
            // later pages carry for these fields are ignored, so the whole run uses the server's
            // first snapshot.
            if (pagina == 0) {
                serverTime = wrapper.serverTime
                // When the server omits totalProductos, onProgress receives a total of 0.
                total = wrapper.totalProductos?.toInt() ?: 0
                eliminarTras = wrapper.presentacionesEliminadasIds
                zombisTras = wrapper.productosEliminadosIds
            }
            // Progress adds up the count the server reports per page, not productos.size. For
            // example, pages of 50, 50 and 20 give (50,T), (100,T) and (120,T).
            descargados += wrapper.cantidadEnPagina
            onProgress?.invoke(descargados, total)

            // Entities are built outside the transaction, so the writer connection is held only
            // for the writes.
            val toEntitiesProd = mutableListOf<ProductoSyncEntity>()
            val toEntitiesPres = mutableListOf<PresentacionSyncEntity>()
            val toEntitiesBarcode = mutableListOf<CodigoBarraSecundarioEntity>()
            val presentacionIdsPagina = mutableListOf<Long>()

            for (p in wrapper.productos) {

                toEntitiesProd.add(p.toEntity())
                for (pr in p.presentaciones) {

                    toEntitiesPres.add(pr.toEntity())
                    presentacionIdsPagina.add(pr.id)
                    pr.codigosBarrasSecundarios?.forEach { cb ->
                        toEntitiesBarcode.add(
                            CodigoBarraSecundarioEntity(
                                id = cb.id,
                                presentacionId = pr.id,
                                codigoBarras = cb.codigoBarras,
                                descripcion = cb.descripcion
                            )
                        )
                    }
                }
            }

            // 4) Persistencia de la página en una sola transacción: se reemplazan
            //    los códigos secundarios de sus presentaciones y se hace upsert
            //    de productos, presentaciones y códigos.
            database.useWriterConnection { t ->
                t.immediateTransaction {
                    // Each page first drops every secondary code of its own presentations, then
                    // writes back the codes it received. A code removed on the server therefore
                    // disappears, and a presentation whose code list is null ends up with none.
                    // Presentations outside this page keep their codes.
                    if (presentacionIdsPagina.isNotEmpty()) {
                        barcodeDao.eliminarPorPresentaciones(presentacionIdsPagina)
                    }
                    productoDao.upsertAll(toEntitiesProd)
                    presentacionDao.upsertAll(toEntitiesPres)
                    barcodeDao.upsertAll(toEntitiesBarcode)
                }
            }
            // Pages are numbered from 0 and requested in order until hayMasPaginas is false.
            pagina++
        } while (wrapper.hayMasPaginas)

        // 5) Purga de presentaciones y productos eliminados en el servidor,
        //    en una escritura final.
        database.useWriterConnection { t ->
            t.immediateTransaction {
                // The purge runs after every page has been upserted, so an id in these lists is
                // gone at the end even if a page wrote it back.
                eliminarTras?.let { if (it.isNotEmpty()) presentacionDao.deleteByIds(it) }
                // This is called inside the same transaction, so product deletions commit together
                // with the presentation deletions.
                zombisTras?.let { eliminarProductosFisicos(database, it) }
            }
        }

        // 6) Fija el nuevo serverTime como marca del próximo diferencial.
        if (serverTime == null) {
            // Nothing is written here. Whatever was stored before stays: null after a cleanup or
            // an empty-database run, or the previous value on a differential run.
            log.warning("serverTime es null, no se actualizó el timestamp → la próxima sync será completa")
        } else {
            // The new timestamp is stored only after all pages and the purge have finished. If
            // anything throws earlier, the stored value is left as it was before this point.
            syncDao.upsert(SyncEstadoEntity(productosSyncTime = serverTime))
        }
        // Auditoría de resync: qué se trajo y el estado del catálogo local antes/después.
        log.info("RESYNC ${if (desde == null) "COMPLETA" else "DIFERENCIAL"}: " +
                "descargados=$descargados de $total | localAntes=$localCount " +
                "localAhora=${productoDao.count()} | motivo=$motivo | serverTime=$serverTime")
    }

    /**
     * Elimina productos por id junto con sus presentaciones y códigos secundarios.
     */
    internal suspend fun eliminarProductosFisicos(
        db: TiendaAppDatabase,
        productoIds: List<Long>
    ) {
        // An empty list returns early and opens no query.
        if (productoIds.isEmpty()) return

        // Borrado manual en cascada.
        val presIds = db.presentacionSyncDao().idsPorProductos(productoIds)

        // Deletes go children first: codes, then presentations, then products. This way no
        // remaining row points at a deleted parent.
        if (presIds.isNotEmpty()) {
            db.codigoBarraSecundarioDao().eliminarPorPresentaciones(presIds)
            db.presentacionSyncDao().deleteByIds(presIds)
        }
        db.productoSyncDao().deleteByIds(productoIds)
    }

    /**
     * This depends only on the product row count, not on whether a timestamp is stored.
     */
    override suspend fun haySincronizacion(): Boolean {
        val database = db
        return database.productoSyncDao().count() > 0
    }

    override suspend fun contarLocal(): Int {
        val database = db
        return database.productoSyncDao().count()
    }


    // ── Imágenes y datos auxiliares del catálogo local ──────────────────────────
    /** Referencias de imagen de los productos del catálogo local. */
    suspend fun obtenerImagenRefs(): List<ProductoImagenRef> =
        db.productoSyncDao().obtenerImagenRefs()


    /** Referencias para la descarga de imágenes de los productos. */
    suspend fun obtenerDescargaRefs(): List<ProductoDescargaRef> =
        db.productoSyncDao().obtenerDescargaRefs()

    /** Productos del catálogo local sin imagen. */
    suspend fun obtenerSinImagen(): List<ProductoSinImagenRef> =
        db.productoSyncDao().obtenerSinImagen()

    /**
     * Categorías de un lote de productos, en una sola consulta.
     */
    suspend fun obtenerCategorias(ids: List<Long>): List<ProductoCategoriaRef> {
        // The query is skipped for an empty list.
        if (ids.isEmpty()) return emptyList()
        return db.productoSyncDao().obtenerCategorias(ids)
    }

    /**
     * Elimina del catálogo local los productos [ids], con sus presentaciones y
     * códigos secundarios ([eliminarProductosFisicos]), en una transacción.
     */
    override suspend fun eliminarProductosLocal(ids: List<Long>) {
        // Captured once so the transaction and the deletes use the same database.
        val database = db
        database.useWriterConnection { t ->
            t.immediateTransaction { eliminarProductosFisicos(database, ids) }
        }
    }

    // ── Mapeo response → entity ─────────────────────────────────────────────────
    private fun ProductoSyncResponse.toEntity(): ProductoSyncEntity {
        // Falls back to nombre when there is no billing name, so the normalized billing search
        // column is always filled.
        val nombreFact = nombreFacturacion ?: nombre
        // Falls back to the unit name when the abbreviation is missing.
        val unidadMedidaAbr = unidadMedidaAbreviatura ?: unidadMedidaNombre

        return ProductoSyncEntity(
            id, codigoInterno, nombre, nombreFact, descripcion, etiquetas,
            controlaStock, requiereVencimiento, stockActual, stockMinimo,
            nivelReposicion, precioCostoReferencia, nombreImagen, urlImagenFull,
            urlImagenThumb, estado, fechaRegistro, diasNuevo,
            fechaUltimaModificacion, categoriaNombre, departamentoNombre,
            unidadMedidaNombre, unidadMedidaAbr, marcaNombre, notaInterna,
            tipoProducto, precioAbierto, ventaBloqueada, ventaBloqueadaMotivo,
            // Columnas de búsqueda pre-normalizadas para las queries LIKE de Room.
            nombre.normalizeForSearch(),
            nombreFact.normalizeForSearch(),
            etiquetas.normalizeForSearchOrNull()
        )
    }

    private fun PresentacionSyncResponse.toEntity(): PresentacionSyncEntity {
        // Falls back to the unit name when the abbreviation is missing.
        val unidadAbr = unidadAbreviatura ?: unidadNombre
        return PresentacionSyncEntity(
            id, productoId, codigoBarras, nombrePresentacion, tipoPresentacion,
            esPrincipal, factorConversion, cantidadMinimaVenta, precioVenta,
            precioDescuento, precioOferta, precioFavorito, permitirDescuento,
            activoOferta, fechaInicioOferta, fechaFinOferta, visibleEnVenta,
            activo, unidadMedidaId, unidadNombre, unidadAbr, tipoCambio,
            diasVigenciaCambio, fechaActualizacion, subdivisionesInformativas,
            activarDescuentoAutomatico, cantidadMinDescuentoAut
        )
    }

    // ── Mapeo entity → domain ───────────────────────────────────────────────────
    private fun ProductoConPresentacionesEntity.toLocal() = ProductoConPresentacionesLocal(
        producto = producto.toLocal(),
        presentaciones = presentaciones.map { it.toLocal() }
    )

    /**
     * The pre-normalized search columns are not carried into ProductoLocal.
     */
    private fun ProductoSyncEntity.toLocal() = ProductoLocal(
        id, codigoInterno, nombre, nombreFacturacion, descripcion, etiquetas,
        controlaStock, requiereVencimiento, stockActual, stockMinimo,
        nivelReposicion, precioCostoReferencia, nombreImagen, urlImagenFull,
        urlImagenThumb, estado, fechaRegistro, diasNuevo,
        fechaUltimaModificacion, categoriaNombre, departamentoNombre,
        unidadMedidaNombre, unidadMedidaAbreviatura, marcaNombre, notaInterna,
        tipoProducto, precioAbierto, ventaBloqueada, ventaBloqueadaMotivo
    )

    private fun PresentacionSyncEntity.toLocal() = PresentacionLocal(
        id, productoId, codigoBarras, nombrePresentacion, tipoPresentacion,
        esPrincipal, factorConversion, cantidadMinimaVenta, precioVenta,
        precioDescuento, precioOferta, precioFavorito, permitirDescuento,
        activoOferta, fechaInicioOferta, fechaFinOferta, visibleEnVenta,
        activo, unidadMedidaId, unidadNombre, unidadAbreviatura, tipoCambio,
        diasVigenciaCambio, fechaActualizacion, subdivisionesInformativas,
        activarDescuentoAutomatico, cantidadMinDescuentoAut
    )

    /**
     * The logger name and the tag passed to SafeApiCall share the same text.
     */
    private companion object {
        const val TAG = "ProductoSync"
        val log: Logger = Logger.getLogger(TAG)
        // Tamaño de página pedido al endpoint de sincronización.
        const val PAGE_SIZE = 50
    }
}
