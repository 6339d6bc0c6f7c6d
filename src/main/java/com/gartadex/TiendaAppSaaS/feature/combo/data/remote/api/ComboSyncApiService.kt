/*
 * Requests one page of combo sync data through the given Ktor client and decodes the response body
 * into a wrapper object; tamano defaults to 50.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.ComboSyncWrapperResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ComboSyncApiService(private val client: HttpClient) {
    suspend fun sync(pagina: Int, tamano: Int = 50, desde: String? = null): ComboSyncWrapperResponse {
        return client.get("combos/sync") {
            parameter("pagina", pagina)
            parameter("tamano", tamano)
            // Ktor skips null parameter values, so when desde is null only pagina and tamano are
            // sent.
            parameter("desde", desde)
        }.body()
    }
}
