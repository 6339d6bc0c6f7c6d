/*
 * Click handler for one sale row: it stores the row index as the focused row, asks the table for
 * focus, then opens that sale's detail by its id.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaVentaItemResponse

internal class EnfocarVentaAccion(
    private val index: Int,
    private val scope: LazyItemScope,
    private val acciones: EstadoCuentaAcciones,
    private val venta: EstadoCuentaVentaItemResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        with(scope) {
            foco.value = index
            // Any failure from requestFocus is dropped, so opening the sale still runs.
            runCatching { focoTabla.requestFocus() }
            acciones.abrirVenta(venta.ventaId)
        }
    }
}
