package com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url

/**
 * Acceso REST de la activación FEL: devuelve el DTO remoto.
 */
class FelActivacionApiService(private val client: HttpClient) {

    /** `GET fel/mi-activacion` — estado de la activación FEL. */
    suspend fun miActivacion(): MiActivacionFelResponse =
        client.get { url("fel/mi-activacion") }.body()
}
