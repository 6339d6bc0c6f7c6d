/*
 * Calls the sales settings endpoint over a Ktor HttpClient. A GET reads the configuration and a
 * PUT sends an ActualizarConfiguracionVentasRequest, and both decode the reply into
 * ConfiguracionVentasResponse.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.response.ConfiguracionVentasResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConfiguracionVentasApiService(
    private val client: HttpClient
) {

    suspend fun obtener(): ConfiguracionVentasResponse =
        client.get("configuracion/ventas").body()

    /**
     * The PUT returns the updated configuration in the same response type as the read.
     */
    suspend fun actualizar(request: ActualizarConfiguracionVentasRequest): ConfiguracionVentasResponse =
        client.put("configuracion/ventas") {
            // Marks the body as JSON so the client encodes the request object in that format.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
