/*
 * Reports a warehouse-loading failure as errorCarga, but only for the current ticket; failures
 * from earlier loads are ignored.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

internal fun TransferenciasViewModel.aplicarErrorBodegas(ticket: Int, e: BackendException) {
    if (ticket != bodegasGeneracion) return
    // PLAN_LIMIT_EXCEEDED se muestra además como dialog (ver mostrarDialogError).
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
        mostrarDialogError(e)
    }
    // A blank backend message falls back to the fixed text, and the dialog case still sets
    // errorCarga.
    val mensaje = if (e.mensaje.isNotBlank()) e.mensaje else "Error al cargar las bodegas"
    _uiState.update { it.copy(errorCarga = mensaje) }
}
