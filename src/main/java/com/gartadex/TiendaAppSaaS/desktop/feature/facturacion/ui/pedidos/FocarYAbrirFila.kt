/*
 * Builds a no-argument row callback that marks the row as focused, asks the table for keyboard
 * focus and then opens the item. Every row reads the shared foco state, so setting it to this
 * index moves the focus highlight on the next recomposition.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse

internal class FocarYAbrirFila(
    private val indice: Int,
    private val itemScope: LazyItemScope,
    private val acciones: TrackingAcciones,
    private val item: VentaTrackingResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {

    override fun invoke() {
        foco.value = indice
        // runCatching swallows any exception from requestFocus, so a failed focus request still
        // lets onAbrir run.
        itemScope.runCatching { focoTabla.requestFocus() }
        acciones.onAbrir(item)
    }
}
