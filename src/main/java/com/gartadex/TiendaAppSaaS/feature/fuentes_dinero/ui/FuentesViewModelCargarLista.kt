package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import kotlinx.coroutines.flow.update

/**
 * Aplica la lista recibida, respetando el ticket, y quita la fuente del panel si ya no aparece en la lista.
 */
internal class FuentesViewModelCargarLista(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke(lista: List<FuenteDineroComboResponse>) {
        if (ticket != viewModel.listaGeneracion) return
        viewModel._uiState.update { it.copy(fuentes = lista, listaCargada = true) }
        // Read after update, so the check sees the state that holds the new list.
        val s = viewModel._uiState.value
        val idActual = s.selectedId
        // CREAR mode is exempt. Otherwise, a selected id missing from the new list is removed from
        // the panel.
        if (idActual != null && s.panelMode != FuentePanelMode.CREAR) {
            if (lista.none { it.id == idActual }) viewModel.quitarDelPanel()
        }
    }
}
