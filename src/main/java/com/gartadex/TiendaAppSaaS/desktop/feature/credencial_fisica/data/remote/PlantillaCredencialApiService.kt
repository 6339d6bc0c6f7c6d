/*
 * Wraps three HTTP calls on the plantillas-credencial resource using the injected Ktor client. GET
 * decodes the template list from the response body. PUT sends the request as JSON to the
 * template's uuid path. DELETE removes the template at that path. Paths are relative, so the
 * client's base URL completes them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** Plantillas de credencial de la empresa de la sesión, guardadas por el UUID que elige el cliente. */
class PlantillaCredencialApiService(private val client: HttpClient) {

    suspend fun listar(): List<PlantillaCredencialResponse> =
        client.get("plantillas-credencial").body()

    suspend fun guardar(uuid: String, request: GuardarPlantillaCredencialRequest) {
        client.put("plantillas-credencial/$uuid") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun eliminar(uuid: String) {
        client.delete("plantillas-credencial/$uuid")
    }
}
