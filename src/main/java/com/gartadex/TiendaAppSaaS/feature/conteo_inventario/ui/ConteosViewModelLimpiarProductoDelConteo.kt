package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlinx.coroutines.flow.update

/**
 * Cierra la carga del detalle sin tocar el resto del flujo: apaga
 * [ProductoDelConteoState.buscandoPorId] así falle o no la carga, para que nada quede
 * atorado. Se ignora si ya hay una carga más nueva en curso.
 */
internal fun ConteosViewModel.limpiarProductoDelConteo(ticket: Int) {
    // A stale ticket means a newer load owns the flag, and clearing it here would hide that load's
    // indicator.
    if (ticket != productoGeneracion) return
    _uiState.update {
        it.copy(
            productoDelConteo = it.productoDelConteo.copy(buscandoPorId = false),
        )
    }
}
