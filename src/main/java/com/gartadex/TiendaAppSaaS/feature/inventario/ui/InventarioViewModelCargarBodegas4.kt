/*
 * Clears cargandoBodegas in the UI state, but only while its ticket still equals the view model's
 * current bodegasGeneracion; otherwise nothing happens.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import kotlinx.coroutines.flow.update

private class InventarioViewModelCargarBodegas4(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
) {
    suspend operator fun invoke() {
        if (ticket == viewModel.bodegasGeneracion) {
            viewModel._uiState.update { it.copy(cargandoBodegas = false) }
        }
    }
}
