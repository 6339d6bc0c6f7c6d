/*
 * Calls the notification inbox endpoints through an injected Ktor HttpClient using relative paths,
 * decoding response bodies into the response types; no state is kept besides the client.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResumenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch

class NotificacionInboxApiService(
    private val client: HttpClient
) {
    /**
     * Page and size go out as query parameters unchanged, with no range check here.
     */
    suspend fun listar(page: Int, size: Int): PageResponse<NotificacionResponse> =
        client.get("notificaciones") {
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun resumen(): NotificacionResumenResponse =
        client.get("notificaciones/resumen").body()

    /**
     * Both mark calls return the summary decoded from the PATCH response body.
     */
    suspend fun marcarLeida(id: Long): NotificacionResumenResponse =
        client.patch("notificaciones/$id/leer").body()

    suspend fun marcarTodasLeidas(): NotificacionResumenResponse =
        client.patch("notificaciones/leer-todas").body()

    /**
     * The delete response is discarded; whether an error status throws depends on the client's
     * configuration.
     */
    suspend fun eliminar(id: Long) {
        client.delete("notificaciones/$id")
    }

    suspend fun vaciarHistorial() {
        client.delete("notificaciones")
    }
}
