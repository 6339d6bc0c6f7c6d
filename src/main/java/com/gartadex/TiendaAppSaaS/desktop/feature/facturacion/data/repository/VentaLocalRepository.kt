package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PrecioVolumenCalculator
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.montoLineaRoom
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toCotizacionDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toDocumentoParaPdf
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toDocumentoVentaParaPdf
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toItemUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toVentaDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.TipoPedido
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.math.BigDecimal
import java.util.UUID
import java.util.logging.Logger
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class VentaLocalRepository(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    private val productoSyncRepository: ProductoSyncRepository
) {
    companion object {
        val log: Logger = Logger.getLogger("VentaLocalRepo")

        /**
         * Prices are kept as Long with four implied decimals, so 12.5 is stored as 125000.
         */
        private const val ESCALA = 10000L
    }

    /** Opens the local database of the company in the active session. */
    private fun db(): TiendaAppDatabase {
        // Looked up on every call, so a session change switches to the new company's database;
        // with no active session, error() throws IllegalStateException instead of opening one.
        val claims = sessionManager.userInfo.value
            ?: error("No hay sesión activa para abrir la base local")
        return databaseManager.getDatabase(claims.empresaId)
    }

    /**
     * Devuelve todos los pedidos en curso (ventas + cotizaciones) mezclados
     * y ordenados del más antiguo al más reciente. Se usa un número de orden (1, 2, 3...)
     * como título para que sea identificable a simple vista (Pedido 1, Pedido 2...).
     */
    suspend fun cargarPedidos(usuarioEmpresaId: Long): List<PedidoUiModel> {
        val bd = db()

        val ventas = bd.ventaEnCursoDao().getVentasEnCurso(usuarioEmpresaId)
        val cotizaciones = bd.cotizacionEnCursoDao().getCotizacionesEnCurso(usuarioEmpresaId)

        // Mezclar ambos tipos por fecha de creación (el más antiguo primero).
        val lista = (ventas.map { it to null } + cotizaciones.map { null to it })
            .sortedBy { pair -> pair.first?.fechaCreacion ?: pair.second!!.fechaCreacion }

        val pedidos = mutableListOf<PedidoUiModel>()
        // Sales and quotes keep separate counters, so the mixed list sorted by date [sale, quote,
        // sale] gets the titles "Pedido 1", "Cotización 1", "Pedido 2".
        var ordenPedido = 0
        var ordenCotizacion = 0
        // Each pair has exactly one non-null side, which the `!!` in the sort depends on. The sort
        // is stable, so on equal dates sales stay ahead of quotes.
        for ((venta, cotizacion) in lista) {
            when {
                venta != null -> {
                    ordenPedido++
                    val items = bd.ventaEnCursoDetalleDao().getDetalles(venta.idLocal)
                        .map { it.toItemUiModel() }
                    pedidos += venta.toPedidoUiModel(items, "Pedido $ordenPedido")
                }
                cotizacion != null -> {
                    ordenCotizacion++
                    val items = bd.cotizacionEnCursoDetalleDao().getDetalles(cotizacion.idLocal)
                        .map { it.toItemUiModel() }
                    pedidos += cotizacion.toPedidoUiModel(items, "Cotización $ordenCotizacion")
                }
            }
        }

        // Adjuntar la URL de la imagen a cada producto (no combo) que aún no la tenga;
        // si no se encuentra, queda null.
        val productoIds = pedidos.flatMap { it.items }
            .filter { it.comboId == null }
            .map { it.productoId }
            .distinct()
        // With no orders, or only combo items, the URL lookup is skipped entirely.
        if (productoIds.isEmpty()) return pedidos
        val urlsPorProducto = productoSyncRepository.obtenerUrlsThumb(productoIds)
        return pedidos.map { pedido ->
            pedido.copy(items = pedido.items.map { item ->
                if (item.imagenUrl == null && item.comboId == null) {
                    // An id missing from the map leaves the URL null. Items that already have a
                    // URL are not changed.
                    item.copy(imagenUrl = urlsPorProducto[item.productoId])
                } else item
            })
        }
    }

    /**
     * Crea un pedido vacío (store-and-forward). No llama al servidor.
     * Retorna el UUID sync del nuevo registro local.
     *
     * Cada tipo usa su propio DAO y su propia entidad.
     */
    suspend fun crearPedido(
        tipo: TipoPedido,
        usuarioEmpresaId: Long,
        tipoVenta: String = "DIRECTA"
    ): String {
        val db       = db()
        // The same UUID is stored as uuidSync and returned, so the caller can address the record
        // before any server sync.
        val uuid     = UUID.randomUUID().toString()
        val ahora    = System.currentTimeMillis()

        // tipoVenta is stored only for PEDIDO; a COTIZACION ignores it.
        return when (tipo) {
            TipoPedido.PEDIDO -> {
                val dao = db.ventaEnCursoDao()
                dao.insertar(
                    VentaEnCursoEntity(
                        uuidSync         = uuid,
                        usuarioEmpresaId = usuarioEmpresaId,
                        tipoVenta        = tipoVenta,
                        fechaCreacion        = ahora,
                        fechaActualizacion        = ahora
                    )
                )
                uuid
            }

            TipoPedido.COTIZACION -> {
                val dao = db.cotizacionEnCursoDao()
                dao.insertar(
                    CotizacionEnCursoEntity(
                        uuidSync         = uuid,
                        usuarioEmpresaId = usuarioEmpresaId,
                        fechaCreacion        = ahora,
                        fechaActualizacion        = ahora
                    )
                )
                uuid
            }
        }
    }

    /**
     * Elimina un pedido/cotización EN_CURSO junto con todos sus detalles y abonos.
     */
    suspend fun eliminarPedido(uuidSync: String) {
        val db = db()
        // Intentar primero como pedido
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // Pedidos are checked first, so a UUID found there never touches the cotización tables.
        if (venta != null) {
            eliminarVentaCompleta(venta.idLocal)
            return
        }
        // Intentar como cotización — si no existe tampoco, simplemente ignorar
        val cot = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
        // Details and header are deleted in one transaction, so a failure keeps both.
        db.useWriterConnection { tx ->
            tx.immediateTransaction {
                db.cotizacionEnCursoDetalleDao().eliminarByCotizacionId(cot.idLocal)
                db.cotizacionEnCursoDao().eliminarById(cot.idLocal)
            }
        }
    }

    /**
     * Elimina un pedido EN_CURSO junto con todos sus detalles, abonos y
     * devuelve los insumos reservados al stock local.
     *
     * 1. Recorre las líneas y suma [cantidad + cantidadGratis + cantidadAbono]
     *    a [productoEmpresa.existencias].
     * 2. Borra los abonos y los detalles.
     * 3. Borra la cabecera [venta_en_curso].
     */
    suspend fun eliminarVentaCompleta(idLocal: Long) {
        val db = db()
        // Stock return and all deletions commit or roll back together.
        db.useWriterConnection { tx ->
            tx.immediateTransaction {
                eliminarVentaCompletaEnTransaccion(db, idLocal)
            }
        }
    }

    // Adds the item to the sale in progress with the given uuid, or to the quote in progress
    // when no sale matches, then refreshes that document's totals. Returns -1 when neither exists.
    suspend fun agregarItem(
        uuidSync: String,
        item: ItemPedidoUiModel
    ): Long {
        val db = this.db()

        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)

        // A sale with this uuid takes precedence, so the quote lookup runs only when no sale
        // matches.
        if (venta != null) {
            // Numbering one past the highest existing orden places the new line after every
            // current line of this sale.
            val orden = db
                .ventaEnCursoDetalleDao()
                .getMaxOrden(venta.idLocal) + 1

            val entity = item.toVentaDetalleEntity(
                venta.idLocal,
                orden
            )

            val idLocal = db
                .ventaEnCursoDetalleDao()
                .insertar(entity)

            // Runs after the insert so the recalculated totals include the new line.
            recalcularTotalesVenta(db, venta.idLocal)

            return idLocal
        }

        // Neither document matched, so nothing is inserted and -1 is returned.
        val cotizacion = db
            .cotizacionEnCursoDao()
            .getByUuidSync(uuidSync)
            ?: return -1L

        val orden = db
            .cotizacionEnCursoDetalleDao()
            .getMaxOrden(cotizacion.idLocal) + 1

        val entity = item.toCotizacionDetalleEntity(
            cotizacion.idLocal,
            orden
        )

        val idLocal = db
            .cotizacionEnCursoDetalleDao()
            .insertar(entity)

        recalcularTotalesCotizacion(db, cotizacion.idLocal)

        return idLocal
    }

    /**
     * Updates the quantity and price of one line in an in-progress sale or quotation and then
     * recalculates that document's totals.
     */
    suspend fun incrementarCantidad(uuidSync: String, detalleIdLocal: Long, nuevaCantidad: Double) {
        val db = db()
        // Cantidad en presentación escalada a 4 decimales (×10000); con factor de conversión
        // se pasa a cantidad base para guardarla.
        val cantidadPresentacion: Long = (nuevaCantidad * 10000L).roundToLong()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // An unknown uuidSync is looked up as a quotation next; if it is neither a sale nor a
        // quotation, nothing is changed.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            val detalleDao = db.cotizacionEnCursoDetalleDao()
            val detalle = detalleDao.getDetalles(cotizacion.idLocal).firstOrNull { it.idLocal == detalleIdLocal } ?: return
            val factorImp = detalle.factorConversionSnapshot
            // Integer division truncates. With 2.5 stored as 25000 and a factor of 120000, the
            // base quantity is 25000 × 120000 / 10000 = 300000.
            val cantBase = if (factorImp != null) cantidadPresentacion * factorImp / 10000L else cantidadPresentacion
            // The price uses the unscaled quantity, so the automatic-discount minimum is compared
            // in presentation units.
            val (precioUnit, tipoPrecio) = recalcularPrecioLinea(detalle.precioBaseSnapshot, detalle.precioListaSnapshot, detalle.precioUnitario, detalle.tipoPrecio, detalle.activarDescuentoAutomatico, detalle.precioDescuentoSnapshot, detalle.cantidadMinDescuentoAut, nuevaCantidad)
            // The presentation quantity is stored only when a factor exists, but the line amount
            // always uses it.
            detalleDao.actualizarCantidadYPrecio(detalleIdLocal, if (factorImp != null) cantidadPresentacion else null, cantBase, precioUnit, tipoPrecio, montoLineaRoom(cantidadPresentacion, precioUnit))
            // Totals are recalculated only after the line is written, so they include the new
            // amount.
            recalcularTotalesCotizacion(db, cotizacion.idLocal)
        } else {
            val detalleDao = db.ventaEnCursoDetalleDao()
            val detalle = detalleDao.getById(detalleIdLocal) ?: return
            val factorImp = detalle.factorConversionSnapshot
            val cantBase = if (factorImp != null) cantidadPresentacion * factorImp / 10000L else cantidadPresentacion
            val (precioUnit, tipoPrecio) = recalcularPrecioLinea(detalle.precioBaseSnapshot, detalle.precioListaSnapshot, detalle.precioUnitario, detalle.tipoPrecio, detalle.activarDescuentoAutomatico, detalle.precioDescuentoSnapshot, detalle.cantidadMinDescuentoAut, nuevaCantidad)
            detalleDao.actualizarCantidadYPrecio(detalleIdLocal, if (factorImp != null) cantidadPresentacion else null, cantBase, precioUnit, tipoPrecio, montoLineaRoom(cantidadPresentacion, precioUnit))
            recalcularTotalesVenta(db, venta.idLocal)
        }
    }

    private fun recalcularPrecioLinea(
        precioBaseSnapshot: Long?,
        precioListaSnapshot: Long?,
        precioUnitarioActual: Long,
        tipoPrecioActual: String?,
        activarDescuentoAutomatico: Boolean,
        precioDescuentoSnapshot: Long?,
        cantidadMinDescuentoAut: Double?,
        nuevaCantidad: Double
    ): Pair<Long, String> {
        if (precioBaseSnapshot != null) {
            val base = precioBaseSnapshot
            // With no list-price snapshot, the base price is used as the list price too.
            val lista = precioListaSnapshot ?: base
            val precioCalculado = PrecioVolumenCalculator.calcular(
                cantidad = nuevaCantidad,
                precioBase = base.toDouble() / ESCALA,
                precioLista = lista.toDouble() / ESCALA,
                permitirDescuento = true,
                activarDescuentoAutomatico = activarDescuentoAutomatico,
                precioDescuento = precioDescuentoSnapshot?.let { it.toDouble() / ESCALA },
                cantidadMinDescuentoAut = cantidadMinDescuentoAut,
            )
            // The computed unit price is scaled back and rounded to the nearest unit, so 12.34567
            // becomes 123457.
            return (precioCalculado.precioUnitario * ESCALA).roundToLong() to precioCalculado.tipoPrecio
        }
        // Sin snapshot se usa el precio almacenado.
        return precioUnitarioActual to (tipoPrecioActual ?: "REGULAR")
    }

    suspend fun eliminarItem(uuidSync: String, detalleIdLocal: Long) {
        val database = db()
        val ventaEntity = database.ventaEnCursoDao().getByUuidSync(uuidSync)
        // A uuid with no sale is looked up as a quotation instead. If neither exists, nothing is
        // deleted.
        if (ventaEntity == null) {
            val cotEntity = database.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            database.cotizacionEnCursoDetalleDao().eliminarById(detalleIdLocal)
            recalcularTotalesCotizacion(database, cotEntity.idLocal)
            return
        }
        // The line is deleted before totals are recalculated, so the new totals leave it out.
        database.ventaEnCursoDetalleDao().eliminarById(detalleIdLocal)
        recalcularTotalesVenta(database, ventaEntity.idLocal)
    }

    suspend fun aplicarDescuentoLinea(
        uuidSync: String,
        detalleIdLocal: Long,
        descuentoPct: Double,
        precioCatalogo: Double,
        activarAutomaticoCatalogo: Boolean,
    ) {
        // Example: precioCatalogo 12.5 with descuentoPct 10 gives 12.5 × 0.9 × 10 000 = 112 500.
        val database = db()
        // Any nonzero percentage, even a negative one, turns off the automatic catalog price; only
        // a positive one marks the line DESCUENTO.
        val esLineaDescuento = descuentoPct != 0.0
        val esDescuento = descuentoPct > 0.0
        // Precio = precioCatalogo × (1 − descuentoPct / 100), escalado a 4 decimales.
        val precioUnit = (precioCatalogo * (1.0 - descuentoPct / 100.0) * 10_000L).roundToLong()

        // A sale with this uuid is checked first; quotations are looked up only when none exists.
        // A missing line or quotation returns without changes.
        val venta = database.ventaEnCursoDao().getByUuidSync(uuidSync)
        if (venta != null) {
            val detalle = database.ventaEnCursoDetalleDao().getById(detalleIdLocal) ?: return
            val cantidadPresentacion = detalle.cantidadPresentacion ?: detalle.cantidad
            // Si la línea viene del catálogo sin descuento manual (activarAutomaticoCatalogo=true
            // y descuentoPct=0.0), restauramos el automático; cualquier otro caso desactiva el automático.
            val nuevoAutomatico = activarAutomaticoCatalogo && !esLineaDescuento
            // The same scaled price is passed for both price fields, so they stay equal.
            database.ventaEnCursoDetalleDao().actualizarDescuentoLinea(
                detalleIdLocal,
                precioUnit,
                precioUnit,
                nuevoAutomatico,
                if (esDescuento) "DESCUENTO" else "REGULAR",
                montoLineaRoom(cantidadPresentacion, precioUnit),
            )
            // Totals are recomputed only after the line amount is stored.
            recalcularTotalesVenta(database, venta.idLocal)
            return
        }

        val cotizacion = database.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
        val detalleCot = database.cotizacionEnCursoDetalleDao()
            .getDetalles(cotizacion.idLocal)
            .firstOrNull { it.idLocal == detalleIdLocal } ?: return
        val nuevoAutomaticoCot = activarAutomaticoCatalogo && !esLineaDescuento
        database.cotizacionEnCursoDetalleDao().actualizar(
            detalleCot.copy(
                tipoPrecio = if (esDescuento) "DESCUENTO" else "REGULAR",
                precioBaseSnapshot = precioUnit,
                precioUnitario = precioUnit,
                activarDescuentoAutomatico = nuevoAutomaticoCot,
                subtotal = montoLineaRoom(
                    detalleCot.cantidadPresentacion ?: detalleCot.cantidad,
                    precioUnit,
                ),
            ),
        )
        recalcularTotalesCotizacion(database, cotizacion.idLocal)
    }

    /**
     * Persiste el comentario sobre un ítem en cualquier documento en curso (venta o cotización).
     */
    suspend fun comentarItem(uuidSync: String, detalleIdLocal: Long, comentario: String) {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // A venta with this uuid wins; otherwise the cotización is tried, and an unknown uuid or
        // item returns silently.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cotizacion.idLocal)
            val detalle = detalles.firstOrNull { it.idLocal == detalleIdLocal } ?: return
            // A blank comment is stored as null, clearing it.
            db.cotizacionEnCursoDetalleDao().actualizar(
                detalle.copy(comentario = comentario.takeIf { it.isNotBlank() })
            )
            return
        }
        // Fetched by id alone, unlike the cotización branch, which searches only that cotización's
        // items.
        val detalle = db.ventaEnCursoDetalleDao().getById(detalleIdLocal) ?: return
        db.ventaEnCursoDetalleDao().actualizar(
            detalle.copy(comentario = comentario.takeIf { it.isNotBlank() })
        )
    }

    suspend fun limpiarItems(uuidSync: String) {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // The uuid may belong to a sale or a quote. Sales are checked first, and if neither
        // matches, nothing is changed.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            db.cotizacionEnCursoDetalleDao().eliminarByCotizacionId(cotizacion.idLocal)
            recalcularTotalesCotizacion(db, cotizacion.idLocal)
            return
        }
        db.ventaEnCursoDetalleDao().eliminarByVentaId(venta.idLocal)
        // Only sales have payments, so clearing a sale also removes its payments, while a quote
        // loses only its detail lines.
        db.ventaEnCursoPagoDao().eliminarByVentaId(venta.idLocal)
        // Totals are recalculated after the deletes so the header matches an empty item list.
        recalcularTotalesVenta(db, venta.idLocal)
    }

    /**
     * Returns the idLocal of the line with this product and presentation, or null if there is none
     * or the uuid is unknown.
     */
    suspend fun buscarDetalleExistente(uuidSync: String, productoId: Long, presentacionId: Long?): Long? {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        if (venta != null) {
            return db.ventaEnCursoDetalleDao()
                .getByProductoYPresentacion(venta.idLocal, productoId, presentacionId)?.idLocal
        }
        val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return null
        return db.cotizacionEnCursoDetalleDao()
            .getByProductoYPresentacion(cotizacion.idLocal, productoId, presentacionId)?.idLocal
    }

    suspend fun confirmarVentaLocal(
        uuidSync: String,
        clienteId: Long?,
        clienteNombre: String,
        nombreReferencia: String?,
        receptorNit: String?,
        receptorNombre: String?,
        receptorDireccion: String?,
        pagos: List<PagoLocal>,
        aperturaCajaId: Long?
    ) {
        val db = db()
        // performUpsert runs on Room's writer connection.
        db.useWriterConnection {
            ConfirmarVentaLocalConexion(
                db = db,
                uuidSync = uuidSync,
                clienteId = clienteId,
                clienteNombre = clienteNombre,
                nombreReferencia = nombreReferencia,
                aperturaCajaId = aperturaCajaId,
                receptorNit = receptorNit,
                receptorNombre = receptorNombre,
                receptorDireccion = receptorDireccion,
                pagos = pagos,
                repository = this@VentaLocalRepository,
            ).invoke(it)
        }
    }

    /**
     * Registra localmente un despacho que ya existe en el backend ([remoteId]), con un UUID-sync
     * nuevo y en estado LOCAL_CONFIRMADA. El total se guarda escalado a 4 decimales.
     *
     * @param bodegaId bodega desde donde se despachó.
     */
    suspend fun registrarDespachoLocal(
        remoteId: Long,
        aperturaCajaId: Long?,
        usuarioEmpresaId: Long,
        bodegaId: Long,
        tipoVenta: String,
        clienteId: Long?,
        clienteNombre: String?,
        total: BigDecimal,
    ) {
        // One timestamp feeds both creadoAt and actualizadoAt, so a fresh row has the two equal.
        val ahora = System.currentTimeMillis()
        // The total is stored as a Long in ten-thousandths, so 12.5 becomes 125000. Digits past
        // the fourth decimal are truncated, so 1.23456 becomes 12345. Values beyond the Long range
        // do not throw; only their low 64 bits are kept.
        db().ventaEnCursoDao().insertar(
            VentaEnCursoEntity(
                uuidSync = UUID.randomUUID().toString(),
                usuarioEmpresaId = usuarioEmpresaId,
                bodegaId = bodegaId,
                aperturaCajaId = aperturaCajaId,
                tipoVenta = tipoVenta,
                clienteId = clienteId,
                clienteNombreSnapshot = clienteNombre,
                total = total.movePointRight(4).toLong(),
                ventaRemoteId = remoteId,
                estado = "LOCAL_CONFIRMADA",
                fechaCreacion = ahora,
                fechaActualizacion = ahora,
            ),
        )
    }

    /** Guarda el cliente asignado al pedido en curso. */
    suspend fun guardarClientePedido(
        uuidSync: String,
        clienteId: Long?,
        nombre: String?,
        nit: String?,
        aliasCF: String?,
    ) {
        db().ventaEnCursoDao().actualizarClientePedido(uuidSync, clienteId, nombre, nit, aliasCF, System.currentTimeMillis())
    }

    /** Quita la asignación de cliente del pedido. */
    suspend fun limpiarClientePedido(uuidSync: String) {
        db().ventaEnCursoDao().limpiarClientePedido(uuidSync, System.currentTimeMillis())
    }

    /**
     * Guarda el tipo de venta y la observación del pedido. Una observación en blanco se guarda
     * como null.
     */
    suspend fun guardarOpcionesVenta(uuidSync: String, tipoVenta: String, observacion: String?) {
        // Blank or whitespace-only text becomes null. Non-blank text is stored untrimmed.
        val obs = observacion?.takeIf { it.isNotBlank() }
        db().ventaEnCursoDao().actualizarOpcionesVenta(uuidSync, tipoVenta, obs, System.currentTimeMillis())
    }

    /** UUIDs de las ventas en curso del usuario que ya tienen cliente asignado. */
    fun observarClientesConCliente(usuarioEmpresaId: Long): Flow<Set<String>> =
        db().ventaEnCursoDao().getVentasEnCursoFlow(usuarioEmpresaId)
            .map { ventas -> ventas.asSequence().filter { it.clienteId != null }.map { it.uuidSync }.toHashSet() }

    /**
     * Null when no row has this uuidSync.
     */
    suspend fun obtenerEncabezado(uuidSync: String): VentaEnCursoEntity? =
        db().ventaEnCursoDao().getByUuidSync(uuidSync)

    /**
     * Guarda en la venta local los datos devueltos por el backend (identidad remota, numeración
     * y estado). No hace nada si la venta no existe.
     */
    suspend fun guardarDatosServidor(
        uuidSync: String,
        remoteId: Long,
        numeroInterno: Long?,
        numeroDocumento: String?,
        estadoNegocio: String?,
    ) {
        val dao = db().ventaEnCursoDao()
        // The DAO update is keyed by idLocal, so the row is looked up by uuidSync first. An
        // unknown uuidSync returns without raising any error.
        val venta = dao.getByUuidSync(uuidSync) ?: return
        dao.guardarDatosServidor(
            venta.idLocal, remoteId, numeroInterno, numeroDocumento, estadoNegocio,
            System.currentTimeMillis(),
        )
    }

    fun getPendientesSyncFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getPendientesSyncFlow(usuarioEmpresaId)

    /** Ventas confirmadas del usuario dentro de la apertura de caja indicada. */
    fun getConfirmadasDeTurnoFlow(usuarioEmpresaId: Long, aperturaCajaId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getConfirmadasDeTurnoFlow(usuarioEmpresaId, aperturaCajaId)

    /** Ventas que no forman parte de la apertura vigente. */
    fun getFueraDelTurnoVigenteFlow(aperturaVigenteId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getFueraDelTurnoVigenteFlow(aperturaVigenteId)

    /** Cantidad de ventas retenidas localmente del usuario. */
    fun contarRetenidasLocalFlow(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarRetenidasLocalFlow(usuarioEmpresaId)

    suspend fun lineasDeVenta(idLocal: Long): List<VentaEnCursoDetalleEntity> =
        db().ventaEnCursoDetalleDao().getDetalles(idLocal)

    suspend fun pagosDeVenta(idLocal: Long): List<VentaEnCursoPagoEntity> =
        db().ventaEnCursoPagoDao().getPagos(idLocal)

    /**
     * Reabre la venta para edición: limpia error → quita la apertura → estado BORRADOR → libera
     * para sync. No hace nada si la venta no existe.
     */
    suspend fun revertirParaEditar(uuidSync: String) {
        val dao = db().ventaEnCursoDao()
        // An unknown uuidSync returns without error, as in guardarDatosServidor.
        val venta = dao.getByUuidSync(uuidSync) ?: return
        // All four writes share this timestamp. They are separate calls, so an exception partway
        // leaves the earlier steps applied.
        val ahora = System.currentTimeMillis()
        dao.limpiarError(venta.idLocal, ahora)
        // Passing null clears the apertura link. The public sellarApertura takes only a non-null
        // id, so this path is the one that unlinks.
        dao.sellarApertura(venta.idLocal, null, ahora)
        dao.cambiarEstado(venta.idLocal, "BORRADOR", ahora)
        dao.liberarParaSync(venta.idLocal, ahora)
    }

    /** Ventas todavía sin apertura de caja asignada. */
    fun getSinTurnoFlow(): Flow<List<VentaEnCursoEntity>> = db().ventaEnCursoDao().getSinTurnoFlow()

    /** Liga la venta local a la apertura de caja [aperturaCajaId]. */
    suspend fun sellarApertura(idLocal: Long, aperturaCajaId: Long) {
        db().ventaEnCursoDao().sellarApertura(idLocal, aperturaCajaId, System.currentTimeMillis())
    }

    /** Cuenta ventas sin sincronizar. */
    fun contarSinSubirFlow(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarSinSubirFlow(usuarioEmpresaId)

    /**
     * Ventas confirmadas en un rango de fechas.
     */
    fun getConfirmadasPorFecha(
        usuarioEmpresaId: Long,
        desde: Long,
        hasta: Long,
    ): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getConfirmadasPorFechaFlow(usuarioEmpresaId, desde, hasta)

    /** Cuenta ventas confirmadas. */
    fun contarConfirmadas(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarConfirmadasFlow(usuarioEmpresaId)

    suspend fun confirmarCotizacionLocal(
        uuidSync: String,
        clienteId: Long?,
        clienteNombre: String,
        fechaVencimiento: Long? = null,
        observacion: String? = null,
        nombreReferencia: String? = null,
    ) {
        val db = db()
        // Reading the cotización, requesting the next number and applying the confirmation share
        // one immediate transaction, so the write lock is taken before the first read and no other
        // writer can change the row in between.
        db.useWriterConnection { transactor ->
            transactor.confirmarCotizacionLocalTransaccion(
                db, uuidSync, observacion, nombreReferencia, clienteId, clienteNombre, fechaVencimiento, this,
            )
        }
    }

    /**
     * Obtiene una cotización por uuidSync y la convierte a [VentaDetalleResponse] para generar
     * el PDF. Devuelve null si no existe o no tiene detalles.
     *
     * Si [creadoPorNombre] se pasa, se incluye en el documento.
     */
    suspend fun obtenerCotizacionParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): VentaDetalleResponse? {
        val db = db()
        val cot = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return null
        val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cot.idLocal)
        if (detalles.isEmpty()) return null
        return cot.toDocumentoParaPdf(detalles, creadoPorNombre)
    }

    /**
     * Obtiene una venta por uuidSync y la convierte a [VentaDetalleResponse]
     * para generar el PDF. Devuelve null si no existe o no tiene detalles.
     *
     * Si [creadoPorNombre] se pasa, se incluye en el documento.
     */
    suspend fun obtenerVentaParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): VentaDetalleResponse? {
        val db = db()
        // Returns null both when the venta is missing and when it has no detalles, so callers
        // cannot tell these cases apart.
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync) ?: return null
        val detalles = db.ventaEnCursoDetalleDao().getDetalles(venta.idLocal)
        if (detalles.isEmpty()) return null
        return venta.toDocumentoVentaParaPdf(detalles, creadoPorNombre)
    }

    /**
     * Versión Flow de [obtenerCotizacionParaDocumento].
     * Emite el documento de cotización cada vez que el registro cambia en Room.
     */
    fun observarCotizacionNumeradaParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): Flow<VentaDetalleResponse> {
        val db = db()
        val cotizacionFlow = db
            .cotizacionEnCursoDao()
            .getByUuidSyncFlow(uuidSync)
        // mapNotNull skips emissions while the row is missing or has no detalles, so collectors
        // never receive null and may wait until a valid document exists.
        return cotizacionFlow.mapNotNull { cot ->
            cot ?: return@mapNotNull null
            // Detalles are read once per cotización emission; this flow re-emits only when the
            // cotización row changes.
            val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cot.idLocal)
            if (detalles.isEmpty()) null
            else cot.toDocumentoParaPdf(detalles = detalles, creadoPorNombre = creadoPorNombre)
        }
    }

    fun getCotizacionesConfirmadasPorFecha(
        usuarioEmpresaId: Long,
        desde: Long,
        hasta: Long,
    ): Flow<List<CotizacionEnCursoEntity>> =
        db().cotizacionEnCursoDao().getConfirmadasPorFechaFlow(usuarioEmpresaId, desde, hasta)

    /** Recalcula totales y saldo pendiente de una venta. */
    internal suspend fun recalcularTotalesVenta(db: TiendaAppDatabase, idLocal: Long) {
        val subtotal = db.ventaEnCursoDetalleDao().calcularSubtotal(idLocal)
        val totalPagado = db.ventaEnCursoPagoDao().calcularTotalPagado(idLocal)
        val now = System.currentTimeMillis()
        // Taxes and discount are always written as zero, so total equals subtotal.
        db.ventaEnCursoDao().actualizarTotales(
            idLocal = idLocal,
            subtotal = subtotal,
            totalImpuesto = 0L,
            totalDescuento = 0L,
            total = subtotal,
            totalPagadoLocal = totalPagado,
            saldoPendienteLocal = subtotal - totalPagado,
            fechaActualizacion = now,
        )
    }

    /** Recalcula totales de una cotización. */
    internal suspend fun recalcularTotalesCotizacion(db: TiendaAppDatabase, idLocal: Long) {
        val subtotal = db.cotizacionEnCursoDetalleDao().calcularSubtotal(idLocal)
        val now = System.currentTimeMillis()
        // Quotations store no payments, so only subtotal and total are refreshed; total mirrors
        // subtotal with zero tax and discount.
        db.cotizacionEnCursoDao().actualizarTotales(
            idLocal = idLocal,
            subtotal = subtotal,
            totalImpuesto = 0L,
            totalDescuento = 0L,
            total = subtotal,
            fechaActualizacion = now,
        )
    }
}
