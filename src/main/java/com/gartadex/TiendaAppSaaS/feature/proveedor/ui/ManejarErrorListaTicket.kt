/*
 * Sends a list-load failure to manejarErrorLista, but drops failures whose ticket is out of date.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta

import kotlin.Pair

private fun ProveedorViewModel.manejarErrorListaTicket(
    ticket: Int,
    e: BackendException,
    consulta: Pair<ProveedorFiltroConsulta, Int>,
) {
    // A ticket not equal to listaGeneracion means the generation has moved on, so the error is
    // dropped.
    if (ticket != listaGeneracion) return
    manejarErrorLista(e, consulta)
}
