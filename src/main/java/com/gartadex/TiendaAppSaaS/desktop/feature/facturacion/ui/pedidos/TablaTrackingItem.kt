/*
 * Renders the row at one index of the tracking table. It derives three flags from the shared UI
 * state and the focus index: whether the row is open, focused or advancing. It then hands them,
 * with two remembered callbacks, to FilaTracking.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse

internal class TablaTrackingItem(
    private val items: List<VentaTrackingResponse>,
    private val col: ColumnasTracking,
    private val state: TrackingUiState,
    private val acciones: TrackingAcciones,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) {

    @Composable
    fun LazyItemScope.invoke(indice: Int) {
        val item = items[indice]
        // A null ventaAbiertaId means no row is open. When it is 7, only the item whose id is 7
        // shows as open.
        val abierto = state.ventaAbiertaId?.let { vid -> item.id == vid } ?: false
        val conFoco = indice == foco.value
        val avanzando = item.id in state.avanzando
        // These remember keys keep the same callback instance across recompositions until the
        // actions or the item change.
        val alAvanzar = remember(acciones, item) { AvanzarItemAction(acciones, item) }
        val alAbrir = remember(foco, indice, this, acciones, item) {
            FocarYAbrirFila(indice, this, acciones, item, foco, focoTabla)
        }
        FilaTracking(
            item,
            col,
            abierto,
            conFoco,
            avanzando,
            alAvanzar,
            alAbrir,
        )
    }
}
