/*
 * Wraps the service-hours endpoints on the injected Ktor client. Each suspend call sends one
 * request to a path relative to the client's configured base URL and deserializes the response
 * body into the declared type. Reading the state and requesting an extension send no body.
 * Granting an extension sends a JSON body and an idempotency header.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.EstadoHorarioResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.ExtensionOtorgadaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class HorarioServicioApiService(
    private val client: HttpClient
) {
    suspend fun obtenerEstado(): EstadoHorarioResponse =
        client.get("horario-servicio/estado").body()

    suspend fun solicitarExtension(): EstadoHorarioResponse =
        client.post("horario-servicio/extension/solicitar").body()

    suspend fun otorgarExtension(
        idempotencyKey: String,
        request: OtorgarExtensionRequest
    ): ExtensionOtorgadaResponse =
        client.post("horario-servicio/extension/otorgar") {
            // The caller supplies the key. A retry of the same grant should reuse it, so that all
            // attempts of one operation carry one key.
            header("X-Idempotency-Key", idempotencyKey)
            // Ktor's content negotiation picks its JSON converter from this type. Without it,
            // setBody would not serialize the request object as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
