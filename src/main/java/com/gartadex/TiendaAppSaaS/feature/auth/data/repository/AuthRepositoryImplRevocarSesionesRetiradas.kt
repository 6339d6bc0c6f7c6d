/*
 * Revokes the refresh tokens of removed sessions on the server one at a time, each under a
 * timeout; a failed revocation is logged and skipped.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun AuthRepositoryImpl.revocarSesionesEnServidor(sesiones: List<SesionGuardada>) {
    sesiones
        .map { it.refreshToken }
        .filter { it.isNotBlank() }
        .forEach { refresh ->
            try {
                withTimeoutOrNull(logoutTimeoutMillis) { revocarSesionRetirada(refresh) }
            } catch (c: CancellationException) {
                // Rethrown so cancelling the caller stops the loop instead of being logged as a
                // failed revocation.
                throw c
            } catch (e: Exception) {
                Logger.w(tag = "AuthRepository") { "No se pudo revocar una sesión retirada" }
            }
        }
}
