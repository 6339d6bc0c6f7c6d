/*
 * Renders one table row for the expense at a given index. Its three cells are the formatted date,
 * the description and the total with currency symbol. Tapping the row calls the expense action
 * with that expense's id.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow

private class GastoRowItem(
    private val items: List<GastoPeriodo>,
    private val weights: List<Float>,
    private val actions: PanelAnaliticoActions,
    private val numericColumns: Set<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] is read directly, so index must be below items.size or it throws
        // IndexOutOfBoundsException.
        val g = items[index]
        AppTableRow(
            cells = listOf(fechaPanel(g.fechaGasto), g.descripcion, g.montoTotal.formatCurrencyWithSymbol()),
            weights = weights,
            onClick = { actions.gasto(g.gastoId) },
            numericColumns = numericColumns,
        )
    }
}
