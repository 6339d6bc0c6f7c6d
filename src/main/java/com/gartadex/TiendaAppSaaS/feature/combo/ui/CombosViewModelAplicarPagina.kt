package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import kotlinx.coroutines.flow.update

/**
 * Aplica una página de combos al estado de forma atómica y guarda la consulta que la origina,
 * sólo si sigue siendo la más reciente.
 */
internal fun CombosViewModel.aplicarPagina(
    ticket: Int,
    consulta: Pair<ComboFiltroTab, Int>,
    pagina: PageResponse<ComboListadoResponse>
) {
    // A mismatched ticket means a newer query started, so its late page is dropped instead of
    // overwriting the newer one.
    if (ticket == listaGeneracion) {
        _uiState.update { it.copy(combos = pagina, listaCargada = true, ultimaConsultaCombos = consulta) }
    }
}
