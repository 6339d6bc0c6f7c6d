/*
 * Filters a stream of grid indices so that collectors see only those near the end of the combined
 * list.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatalogoVentaGridFilterFlow<T>(
    private val thisUnsafeTransform: Flow<Int>,
    private val combos: List<ComboUiModel>,
    private val productos: List<ProductoUiModel>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collection wraps the downstream collector anew. With 10 combos and 30 productos,
        // only indices 28 to 39 get through.
        thisUnsafeTransform.collect(
            CatalogoVentaGridFilterCollector<Int>(
                collector,
                combos,
                productos
            )
        )
    }
}
