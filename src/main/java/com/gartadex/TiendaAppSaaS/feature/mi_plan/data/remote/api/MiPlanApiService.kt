/*
 * Fetches the account's plan and its invoices over HTTP through the injected Ktor HttpClient,
 * decoding each response body into the matching response type, with the invoice list returned page
 * by page.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiFacturaResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiPlanResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class MiPlanApiService(private val client: HttpClient) {

    suspend fun miPlan(): MiPlanResponse =
        client.get("empresa/mi-plan").body()

    suspend fun facturas(estado: String?, page: Int, size: Int): PageResponse<MiFacturaResponse> =
        client.get("mi-cuenta/facturas") {
            // A null estado leaves the parameter out of the query entirely instead of sending an
            // empty value.
            estado?.let { parameter("estado", it) }
            parameter("page", page)
            parameter("size", size)
        }.body()

    /**
     * The id goes straight into the path, so 42 requests mi-cuenta/facturas/42.
     */
    suspend fun factura(id: Long): MiFacturaResponse =
        client.get("mi-cuenta/facturas/$id").body()
}
