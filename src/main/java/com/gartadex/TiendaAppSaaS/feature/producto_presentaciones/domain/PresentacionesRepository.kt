/*
 * Declares the suspend operations for a product's presentations: listing, price history, updates,
 * secondary barcodes, deactivation, reactivation, physical deletion and creation. Each call takes
 * productoId, and calls on one presentation also take presentacionId. Listings return raw response
 * types, while the history returns domain events. The calls that create data take an
 * idempotencyKey as their first argument.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest

/**
 * Abstracción de presentaciones por producto.
 */
interface PresentacionesRepository {
    /**
     * Returns the response type itself, so callers read PresentacionProductoResponse fields
     * directly.
     */
    suspend fun listarParaCompras(productoId: Long): List<PresentacionProductoResponse>

    suspend fun listarParaInventario(productoId: Long): List<PresentacionProductoResponse>

    /**
     * The events can be passed to agruparHistorial to merge rows that share an origin, user and
     * timestamp.
     */
    suspend fun listarHistorialPrecios(productoId: Long, presentacionId: Long): List<HistorialPrecioEvento>

    /**
     * tipo is a plain String sent beside the typed request body.
     */
    suspend fun actualizarPresentacion(
        productoId: Long,
        presentacionId: Long,
        tipo: String,
        request: ActualizarPresentacionRequest
    )

    /** Añadir UN código de barras secundario a una presentación. */
    suspend fun agregarCodigoBarraSecundario(
        idempotencyKey: String,
        productoId: Long,
        presentacionId: Long,
        request: CrearCodigoBarrasRequest
    )

    /** Eliminar un código de barras secundario por [codigoId]. */
    suspend fun eliminarCodigoBarraSecundario(
        productoId: Long,
        presentacionId: Long,
        codigoId: Long
    )

    /** Eliminar TODOS los códigos secundarios de una presentación. */
    suspend fun eliminarTodosCodigosBarrasSecundarios(productoId: Long, presentacionId: Long)

    /**
     * desactivar and reactivar form a pair, kept apart from eliminarFisica.
     */
    suspend fun desactivar(productoId: Long, presentacionId: Long)
    suspend fun reactivar(productoId: Long, presentacionId: Long)
    suspend fun eliminarFisica(productoId: Long, presentacionId: Long)

    /**
     * Returns Unit, so the caller gets no created presentation back and must list again.
     */
    suspend fun crearVenta(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionVentaRequest
    )

    suspend fun crearInventario(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionInventarioRequest
    )
}
