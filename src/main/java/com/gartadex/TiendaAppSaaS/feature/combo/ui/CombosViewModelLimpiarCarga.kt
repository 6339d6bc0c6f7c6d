package com.gartadex.TiendaAppSaaS.feature.combo.ui

import kotlinx.coroutines.flow.update

/** Apaga el indicador de carga sólo si no hay ya una consulta más nueva en curso. */
internal fun CombosViewModel.limpiarCarga(ticket: Int) {
    // Stale tickets leave cargando set while the newer query still runs.
    if (ticket == listaGeneracion) _uiState.update { it.copy(cargando = false) }
}
