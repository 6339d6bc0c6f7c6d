/*
 * Fetches a summary of product alerts for a date range from a reporting endpoint, using a Ktor
 * HttpClient.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.AlertasProductoResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

class InicioAlertasApiService(
    private val client: HttpClient,
) {
    /**
     * desde and hasta are plain strings, so the caller chooses the date format; they are sent as
     * query parameters.
     */
    suspend fun resumen(desde: String, hasta: String): AlertasProductoResumenResponse {
        val response: HttpResponse = client.get("reportes/productos/alertas/resumen") {
            parameter("desde", desde)
            parameter("hasta", hasta)
        }
        // body() decodes the response into AlertasProductoResumenResponse.
        return response.body()
    }
}
