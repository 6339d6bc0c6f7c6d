package com.gartadex.TiendaAppSaaS.feature.combo.ui

import kotlinx.coroutines.flow.update

/**
 * Al terminar la carga vigente del historial apaga su indicador de carga.
 */
class CargarHistorialReset(
    private val ticket: Int,
    private val viewModel: CombosViewModel,
) {
    suspend operator fun invoke() {
        // Only the current load clears the flag, so a stale load cannot hide a newer load's
        // indicator.
        if (ticket != viewModel.historialGeneracion) return
        viewModel._uiState.update {
            it.copy(cargandoHistorial = false)
        }
    }
}
