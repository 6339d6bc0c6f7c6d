package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleLigeroResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ProductoApiService(
    private val client: HttpClient
) {

    suspend fun crearProducto(
        idempotencyKey: String,
        request: CrearProductoRequest,
        generarAutomaticamente: Boolean
    ): ProductoDetalleLigeroResponse {
        return client.post("productos/crear") {
            // Reuse the same key when retrying one creation, since a fresh key per attempt lets
            // duplicate products through.
            header("X-Idempotency-Key", idempotencyKey)
            // Sent in the query string as "true" or "false".
            parameter("generarAutomaticamente", generarAutomaticamente)
            // Declares JSON so the client's content negotiation serializes the request object.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun actualizarProducto(
        id: Long,
        request: ActualizarProductoRequest
    ) {
        // No response body is read; the function returns once the request completes.
        client.put("productos/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun listarMarcas(): List<MarcaComboResponse> {
        return client.get("producto/marcas/listar-activos")
            .body()
    }

}
