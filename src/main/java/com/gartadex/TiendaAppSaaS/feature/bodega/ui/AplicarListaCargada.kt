/*
 * Applies a fetched list to the UI state only for the current listaGeneracion ticket, and closes
 * the panel if the selection disappeared.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import kotlinx.coroutines.flow.update

/** Aplica una lista remota solo si sigue siendo la última generación solicitada. */
internal fun BodegasViewModel.aplicarListaCargada(ticket: Int, lista: List<BodegaResumenResponse>) {
    if (ticket != listaGeneracion) return
    _uiState.update { it.copy(lista = lista, cargando = false) }
    val s = _uiState.value
    // Outside CREAR mode, a selected id that is absent from the new list is removed through
    // quitarDelPanel.
    if (s.selectedId != null && s.panelMode != BodegaPanelMode.CREAR) {
        if (lista.none { it.id == s.selectedId }) quitarDelPanel()
    }
}
