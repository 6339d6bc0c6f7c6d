/*
 * Fetches a day's cash consolidation from the server through a shared Ktor client, either parsed
 * or as PDF bytes, and lists physical cash registers for filtering; both consolidation calls use
 * one endpoint.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.CajaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoDiaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ConsolidadoDiaApiService(
    private val client: HttpClient
) {

    suspend fun obtenerConsolidadoDia(
        fecha: String?,
        cajaId: Long?
    ): ConsolidadoDiaResponse {

        return client
            .get("aperturas-caja/consolidado-dia") {

                // Ktor omits a null fecha or cajaId from the query instead of sending it empty.
                parameter("fecha", fecha)

                parameter("cajaId", cajaId)
            }
            .body()
    }

    suspend fun exportarConsolidadoDia(
        fecha: String?,
        cajaId: Long?
    ): ByteArray {

        return client
            .get("aperturas-caja/consolidado-dia") {

                parameter("fecha", fecha)

                parameter("cajaId", cajaId)

                // Only this flag separates the export from obtenerConsolidadoDia; the PDF reply is
                // read whole into memory.
                parameter("formato", "pdf")
            }
            .body()
    }

    suspend fun listarCajas(): List<CajaFiltroResponse> {

        return client
            .get("cajas-fisicas/todas")
            .body()
    }
}
