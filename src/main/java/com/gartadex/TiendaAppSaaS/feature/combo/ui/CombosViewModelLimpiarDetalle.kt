package com.gartadex.TiendaAppSaaS.feature.combo.ui

import kotlinx.coroutines.flow.update

/** Apaga el indicador de carga del detalle sólo si no hay ya una apertura más nueva. */
internal fun CombosViewModel.limpiarDetalle(ticket: Int) {
    // Stale tickets leave cargandoDetalle set while a newer opening still loads.
    if (ticket == detalleGeneracion) _uiState.update { it.copy(cargandoDetalle = false) }
}
