/*
 * A Flow that applies the search-word filter to every list emitted by a source flow of combos with
 * components.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservarParaVentaFlow(
    private val source: Flow<List<ComboConComponentesLocal>>,
    private val palabras: List<String>
) : Flow<List<ComboConComponentesLocal>> {
    override suspend fun collect(collector: FlowCollector<List<ComboConComponentesLocal>>) {
        // Each collect call collects the source again and wraps the caller in a new filter
        // collector.
        source.collect(ObservarParaVentaFilterCollector(collector, palabras))
    }
}
