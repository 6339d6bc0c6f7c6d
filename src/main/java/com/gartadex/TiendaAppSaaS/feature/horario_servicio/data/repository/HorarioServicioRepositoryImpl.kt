/*
 * Implements HorarioServicioRepository by handing each call to HorarioServicioApiService, wrapped
 * in SafeApiCall with a fixed label string per operation. Reading the current state goes through
 * SafeApiCall.executeGet, while requesting and granting an extension both go through
 * SafeApiCall.execute. The class holds no state besides the api reference.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.api.HorarioServicioApiService
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.EstadoHorarioResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.ExtensionOtorgadaResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioRepository

class HorarioServicioRepositoryImpl(
    private val api: HorarioServicioApiService
) : HorarioServicioRepository {

    override suspend fun obtenerEstado(): EstadoHorarioResponse =
        SafeApiCall.executeGet("obtenerEstadoHorarioServicio") { api.obtenerEstado() }

    /**
     * Takes no arguments and returns EstadoHorarioResponse, the same type obtenerEstado returns.
     */
    override suspend fun solicitarExtension(): EstadoHorarioResponse =
        SafeApiCall.execute("solicitarExtensionHorarioServicio") { api.solicitarExtension() }

    /**
     * The caller creates idempotencyKey, and this method passes it unchanged to the api along with
     * the request body.
     */
    override suspend fun otorgarExtension(
        idempotencyKey: String,
        request: OtorgarExtensionRequest
    ): ExtensionOtorgadaResponse =
        SafeApiCall.execute("otorgarExtensionHorarioServicio") {
            api.otorgarExtension(idempotencyKey, request)
        }
}
