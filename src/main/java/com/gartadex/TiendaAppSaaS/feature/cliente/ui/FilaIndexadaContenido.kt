/*
 * Renders one sale row by index: it reads the item as a sale, works out whether that sale is open
 * in detail and whether its index holds the focus, and passes both flags and a remembered click
 * handler to FilaSaldo.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaVentaItemResponse

internal class FilaIndexadaContenido(
    private val items: List<Any?>,
    private val col: ColumnasSaldo,
    private val state: ClienteEstadoCuentaUiState,
    private val foco: MutableState<Int>,
    private val acciones: EstadoCuentaAcciones,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val venta = items[index] as EstadoCuentaVentaItemResponse
        val ventaId = venta.ventaId
        val ventaAbiertaId = state.ventaId
        // A null ventaAbiertaId means no detail is open, so no row is marked.
        val esVentaEnDetalle = ventaAbiertaId != null && ventaId == ventaAbiertaId
        val seleccionada = index == foco.value
        // Keeps one handler per row across recompositions, rebuilt only when foco, index, scope,
        // acciones or venta change.
        val onAbrirDetalle = remember(foco, index, scope, acciones, venta) {
            EnfocarVentaAccion(index, scope, acciones, venta, foco, focoTabla)
        }
        FilaSaldo(
            venta,
            col,
            esVentaEnDetalle,
            seleccionada,
            onAbrirDetalle,
        )
    }
}
