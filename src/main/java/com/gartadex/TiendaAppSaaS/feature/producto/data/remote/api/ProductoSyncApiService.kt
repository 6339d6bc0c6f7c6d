package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.ProductoSyncWrapperResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Servicio de sincronización de productos.
 *
 * Llama a GET productos/sync?pagina={n}&tamano={n}&desde={valor} y devuelve
 * el wrapper que contiene la respuesta de sincronización.
 */
class ProductoSyncApiService(private val client: HttpClient) {

    /**
     * @param pagina Número de página.
     * @param tamano Registros por página.
     * @param desde  Marca desde la que sincronizar; null omite el parámetro.
     */
    suspend fun sync(
        pagina: Int,
        tamano: Int = 50,
        desde: String? = null,
    ): ProductoSyncWrapperResponse = client
        .get("productos/sync") {
            // Values go out through toString with no range check.
            parameter("pagina", pagina)
            parameter("tamano", tamano)
            // No null check is needed: Ktor's parameter skips null values, so with desde null and
            // pagina 1 the request is productos/sync?pagina=1&tamano=50.
            parameter("desde", desde)
        }
        .body()
}
