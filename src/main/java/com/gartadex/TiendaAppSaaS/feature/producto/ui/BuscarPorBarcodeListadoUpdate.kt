package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import kotlinx.coroutines.flow.update

/**
 * Resultado OK de buscar por barcode: muestra la fila encontrada como unica
 * pagina del listado, si no llego una limpieza o busqueda mas reciente.
 */
internal class BuscarPorBarcodeListadoUpdate(
    private val ticket: Int,
    private val viewModel: ProductoViewModel,
    private val consulta: String,
) {
    suspend operator fun invoke(fila: ProductoListadoUiResponse) {
        // A mismatch means a clear or newer search superseded this result.
        if (ticket != viewModel.listaGeneracion) return
        viewModel._uiState.update {
            // The listing becomes one page with one row: totalElements, totalPages and size are
            // all 1. esBusquedaBarcode marks the listing as a barcode result.
            it.copy(
                listado = PageResponse(
                    content = listOf(fila),
                    totalElements = 1,
                    totalPages = 1,
                    size = 1,
                    empty = false,
                ),
                textoCacheado = consulta,
                idsCacheados = true,
                buscando = false,
                esBusquedaBarcode = true,
            )
        }
    }
}
