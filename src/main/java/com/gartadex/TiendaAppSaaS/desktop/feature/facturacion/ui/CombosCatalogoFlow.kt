package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Proyecta un flujo de definiciones de combo en su forma UI.
 */
internal class CombosCatalogoFlow(
    private val upstream: Flow<List<ventacombo.ComboConPartes>>,
    private val model: FacturacionViewModel,
) : Flow<List<ComboUiModel>> {
    /**
     * Each collect starts a new upstream collection, and every emitted list is mapped through the
     * view model.
     */
    override suspend fun collect(collector: FlowCollector<List<ComboUiModel>>) {
        upstream.collect(CombosCatalogoFlowCollector(collector, model))
    }
}
