/*
 * Forwards a list error to manejarErrorLista only when the ticket still equals listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

internal fun UsuariosViewModel.manejarErrorListaVigente(
    ticket: Int,
    e: BackendException
) {
    if (ticket == listaGeneracion) manejarErrorLista(e)
}
