package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import kotlinx.coroutines.flow.update

/**
 * Aplica una página recién cargada si su ticket sigue siendo el vigente
 * (no hubo otra carga de la lista por medio).
 */
internal fun TransferenciasViewModel.aplicarListaCargada(
    ticket: Int,
    pagina: PageResponse<TransferenciaResumenResponse>,
    consulta: Pair<String, Int>
) {
    // A stale ticket means a newer list load has started, so this page is dropped.
    if (ticket != listaGeneracion) return
    // Page, loaded flag and query change in one update, so consultaLista always matches the page
    // shown.
    _uiState.update {
        it.copy(
            listaTransferencias = pagina,
            listaCargada = true,
            consultaLista = consulta
        )
    }
}
