/*
 * Forwards each list of combo definitions downstream after passing it through the view model's
 * mapearCombos, one output per input.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

internal class CombosCatalogoFlowCollector(
    private val downstream: FlowCollector<List<ComboUiModel>>,
    private val model: FacturacionViewModel,
) : FlowCollector<List<ventacombo.ComboConPartes>> {
    override suspend fun emit(value: List<ventacombo.ComboConPartes>) {
        downstream.emit(model.mapearCombos(value))
    }
}
