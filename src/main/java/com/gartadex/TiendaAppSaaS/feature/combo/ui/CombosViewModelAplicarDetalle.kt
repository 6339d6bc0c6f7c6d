package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import kotlinx.coroutines.flow.update

/** Publica el detalle y dispara la resolución de miniaturas. */
internal fun CombosViewModel.aplicarDetalle(ticket: Int, d: ComboDetalleResponse) {
    // Stale detail responses change neither the state nor the thumbnails.
    if (ticket == detalleGeneracion) {
        _uiState.update { it.copy(detalle = d) }
        cargarMiniaturas(d)
    }
}
