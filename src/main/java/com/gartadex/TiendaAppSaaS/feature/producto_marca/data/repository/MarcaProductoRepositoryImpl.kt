/*
 * Maps each product-brand operation of MarcaProductoRepository onto one MarcaProductoApi call,
 * wrapped in SafeApiCall with its own label string. The three reads use SafeApiCall.executeGet and
 * return its result. The writes use SafeApiCall.execute. The class shares no state beyond the
 * injected api, and it imposes no order of calls.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.api.MarcaProductoApi
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.domain.MarcaProductoRepository

/**
 * Holds only the api reference, so each call goes straight to the network layer without caching.
 */
class MarcaProductoRepositoryImpl(
    private val api: MarcaProductoApi

) : MarcaProductoRepository {

    override suspend fun listarActivas(): List<MarcaComboResponse> =
        SafeApiCall.executeGet("listarMarcasActivas") { api.listarActivos() }

    override suspend fun listarTodas(): List<MarcaResponse> =
        SafeApiCall.executeGet("listarMarcasTodas") { api.listarTodos() }

    override suspend fun obtenerPorId(id: Long): MarcaResponse =
        SafeApiCall.executeGet("obtenerMarcaPorId") { api.obtenerPorId(id) }

    override suspend fun crearMarca(
        idempotencyKey: String,
        request: CrearMarcaRequest,
        imagen: ByteArray?
    ): MarcaResponse {
        // The idempotencyKey and a possibly null imagen are forwarded unchanged, and the response
        // from execute becomes the created MarcaResponse.
        return SafeApiCall.execute("crearMarcaProducto") { api.crearMarca(idempotencyKey, request, imagen) }
    }

    override suspend fun actualizarMarca(
        id: Long,
        request: ActualizarMarcaRequest
    ) {
        // Whatever execute yields is discarded, so callers receive Unit.
        SafeApiCall.execute("actualizarMarcaProducto") { api.actualizar(id, request) }
    }

    override suspend fun actualizarImagen(
        id: Long,
        imagen: ByteArray
    ) {
        SafeApiCall.execute("actualizarImagenMarcaProducto") { api.actualizarImagen(id, imagen) }
    }

    override suspend fun eliminarMarca(id: Long) {
        SafeApiCall.execute("eliminarMarcaProducto") { api.eliminar(id) }
    }

    override suspend fun eliminarMarcaFisicamente(id: Long) {
        // This differs from eliminarMarca only in calling api.eliminarFisico under its own label.
        SafeApiCall.execute("eliminarFisicoMarcaProducto") { api.eliminarFisico(id) }
    }

    override suspend fun reactivarMarca(id: Long) {
        SafeApiCall.execute("reactivarMarcaProducto") { api.reactivar(id) }
    }
}
