package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post

// HTTP calls for inventory counts.
class ConteoApiService(private val client: HttpClient) {
    suspend fun sembrar(idempotencyKey: String, id: Long): ConteoDetalleResponse =
        client.post("inventario/conteos/$id/sembrar") {
            // The same key should be reused when retrying a failed seed call, so the server can
            // recognise the repeat.
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

    // Paginado.
    suspend fun listarPaginado(
        estado: String?,
        bodegaId: Long?,
        asignadoA: Long?,
        soloMias: Boolean,
        desde: String?,
        hasta: String?,
        page: Int,
        size: Int,
    ): PageResponse<ConteoResumenResponse> =
        client.get("inventario/conteos") {
            // Ktor skips a parameter whose value is null, so unset filters are left out of the
            // query.
            parameter("estado", estado)
            parameter("bodegaId", bodegaId)
            parameter("asignadoA", asignadoA)
            // soloMias is non-null, so it is always sent, as "false" too.
            parameter("soloMias", soloMias)
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("page", page)
            parameter("size", size)
        }.body()
}
