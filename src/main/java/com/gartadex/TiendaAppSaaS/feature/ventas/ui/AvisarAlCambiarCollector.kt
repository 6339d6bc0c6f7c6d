/*
 * Collects strings, publishing `mensaje(value)` on the view model's message bus and then passing
 * the UI state through `limpiar`.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class AvisarAlCambiarCollector(
    private val viewModel: VentaDetalleViewModel,
    private val mensaje: (String) -> UiMessage,
    private val limpiar: (VentaDetalleUiState) -> VentaDetalleUiState
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // With a null bus the message is skipped, yet `limpiar` still runs.
        viewModel.uiMessageBus?.emit(mensaje(value))
        viewModel._uiState.update(limpiar)
    }
}
