/*
 * Calls the label-template endpoints through the injected Ktor client. listar reads all templates
 * with GET, guardar sends one template as JSON with PUT under its uuid and returns the decoded
 * response, and eliminar sends DELETE under the uuid.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request.GuardarPlantillaEtiquetaRequest
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response.PlantillaEtiquetaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PlantillaEtiquetaApiService(private val client: HttpClient) {

    suspend fun listar(): List<PlantillaEtiquetaResponse> =
        client.get("plantillas-etiqueta").body()

    suspend fun guardar(uuid: String, request: GuardarPlantillaEtiquetaRequest): PlantillaEtiquetaResponse =
        client.put("plantillas-etiqueta/$uuid") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The response is not read, so nothing is returned to the caller.
     */
    suspend fun eliminar(uuid: String) {
        client.delete("plantillas-etiqueta/$uuid")
    }
}
