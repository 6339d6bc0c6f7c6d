/*
 * Applies a loaded page of per-warehouse stock to the product card with this id, but only while
 * ticket equals viewModel.stockGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse

internal class CargarStockProductoPagina(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
        private val id: Long,
) {
        operator fun invoke(pagina: PageResponse<StockBodegaResumenResponse>) {
                // Only the page content is kept, and stockCargado is set even when that content is
                // empty.
                if (ticket == viewModel.stockGeneracion) viewModel.actualizarFichaDe(id) { f ->
                        f.copy(
                                stockBodegas = pagina.content,
                                stockCargado = true,
                        )
                }
        }
}
