/*
 * Passes the token to api.cerrarDispositivo and returns the raw response body as text.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import io.ktor.client.statement.bodyAsText

private suspend fun AuthRepositoryImpl.cerrarDispositivoRemoto(
    token: String
): String = api.cerrarDispositivo(token = token).bodyAsText()
