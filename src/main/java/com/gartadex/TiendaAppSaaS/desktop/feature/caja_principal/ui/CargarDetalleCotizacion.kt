/*
 * Loads one quotation's detail by id into _uiState and clears its loading flag on success or
 * failure; on failure it logs the message, raises the error flag and keeps any previous detail.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Carga el detalle de una cotización; si falla, lo marca en
 * [CajaResumenUiState.errorDetalleCotizacion].
 */
internal suspend fun CajaResumenViewModel.cargarDetalleCotizacion(
    repo: CotizacionRepository,
    id: Long,
) {
    try {
        val detalle = repo.obtenerPorId(id)
        _uiState.update { it.copy(cotizacionDetalle = detalle, isLoadingCotizacionDetalle = false) }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a load error by the catch
        // below.
        throw e
    } catch (e: Exception) {
        CajaResumenViewModel.log.warning("Detalle de la cotización $id: ${e.message}")
        _uiState.update { it.copy(isLoadingCotizacionDetalle = false, errorCotizacionDetalle = true) }
    }
}
