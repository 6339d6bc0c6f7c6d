/*
 * Passes a list-loading failure and its query to manejarErrorLista, only when the ticket matches
 * listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

internal fun TransferenciasViewModel.aplicarErrorLista(
    ticket: Int,
    e: BackendException,
    consulta: Pair<String, Int>
) {
    if (ticket != listaGeneracion) return
    manejarErrorLista(e, consulta)
}
