/*
 * Suspending contract that reads schedule status, requests an extension and grants one, returning
 * remote response types directly.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.EstadoHorarioResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.ExtensionOtorgadaResponse

interface HorarioServicioRepository {
    suspend fun obtenerEstado(): EstadoHorarioResponse

    /**
     * Takes no arguments and yields the same status type as obtenerEstado.
     */
    suspend fun solicitarExtension(): EstadoHorarioResponse

    /**
     * The caller supplies the idempotency key separately from the request body.
     */
    suspend fun otorgarExtension(
        idempotencyKey: String,
        request: OtorgarExtensionRequest
    ): ExtensionOtorgadaResponse
}
