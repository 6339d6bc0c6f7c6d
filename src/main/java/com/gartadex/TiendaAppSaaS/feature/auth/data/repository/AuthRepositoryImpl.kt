package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesiones
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.session.StoredSession
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.api.AuthApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.ForgotPasswordRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.MultiplesEmpresasException
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.domain.ResultadoCierreSesion
import com.gartadex.TiendaAppSaaS.feature.auth.domain.ResultadoEntradaSesion

import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.decodeFromJsonElement

class AuthRepositoryImpl(
    internal val api: AuthApiService,
    internal val preferences: AuthPreferences,
    fin: SesionFinalizada,
    private val authenticator: RefreshAuthenticator,
    internal val logoutTimeoutMillis: Long = LOGOUT_TIMEOUT_MILLIS,
    // Ámbito propio para la revocación fire-and-forget.
    private val revocacionScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default),
    // Reloj inyectable (epoch ms) para la comprobación local de "exp" del
    // claim sin depender del reloj real.
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) : AuthRepository {

    override val sesion: StateFlow<StoredSession> = preferences.state
    override val almacen: StateFlow<AlmacenSesiones?> = preferences.almacen
    override val sesionFinalizada: StateFlow<SesionFinalizada.Motivo?> = fin.estado

    override suspend fun forgotPassword(request: ForgotPasswordRequest) {
        SafeApiCall.execute("forgotPassword") { api.forgotPassword(request).bodyAsText() }
    }

    override suspend fun login(request: LoginRequest, remember: Boolean): LoginTokenResponse {
        val response = try {
            SafeApiCall.execute("login") { api.login(request).body<LoginTokenResponse>() }
        } catch (e: BackendException) {
            // 409 MULTIPLES_EMPRESAS: la lista de opciones llega en
            // `respuesta.empresas`.
            if (e.statusCode == 409 && e.codigo == "MULTIPLES_EMPRESAS") {
                val empresas = e.respuesta?.empresas
                    ?.let {
                        try {
                            // These are the two failure types of decoding a JsonElement. Catching
                            // both turns a bad list into null rather than a crash.
                            HttpClientFactory.json.decodeFromJsonElement<List<EmpresaSeleccionResponse>>(it)
                        } catch (_: SerializationException) {
                            null
                        } catch (_: IllegalArgumentException) {
                            null
                        }
                    }
                if (!empresas.isNullOrEmpty()) {
                    throw MultiplesEmpresasException(empresas)
                }
            }
            throw e
        }
        if (response.token.isBlank() ||
            response.refreshToken.isBlank() ||
            response.expiresAt.isBlank()
        ) {
            throw BackendException("Respuesta vacía del servidor", statusCode = -1)
        }
        if (JwtClaims.decode(response.token) == null) {
            throw BackendException("Respuesta inválida del servidor", statusCode = -1)
        }
        // Revoca en el servidor las sesiones que el almacén retiró al guardar.
        val sesionesRetiradas = preferences.saveLoginResponse(response, remember)
        revocarSesionesRetiradas(sesionesRetiradas)
        return response
    }

    override suspend fun logout() {
        // The CONFIRMADO / SIN_CONFIRMAR result is discarded here.
        cerrarSesionIndividual()
    }

    override suspend fun cerrarSesionIndividual(): ResultadoCierreSesion {
        // Cierre de ESTA cuenta: revoca su refresh en el servidor y la quita
        // del almacén. El borrado local corre bajo NonCancellable y en
        // `finally`, así que ocurre aunque la llamada falle, expire o se
        // cancele.
        var limpiezaIniciada = false
        var confirmado = false
        // The id is captured before the timeout and lock, so `retirar` always targets the same
        // account even if the lock is never acquired. A null id falls back to clearing the current
        // session.
        val activaId = preferences.sesionActivaVigente()?.sesion?.usuarioEmpresaId
        try {
            withTimeoutOrNull(logoutTimeoutMillis) {
                authenticator.mutex.withLock {
                    try {
                        // La sesión se relee DENTRO del mutex: un refresh
                        // concurrente puede haber rotado su refresh token.
                        activaId?.let(preferences::sesion)?.let { guardada ->
                            guardada.refreshToken?.takeIf { it.isNotBlank() }?.let { refresh ->
                                SafeApiCall.execute("logout") {
                                    logoutSesionIndividual(refresh, guardada)
                                }
                                // This is reached only if `execute` returned without throwing.
                                // With no stored refresh token, no call is made and the result
                                // stays SIN_CONFIRMAR, though the local removal still happens.
                                confirmado = true
                            }
                        }
                    } catch (e: CancellationException) {
                        // Timeout expiry arrives as a CancellationException. Rethrowing it lets
                        // `withTimeoutOrNull` return null instead of treating it as a server
                        // error. The generic catch calls `ensureActive()` so a pending
                        // cancellation still propagates.
                        throw e
                    } catch (_: Exception) {
                        // Otros fallos se ignoran: el cierre queda SIN_CONFIRMAR.
                        currentCoroutineContext().ensureActive()
                    } finally {
                        limpiezaIniciada = true
                        withContext(NonCancellable) { retirar(activaId) }
                    }
                }
            }
        } finally {
            // The cleanup runs exactly once. The inner `finally` runs if the mutex was acquired.
            // If the timeout fires or the coroutine is cancelled while waiting for the lock, the
            // inner block never starts and this branch does the removal instead.
            if (!limpiezaIniciada) {
                withContext(NonCancellable) { retirar(activaId) }
            }
        }
        return if (confirmado) {
            ResultadoCierreSesion.CONFIRMADO
        } else {
            ResultadoCierreSesion.SIN_CONFIRMAR
        }
    }

    override suspend fun cerrarTodasLasSesionesDispositivo(): ResultadoCierreSesion {
        // Cierre TOTAL del dispositivo: intenta la revocación en el servidor y
        // limpia todas las sesiones locales igual, aunque la llamada falle,
        // expire o se cancele; el borrado local va protegido contra la
        // cancelación.
        var limpiezaIniciada = false
        var confirmado = false
        try {
            // The proactive refresh runs before the mutex is taken. The lock only wraps the revoke
            // call and the local wipe.
            withTimeoutOrNull(logoutTimeoutMillis) {
                // Se refresca antes para llamar con un token vigente; si no se
                // consigue, se usa el guardado.
                val token = preferences.sesionActivaVigente()?.origen
                    ?.let {
                        (authenticator.refrescarProactivamente(it)
                            as? RefreshAuthenticator.RefreshOutcome.Success)?.token
                    }
                    ?: preferences.token
                // El mutex evita que este cierre coincida con un refresh en curso.
                authenticator.mutex.withLock {
                    try {
                        SafeApiCall.execute("cerrarDispositivo") { api.cerrarDispositivo(token) }
                        confirmado = true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        // Otros fallos se ignoran: el cierre queda SIN_CONFIRMAR.
                        currentCoroutineContext().ensureActive()
                    } finally {
                        limpiezaIniciada = true
                        withContext(NonCancellable) { preferences.limpiarTodas() }
                    }
                }
            }
        } finally {
            // This mirrors the single-account close. It wipes every local session when the timeout
            // or cancellation hits before the mutex is held, which includes time spent in the
            // proactive refresh.
            if (!limpiezaIniciada) {
                withContext(NonCancellable) { preferences.limpiarTodas() }
            }
        }
        return if (confirmado) {
            ResultadoCierreSesion.CONFIRMADO
        } else {
            ResultadoCierreSesion.SIN_CONFIRMAR
        }
    }

    override suspend fun entrarALaUnicaSesionRestante(): Boolean {
        // `singleOrNull` yields null for zero or several stored sessions, so entry happens only
        // with exactly one.
        val unica = preferences.almacen.value?.sesiones?.values?.singleOrNull() ?: return false
        // Se refresca por el camino normal; solo se entra si la sesión sigue
        // guardada al terminar y no está marcada como sesión única.
        val id = unica.usuarioEmpresaId
        // TransientFailure and Success both fall to `else`. A network error still allows entering
        // with the stored tokens.
        return when (authenticator.refrescarSesion(id)) {
            // Solo el rechazo del servidor impide entrar.
            RefreshAuthenticator.RefreshOutcome.SessionRejected -> false
            else -> {
                // The session is re-read after the refresh, because it may have been removed or
                // marked as a single session meanwhile.
                preferences.sesion(id)?.takeUnless { it.esSesionUnica } != null &&
                    activar(id)
            }
        }
    }

    override suspend fun entrarASesionGuardada(usuarioEmpresaId: Long): ResultadoEntradaSesion {
        if (preferences.sesion(usuarioEmpresaId) == null) return ResultadoEntradaSesion.NO_DISPONIBLE
        // Mismo camino que "entrar a la única sesión": solo el rechazo del
        // servidor impide entrar.
        return when (authenticator.refrescarSesion(usuarioEmpresaId)) {
            RefreshAuthenticator.RefreshOutcome.SessionRejected -> ResultadoEntradaSesion.RECHAZADA
            else -> if (activar(usuarioEmpresaId)) {
                ResultadoEntradaSesion.ENTRO
            } else {
                ResultadoEntradaSesion.NO_DISPONIBLE
            }
        }
    }

    /** Activa [usuarioEmpresaId] y revoca en el servidor las sesiones que la
     *  activación retiró. Devuelve false si no se pudo activar. */
    private suspend fun activar(usuarioEmpresaId: Long): Boolean {
        val activacion = preferences.activarSesion(usuarioEmpresaId) ?: return false
        revocarSesionesRetiradas(activacion.retiradas)
        return true
    }

    override fun correoDelAlmacen(): String? =
        preferences.almacen.value?.let { almacen ->
            // Se considera también la sesión activa, además de las guardadas.
            (listOfNotNull(almacen.activa) + almacen.sesiones.values)
                .firstNotNullOfOrNull { sesion ->
                    JwtClaims.decode(sesion.token)?.userMail?.takeIf { it.isNotBlank() }
                }
        }

    override suspend fun prepararSesionEmpresa(request: LoginRequest): SesionGuardada {
        // La empresa elegida se toma antes de la llamada; sin ella no hay a qué
        // entrar.
        val empresaId = checkNotNull(request.empresaId) { "Falta la empresa" }
        val response = SafeApiCall.execute("prepararSesionEmpresa") {
            api.login(request).body<LoginTokenResponse>()
        }
        if (response.token.isBlank() ||
            response.refreshToken.isBlank() ||
            response.expiresAt.isBlank() ||
            JwtClaims.decode(response.token) == null
        ) {
            throw BackendException("Respuesta vacía del servidor", statusCode = -1)
        }
        val (nueva, reemplazada) = preferences.agregarSesionSinActivar(response)
        // Si el servidor devolvió otra empresa, la sesión nueva se quita del
        // almacén y se revoca.
        if (nueva.empresaId != empresaId) {
            preferences.quitarSesion(nueva.usuarioEmpresaId)
            revocarSesionesRetiradas(listOf(nueva))
            throw BackendException("No se pudo entrar a la empresa elegida", statusCode = 409)
        }
        if (reemplazada != null) revocarSesionesRetiradas(listOf(reemplazada))
        return nueva
    }

    /** Revocación fire-and-forget, en [revocacionScope], del refresh de las
     *  sesiones que retiró el almacén. */
    override fun revocarSesionesRetiradas(sesiones: List<SesionGuardada>) {
        // An empty list skips launching a coroutine.
        if (sesiones.isEmpty()) return
        // This does not suspend the caller. SupervisorJob keeps one failed revocation from
        // cancelling later ones in this scope.
        revocacionScope.launch { revocarSesionesEnServidor(sesiones) }
    }

    override suspend fun clearSession() {
        preferences.clearSession()
    }

    override suspend fun isSessionActive(): Boolean {
        // A recorded end-of-session reason overrides any token still stored, so no refresh is
        // attempted.
        if (sesionFinalizada.value != null) return false
        val token = sesion.value.token?.takeIf { it.isNotBlank() } ?: return false
        val claims = JwtClaims.decode(token)
        // Fast-path: token con vida útil razonable → sin red. El margen cubre el
        // desfase entre el reloj del cliente y el del servidor.
        if (claims != null && claims.exp * 1000 > nowMillis() + LOCAL_VALIDITY_MARGIN_MS) {
            return true
        }

        // Token vencido o ilegible: se intenta un refresh coordinado.
        return when (authenticator.refrescarSesionCoordinadoDetallado()) {
            is RefreshAuthenticator.RefreshOutcome.Success -> true

            // Rechazo definitivo del servidor.
            RefreshAuthenticator.RefreshOutcome.SessionRejected -> false

            // Fallo transitorio: se propaga como error de conexión.
            RefreshAuthenticator.RefreshOutcome.TransientFailure -> throw BackendException(
                mensaje = "No se pudo conectar. Revisa tu conexión e intenta de nuevo.",
                statusCode = 0,
            )
        }
    }

    /**
     * Borrado de la sesión [activaId] que se cierra: se llama desde `finally`,
     * así que corre tanto si el servidor confirmó la revocación como si la
     * llamada expiró, falló o se canceló. Sin id, limpia la sesión actual.
     */
    internal suspend fun retirar(activaId: Long?) {
        // A null id clears the current session rather than removing a stored one.
        if (activaId != null) preferences.quitarSesion(activaId) else preferences.clearSession()
    }

    private companion object {
        // Tope de espera del cierre de sesión; vencido, se limpia igualmente.
        const val LOGOUT_TIMEOUT_MILLIS = 4_000L
        // Margen contra el desfase de reloj cliente↔servidor.
        const val LOCAL_VALIDITY_MARGIN_MS = 30_000L
    }
}
