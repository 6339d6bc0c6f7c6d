/*
 * Adapts the physical cash register API service to the domain repository interface, sending every
 * call through SafeApiCall with its own operation label. Reads use executeGet and return the
 * decoded response; create and update use execute and return nothing to the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.api.CajaFisicaApiService
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.ActualizarCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.CrearCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository

class CajaFisicaRepositoryImpl(
    private val api: CajaFisicaApiService
) : CajaFisicaRepository {

    override suspend fun listarActivas(): List<CajaFisicaListResponse> =
        SafeApiCall.executeGet("CajasFisicas.activas") { api.listarActivas() }

    override suspend fun obtenerPorId(id: Long): CajaFisicaResponse =
        SafeApiCall.executeGet("CajasFisicas.detalle") { api.obtenerPorId(id) }

    /**
     * The idempotency key is handed to the API unchanged, so the caller decides whether a repeated
     * request reuses the same key.
     */
    override suspend fun crearCaja(
        idempotencyKey: String,
        request: CrearCajaFisicaRequest
    ) {
        SafeApiCall.execute("CajasFisicas.crear") {
            api.crearCaja(idempotencyKey, request)
        }
    }

    /**
     * Returns Unit, so the caller gets no updated record here and must fetch it again, for example
     * with obtenerPorId.
     */
    override suspend fun actualizarCaja(
        id: Long,
        request: ActualizarCajaFisicaRequest
    ) {
        SafeApiCall.execute("CajasFisicas.actualizar") {
            api.actualizarCaja(id, request)
        }
    }
}
