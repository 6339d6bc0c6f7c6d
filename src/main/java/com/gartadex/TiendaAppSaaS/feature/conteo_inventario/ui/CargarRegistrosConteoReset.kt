/*
 * Turns off the registered-products loading flag for the current request only, and leaves items,
 * paging and any error as they are.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlinx.coroutines.flow.update

internal fun ConteosViewModel.cargarRegistrosConteoReset(ticket: Int) {
    if (ticket != productosRegGeneracion) return
    _uiState.update { s ->
        s.copy(
            productosRegistrados = s.productosRegistrados.copy(
                loading = false,
            ),
        )
    }
}
