package com.gartadex.TiendaAppSaaS.feature.supervision_turno.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * Consulta de supervisión de un turno de caja abierto. La ruta es relativa a la URL base del
 * cliente.
 */
class SupervisionTurnoApiService(private val client: HttpClient) {

    suspend fun obtener(aperturaId: Long): SupervisionTurnoResponse =
        client.get("aperturas-caja/$aperturaId/supervision").body()
}
