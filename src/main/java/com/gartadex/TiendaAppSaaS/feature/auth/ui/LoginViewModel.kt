package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.MultiplesEmpresasException
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.domain.ResultadoEntradaSesion
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val repository: AuthRepository,
    private val deviceInfo: DeviceInfoProvider
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * With no replay, a NavigateHome emitted while nothing is collecting is not delivered later.
     */
    private val _uiEvents = MutableSharedFlow<LoginEvent>()
    val uiEvents: SharedFlow<LoginEvent> = _uiEvents.asSharedFlow()

    /** Credenciales del intento actual: se reutilizan para elegir empresa
     *  (paso 2) o confirmar el acceso fuera de horario (paso 3). */
    private var pending: LoginRequest? = null
    /**
     * This is only meaningful while pending is set, and the two are always assigned together in
     * login().
     */
    private var pendingRemember: Boolean = true

    /** El usuario descarto el selector de sesiones guardadas: no se vuelve
     *  a abrir aunque siga habiendo sesiones. */
    private var selectorDescartado = false

    /**
     * The collector runs for the whole life of the scope and recomputes visibility on every store
     * emission.
     */
    init {
        // Sesiones ya iniciadas en este equipo; aqui solo se observa el StateFlow.
        repository.almacen
            .onEach { almacen ->
                val guardadas = almacen?.sesiones?.values?.toList().orEmpty()
                _uiState.update { state ->
                    state.copy(
                        sesionesGuardadas = guardadas,
                        // Reactivo: una sesion guardada aparece/desaparece
                        // sola mientras el formulario esta en escena. Nunca
                        // abre el selector sobre una empresa ya elegida
                        // (activa != null). Sin sesiones se borra el aviso.
                        selectorSesionesVisible = guardadas.isNotEmpty() &&
                            almacen?.activa == null &&
                            !selectorDescartado,
                        avisoSesiones = state.avisoSesiones.takeIf { guardadas.isNotEmpty() }
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /** Escribir limpia el mensaje y el error de su propio campo. */
    fun actualizarEmail(value: String) {
        if (!editable()) return
        _uiState.update {
            it.copy(
                email = value,
                mensaje = null,
                emailError = false
            )
        }
    }

    fun actualizarPassword(value: String) {
        if (!editable()) return
        _uiState.update {
            it.copy(password = value, mensaje = null, passwordError = false)
        }
    }

    fun actualizarRemember(value: Boolean) {
        if (!editable()) return
        _uiState.update { it.copy(remember = value) }
    }

    /** Editable hasta el paso 2: con el selector de empresa abierto, durante
     *  el envio o ya dentro queda bloqueado el formulario (edicion y submit). */
    private fun editable(): Boolean =
        !uiState.value.isSubmitting &&
            !uiState.value.isLoginExitoso &&
            uiState.value.empresasDisponibles.isEmpty()

    /** Paso 1: envia email/password. Con varias empresas el paso 2
     *  muestra el selector; fuera de horario el paso 3 pide confirmar el acceso. */
    fun login() {
        if (!editable()) return
        val form = uiState.value
        // Un solo mensaje a la vez; el campo que falta queda marcado con error.
        when {
            form.email.isBlank() -> _uiState.update {
                it.copy(
                    mensaje = UiMessage(
                        "Ingresa tu correo",
                        "Campo requerido",
                        OverlayType.WARNING
                    ),
                    emailError = true,
                    passwordError = false
                )
            }
            form.password.isBlank() -> _uiState.update {
                it.copy(
                    mensaje = UiMessage(
                        "Ingresa tu contraseña",
                        "Campo requerido",
                        OverlayType.WARNING
                    ),
                    emailError = false,
                    passwordError = true
                )
            }
            else -> enviar(form.remember) {
                // Only the email is trimmed. The password is sent exactly as typed.
                LoginRequest(
                    email = form.email.trim(),
                    password = form.password,
                    device = deviceInfo.getDeviceInfo()
                ).also {
                    pending = it
                    // The remember choice is captured at submit, so company selection and the
                    // out-of-hours confirmation reuse it.
                    pendingRemember = form.remember
                }
            }
        }
    }

    fun seleccionarEmpresa(empresaId: Long) {
        // This does not use editable(), since editable() is false precisely while the company
        // selector is open.
        if (uiState.value.isSubmitting || uiState.value.isLoginExitoso) return
        // Las empresas no seleccionables estan a la vista pero no se activan.
        if (uiState.value.empresasDisponibles.none { it.id == empresaId && it.seleccionable }) return
        // pending is null after an error, a success or closing the selector, so a late tap does
        // nothing.
        val base = pending ?: return
        enviar(pendingRemember) { base.copy(empresaId = empresaId) }
    }

    /**
     * There is no submit check here; enviar rejects the call while a request is running or after
     * login.
     */
    fun solicitarAccesoHorario() {
        val base = pending ?: return
        enviar(pendingRemember) { base.copy(solicitarAccesoHorario = true) }
    }

    /** Cierra el aviso de fuera de horario y descarta el intento pendiente. */
    fun cerrarFueraDeHorario() {
        pending = null
        _uiState.update { it.copy(fueraDeHorario = null) }
    }

    private fun enviar(remember: Boolean, request: suspend () -> LoginRequest) {
        val current = uiState.value
        if (current.isSubmitting || current.isLoginExitoso) return
        // The compare-and-set is what blocks a double submit: if another call changed the state
        // since it was read, this one returns without launching a request.
        if (!_uiState.compareAndSet(
                current,
                current.copy(isSubmitting = true, mensaje = null, emailError = false, passwordError = false)
            )
        ) {
            return
        }

        // Indicador de carga global mientras corre el login.
        _isLoading.value = true

        viewModelScope.launch {
            // Declared outside the try so the catch blocks can read it. It stays false if building
            // the request itself throws.
            var solicitudHorario = false
            try {
                val enviado = request()
                solicitudHorario = enviado.solicitarAccesoHorario == true
                repository.login(enviado, remember)

                pending = null
                _uiState.update {
                    it.copy(
                        password = "",
                        isLoginExitoso = true,
                        empresasDisponibles = emptyList()
                    )
                }
                _uiEvents.emit(LoginEvent.NavigateHome)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: MultiplesEmpresasException) {
                _uiState.update {
                    it.copy(
                        empresasDisponibles = exception.empresas,
                        emailSeleccion = pending?.email.orEmpty()
                    )
                }
            } catch (exception: BackendException) {
                // Out of hours keeps pending, so solicitarAccesoHorario can resend the same
                // credentials. solicitudHorario tells the dialog whether this attempt was already
                // the access request.
                if (exception.codigo == "FUERA_DE_HORARIO") {
                    _uiState.update {
                        it.copy(
                            fueraDeHorario = FueraDeHorarioLogin(exception.mensaje, solicitudHorario)
                        )
                    }
                } else {
                    pending = null
                    // Sin respuesta del servidor (statusCode 0) se avisa del
                    // fallo de conexion.
                    val texto = if (exception.statusCode == 0) {
                        "No se pudo conectar. Revisa tu conexión e intenta de nuevo."
                    } else {
                        // Se muestra el mensaje del backend tal cual.
                        exception.mensaje
                    }
                    // Emptying the company list unlocks the form so the user can try again.
                    _uiState.update {
                        it.copy(
                            empresasDisponibles = emptyList(),
                            mensaje = UiMessage(texto, type = OverlayType.ERROR)
                        )
                    }
                }
            } catch (exception: Exception) {
                pending = null
                _uiState.update {
                    it.copy(
                        empresasDisponibles = emptyList(),
                        mensaje = UiMessage("Error inesperado. Intenta de nuevo.", type = OverlayType.ERROR)
                    )
                }
            } finally {
                // Runs on every exit, including cancellation, so the form is never left stuck in
                // submitting.
                _isLoading.value = false
                // After a success the form stays locked anyway, because isLoginExitoso remains
                // true.
                _uiState.update { it.copy(isSubmitting = false) }
            }
        }
    }

    /**
     * Entra con una sesion guardada en este equipo. Si la sesion fue
     * rechazada se avisa para volver a entrar con contraseña.
     */
    fun entrarASesionGuardada(usuarioEmpresaId: Long) {
        val current = uiState.value
        // entrandoSesionId allows only one saved-session entry at a time. The compare-and-set
        // below closes the race between two taps.
        if (current.isSubmitting || current.isLoginExitoso || current.entrandoSesionId != null) return
        if (current.sesionesGuardadas.none { it.usuarioEmpresaId == usuarioEmpresaId }) return
        if (!_uiState.compareAndSet(
                current,
                current.copy(entrandoSesionId = usuarioEmpresaId, avisoSesiones = null)
            )
        ) {
            return
        }

        _isLoading.value = true

        viewModelScope.launch {
            try {
                when (repository.entrarASesionGuardada(usuarioEmpresaId)) {
                    ResultadoEntradaSesion.ENTRO -> {
                        _uiState.update { it.copy(isLoginExitoso = true) }
                        _uiEvents.emit(LoginEvent.NavigateHome)
                    }
                    ResultadoEntradaSesion.RECHAZADA ->
                        avisarSesion("Tu sesión en esta empresa terminó. Ingresa tu contraseña para volver a entrar.")
                    ResultadoEntradaSesion.NO_DISPONIBLE ->
                        avisarSesion("Error inesperado. Intenta de nuevo.")
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                avisarSesion("Error inesperado. Intenta de nuevo.")
            } finally {
                _isLoading.value = false
                _uiState.update { it.copy(entrandoSesionId = null) }
            }
        }
    }

    /** Con sesiones guardadas el aviso va al selector; sin ninguna se
     *  cierra el selector y el aviso pasa al mensaje comun. */
    private fun avisarSesion(texto: String) {
        // The store is read after the repository call, so a rejected session it has already
        // dropped no longer counts here.
        val quedan = repository.almacen.value?.sesiones.orEmpty()
        if (quedan.isEmpty()) {
            _uiState.update {
                it.copy(
                    mensaje = UiMessage(texto, type = OverlayType.WARNING),
                    selectorSesionesVisible = false,
                    avisoSesiones = null
                )
            }
        } else {
            _uiState.update { it.copy(avisoSesiones = texto) }
        }
    }

    /** Saltar el selector hacia el formulario: la sesion se mantiene, se
     *  podra recuperar mas tarde. */
    fun descartarSelectorSesiones() {
        // Mientras entra una sesion el selector no se puede descartar.
        if (uiState.value.entrandoSesionId != null) return
        // The flag is never reset, so the init collector keeps the selector closed on later store
        // updates.
        selectorDescartado = true
        _uiState.update { it.copy(selectorSesionesVisible = false, avisoSesiones = null) }
    }

    fun cerrarSelectorEmpresas() {
        if (uiState.value.isSubmitting) return
        pending = null
        _uiState.update { it.copy(empresasDisponibles = emptyList(), password = "") }
    }

    /**
     * Once the scope is cancelled, later calls to enviar or entrarASesionGuardada launch nothing.
     */
    fun close() {
        pending = null
        _uiState.update { it.copy(password = "") }
        viewModelScope.cancel()
    }
}
