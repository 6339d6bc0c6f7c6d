package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarBloqueoVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarCostoReferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.EstablecerExistenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ExistenciaAplicadaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Paths are relative, so requests only reach the server if the injected client has a base URL
 * configured.
 */
class ProductoApiService(private val client: HttpClient) {

    /**
     * Actualiza el bloqueo de venta de un producto.
     */
    suspend fun actualizarBloqueoVenta(id: Long, request: ActualizarBloqueoVentaRequest) {
        client.patch("productos/$id/bloqueo-venta") {
            // Marks the body as JSON so content negotiation serializes the request object; without
            // it, setBody has no converter chosen for this type.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Actualiza el costo de referencia de un producto.
     */
    suspend fun actualizarCostoReferencia(id: Long, request: ActualizarCostoReferenciaRequest) {
        client.patch("productos/$id/costo-referencia") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Establece la existencia actual de un producto.
     */
    suspend fun establecerExistencia(productoId: Long, request: EstablecerExistenciaRequest): ExistenciaAplicadaResponse {
        // PUT sets the stock to the given value rather than adjusting it, and the reply is read as
        // the applied stock.
        return client.put("inventario/productos/$productoId/existencia") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }
}
