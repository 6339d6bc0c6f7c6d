/*
 * Clears cargandoPresentaciones only when ticket still equals presentacionesGeneracion, so stale
 * loads leave it untouched.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private fun TransferenciasViewModel.limpiarCargandoPresentaciones(ticket: Int) {
    if (ticket == presentacionesGeneracion) {
        updateForm { it.copy(cargandoPresentaciones = false) }
    }
}
