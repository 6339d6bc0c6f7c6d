/*
 * Calls the inventory settings endpoint over a Ktor HttpClient. A GET reads the configuration and
 * a PUT sends changes, and both decode the reply into ConfiguracionInventarioResponse.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request.ActualizarConfiguracionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConfiguracionInventarioApiService(
    private val client: HttpClient
) {

    suspend fun obtener(): ConfiguracionInventarioResponse =
        client.get("configuracion/inventario").body()

    /**
     * The PUT returns the configuration as the server replies, so callers can take the saved
     * values from that reply without a second read.
     */
    suspend fun actualizar(request: ActualizarConfiguracionInventarioRequest): ConfiguracionInventarioResponse =
        client.put("configuracion/inventario") {
            // Declares the body as JSON before setBody hands the request object to the client to
            // encode.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
