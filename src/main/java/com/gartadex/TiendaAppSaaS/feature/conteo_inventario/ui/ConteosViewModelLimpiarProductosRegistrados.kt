package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlinx.coroutines.flow.update

/**
 * Al terminar la carga de productos registrados, con o sin éxito, apaga el indicador
 * de carga. Se ignora si ya hay una carga más nueva en curso.
 */
internal fun ConteosViewModel.limpiarProductosRegistrados(ticket: Int) {
    // Only the latest load may clear the flag. An earlier one finishing would stop the newer
    // load's indicator.
    if (ticket != productosRegGeneracion) return
    _uiState.update { state ->
        state.copy(
            productosRegistrados =
                state.productosRegistrados.copy(
                    cargando = false,
                ),
        )
    }
}
