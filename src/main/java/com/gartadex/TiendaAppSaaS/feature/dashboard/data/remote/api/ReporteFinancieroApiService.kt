/*
 * Wraps GET calls to the financial report endpoints on the injected Ktor client. Each method adds
 * its query parameters and deserializes the response body into the matching response type. The
 * paths are relative, so the client's configuration decides the final URL. The methods share no
 * state beyond the client and can be called in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.ActividadHoyResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.EstadoDiaResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.GastoPeriodoResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.PosicionFinancieraResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.ResumenFinancieroResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.SerieFinancieraPuntoResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.VentaGananciaResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GranularidadSerie
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ReporteFinancieroApiService(private val client: HttpClient) {

    /**
     * The date bounds go out as plain strings with no format check here, so callers must send
     * whatever format the server parses.
     */
    suspend fun resumen(desde: String, hasta: String): ResumenFinancieroResponse =
        client.get("reportes/financieros/resumen") {
            parameter("desde", desde)
            parameter("hasta", hasta)
        }.body()

    /**
     * Paging defaults to the first page of 20 rows. For example, ventasConGanancia(d, h) sends
     * page=0&size=20, and the result comes wrapped in PageResponse.
     */
    suspend fun ventasConGanancia(desde: String, hasta: String, page: Int = 0, size: Int = 20): PageResponse<VentaGananciaResponse> =
        client.get("reportes/financieros/ventas") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("page", page)
            parameter("size", size)
        }.body()

    /**
     * Pages the same way as ventasConGanancia, with the same defaults of page 0 and size 20.
     */
    suspend fun gastos(desde: String, hasta: String, page: Int = 0, size: Int = 20): PageResponse<GastoPeriodoResponse> =
        client.get("reportes/financieros/gastos") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("page", page)
            parameter("size", size)
        }.body()

    /**
     * Unlike the sales and expense calls, this returns an unpaged list of points.
     */
    suspend fun serie(
        desde: String,
        hasta: String,
        granularidad: GranularidadSerie
    ): List<SerieFinancieraPuntoResponse> =
        client.get("reportes/financieros/serie") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            // Sends the enum constant's name, so renaming a GranularidadSerie constant changes the
            // value the server receives.
            parameter("granularidad", granularidad.name)
        }.body()

    /**
     * Takes no range, so the server alone decides which moment the position reflects.
     */
    suspend fun posicion(): PosicionFinancieraResponse =
        client.get("reportes/financieros/posicion").body()

    suspend fun actividadHoy(): ActividadHoyResponse =
        client.get("reportes/financieros/actividad-hoy").body()

    /**
     * Asks for one day's state, identified by a single date string rather than a range.
     */
    suspend fun estadoDia(fecha: String): EstadoDiaResponse =
        client.get("reportes/financieros/estado-dia") {
            parameter("fecha", fecha)
        }.body()
}
