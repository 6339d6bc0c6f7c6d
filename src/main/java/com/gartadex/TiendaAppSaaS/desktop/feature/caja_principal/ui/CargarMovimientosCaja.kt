/*
 * Loads one opening's movements into the UI state and clears the movements loading flag on success
 * or failure. A null list becomes empty, and other exceptions are logged and set errorMovimientos.
 * Cancellation is rethrown so the coroutine still stops.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun cargarMovimientosCaja(
    repo: MovimientoFuenteRepository,
    aperturaId: Long,
    viewModel: CajaResumenViewModel,
) {
    try {
        val lista = repo.listarPorApertura(aperturaId)
        viewModel._uiState.update {
            it.copy(movimientos = lista.orEmpty(), isLoadingMovimientos = false)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CajaResumenViewModel.log.warning("Movimientos del turno $aperturaId: ${e.message}")
        viewModel._uiState.update { it.copy(isLoadingMovimientos = false, errorMovimientos = true) }
    }
}
