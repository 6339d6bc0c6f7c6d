package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoAsociadoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ProductoApiService(private val client: HttpClient) {

    // Inyecta en la petición todos los filtros/orden de la consulta.
    // No inyecta q: cada llamada elige su endpoint según si hay búsqueda.
    private fun HttpRequestBuilder.filtros(f: ProductoFiltroConsulta) {
        // A null filter adds no query parameter, so the server sees only the filters that are set.
        parameter("estado", f.estado)
        parameter("departamentoId", f.departamentoId)
        parameter("categoriaId", f.categoriaId)
        parameter("conStock", f.conStock)
        parameter("soloNuevos", f.soloNuevos)
        parameter("orden", f.orden)
        parameter("direccion", f.direccion)
    }

    // Sin búsqueda: /productos/paginado/todos; con búsqueda: /productos/buscar?q=.
    suspend fun listarPaginado(
        filtro: ProductoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<ProductoListadoUiResponse> {
        // Whitespace-only search text counts as no search: "  " trims to empty, becomes null, and
        // selects the unfiltered listing; " mesa " is sent as "mesa".
        val q = filtro.q?.trim()?.takeIf { it.isNotEmpty() }
        val path = if (q == null) "productos/paginado/todos" else "productos/buscar"
        return client.get(path) {
            // Ktor's parameter() skips null values, so on the listing path q is left out of the
            // URL entirely.
            parameter("q", q)
            filtros(filtro)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

    suspend fun listarPorCatalogo(
        catalogo: String,
        catalogoId: Long,
        page: Int,
        size: Int
    ): PageResponse<ProductoAsociadoResponse> {
        return client.get("productos/por-catalogo") {
            parameter("catalogo", catalogo)
            parameter("catalogoId", catalogoId)
            parameter("page", page)
            parameter("size", size)
        }.body()
    }

}
