package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.CerrarSesionRequest
import io.ktor.client.statement.bodyAsText

// A retired session has no access token left, so only the refresh token is sent.
internal suspend fun AuthRepositoryImpl.logoutSesionRetirada(
    refresh: String
): String = api.logout(
    request = CerrarSesionRequest(refresh),
    token = null
).bodyAsText()
