/*
 * Keeps the auth screen state in one StateFlow built from the repository's session, its
 * end-of-session reason, the store alternatives and the user claims. On creation it starts four
 * collectors and then a session restore. Login completion and both logout paths write into the
 * same state. Logout takes two steps: solicitarCerrarSesion opens the confirmation, then
 * cerrarSesion or cerrarTodasLasSesiones runs salir, which uses the cerrando flag to block
 * overlapping runs.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.domain.ResultadoCierreSesion
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthSessionViewModel(
    private val repository: AuthRepository,
    sessionManager: SessionManager,
    private val avisos: UiMessageBus? = null
) : BaseViewModel() {

    /**
     * The initial values are read from the repository's current values, so the first state is
     * filled before any collector has emitted.
     */
    private val _uiState = MutableStateFlow(
        AuthSessionUiState(
            colorSeed = currentColorSeed(),
            opcionesCambioPlan = repository.almacen.value?.alternativas?.isNotEmpty() == true
        )
    )
    val uiState: StateFlow<AuthSessionUiState> = _uiState.asStateFlow()

    /**
     * Holds the running restore so that a second restaurarSesion call returns while one is still
     * active.
     */
    private var restoration: Job? = null

    init {
        viewModelScope.launch {
            // A non-null reason forces the logged-out state and shows the reason as loginMessage.
            // A null emission is ignored, so clearing the reason changes nothing.
            repository.sesionFinalizada.collect { motivo ->
                if (motivo != null) _uiState.update {
                    it.copy(
                        restaurando = false,
                        autenticada = false,
                        confirmacionCierre = false,
                        errorRestauracion = null,
                        loginMessage = motivo,
                        colorSeed = null
                    )
                }
            }
        }
        viewModelScope.launch {
            // Session changes can only lower autenticada, never raise it. For example, if
            // autenticada is true and the token turns blank, it becomes false unless cerrando is
            // true, which leaves the outcome to salir's finally block.
            repository.sesion.collect { session ->
                _uiState.update { current ->
                    current.copy(
                        autenticada = current.autenticada && (!session?.token.isNullOrBlank() || current.cerrando),
                        colorSeed = currentColorSeed()
                    )
                }
            }
        }
        viewModelScope.launch {
            repository.almacen.collect { almacen ->
                _uiState.update { it.copy(opcionesCambioPlan = almacen?.alternativas?.isNotEmpty() == true) }
            }
        }
        viewModelScope.launch {
            sessionManager.userInfo.collect { claims ->
                val nombre = listOfNotNull(claims?.userName, claims?.userLastName)
                    .filter { it.isNotBlank() }
                    .joinToString(" ")
                // Blank parts are dropped before joining with a space, so first name "Ana" and an
                // empty last name give "Ana". When both parts are blank, the e-mail is used, or an
                // empty string if there is none.
                _uiState.update {
                    it.copy(nombreUsuario = nombre.ifBlank { claims?.userMail ?: "" })
                }
            }
        }
        restaurarSesion()
    }

    fun restaurarSesion() {
        // A call made during a running restore also skips clearing errorRestauracion.
        if (restoration?.isActive == true) return
        _uiState.update { it.copy(restaurando = true, errorRestauracion = null) }
        restoration = viewModelScope.launch {
            try {
                val activa = repository.isSessionActive()
                _uiState.update {
                    it.copy(
                        restaurando = false,
                        autenticada = activa && repository.sesionFinalizada.value == null
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation from being reported to the user as a connection
                // error.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        restaurando = false,
                        errorRestauracion = "No se pudo conectar. Revisa tu conexión e intenta de nuevo."
                    )
                }
            }
        }
    }

    fun loginCompletado() {
        _uiState.update {
            it.copy(
                restaurando = false,
                autenticada = repository.sesion.value?.token.isNullOrBlank().not(),
                errorRestauracion = null,
                loginMessage = null,
                colorSeed = currentColorSeed()
            )
        }
    }

    fun solicitarCerrarSesion() {
        val current = _uiState.value
        // The confirmation can only open for an authenticated user who is not already logging out.
        if (!current.autenticada || current.cerrando) return
        _uiState.update { it.copy(confirmacionCierre = true) }
    }

    fun cancelarCerrarSesion() {
        // While a logout is running, the confirmation cannot be dismissed; salir's finally block
        // closes it.
        if (_uiState.value.cerrando) return
        _uiState.update { it.copy(confirmacionCierre = false) }
    }

    fun cerrarSesion() {
        // The flag is true only when the repository reports entering the single remaining session,
        // which lets the user stay authenticated afterwards.
        salir { repository.cerrarSesionIndividual() to (repository.entrarALaUnicaSesionRestante() == true) }
    }

    fun cerrarTodasLasSesiones() {
        salir { repository.cerrarTodasLasSesionesDispositivo() to false }
    }

    private fun salir(operacion: suspend () -> Pair<ResultadoCierreSesion, Boolean>) {
        val current = _uiState.value
        if (current.cerrando || !current.autenticada) return
        // If another update changed the state between the read and this swap, the call returns
        // without logging out, so two logouts cannot start in parallel.
        if (!_uiState.compareAndSet(current, current.copy(cerrando = true))) return
        viewModelScope.launch {
            // Stays false when the operation throws, so the finally block leaves the user logged
            // out.
            var entro = false
            try {
                val (resultado, entroDirecto) = operacion()
                entro = entroDirecto
                avisarCierre(resultado)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // El fallo se ignora: el estado se actualiza igualmente en finally.
            } finally {
                _uiState.update {
                    it.copy(
                        autenticada = entro && repository.sesion.value?.token.isNullOrBlank().not(),
                        cerrando = false,
                        confirmacionCierre = false,
                        errorRestauracion = null,
                        loginMessage = null,
                        colorSeed = currentColorSeed()
                    )
                }
            }
        }
    }

    internal fun avisarCierre(resultado: ResultadoCierreSesion) { // Avisa cuando el servidor no confirmó el cierre.
        // Any result other than CONFIRMADO emits the warning. When no bus was passed, nothing is
        // shown.
        if (resultado == ResultadoCierreSesion.CONFIRMADO) return
        avisos?.emit(
            OverlayMessages.advertencia(
                "Cierre sin confirmar",
                MENSAJE_SIN_CONFIRMAR
            )
        )
    }

    /**
     * Returns the seed only while the token is non-blank and no end-of-session reason is set.
     */
    private fun currentColorSeed(): String? =
        repository.sesion.value?.takeIf { !it.token.isNullOrBlank() && repository.sesionFinalizada.value == null }?.colorSeed

    fun close() {
        // Cancelling the scope stops all four collectors and any running restore or logout.
        // Coroutines launched in this scope afterwards start cancelled.
        viewModelScope.cancel()
    }

    private companion object {
        const val MENSAJE_SIN_CONFIRMAR =
            "Sesión cerrada en este equipo, pero no se pudo confirmar el cierre en el servidor."
    }
}
