package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * Versión de escritorio publicada por el backend (`GET actualizaciones/desktop`). Los fallos son
 * los de SafeApiCall; quien llama decide si la versión aplica a este equipo.
 */
class ActualizacionDesktopRepository(
    private val client: HttpClient,
) {
    suspend fun obtener(): ConfiguracionActualizacionDesktop =
        SafeApiCall.executeGet("ActualizacionDesktop.obtener") {
            client.get("actualizaciones/desktop").body()
        }
}
