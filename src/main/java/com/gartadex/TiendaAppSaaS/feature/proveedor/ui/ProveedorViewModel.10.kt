package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ProveedorViewModel(
    private val repository: ProveedorRepository,
    private val sessionManager: SessionManager,
    private val ahora: () -> LocalDateTime = { Instant.fromEpochMilliseconds(System.currentTimeMillis()).toLocalDateTime(TimeZone.currentSystemDefault()) }
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    fun confirmarEliminarContacto() {
        val dialog = _uiState.value.eliminarContacto ?: return
        // Ignores repeated taps while a delete for this dialog is in flight.
        if (dialog.isSubmitting) return
        val proveedorId = _uiState.value.selectedId ?: return
        val contactoId = dialog.contactoId ?: return
        _uiState.update { it.copy(eliminarContacto = dialog.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            true,
            blockingMessage = "eliminarContactoProveedor",
            onSuccess = {
                _uiState.update { it.copy(eliminarContacto = null) }
                avisar(OverlayMessages.contactoProveedorEliminado())
                if (_uiState.value.selectedId == proveedorId) {
                    // The provider selection can change while the delete runs, so the detail is
                    // reloaded only if the same provider is still selected.
                    cargarDetalle(proveedorId, conservar = true)
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan-limit error also gets a dialog, on top of the inline error and the
                    // overlay.
                    mostrarDialogError(e)
                }
                _uiState.update {
                    it.copy(
                        eliminarContacto = it.eliminarContacto?.copy(
                            isSubmitting = false,
                            error = e.mensaje.ifBlank { "No se pudo eliminar el contacto" }
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo eliminar el contacto" }))
            },
            finally = {
                _uiState.update { ui ->
                    val dialogActual = ui.eliminarContacto
                    // This runs after success and after error. It clears the flag on whichever
                    // dialog is current, and a dialog already closed on success stays null.
                    ui.copy(eliminarContacto = dialogActual?.copy(isSubmitting = false))
                }
            }
        ) {
            repository.eliminarContacto(proveedorId, contactoId)
            Unit
        }
    }

    fun mensajeWhatsApp(): String {
        val hora = ahora().hour
        // Uses the local hour from ahora: 9 gives "Buenos días", 14 gives "Buenas tardes", 20
        // gives "Buenas noches".
        val saludo = when (hora) {
            in 0..11 -> "Buenos días"
            in 12..17 -> "Buenas tardes"
            else -> "Buenas noches"
        }
        val empresa = sessionManager.userInfo.value?.empresa_nombre_comercial
        // A null or blank company name leaves the greeting without the company clause.
        return if (empresa.isNullOrBlank()) {
            "Hola, $saludo."
        } else {
            "Hola, $saludo, le escribo de parte de *$empresa*."
        }
    }

    fun abrirCompras() {
        val proveedorId = _uiState.value.selectedId ?: return
        _uiState.update {
            it.copy(
                panelMode = ProveedorPanelMode.COMPRAS,
                comprasPage = PageResponse(),
                comprasError = null,
                isComprasLoading = false
            )
        }
        cargarCompras(proveedorId, 0)
    }

    fun cargarComprasPagina(page: Int) {
        val proveedorId = _uiState.value.selectedId ?: return
        // Negative pages and requests made while purchases are loading are dropped.
        if (page < 0 || _uiState.value.isComprasLoading) return
        cargarCompras(proveedorId, page)
    }
}
