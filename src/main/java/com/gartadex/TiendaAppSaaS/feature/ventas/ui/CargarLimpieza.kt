/*
 * Ends a list load by clearing isLoading, but only if no newer load has taken over
 * listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.cargar]. */
internal suspend fun cargarLimpieza(ticket: Int, viewModel: VentasViewModel) {
                if (ticket != viewModel.listaGeneracion) return
                viewModel._uiState.update { it.copy(isLoading = false) }
            
}
