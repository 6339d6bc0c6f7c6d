package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ConteoApiService(private val client: HttpClient) {

    suspend fun agregarCaptura(idempotencyKey: String, id: Long, request: CapturaConteoRequest): ConteoRegistroResponse =
        client.post("inventario/conteos/$id/capturas") {
            // Reuse the same key when retrying one capture; a fresh key per attempt would let the
            // server record a retried capture twice.
            header("X-Idempotency-Key", idempotencyKey)
            // Without the JSON content type, Ktor cannot choose a serializer for the request body.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun listarCapturas(id: Long, soloMias: Boolean, limite: Int): List<ConteoRegistroResponse> =
        client.get("inventario/conteos/$id/capturas") {
            parameter("soloMias", soloMias)
            parameter("limite", limite)
        }.body()
}
