/*
 * Downloads the income statement PDF as raw bytes, sending the main date range and an optional
 * comparison range as query parameters.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Exportaciones del panel analítico. Las fechas de comparación solo se envían cuando existen.
 */
class PanelAnaliticoApiService(private val client: HttpClient) {

    suspend fun estadoResultadosPdf(
        desde: String,
        hasta: String,
        compararDesde: String?,
        compararHasta: String?
    ): ByteArray =
        client.get("reportes/financieros/estado-resultados/pdf") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            // Each comparison bound is added on its own, so one can be sent without the other.
            compararDesde?.let { parameter("compararDesde", it) }
            compararHasta?.let { parameter("compararHasta", it) }
        }.body()
}
