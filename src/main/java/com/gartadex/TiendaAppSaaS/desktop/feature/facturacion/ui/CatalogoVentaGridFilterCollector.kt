package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

class CatalogoVentaGridFilterCollector<T>(
    private val thisUnsafeFlow: FlowCollector<Int>,
    private val combos: List<ComboUiModel>,
    private val productos: List<ProductoUiModel>,
) : FlowCollector<Int> {
    // Passes on only indices that fall within the last 12 items of the grid
    override suspend fun emit(value: Int) {
        val totalItems = combos.size + productos.size
        if (value < 0) return
        // With 30 items, indices 18 to 29 pass. Under 12 items, every non-negative index passes.
        if (value >= totalItems - 12) {
            thisUnsafeFlow.emit(value)
        }
    }
}
