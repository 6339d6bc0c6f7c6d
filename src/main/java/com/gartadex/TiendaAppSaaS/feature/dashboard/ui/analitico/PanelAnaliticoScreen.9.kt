package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private fun LazyListScope.listaFinancieraContent(
    ventas: Boolean,
    state: PanelAnaliticoUiState,
    weights: List<Float>,
    actions: PanelAnaliticoActions,
    numericColumns: Set<Int>
) {
    if (ventas) {
        // Keys must be unique within the list; a repeated ventaId makes Compose throw, and stable
        // keys keep row state attached to the right sale.
        items(
            items = state.ventas.content,
            key = { it.ventaId }
        ) { venta -> ventaFila(venta, state, weights, actions, numericColumns) }
    } else {
        // Same rule as for sales: gastoId must not repeat.
        items(
            items = state.gastos.content,
            key = { it.gastoId }
        ) { gasto -> gastoFila(gasto, weights, actions, numericColumns) }
    }
}

/** Alterna la opción de comparar del PDF; el valor recibido no se usa. */
private fun pdfToggleCompararHandler(viewModel: PanelAnaliticoViewModel, comparar: Boolean) =
    viewModel.pdfToggleComparar()

/** Etiqueta del botón "Generar PDF". */
@Composable
private fun RowScope.PdfButtonContent(pdf: EstadoResultadosPdfState) {
    // The label switches while pdf.generando is true.
    AppText(if (pdf.generando) "Generando…" else "Generar PDF")
}
