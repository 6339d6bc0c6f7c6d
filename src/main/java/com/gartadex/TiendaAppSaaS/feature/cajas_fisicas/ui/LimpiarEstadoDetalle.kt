package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import kotlinx.coroutines.flow.update

/** Apaga el indicador de carga del detalle al terminar su carga, validando ticket vigente. */
internal fun CajasFisicasViewModel.limpiarEstadoDetalle(ticket: Int) {
    // A stale ticket leaves cargandoDetalle on, since the newer load still owns it.
    if (ticket == detalleGeneracion) {
        _uiState.update {
            s -> s.copy(
                isDetalleLoading = false
            )
        }
    }
}
