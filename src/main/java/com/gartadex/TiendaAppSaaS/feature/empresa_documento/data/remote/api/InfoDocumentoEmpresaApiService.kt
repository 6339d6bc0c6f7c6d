/*
 * Fetches the company document info with a GET to the relative path empresa/info-documento and
 * decodes the body into the response type.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class InfoDocumentoEmpresaApiService(private val client: HttpClient) {
    suspend fun obtener(): InfoDocumentoEmpresaResponse =
        client.get("empresa/info-documento").body()
}
