/*
 * Renders one row of the expense table for a lazy-list index. It reads the item, works out whether
 * the row is selected and whether it is active, and passes the row a remembered click action. That
 * action writes the same shared focus state this class reads.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse

internal class GastosTablaItemContent(
    private val items: List<Any>,
    private val col: ColumnasGasto,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (GastoResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the list holds anything other than GastoResumenResponse at this
        // index.
        val item = items[index] as GastoResumenResponse
        // Checking null first leaves every row unselected when nothing is selected.
        val esSeleccionado = selectedId != null && item.id == selectedId
        // Active compares the position, not the id, so foco.value 3 marks the fourth row.
        val esActivo = index == foco.value
        // The same action instance is kept across recompositions until one of these keys changes.
        val bloqueClick = remember(foco, index, scope, onItemClick, item) {
            GastosTablaFocusClickAction(
                index = index,
                scope = scope,
                onItemClick = onItemClick,
                item = item,
                foco = foco,
                focoTabla = focoTabla,
            )
        }
        GastoRowItem(
            item,
            col,
            esSeleccionado,
            esActivo,
            bloqueClick,
        )
    }
}
