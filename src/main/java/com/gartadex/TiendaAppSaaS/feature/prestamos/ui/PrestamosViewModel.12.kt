package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())
    fun abrirDialogAnularAbono(abono: PrestamoAbonoResponse) {
        if (!puedeAbonar || bloqueadoPorEnvio()) return
        // A fresh confirmation state clears any error or submitting flag left from an earlier
        // attempt.
        _uiState.update { it.copy(abonoAAnular = abono, anularAbono = ConfirmacionPrestamoState()) }
    }

    fun cerrarDialogAnularAbono() {
        // Closing is ignored while a cancellation is submitting, so the dialog and its selected
        // abono stay in place until the request ends.
        if (_uiState.value.anularAbono.isSubmitting) return
        _uiState.update { it.copy(abonoAAnular = null, anularAbono = ConfirmacionPrestamoState()) }
    }

    fun confirmarAnularAbono() {
        // Without a selected loan or a chosen abono, confirming does nothing.
        val prestamoId = _uiState.value.selectedId ?: return
        val abono = _uiState.value.abonoAAnular ?: return
        if (_uiState.value.anularAbono.isSubmitting) return
        // Marking the dialog as submitting before the request starts makes repeat taps stop at the
        // check above and keeps the dialog from closing mid-request.
        _uiState.update { it.copy(anularAbono = ConfirmacionPrestamoState(isSubmitting = true)) }
        ejecutarOperacion(
            clearPreviousSuccess = true,
            operationKey = "anularAbonoPrestamo",
            operation = { repository.anularAbono(prestamoId, abono.id) },
            onSuccess = { detalle ->
                avisar(OverlayMessages.abonoPrestamoAnulado())
                _uiState.update { it.copy(abonoAAnular = null, anularAbono = ConfirmacionPrestamoState()) }
                mostrarDetalleActualizado(detalle)
            },
            onFailure = { error ->
                errorConfirmacion(error, "No se pudo anular el abono") { s, c -> s.copy(anularAbono = c) }
            },
            onKeyBusy = {
                _uiState.update { it.copy(anularAbono = ConfirmacionPrestamoState(errorMessage = "Hay otra operación en curso")) }
            },
        )
    }

    // Plan limit errors also open the error dialog; the message falls back to the given text when blank.
    private fun errorConfirmacion(
        error: BackendException,
        fallback: String,
        aplicar: (PrestamosUiState, ConfirmacionPrestamoState) -> PrestamosUiState,
    ) {
        if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(error)
        }
        val mensaje = error.mensaje.ifBlank { fallback }
        _uiState.update { aplicar(it, ConfirmacionPrestamoState(errorMessage = mensaje)) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun abrirDialogIncobrable() {
        // The dialog needs loaded loan detail as well as edit permission.
        val seguro = puedeEditar && _uiState.value.detalle != null && !bloqueadoPorEnvio()
        if (!seguro) return
        _uiState.update { it.copy(incobrable = ConfirmacionPrestamoState()) }
    }

    fun cerrarDialogIncobrable() {
        // A null incobrable state means the dialog is closed, so the check is false and closing
        // proceeds.
        if (_uiState.value.incobrable?.isSubmitting == true) return
        _uiState.update { it.copy(incobrable = null) }
    }

}
