/*
 * Calls the ticket settings endpoint over a Ktor HttpClient. A GET reads the configuration and a
 * PUT sends an ActualizarConfiguracionTicketRequest, and both decode the reply into
 * ConfiguracionTicketResponse.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request.ActualizarConfiguracionTicketRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConfiguracionTicketApiService(
    private val client: HttpClient
) {

    suspend fun obtener(): ConfiguracionTicketResponse =
        client.get("configuracion/ticket").body()

    /**
     * The PUT returns the configuration as stored by the server, not the request that was sent.
     */
    suspend fun actualizar(request: ActualizarConfiguracionTicketRequest): ConfiguracionTicketResponse =
        client.put("configuracion/ticket") {
            // Marks the body as JSON so the client encodes the request object in that format.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
