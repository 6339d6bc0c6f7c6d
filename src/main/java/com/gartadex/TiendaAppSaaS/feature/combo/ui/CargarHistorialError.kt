package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/** Muestra el error de carga del historial si la carga sigue siendo la vigente. */
class CargarHistorialError(
    private val ticket: Int,
    private val viewModel: CombosViewModel,
) {
    suspend operator fun invoke(e: BackendException) {
        if (ticket != viewModel.historialGeneracion) return
        viewModel._uiState.update {
            // A blank backend message falls back to the fixed text, so the error is never shown
            // empty.
            it.copy(historialError = e.mensaje.ifBlank { "No se pudo cargar el historial" })
        }
    }
}
