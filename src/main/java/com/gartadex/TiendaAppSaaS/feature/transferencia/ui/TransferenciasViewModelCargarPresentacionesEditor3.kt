/*
 * Reports a failed presentation load as an overlay message, and skips it when ticket is stale.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages

private fun TransferenciasViewModel.mostrarErrorPresentaciones(ticket: Int, e: BackendException) {
    if (ticket != presentacionesGeneracion) return
    // PLAN_LIMIT_EXCEEDED also opens the error dialog, on top of the overlay message below.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "Error al cargar presentaciones" }))
}
