/*
 * Implements the bodega repository by forwarding each operation to the injected BodegaApiService
 * inside a SafeApiCall wrapper tagged with an operation label. The two reads go through executeGet
 * and the five writes go through execute. No state is kept besides the api reference.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.api.BodegaApiService
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.ActualizarBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository

class BodegaRepositoryImpl(
    private val api: BodegaApiService
) : BodegaRepository {

    /**
     * Each method passes its own distinct label string to SafeApiCall, separate from the api
     * method name.
     */
    override suspend fun listar(): List<BodegaResumenResponse> =
        SafeApiCall.executeGet("listarBodegas") { api.listar() }

    override suspend fun obtener(id: Long): BodegaDetalleResponse =
        SafeApiCall.executeGet("obtenerBodega") { api.obtener(id) }

    /**
     * The caller supplies the idempotency key, and it is passed to api.crear as is, next to the
     * request.
     */
    override suspend fun crear(
        idempotencyKey: String,
        request: CrearBodegaRequest
    ): BodegaResumenResponse =
        SafeApiCall.execute("crearBodega") { api.crear(idempotencyKey, request) }

    /**
     * The result of execute is not returned, so this method and the three after it give callers
     * Unit.
     */
    override suspend fun actualizar(id: Long, request: ActualizarBodegaRequest) {
        SafeApiCall.execute("actualizarBodega") { api.actualizar(id, request) }
    }

    override suspend fun marcarPrincipal(id: Long) {
        SafeApiCall.execute("marcarBodegaPrincipal") { api.marcarPrincipal(id) }
    }

    override suspend fun cambiarEstado(id: Long, activo: Boolean) {
        SafeApiCall.execute("cambiarEstadoBodega") { api.cambiarEstado(id, activo) }
    }

    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute("eliminarBodega") { api.eliminar(id) }
    }
}
