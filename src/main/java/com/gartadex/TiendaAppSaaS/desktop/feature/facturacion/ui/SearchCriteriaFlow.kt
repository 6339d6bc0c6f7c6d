/*
 * Wraps a UI-state flow so that each emitted state yields one triple of search text, combos-only
 * flag and selected category, with no filtering or deduplication.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Criterios de búsqueda de combos: (texto, soloCombos, categoría). */
private class SearchCriteriaFlow(private val source: Flow<FacturacionUiState>) :
    Flow<Triple<String, Boolean, String?>> {
    override suspend fun collect(collector: FlowCollector<Triple<String, Boolean, String?>>) {
        source.collect(object : FlowCollector<FacturacionUiState> {
            override suspend fun emit(value: FacturacionUiState) {
                // The order matches the (q, solo, cat) destructuring in emitCombos.
                collector.emit(Triple(value.busqueda, value.soloCombos, value.categoriaSeleccionada))
            }
        })
    }
}
