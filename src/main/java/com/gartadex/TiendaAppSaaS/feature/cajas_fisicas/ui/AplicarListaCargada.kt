package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import kotlinx.coroutines.flow.update

/**
 * Aterriza la lista cargada y valida contra listaGeneracion para que un fetch viejo no pise una carga nueva.
 *
 * Alineación con lo seleccionado: si la caja seleccionada ya no aparece en la lista recién llegada, vuelve a nivel 1.
 */
internal fun CajasFisicasViewModel.aplicarListaCargada(ticket: Int, lista: List<CajaFisicaListResponse>) {
    if (ticket != listaGeneracion) return
    _uiState.update {
        s -> s.copy(
            items = lista,
            cargado = true
        )
    }
    // Read after the update, so the check uses the selection as it is now.
    val selectedId = _uiState.value.selectedId
    // A null selection never clears the panel. An empty list clears any selection.
    if (selectedId != null && lista.none { it.id == selectedId }) {
        quitarDelPanel()
    }
}
