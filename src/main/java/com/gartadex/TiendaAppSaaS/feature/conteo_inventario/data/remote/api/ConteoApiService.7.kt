package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoCapturaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter

// Wraps HTTP calls for inventory counts.
class ConteoApiService(
    private val client: HttpClient
) {

    // === CAPTURA ===
    suspend fun datosCaptura(
        id: Long,
        productoId: Long,
        incluirCostos: Boolean
    ): ConteoCapturaProductoResponse =
        client.get("inventario/conteos/$id/productos/$productoId/captura") {
            // The flag is sent as the query string value "true" or "false".
            parameter("incluirCostos", incluirCostos)
        }.body()

    /**
     * Both ids go into the path, so the item is addressed under its count.
     */
    suspend fun obtenerItem(id: Long, itemId: Long): ConteoItemResponse =
        client.get("inventario/conteos/$id/items/$itemId").body()

    suspend fun quitarItem(id: Long, itemId: Long) {
        // The response body is never read, so nothing the server returns reaches the caller.
        client.delete("inventario/conteos/$id/items/$itemId")
    }

}
