/*
 * Refreshes access tokens for stored sessions, passing every refresh through one Mutex so that
 * concurrent callers never send duplicate refresh requests. Each public entry point takes the lock
 * and funnels into ejecutarRefresh. That method rereads the session, drops stale generations,
 * returns a token another caller already rotated, and reuses a result under ten seconds old;
 * otherwise it calls enviarRefresh. enviarRefresh sends the request, asks preferences to reject
 * the session on 401 or 403, and saves valid responses. The recientes map is shared state, read
 * and written only by code running under the lock.
 */
package com.gartadex.TiendaAppSaaS.core.network

import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.session.SesionOrigen
import com.gartadex.TiendaAppSaaS.core.session.SesionVigente
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.RefreshTokenRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RefreshAuthenticator(
    private val authApi: RefreshApiService,
    internal val preferences: AuthPreferences,
    private val deviceInfo: DeviceInfoProvider,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    // Success carries the token callers should use. SessionRejected comes from refrescarSesion
    // finding no valid session, or from preferences confirming a rejection. Every other problem is
    // TransientFailure.
    sealed interface RefreshOutcome {
        data class Success(val token: String) : RefreshOutcome
        data object SessionRejected : RefreshOutcome
        data object TransientFailure : RefreshOutcome
    }

    // Every path into ejecutarRefresh holds this lock. A kotlinx Mutex is not reentrant, so
    // calling these methods while already holding it would suspend forever.
    val mutex = Mutex()
    // Holds the last successful refresh per usuarioEmpresaId.
    private val recientes = mutableMapOf<Long, Reciente>()

    // An undecodable token or a missing exp gives false, so such tokens are never refreshed
    // proactively. Example: with exp at 1,000 s and now at 820,000 ms, the gap is 1,000,000 −
    // 820,000 = 180,000, which is not below the margin, so the result is false; one millisecond
    // later it is true.
    fun jwtExpiraDentroDeMargen(token: String?): Boolean {
        val expSegundos = JwtClaims.decode(token)?.exp ?: return false
        return expSegundos * 1000 - nowMillis() < PROACTIVE_REFRESH_MARGIN_MS
    }

    // The header from the failed request lets ejecutarRefresh detect that the token was already
    // rotated and return the new one with no network call.
    suspend fun authenticate(originalAuthHeader: String, origen: SesionOrigen): RefreshOutcome =
        mutex.withLock {
            ejecutarRefresh(
                usuarioEmpresaId = origen.usuarioEmpresaId,
                originalAuthHeader = originalAuthHeader,
                generation = origen.generation,
                reutilizarReciente = true,
            )
        }

    // The check without the lock skips waiting when the token is still fresh. It is repeated under
    // the lock because another coroutine may have refreshed or replaced the session while this one
    // waited.
    suspend fun refrescarProactivamente(origen: SesionOrigen): RefreshOutcome {
        val previaSinLock = preferences.sesionVigente(origen.usuarioEmpresaId)
            ?: return RefreshOutcome.TransientFailure
        if (previaSinLock.generation != origen.generation) return RefreshOutcome.TransientFailure
        if (!jwtExpiraDentroDeMargen(previaSinLock.sesion.token)) {
            return RefreshOutcome.Success(previaSinLock.sesion.token)
        }
        return mutex.withLock {
            val actual = preferences.sesionVigente(origen.usuarioEmpresaId)
                ?: return@withLock RefreshOutcome.TransientFailure
            if (actual.generation != origen.generation) return@withLock RefreshOutcome.TransientFailure
            val token = actual.sesion.token
            if (!jwtExpiraDentroDeMargen(token)) {
                RefreshOutcome.Success(token)
            } else {
                ejecutarRefresh(
                    usuarioEmpresaId = origen.usuarioEmpresaId,
                    originalAuthHeader = "Bearer $token",
                    generation = origen.generation,
                    reutilizarReciente = true,
                )
            }
        }
    }

    // The active session is read outside the lock. If its token changes before the lock is taken,
    // the header comparison in ejecutarRefresh returns the newer token instead of sending a
    // request.
    suspend fun refrescarSesionCoordinadoDetallado(forzarFresco: Boolean = false): RefreshOutcome {
        val inicial = preferences.sesionActivaVigente()
            ?: return RefreshOutcome.TransientFailure
        return mutex.withLock {
            ejecutarRefresh(
                usuarioEmpresaId = inicial.sesion.usuarioEmpresaId,
                originalAuthHeader = "Bearer ${inicial.sesion.token}",
                generation = inicial.generation,
                reutilizarReciente = !forzarFresco,
            )
        }
    }

    suspend fun refrescarSesionCoordinado(forzarFresco: Boolean = false): LoginTokenResponse? {
        val inicial = preferences.sesionActivaVigente() ?: return null
        return mutex.withLock {
            val outcome = ejecutarRefresh(
                usuarioEmpresaId = inicial.sesion.usuarioEmpresaId,
                originalAuthHeader = "Bearer ${inicial.sesion.token}",
                generation = inicial.generation,
                reutilizarReciente = !forzarFresco,
            )
            // On success the stored session is read back and converted, so the caller gets what
            // preferences holds, even when no request was sent.
            if (outcome is RefreshOutcome.Success) preferences.sesion(inicial.sesion.usuarioEmpresaId)?.toResponse() else null
        }
    }

    // Unlike the other entry points, a missing session here yields SessionRejected. forzarFresco
    // defaults to true, so a recent result is not reused.
    suspend fun refrescarSesion(usuarioEmpresaId: Long, forzarFresco: Boolean = true): RefreshOutcome =
        mutex.withLock {
            val actual = preferences.sesionVigente(usuarioEmpresaId)
                ?: return@withLock RefreshOutcome.SessionRejected
            ejecutarRefresh(
                usuarioEmpresaId = usuarioEmpresaId,
                originalAuthHeader = "Bearer ${actual.sesion.token}",
                generation = actual.generation,
                reutilizarReciente = !forzarFresco,
            )
        }

    suspend fun sincronizarDeviceMode() {
        if (preferences.token.isNullOrBlank()) return
        // The wait is capped at 1.5 s and the outcome is discarded. A request already in flight
        // still completes inside NonCancellable.
        withTimeoutOrNull(1_500L) { refrescarSesionCoordinadoDetallado() }
    }

    private suspend fun ejecutarRefresh(
        usuarioEmpresaId: Long,
        originalAuthHeader: String?,
        generation: String?,
        reutilizarReciente: Boolean = true,
    ): RefreshOutcome {
        val current = preferences.sesionVigente(usuarioEmpresaId)
            ?: return RefreshOutcome.TransientFailure
        // A null generation skips this check.
        if (generation != null && current.generation != generation) return RefreshOutcome.TransientFailure
        val token = current.sesion.token
        val refreshToken = current.sesion.refreshToken
        if (refreshToken.isBlank()) return RefreshOutcome.TransientFailure
        // A different header means the token was rotated after the caller's request, so the
        // current token is returned without refreshing.
        if (originalAuthHeader != null && originalAuthHeader != "Bearer $token") {
            return RefreshOutcome.Success(token)
        }

        // A result is reused only if the current token is the one that refresh produced. For
        // example, an age of 4,000 ms is reused, while 10,000 ms or a negative age (clock moved
        // back) sends a new request.
        recientes[usuarioEmpresaId]?.let { reciente ->
            if (reutilizarReciente && reciente.generation == current.generation && reciente.response.token == token) {
                val edad = nowMillis() - reciente.timestamp
                if (edad in 0 until VENTANA_REFRESH_RECIENTE_MS) {
                    return RefreshOutcome.Success(reciente.response.token)
                }
            }
        }
        // El envío del refresh no se cancela a mitad; la cancelación se comprueba al terminar.
        return withContext(NonCancellable) { enviarRefresh(current, refreshToken) }.also {
            // A cancelled caller still gets CancellationException here, even though the new tokens
            // were already saved.
            currentCoroutineContext().ensureActive()
        }
    }

    private suspend fun enviarRefresh(current: SesionVigente, refreshToken: String): RefreshOutcome {
        return try {
            // Without a refresh key no request is made.
            val clave = preferences.refreshKeyFor(current) ?: return RefreshOutcome.TransientFailure
            val response: HttpResponse = authApi.refresh(
                RefreshTokenRequest(refreshToken, deviceInfo.getDeviceInfo()),
                "Bearer ${current.sesion.token}",
                clave,
            )
            val status = response.status.value
            if (status == 401 || status == 403) {
                val error = SafeApiCall.parseRespuestaBackend(response.bodyAsText())
                // The outcome depends on what rejectSession returns. The recent entry is dropped
                // and SessionRejected returned only when it reports true.
                val rechazó = preferences.rejectSession(
                    current,
                    error?.codigo ?: "DESCONOCIDO",
                    error?.mensaje ?: "No se pudo leer el error",
                )
                if (rechazó) {
                    recientes.remove(current.sesion.usuarioEmpresaId)
                    RefreshOutcome.SessionRejected
                } else {
                    RefreshOutcome.TransientFailure
                }
            } else if (status !in 200..299) {
                // The error body is read and discarded.
                response.bodyAsText()
                RefreshOutcome.TransientFailure
            } else {
                val body = response.body<LoginTokenResponse>()
                // A response with any blank field is neither saved nor recorded.
                if (body.token.isBlank() || body.refreshToken.isBlank() || body.expiresAt.isBlank()) {
                    RefreshOutcome.TransientFailure
                } else {
                    val guardado = preferences.saveRefreshResponse(current, body)
                    if (!guardado) {
                        RefreshOutcome.TransientFailure
                    } else {
                        // The entry is recorded only after a successful save. Its timestamp starts
                        // the reuse window checked in ejecutarRefresh.
                        recientes[current.sesion.usuarioEmpresaId] =
                            Reciente(body, current.generation, nowMillis())
                        RefreshOutcome.Success(body.token)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the generic catch below does not turn it into
            // TransientFailure.
            throw e
        } catch (e: Exception) {
            RefreshOutcome.TransientFailure
        }
    }

    // The arguments are positional, so their order must match the LoginTokenResponse constructor.
    private fun SesionGuardada.toResponse(): LoginTokenResponse {
        return LoginTokenResponse(
            token,
            roles,
            permisos,
            refreshToken,
            expiresAt,
            deviceMode,
            cajaId,
            codigoCaja,
            colorSeed,
            tieneOtrasEmpresas,
        )
    }

    private data class Reciente(
        val response: LoginTokenResponse,
        val generation: String?,
        val timestamp: Long,
    )

    internal companion object {
        /**
         * 180,000 ms is three minutes before expiry. VENTANA_REFRESH_RECIENTE_MS is a ten-second
         * reuse window.
         */
        const val PROACTIVE_REFRESH_MARGIN_MS = 180_000L
        private const val VENTANA_REFRESH_RECIENTE_MS = 10_000L
    }
}
