package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    // ── Edición de préstamo ───────────────────────────────────────────

    /** Guarda los campos editables del préstamo. */
    fun guardarEdicion() {
        val s = _uiState.value
        val editando = s.prestamoEnEdicion ?: return
        // The flag is raised just before the call and cleared in onFinally, so a second tap while
        // a save is in flight does nothing.
        if (s.isSubmitting) return

        val validado = s.editForm.validar()
        // The validated form is stored even when invalid, so field errors become visible before
        // returning.
        _uiState.update { it.copy(editForm = validado) }
        if (!validado.esValido()) return

        // A blank note is sent as null, and the amount is converted from cents only when it is
        // editable; otherwise montoTotal is null.
        val request = ActualizarPrestamoRequest(
            fechaPrestamo = validado.fechaPrestamo,
            fechaLimite = validado.fechaLimite,
            nota = validado.nota.trim().ifBlank { null },
            montoTotal = if (validado.puedeEditarMonto)
                validado.montoCents.centavosADecimal() else null,
        )

        // Clears any earlier error before retrying.
        _uiState.update { it.copy(isSubmitting = true, mensajeError = null) }
        ejecutarOperacion(
            true,
            operacion = "actualizarPrestamo",
            onSuccess = { actualizado: PrestamoDetalleResponse ->
                avisar(OverlayMessages.prestamoActualizado())
                _uiState.update { it.copy(prestamoEnEdicion = null) }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e: BackendException -> errorAlGuardar(e, "No se pudo actualizar el préstamo") },
            onRateLimited = { _uiState.update { it.copy(mensajeError = "Hay otra operación en curso") } },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        ) {
            repository.actualizar(editando.id, request)
        }
    }

}
