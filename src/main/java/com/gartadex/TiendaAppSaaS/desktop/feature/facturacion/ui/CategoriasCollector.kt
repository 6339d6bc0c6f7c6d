package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class CategoriasCollector(
    private val viewModel: FacturacionViewModel
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        viewModel._uiState.update { it.copy(categorias = listOf("Todos") + value) }
    }
}
