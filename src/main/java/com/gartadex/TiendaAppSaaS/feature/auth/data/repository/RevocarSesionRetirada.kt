/*
 * Runs logoutSesionRetirada inside SafeApiCall.execute, tagged "logoutSesionRetirada", and returns
 * the text that call yields.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall

internal suspend fun AuthRepositoryImpl.revocarSesionRetirada(
    refresh: String
): String = SafeApiCall.execute(
    tag = "logoutSesionRetirada"
) {
    logoutSesionRetirada(refresh)
}
