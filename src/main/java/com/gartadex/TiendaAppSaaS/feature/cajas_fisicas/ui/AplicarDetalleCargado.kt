package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import kotlinx.coroutines.flow.update

/**
 * Aterriza el detalle cargado y valida contra detalleGeneracion para que una carga vieja no pise una nueva
 */
internal fun CajasFisicasViewModel.aplicarDetalleCargado(ticket: Int, d: CajaFisicaResponse) {
    // Only detalleCargado changes. Form and edit reference stay untouched, unlike
    // aplicarCajaEditada.
    if (ticket == detalleGeneracion) {
        _uiState.update {
            s -> s.copy(
                detalle = d
            )
        }
    }
}
