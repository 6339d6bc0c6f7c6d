package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarItemConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConteoApiService(private val client: HttpClient) {

    suspend fun agregarItem(
        idempotencyKey: String,
        id: Long,
        request: AgregarItemConteoRequest
    ): ConteoItemResponse =
        client.post("inventario/conteos/$id/items") {
            // The caller supplies the key, so a retried add can resend the same value.
            header("X-Idempotency-Key", idempotencyKey)
            // Setting JSON before setBody lets content negotiation pick a serializer for the
            // request object.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun listarItems(
        id: Long,
        q: String?,
        estado: String?,
        usuarioEmpresaId: Long?,
        bodegaId: Long?,
        sort: String?,
        dir: String?,
        page: Int,
        size: Int
    ): PageResponse<ConteoItemResumenResponse> =
        client.get("inventario/conteos/$id/items") {
            // Ktor's parameter skips null values, so unset filters and sorting are left out of the
            // query string instead of being sent empty.
            parameter("q", q)
            parameter("estado", estado)
            parameter("usuarioEmpresaId", usuarioEmpresaId)
            parameter("bodegaId", bodegaId)
            parameter("sort", sort)
            parameter("dir", dir)
            // Page and size are non-null, so they are always sent.
            parameter("page", page)
            parameter("size", size)
        }.body()
}
