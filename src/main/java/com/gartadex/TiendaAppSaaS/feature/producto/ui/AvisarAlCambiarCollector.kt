package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collector de avisos de presentación. Emite al [UiMessageBus]
 * (la modal global) y limpia el aviso de forma atómica.
 */
internal class AvisarAlCambiarCollector<T>(
    private val viewModel: ProductoViewModel,
    private val limpiar: (ProductoUiState) -> ProductoUiState,
) : FlowCollector<AvisoPresentacion> {
    /**
     * With a null uiMessageBus no message is shown, but the aviso is still cleared.
     */
    override suspend fun emit(aviso: AvisoPresentacion) {
        // Dispara por el UiMessageBus global y limpia el aviso en el state.
        viewModel.uiMessageBus?.emit(
            if (aviso.exito) OverlayMessages.exitoOperacion(aviso.mensaje)
            else OverlayMessages.errorOperacion(aviso.mensaje),
        )
        // update may re-run limpiar if the state changed concurrently, so limpiar should be pure.
        viewModel._uiState.update(limpiar)
    }
}
