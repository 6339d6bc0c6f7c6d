package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages

/**
 * Decide el mensaje visible y, si el bloqueo fue por limite de plan, muestra el dialogo de error.
 */
internal class CargarProductosOrigenErrorHandler(
    private val ticket: Int,
    private val viewModel: TransferenciasViewModel,
) {
    operator fun invoke(e: BackendException) {
        // Errors from a superseded load are dropped, so they cannot overwrite the newer load's
        // state.
        if (ticket != viewModel.origenGeneracion) return
        // Plan-limit errors get the dialog and still set the message below.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") viewModel.mostrarDialogError(e)
        val msg = e.mensaje.ifBlank { "Error al cargar productos de la bodega" }
        viewModel.updateForm { it.copy(mensajeError = msg) }
        viewModel.avisar(OverlayMessages.errorOperacion(msg))
    }
}
