package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.api.PresentacionApiService
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.toDominio

class PresentacionesRepositoryImpl(
    private val api: PresentacionApiService
) : PresentacionesRepository {

    // ── Listados ──────────────────────────────────────────────────────────
    override suspend fun listarParaCompras(productoId: Long): List<PresentacionProductoResponse> =
        SafeApiCall.executeGet(tag = "listarParaCompras") {
            // Returns the response type as-is, with no domain mapping, unlike the price history
            // below.
            api.listarParaCompras(productoId)
        }

    override suspend fun listarParaInventario(productoId: Long): List<PresentacionProductoResponse> =
        SafeApiCall.executeGet(tag = "Presentaciones.listarParaInventario") {
            // Same shape as the purchases listing but a different api endpoint, so the two lists
            // may differ for the same productoId.
            api.listarParaInventario(productoId)
        }

    // ---- Historial de precios ----
    override suspend fun listarHistorialPrecios(
        productoId: Long,
        presentacionId: Long
    ): List<HistorialPrecioEvento> =
        SafeApiCall.executeGet(tag = "Presentaciones.historialPrecios") {
            // The map to domain runs after executeGet returns, outside the wrapped block, so it
            // applies only to a list that executeGet actually produced.
            api.listarHistorialPrecios(productoId, presentacionId)
        }.map { it.toDominio() }

    // ---- Actualización ----
    override suspend fun actualizarPresentacion(
        productoId: Long,
        presentacionId: Long,
        tipo: String,
        request: ActualizarPresentacionRequest
    ) {
        // tipo is forwarded as a free string with no check here, so any validation of its value
        // depends on the api side.
        SafeApiCall.execute(tag = "Presentaciones.actualizar") {
            api.actualizarPresentacion(productoId, presentacionId, tipo, request)
        }
    }

    // ---- Códigos de Barras ----
    override suspend fun agregarCodigoBarraSecundario(
        idempotencyKey: String,
        productoId: Long,
        presentacionId: Long,
        request: CrearCodigoBarrasRequest
    ) {
        // The caller must supply the idempotency key and reuse it when retrying the same addition.
        SafeApiCall.execute(tag = "Presentaciones.agregarCodigo") {
            api.agregarCodigoBarraSecundario(idempotencyKey, productoId, presentacionId, request)
        }
    }

    override suspend fun eliminarCodigoBarraSecundario(
        productoId: Long,
        presentacionId: Long,
        codigoId: Long
    ) {
        // Removes a single secondary code, identified by codigoId, within the given product and
        // presentation.
        SafeApiCall.execute(tag = "Presentaciones.eliminarCodigo") {
            api.eliminarCodigoBarraSecundario(productoId, presentacionId, codigoId)
        }
    }

    override suspend fun eliminarTodosCodigosBarrasSecundarios(
        productoId: Long,
        presentacionId: Long
    ) {
        SafeApiCall.execute(tag = "Presentaciones.eliminarTodosCodigos") {
            // Bulk variant: it clears every secondary code of the presentation in one call rather
            // than looping over single deletions.
            api.eliminarTodosCodigosBarrasSecundarios(productoId, presentacionId)
        }
    }

    // ---- Activar/Desactivar ----
    override suspend fun desactivar(productoId: Long, presentacionId: Long) {
        SafeApiCall.execute(tag = "Presentaciones.desactivar") {
            // Paired with reactivar below; each targets its own endpoint for the same product and
            // presentation ids.
            api.desactivar(productoId, presentacionId)
        }
    }

    override suspend fun reactivar(productoId: Long, presentacionId: Long) {
        SafeApiCall.execute(tag = "Presentaciones.reactivar") {
            api.reactivar(productoId, presentacionId)
        }
    }

    // ---- Eliminación física de presentación ----
    override suspend fun eliminarFisica(productoId: Long, presentacionId: Long) {
        SafeApiCall.execute(tag = "Presentaciones.eliminarFisica") {
            // Kept separate from desactivar and calls its own endpoint.
            api.eliminarFisica(productoId, presentacionId)
        }
    }

    // ---- Creación en producto existente ----
    override suspend fun crearVenta(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionVentaRequest
    ) {
        SafeApiCall.execute(tag = "Presentaciones.crearVenta") {
            // Sale and inventory creation differ only in request type and endpoint; both need a
            // caller-provided idempotency key.
            api.crearVenta(idempotencyKey, productoId, request)
        }
    }

    override suspend fun crearInventario(
        idempotencyKey: String,
        productoId: Long,
        request: CrearPresentacionInventarioRequest
    ) {
        SafeApiCall.execute(tag = "Presentaciones.crearInventario") {
            // Same flow as crearVenta but with CrearPresentacionInventarioRequest.
            api.crearInventario(idempotencyKey, productoId, request)
        }
    }
}
