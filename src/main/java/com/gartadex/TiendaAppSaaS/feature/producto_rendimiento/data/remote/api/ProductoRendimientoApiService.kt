/*
 * Fetches a product's performance report with one Ktor GET, putting the product id in the path and
 * the range in the query, then decoding the reply with body().
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.ProductoRendimientoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/** Llamada HTTP: GET de rendimiento de un producto para un rango. */
class ProductoRendimientoApiService(private val client: HttpClient) {

    suspend fun rendimiento(productoId: Long, rango: String): ProductoRendimientoResponse =
        client.get("reportes/productos/$productoId/rendimiento") {
            // The rango string goes through unchecked as ?rango=…, URL-encoded by Ktor.
            parameter("rango", rango)
        }.body()
}
