package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Cliente Ktor para los endpoints de conteo de inventario del backend.
 */
class ConteoApiService(private val client: HttpClient) {

    suspend fun agregarRegistro(
        idempotencyKey: String,
        id: Long,
        itemId: Long,
        request: AgregarRegistroConteoRequest
    ): ConteoRegistroResponse =
        client.post("inventario/conteos/$id/items/$itemId/registros") {
            // The caller's key is sent unchanged, so a retry that reuses the same key can be
            // recognized as the same registro.
            header("X-Idempotency-Key", idempotencyKey)
            // The content type must be set before setBody so the request object is serialized as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * This sends no idempotency key and does not read the response body.
     */
    suspend fun eliminarRegistro(id: Long, itemId: Long, registroId: Long) {
        client.delete("inventario/conteos/$id/items/$itemId/registros/$registroId")
    }

    suspend fun terminarItem(
        idempotencyKey: String,
        id: Long,
        itemId: Long
    ): ConteoItemResponse =
        client.post("inventario/conteos/$id/items/$itemId/terminar") {
            // Only the key is sent; this post has no body.
            header("X-Idempotency-Key", idempotencyKey)
        }.body()

}
