/*
 * Wraps four GET endpoints of the client reports API, each building a relative URL and query
 * parameters on the shared HttpClient and decoding the response body into its declared return
 * type. Two calls return paged results; the calls share no state and need no order.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.CarteraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.DeudorResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.SegmentacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.TopClienteResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

class ReporteClienteApiService(private val client: HttpClient) {

    /**
     * With no parameters, the body is decoded as CarteraResumenResponse because body() infers its
     * type from the return type.
     */
    suspend fun carteraResumen(): CarteraResumenResponse =
        client.get { url("reportes/clientes/cartera/resumen") }.body()

    suspend fun deudores(
        estado: String? = null,
        sort: String = "saldo",
        page: Int = 0,
        size: Int = 20
    ): PageResponse<DeudorResponse> =
        client.get {
            url("reportes/clientes/cartera")
            // Ktor's parameter skips null values, so the default null estado sends no estado
            // filter.
            parameter("estado", estado)
            parameter("sort", sort)
            // Without arguments, the request asks for page 0 with 20 items.
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun segmentacion(
        desde: String,
        hasta: String,
        inactividadDias: Int = 90
    ): SegmentacionResponse =
        client.get {
            url("reportes/clientes/segmentacion")
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("inactividadDias", inactividadDias)
        }.body()

    suspend fun topClientes(
        desde: String,
        hasta: String,
        metrica: String = "ventas",
        page: Int = 0,
        size: Int = 20
    ): PageResponse<TopClienteResponse> =
        client.get {
            url("reportes/clientes/top")
            // desde and hasta are sent as raw strings, with no formatting or checks here.
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("metrica", metrica)
            parameter("page", page)
            parameter("size", size)
        }.body()
}
