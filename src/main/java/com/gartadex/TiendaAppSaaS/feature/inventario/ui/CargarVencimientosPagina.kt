package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse

import kotlinx.coroutines.flow.update

// ─── VENCIMIENTOS ─────────────────────────────────────────────────────────
//
// Dos recargas de vencimientos pueden solaparse; solo se aplica el resultado
// de la última (ticket de generación).

internal class CargarVencimientosPagina(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
) {
        /**
         * vencimientosCargados becomes true even for an empty page. cargandoVencimientos is left
         * as it is.
         */
        operator fun invoke(pagina: PageResponse<VencimientoLoteResponse>) {
                // Descarta resultados de recargas anteriores.
                if (ticket == viewModel.vencimientosGeneracion) viewModel._uiState.update {
                        // The whole page is stored, not only its content, so paging data stays
                        // available.
                        it.copy(vencimientos = pagina, vencimientosCargados = true)
                }
        }
}
