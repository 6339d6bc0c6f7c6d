package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProveedorViewModel(
    private val repository: ProveedorRepository
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ProveedorUiState())
    private var detalleGeneracion = 0
    private var comprasGeneracion = 0
    private var contactoKey: String? = null

    fun confirmarEliminarFisico() {
        val dialog = _uiState.value.eliminarFisico ?: return
        // Returns while a delete is in flight, so repeated confirms send only one request.
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // Set before the request so the guard above holds, and any earlier error is cleared.
        _uiState.update { it.copy(eliminarFisico = dialog.copy(isSubmitting = true, errorMessage = null)) }
        ejecutarOperacion(
            true,
            trace = "eliminarProveedorFisico",
            onSuccess = {
                quitarDelPanel()
                _uiState.update { it.copy(eliminarFisico = null) }
                avisar(OverlayMessages.proveedorEliminadoFisicamente())
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    // Safe-call keeps a dialog closed meanwhile closed, rather than reopening it
                    // with the error.
                    it.copy(
                        eliminarFisico = it.eliminarFisico?.copy(
                            isSubmitting = false,
                            errorMessage = e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }))
            },
            onBusy = {
                _uiState.update {
                    // Resets isSubmitting so the user can retry once the other operation ends.
                    it.copy(
                        eliminarFisico = it.eliminarFisico?.copy(
                            isSubmitting = false,
                            errorMessage = "Hay otra operación en curso"
                        )
                    )
                }
            },
            request = { repository.eliminarProveedorFisico(id) }
        )
    }

    private fun quitarDelPanel() {
        // Both counters are bumped together with clearing the selection, so each differs from its
        // value before this removal.
        detalleGeneracion++
        comprasGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                compras = null,
                panelMode = ProveedorPanelMode.NONE
            )
        }
    }

    // --- Modal de contactos ---

    fun abrirContactos() {
        val id = _uiState.value.selectedId ?: return
        _uiState.update { it.copy(panelMode = ProveedorPanelMode.CONTACTOS) }
        // Detail is fetched only when the loaded one is not for the selected id.
        if (_uiState.value.detalle?.id != id) cargarDetalle(id, conservar = false)
    }

    fun abrirNuevoContacto() {
        if (!puedeEditar) return
        // Cleared so a new contact never keeps the key of an earlier dialog.
        contactoKey = null
        _uiState.update { it.copy(contactoDialog = ContactoDialogState()) }
    }

    fun abrirEditarContacto(contacto: ContactoProveedorResponse) {
        if (!puedeEditar) return
        _uiState.update {
            it.copy(contactoDialog = ContactoDialogState(contactoId = contacto.id, form = contacto.toFormState()))
        }
    }

    fun cerrarContactoDialog() {
        // The dialog cannot be dismissed while its save is still submitting.
        if (_uiState.value.contactoDialog?.isSubmitting == true) return
        _uiState.update { it.copy(contactoDialog = null) }
    }

}
