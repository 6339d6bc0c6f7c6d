package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarFotoGaleriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ProductoApiService(
    private val client: HttpClient
) {

    suspend fun actualizarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        request: ActualizarFotoGaleriaRequest
    ): ProductoImagenResponse =
        client.patch("productos/$productoId/imagenes/$imagenId") {
            // Ktor chooses the serializer by this content type; without it the request object has
            // no JSON converter and cannot be sent.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The response is never read, so this returns Unit whatever body the server sends back.
     */
    suspend fun eliminarFotoGaleria(productoId: Long, imagenId: Long) {
        client.delete("productos/$productoId/imagenes/$imagenId")
    }

    /**
     * The reply is decoded straight into ProductoEdicionResponse.
     */
    suspend fun obtenerEdicion(id: Long): ProductoEdicionResponse =
        client.get("productos/$id/edicion").body()
}
