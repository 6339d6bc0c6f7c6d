/*
 * Clears the scan-tracking flag when a barcode lookup ends, unless a newer ticket has replaced
 * this one.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.buscarPorCodigoBarras]. */
internal suspend fun buscarPorCodigoBarrasFinal(ticket: Int, viewModel: VentasViewModel) {
                // The ticket check stops a stale lookup from ending the current scan's tracking
                // state.
                if (ticket != viewModel.escaneoGeneracion) return
                viewModel._uiState.update { it.copy(escaneoRastreando = false) }
            
}
