package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProveedorViewModel(
    private val repository: ProveedorRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    fun confirmarEliminar() {
        val dialog = _uiState.value.eliminar ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // The trimmed reason is what gets sent; a whitespace-only reason shows a field error and
        // makes no request.
        val razon = dialog.razon.trim()
        if (razon.isBlank()) {
            _uiState.update { it.copy(eliminar = dialog.copy(razonError = "La razón es obligatoria")) }
            return
        }
        // Marks the dialog as submitting before the call, so repeated taps stop at the
        // isSubmitting check, and clears any earlier error.
        _uiState.update { it.copy(eliminar = dialog.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            true,
            operacion = "eliminarProveedor",
            onSuccess = {
                quitarDelPanel()
                _uiState.update { it.copy(eliminar = null) }
                avisar(OverlayMessages.proveedorEliminado())
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Plan-limit errors also open the error dialog.
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }
                _uiState.update {
                    // Reads the current dialog rather than the captured one, so a dialog closed
                    // meanwhile stays closed; isSubmitting is reset so the user can retry.
                    it.copy(eliminar = it.eliminar?.copy(isSubmitting = false, error = mensaje))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            // Another operation is already running: the dialog reports it and stays open.
            onBusy = {
                _uiState.update {
                    it.copy(
                        eliminar = it.eliminar?.copy(
                            isSubmitting = false,
                            error = "Hay otra operación en curso",
                        ),
                    )
                }
            },
        ) {
            repository.eliminarProveedor(id, razon)
        }
    }

    fun abrirEliminarFisico() {
        if (!puedeEliminarFisico || _uiState.value.detalle == null) return
        _uiState.update { it.copy(eliminarFisico = ConfirmacionDialogState()) }
    }

    fun cerrarEliminarFisico() {
        // The dialog cannot be dismissed while its request is running.
        if (_uiState.value.eliminarFisico?.isSubmitting == true) return
        _uiState.update { it.copy(eliminarFisico = null) }
    }
}
