package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val repository: UsuarioRepository,
    private val feedbackSoundPlayer: FeedbackSoundPlayer? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    // Se incrementa en cada carga o limpieza de sesiones para descartar respuestas antiguas
    private var sesionesGeneracion = 0

    // Clave de idempotencia del reset en curso; se reutiliza en reintentos hasta que tenga éxito
    private var resetKey: String? = null

    fun abrirResetPassword() {
        val usuario = _uiState.value.selectedItem ?: return
        if (!puedeResetearPassword || !usuarioPermiteReset(usuario)) return
        // Each newly opened dialog starts a fresh reset attempt, so no earlier key carries over.
        resetKey = null
        _uiState.update {
            it.copy(
                showPasswordDialog = true,
                passwordError = null
            )
        }
    }

    fun cerrarResetPassword() {
        // The dialog stays open while a reset is in flight, so its result and error still have
        // somewhere to show.
        if (_uiState.value.isSubmittingReset) return
        _uiState.update {
            it.copy(
                showPasswordDialog = false,
                passwordError = null
            )
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarResetPassword() {
        val state = _uiState.value
        // Blocks a second submit while the first reset is still pending.
        if (state.isSubmittingReset) return
        val id = state.selectedId ?: return
        // Reuses the pending key so a retry after a failure sends the same request id, and a
        // repeated reset can be recognized as one operation. A new key is made only after success
        // or after reopening the dialog.
        val requestId = resetKey ?: Uuid.random().toString().also { resetKey = it }
        _uiState.update {
            it.copy(
                isSubmittingReset = true,
                passwordError = null
            )
        }
        ejecutarOperacion(
            showLoading = true,
            operationName = "resetPasswordUsuario",
            block = { repository.resetPassword(requestId, id) },
            onSuccess = { response ->
                resetKey = null
                _uiState.update {
                    it.copy(
                        showPasswordDialog = false,
                        passwordGenerado = response.passwordTemporal
                    )
                }
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                refresh()
            },
            onBackendError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(error)
                }
                val mensaje = error.mensaje.ifBlank { "No se pudo resetear la contraseña" }
                _uiState.update {
                    it.copy(
                        passwordError = mensaje
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOperacionEnCurso = {
                _uiState.update {
                    it.copy(
                        passwordError = "Hay otra operación en curso"
                    )
                }
            },
            onFinally = { _uiState.update { it.copy(isSubmittingReset = false) } }
        )
    }

    /**
     * Clears only the generated password. The reset dialog's own flags are handled in
     * cerrarResetPassword.
     */
    fun cerrarPasswordDialog() {
        _uiState.update {
            it.copy(
                passwordGenerado = null
            )
        }
    }

    fun abrirSesiones() {
        val usuarioId = _uiState.value.selectedId ?: return
        if (!puedeGestionarSesiones) return
        _uiState.update {
            it.copy(
                panelMode = UsuarioPanelMode.SESIONES
            )
        }
        // Clears first so the previous user's sessions never show. The load then raises the
        // generation again.
        limpiarSesiones()
        cargarSesiones(usuarioId)
    }

    fun refreshSesiones() {
        val state = _uiState.value
        val usuarioId = state.selectedId ?: return
        // Refresh applies only to the sessions panel and never starts a second concurrent load.
        if (state.panelMode != UsuarioPanelMode.SESIONES || state.isLoadingSesiones) return
        cargarSesiones(usuarioId)
    }

    private fun cargarSesiones(usuarioEmpresaId: Long) {
        // Each load takes a new generation number. Callbacks write state only if no later load or
        // clear has happened since.
        sesionesGeneracion += 1
        val generacion = sesionesGeneracion
        _uiState.update {
            it.copy(
                isLoadingSesiones = true,
                errorSesiones = null
            )
        }
        ejecutarOperacion(
            operationName = "sesionesUsuario",
            showLoading = false,
            block = {
                val activas = repository.obtenerSesionesActivas(usuarioEmpresaId)
                val cerradas = repository.obtenerHistorialSesiones(usuarioEmpresaId)
                activas to cerradas
            },
            onSuccess = { (activas, cerradas) ->
                if (generacion == sesionesGeneracion) {
                    _uiState.update {
                        it.copy(
                            sesionesActivas = activas,
                            sesionesCerradas = cerradas,
                            isLoadingSesiones = false,
                            errorSesiones = null
                        )
                    }
                }
            },
            onBackendError = { error ->
                val mensaje = error.mensaje.ifBlank { "No se pudieron cargar las sesiones" }
                if (generacion == sesionesGeneracion) {
                    _uiState.update {
                        it.copy(
                            isLoadingSesiones = false,
                            errorSesiones = mensaje
                        )
                    }
                }
                avisar(OverlayMessages.errorCargaDatos(mensaje))
            },
            onFinally = {
                if (generacion == sesionesGeneracion) {
                    _uiState.update { it.copy(isLoadingSesiones = false) }
                }
            }
        )
    }

    private fun limpiarSesiones() {
        // Raising the generation makes any load still in flight discard its result.
        sesionesGeneracion += 1
        _uiState.update { it.copy(
            sesionesActivas = emptyList(),
            sesionesCerradas = emptyList(),
            sesionReautenticada = false,
            isLoadingSesiones = false,
            errorSesiones = null,
            cerrarSesionDialog = null
        ) }
    }

    fun abrirCerrarSesion(sessionUuid: String?) {
        _uiState.update { it.copy(
            cerrarSesionDialog = CerrarSesionDialogState(sessionUuid = sessionUuid)
        ) }
    }

}
