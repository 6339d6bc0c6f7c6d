package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ConteoApiService(private val client: HttpClient) {
    suspend fun listarRegistros(
        id: Long,
        q: String?,
        usuarioEmpresaId: Long?,
        bodegaId: Long?,
        productoId: Long?,
        desde: String?,
        hasta: String?,
        sort: String?,
        dir: String?,
        page: Int,
        size: Int
    ): PageResponse<ConteoRegistroAuditoriaResponse> {
        return client.get("inventario/conteos/$id/registros") {
            // Ktor's parameter skips null values, so any filter left null is left out of the query
            // string rather than sent empty.
            parameter("q", q)
            parameter("usuarioEmpresaId", usuarioEmpresaId)
            parameter("bodegaId", bodegaId)
            parameter("productoId", productoId)
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("sort", sort)
            parameter("dir", dir)
            // page and size are non-null Ints, so they are always sent, even when every filter is
            // null.
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    /**
     * Returns a plain list rather than a PageResponse, so all participants of the count arrive in
     * one response.
     */
    suspend fun listarParticipantes(id: Long): List<ConteoParticipanteResponse> {
        return client.get("inventario/conteos/$id/participantes").body()
    }
}
