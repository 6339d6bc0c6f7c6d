/*
 * Maps loaded presentations into form entries and picks the principal one, doing nothing once
 * ticket no longer matches presentacionesGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

private fun TransferenciasViewModel.aplicarPresentaciones(ticket: Int, lista: List<PresentacionProductoResponse>) {
    if (ticket != presentacionesGeneracion) return
    val presentaciones = lista.map {
        TransPresentacionUi(it.id, it.nombrePresentacion, it.unidadAbreviatura ?: it.unidadNombre, it.factorConversion)
    }
    // Falls back to the first presentation when none has esPrincipal; an empty list gives a null
    // principal.
    val principal = lista.firstOrNull { it.esPrincipal }?.id ?: presentaciones.firstOrNull()?.id
    updateForm { it.copy(presentaciones = presentaciones, principal = principal) }
}
