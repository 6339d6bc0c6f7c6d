package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val credencialRepository: CredencialFisicaRepository?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    fun abrirEstadoCredencial(target: String) {
        _uiState.value.credencialActiva ?: return
        if (!puedeGestionarCredencial) return
        _uiState.update { it.copy(estadoCredencial = EstadoCredencialDialogState(target = target)) }
    }

    fun cerrarEstadoCredencial() {
        // Closing is blocked mid-submit because the error callback copies the existing dialog; a
        // null dialog would silently drop the error.
        if (_uiState.value.estadoCredencial?.isSubmitting == true) return
        _uiState.update { it.copy(estadoCredencial = null) }
    }

    /**
     * Typing a new motive clears both earlier errors. It does nothing while no dialog is open.
     */
    fun updateMotivoCredencial(motivo: String) {
        _uiState.update {
            it.copy(
                estadoCredencial = it.estadoCredencial?.copy(
                    motivo = motivo,
                    motivoError = null,
                    error = null
                )
            )
        }
    }

    fun confirmarEstadoCredencial() {
        val repo = credencialRepository ?: return
        val dialog = _uiState.value.estadoCredencial ?: return
        val cred = _uiState.value.credencialActiva ?: return
        // Prevents a second request while one is in flight.
        if (dialog.isSubmitting) return
        // Only the trimmed text is sent, so "  perdida  " becomes "perdida". Whitespace alone is
        // rejected below.
        val motivo = dialog.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update {
                it.copy(
                    estadoCredencial = dialog.copy(motivoError = "El motivo es obligatorio")
                )
            }
            return
        }

        // The flag is set before the operation starts, so repeat confirms and closing are refused
        // until it is reset.
        _uiState.update {
            it.copy(
                estadoCredencial = dialog.copy(
                    isSubmitting = true,
                    error = null
                )
            )
        }
        // The operation uses the credential, target and motive captured above, not whatever state
        // holds when it runs.
        ejecutarOperacion(
            mostrarCarga = true,
            linea = "estadoCredencial",
            onSuccess = {
                _uiState.update { it.copy(estadoCredencial = null) }
                avisar(OverlayMessages.exitoOperacion("Credencial actualizada"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo cambiar el estado de la credencial." }
                _uiState.update {
                    // The dialog stays open with the error shown so the user can retry.
                    it.copy(
                        estadoCredencial = it.estadoCredencial?.copy(
                            isSubmitting = false,
                            error = mensaje
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinFallo = {
                _uiState.update {
                    it.copy(estadoCredencial = it.estadoCredencial?.copy(isSubmitting = false))
                }
            },
            operacion = {
                repo.cambiarEstado(cred.id, dialog.target, motivo)
            }
        )
    }

    fun reactivarCredencial() {
        val repo = credencialRepository ?: return
        val cred = _uiState.value.credencialActiva ?: return
        // This flag is shared with the delete confirmation, which cannot be cancelled while it is
        // set.
        if (_uiState.value.isSubmittingCredencial) return

        _uiState.update { it.copy(isSubmittingCredencial = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            linea = "reactivarCredencial",
            onSuccess = {
                avisar(OverlayMessages.exitoOperacion("Credencial reactivada"))
                cargarCredencial()
            },
            onError = { e ->
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo reactivar la credencial." }))
            },
            onFinally = {
                _uiState.update { it.copy(isSubmittingCredencial = false) }
            },
            operacion = {
                repo.reactivar(cred.id)
            }
        )
    }

    fun abrirEliminarCredencial() {
        _uiState.update { it.copy(showEliminarCredencial = true) }
    }

    fun cancelarEliminarCredencial() {
        if (_uiState.value.isSubmittingCredencial) return
        _uiState.update { it.copy(showEliminarCredencial = false) }
    }

}
