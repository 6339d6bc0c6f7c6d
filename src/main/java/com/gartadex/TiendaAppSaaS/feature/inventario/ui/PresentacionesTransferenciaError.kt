package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages

/** Error de las presentaciones para transferencia. Ignorado si el ticket quedó viejo. */
internal fun presentacionesTransferenciaError(
    ticket: Int,
    viewModel: InventarioViewModel,
    e: BackendException,
) {
    // A stale ticket is dropped because a newer load now owns the loading flag and messages.
    if (ticket != viewModel.presentacionesGeneracion) return
    // Límite del plan: además del aviso se muestra el diálogo de error
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") viewModel.mostrarDialogError(e)
    viewModel.updateTransfer { it.copy(cargandoPresentaciones = false) }
    // A blank backend message falls back to a fixed text.
    viewModel.avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "Error al cargar presentaciones" }))
}
