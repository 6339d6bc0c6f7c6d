/*
 * Draws one row of the transfer summary table from its index. It looks up the item, reads the
 * shared foco index and draws TransferenciaRowItem with selection and focus flags. Clicks go to a
 * remembered TransferenciasTablaRowClick, which writes back to the same foco state, so a click
 * moves the highlight.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

private class TransferenciasTablaItemContent(
    private val items: List<TransferenciaResumenResponse>,
    private val col: ColumnasTransferencia,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (TransferenciaResumenResponse) -> Unit,
    private val focoTabla: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading foco.value during composition subscribes this row, so each focus change
        // recomposes the rows.
        val focoIndex = foco.value
        // The click object is rebuilt only when foco, index, scope, onItemClick or item changes.
        val onRowClick: () -> Unit = remember(foco, index, scope, onItemClick, item) {
            TransferenciasTablaRowClick(
                index = index,
                scope = scope,
                onItemClick = onItemClick,
                item = item,
                foco = foco,
                focoTabla = focoTabla
            )
        }

        // Example: with selectedId 7 and foco 2, the row at index 2 holding id 7 is both selected
        // and focused.
        TransferenciaRowItem(
            item = item,
            col = col,
            seleccionado = selectedId == item.id,
            focado = index == focoIndex,
            onClick = onRowClick
        )
    }
}
