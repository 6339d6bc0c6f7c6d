package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    fun confirmarIncobrable() {
        // Does nothing when no detail is loaded.
        val detalle = _uiState.value.detalle ?: return
        if (_uiState.value.incobrable?.isSubmitting == true) return

        // Si ya es incobrable, la operación lo reactiva.
        val marcar = EstadoPagoPrestamo.from(detalle.estadoPago) != EstadoPagoPrestamo.INCOBRABLE
        // Marking the dialog as submitting before the call makes a repeated tap return early at
        // the check above.
        _uiState.update { it.copy(incobrable = ConfirmacionPrestamoState(isSubmitting = true)) }

        ejecutarOperacion(
            mostrarLoading = true,
            clave = "incobrablePrestamo",
            onSuccess = { actualizado ->
                avisar(
                    if (marcar) OverlayMessages.prestamoIncobrable()
                    else OverlayMessages.prestamoReactivado()
                )
                _uiState.update { it.copy(incobrable = null) }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e ->
                errorConfirmacion(e, "No se pudo actualizar el pr\u00e9stamo") { s, c -> s.copy(incobrable = c) }
            },
            onOcupado = {
                _uiState.update {
                    // When another operation is running, the dialog gets the busy error in place
                    // of the submitting state.
                    it.copy(incobrable = ConfirmacionPrestamoState(error = "Hay otra operaci\u00f3n en curso"))
                }
            },
        ) {
            // The flag is computed before the call, so the success message reflects the requested
            // action rather than the refreshed state.
            repository.marcarIncobrable(detalle.id, marcar)
        }
    }

    fun abrirDialogAnular() {
        // Opens only with permission, a loaded detail and no submission in progress.
        if (puedeAnular && _uiState.value.detalle != null && !bloqueadoPorEnvio()) {
            _uiState.update { it.copy(anular = ConfirmacionPrestamoState()) }
        }
    }

    fun cerrarDialogAnular() {
        // No se cierra mientras la anulación está en curso.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    fun confirmarAnular() {
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.anular?.isSubmitting == true) return

        _uiState.update { it.copy(anular = ConfirmacionPrestamoState(isSubmitting = true)) }

        // On success the panel closes and the list reloads, instead of showing the updated detail
        // as the incobrable flow does.
        ejecutarOperacion(
            mostrarLoading = true,
            clave = "anularPrestamo",
            onSuccess = {
                avisar(OverlayMessages.prestamoAnulado())
                _uiState.update { it.copy(anular = null) }
                cerrarPanel()
                refresh()
            },
            onError = { e ->
                errorConfirmacion(e, "No se pudo anular el pr\u00e9stamo") { s, c -> s.copy(anular = c) }
            },
            onOcupado = {
                _uiState.update {
                    it.copy(anular = ConfirmacionPrestamoState(error = "Hay otra operaci\u00f3n en curso"))
                }
            },
        ) {
            repository.anular(id)
        }
    }
}
