package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import kotlinx.coroutines.flow.update

// Llega la lista de bodegas -> define la bodega efectiva y dispara la carga.
private suspend fun InventarioViewModel.cargarBodegasLista(
    ticket: Int,
    lista: List<BodegaResumenResponse>,
) {
    if (ticket != bodegasGeneracion) return
    // Efectiva: la elegida si sigue en la lista; si no, la primera; si la lista
    // esta vacia, ninguna y no se carga la lista de lotes.
    val actual = _uiState.value.bodegaId
    // Example: chosen 7 with ids [3, 5] gives 3; chosen 5 gives 5; an empty list gives null.
    val efectiva = actual?.takeIf { id -> lista.any { it.id == id } } ?: lista.firstOrNull()?.id
    _uiState.update {
        it.copy(
            bodegas = lista,
            bodegasCargadas = true,
            bodegaId = efectiva,
        )
    }
    // No lot load starts without an effective bodega.
    if (efectiva != null) cargar(0)
}
