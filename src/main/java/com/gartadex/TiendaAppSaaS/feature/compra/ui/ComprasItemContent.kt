/*
 * Renders one purchase summary row for a lazy list index, marking it selected when its id equals
 * selectedId and focused when the index equals the shared foco value. A click writes that index to
 * foco, requests focus on focoTabla, then calls onItemClick.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

/**
 * Composable por ítem reutilizable en la LazyList.
 */
class ComprasItemContent(
    private val items: List<CompraResumenResponse>,
    private val col: ColumnasCompra,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (CompraResumenResponse) -> Unit,
    private val focoTabla: FocusRequester
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null selectedId leaves every row unselected.
        val isSelected = selectedId != null && item.id == selectedId
        val isFoco = index == foco.value
        // The click lambda is rebuilt only when one of these keys changes, so recompositions with
        // the same item and index reuse it.
        val onClick = remember(foco, index, scope, onItemClick, item) {
            {
                foco.value = index
                // Un fallo al pedir el foco no impide el clic
                scope.runCatching { focoTabla.requestFocus() }
                onItemClick(item)
            }
        }
        CompraRowItem(
            item = item,
            col = col,
            isSelected = isSelected,
            isFoco = isFoco,
            onClick = onClick
        )
    }
}
