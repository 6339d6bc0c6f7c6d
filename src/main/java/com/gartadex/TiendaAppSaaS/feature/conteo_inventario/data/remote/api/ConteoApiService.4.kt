package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.ActualizarConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConteoApiService(private val client: HttpClient) {

    /** IDs of blocked products, optionally filtered by bodega. */
    suspend fun productosBloqueados(bodegaId: Long?): List<Long> =
        client.get {
            url("inventario/conteos/bloqueados")
            // A null bodegaId leaves the parameter out, so the list covers every bodega.
            parameter("bodegaId", bodegaId)
        }.body()

    suspend fun obtenerPorId(id: Long): ConteoDetalleResponse =
        client.get { url("inventario/conteos/$id") }.body()

    /**
     * The response body is never read; the call returns once the PATCH completes.
     */
    suspend fun actualizarMetadatos(id: Long, request: ActualizarConteoRequest) {
        client.patch {
            url("inventario/conteos/$id")
            // The JSON content type tells the client how to serialize the request object passed to
            // setBody.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

}
