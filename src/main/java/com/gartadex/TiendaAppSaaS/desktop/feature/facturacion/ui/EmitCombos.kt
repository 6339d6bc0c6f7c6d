/*
 * Picks the combo stream for one (query, combos-only, category) triple and relays all of it to the
 * collector. Only combos-only mode, or a non-blank query with no category, reaches the repository.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Emite los combos filtrados por búsqueda/categoría, cortando el flow anterior. */
private suspend fun FacturacionViewModel.emitCombos(
    collector: FlowCollector<List<ComboUiModel>>,
    triple: Triple<String, Boolean, String?>,
) {
    val (q, solo, cat) = triple
    val repo = combosRepo
    val flow: Flow<List<ComboUiModel>> = if (repo != null && (solo || (cat == null && q.isNotBlank()))) {
        // A failure while opening the stream, or a null result, becomes one empty list.
        runCatching { repo.observarParaVenta(q) }.getOrNull()
            ?.combosCatalogoFlow(this)
            ?: flowOf(emptyList<ComboUiModel>())
    } else {
        flowOf(emptyList<ComboUiModel>())
    }
    collector.emitAll(flow)
}
