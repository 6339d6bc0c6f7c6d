/*
 * Click callback for one inventory row: it stores the row index as the shared keyboard focus, asks
 * the table for focus, then passes the row's item to the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse

private class FilaClickHandler(
    private val i: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (StockBodegaResumenResponse) -> Unit,
    private val item: StockBodegaResumenResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Writing the shared index makes InventarioItemContent mark this row as keyboard-focused
        // on its next read.
        foco.value = i
        // A failed focus request must not block the click callback
        scope.runCatching { focoTabla.requestFocus() }
        onItemClick(item)
    }
}
