/*
 * Sends the refresh token in a CerrarSesionRequest to api.logout, authorized with the saved
 * session's own token, and returns the response body as text.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.CerrarSesionRequest
import io.ktor.client.statement.bodyAsText

internal suspend fun AuthRepositoryImpl.logoutSesionIndividual(
    refresh: String,
    actual: SesionGuardada
): String = api.logout(
    request = CerrarSesionRequest(refresh),
    token = actual.token
).bodyAsText()
