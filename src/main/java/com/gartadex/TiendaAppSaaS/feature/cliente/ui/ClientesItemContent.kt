/*
 * Draws one client row of a lazy list from its index, works out whether the row is selected or
 * focused, and hands ClienteRowItem its click handlers; focus is held in the shared foco state, so
 * clicking a row moves the focus marker off every other row.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse

class ClientesItemContent(
    private val items: List<ClienteResumenResponse>,
    private val col: ColumnasCliente,
    private val selectedId: Long?,
    private val puedeEditar: Boolean,
    private val puedeVerCredito: Boolean,
    private val foco: MutableState<Int>,
    private val onItemClick: (ClienteResumenResponse) -> Unit,
    private val onEditar: (ClienteResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null selectedId selects no row; with selectedId 7, only the item whose id is 7 is
        // highlighted.
        val esSeleccionado = selectedId != null && item.id == selectedId
        val esFoco = index == foco.value
        // These keys rebuild the handler when the row's index or item changes, so it never reports
        // a stale client or index.
        val onFocus = remember(foco, index, scope, onItemClick, item) {
            {
                foco.value = index
                // runCatching drops any exception from requestFocus, so a click still marks the
                // row and still reaches onItemClick.
                scope.runCatching { focoTabla.requestFocus() }
                onItemClick(item)
            }
        }
        val onEditarClick = remember(onEditar, item) {
            {
                onEditar(item)
                Unit
            }
        }
        ClienteRowItem(
            cliente = item,
            col = col,
            selected = esSeleccionado,
            esFoco = esFoco,
            showEdit = puedeEditar,
            showCredito = puedeVerCredito,
            onClick = onFocus,
            onEdit = onEditarClick
        )
    }
}
