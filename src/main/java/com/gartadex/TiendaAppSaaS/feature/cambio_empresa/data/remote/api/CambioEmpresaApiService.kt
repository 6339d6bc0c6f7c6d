/*
 * Fetches the list of empresas over HTTP through the injected Ktor client.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response.MiEmpresaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class CambioEmpresaApiService(
    private val client: HttpClient,
) {
    /**
     * The relative path relies on the client's configured base URL, and body() deserializes the
     * response into the list.
     */
    suspend fun listaEmpresas(): List<MiEmpresaResponse> =
        client.get("empresa/lista-empresas").body()
}
