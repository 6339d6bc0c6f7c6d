package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import kotlinx.coroutines.flow.update

// Publica la pagina de lotes y dispara los thumbnails.
private fun InventarioViewModel.aplicarListaInventario(
    ticket: Int,
    pagina: PageResponse<StockBodegaResumenResponse>,
    consulta: Pair<Long, Int>,
) {
    // A ticket other than listaGeneracion is ignored, so neither that page nor its thumbnails are
    // applied.
    if (ticket != listaGeneracion) return
    _uiState.update {
        it.copy(
            lista = pagina,
            ultimaConsulta = consulta,
            listaCargada = true,
        )
    }
    // Thumbnails de los items de la pagina recien cargada.
    cargarThumbs(pagina.content)
}
