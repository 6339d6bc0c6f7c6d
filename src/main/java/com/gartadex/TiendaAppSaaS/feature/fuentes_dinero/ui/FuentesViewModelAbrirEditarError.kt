package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/** Registra error al cargar detalle para abrir editor, solo si el ticket sigue vigente. */
internal class FuentesViewModelAbrirEditarError(
    private val ticket: Int,
    private val viewModel: FuentesViewModel,
) {
    operator fun invoke(e: BackendException) {
        // A stale error is dropped so it cannot clear the spinner of a newer detail load.
        if (ticket != viewModel.detalleGeneracion) return
        viewModel._uiState.update {
            // A blank backend message falls back to a fixed text.
            it.copy(
                cargandoDetalle = false,
                error = e.mensaje.ifBlank { "No se pudo cargar la fuente." },
            )
        }
    }
}
