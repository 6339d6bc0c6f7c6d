package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AnularConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Suspend calls that recount an item, confirm a count and annul a count.
class ConteoApiService(
    private val client: HttpClient
) {

    suspend fun recontarItem(
        idempotencyKey: String,
        id: Long,
        itemId: Long
    ): ConteoItemResponse {
        // The path is relative, so it resolves against the client's configured base.
        return client.post("inventario/conteos/$id/items/$itemId/recontar") {
            // The caller's key is sent unchanged; this class never generates one.
            header("X-Idempotency-Key", idempotencyKey)
        }.body()
    }

    suspend fun confirmar(
        idempotencyKey: String,
        id: Long
    ): ConteoDetalleResponse {
        return client.post("inventario/conteos/$id/confirmar") {
            header("X-Idempotency-Key", idempotencyKey)
        }.body()
    }

    suspend fun anular(
        idempotencyKey: String,
        id: Long,
        request: AnularConteoRequest
    ) {
        // The response body is never read; the call returns Unit once the request completes.
        client.post("inventario/conteos/$id/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            // Only this call sends a body, so only it sets JSON, which lets content negotiation
            // serialize the request object.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
