/*
 * Builds the table row for the sale at a given index. Its cells are the date, the internal number
 * prefixed with "#", the client, the formatted total and the profit. Tapping the row calls the
 * sale action with that sale's id.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow

/** Fila tocable de venta con columna de utilidad. */
private class VentaRowItem(
    private val items: List<VentaGanancia>,
    private val state: PanelAnaliticoUiState,
    private val weights: List<Float>,
    private val actions: PanelAnaliticoActions,
    private val numericColumns: Set<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] is read directly, so index must be below items.size or it throws.
        val item = items[index]
        // The cells always come in a fixed order of five: date, number, client, total, profit.
        // weights and numericColumns are passed through unchanged, so they must match those
        // positions by index. fechaPanel gets only the .date part of fecha.
        AppTableRow(
            cells = listOf(
                fechaPanel(item.fecha.date),
                "#${item.numeroInterno}",
                item.cliente,
                item.total.formatCurrencyWithSymbol(),
                // La utilidad se oculta con puntos; las estimadas llevan prefijo "≈ ".
                if (state.utilidadVisible) {
                    (if (item.esEstimada) "\u2248 " else "") + item.ganancia.formatCurrencyWithSymbol()
                } else {
                    "\u2022\u2022\u2022\u2022\u2022\u2022"
                },
            ),
            weights = weights,
            onClick = { actions.venta(item.ventaId) },
            numericColumns = numericColumns,
        )
    }
}
