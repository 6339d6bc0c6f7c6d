/*
 * Reloads the catalogue on every emitted filter value, ignoring the value itself, null included.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

private class FiltrosCollector(
    private val viewModel: FacturacionViewModel
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel.recargarCatalogo()
    }
}
