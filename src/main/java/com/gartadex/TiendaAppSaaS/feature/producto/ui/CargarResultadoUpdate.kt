package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import kotlinx.coroutines.flow.update

/**
 * Resultado OK de `cargar`. Solo aplica si no llego una limpieza o una busqueda
 * mas reciente mientras el backend respondia.
 */
internal class CargarResultadoUpdate(
    private val ticket: Int,
    private val viewModel: ProductoViewModel,
    private val consulta: String,
) {
    suspend operator fun invoke(pagina: PageResponse<ProductoListadoUiResponse>) {
        // A mismatch means a clear or newer search superseded this load.
        if (ticket != viewModel.listaGeneracion) return
        viewModel._uiState.update {
            // Unlike the barcode path, buscando is left untouched and the backend page is used
            // as-is.
            it.copy(
                listado      = pagina,
                esBusquedaBarcode = false,
                textoCacheado = consulta,
                idsCacheados  = true,
            )
        }
    }
}
