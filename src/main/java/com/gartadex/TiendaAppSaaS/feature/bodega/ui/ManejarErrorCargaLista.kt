package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

/** Applies a list error only for the current generation. */
internal fun BodegasViewModel.manejarErrorCargaLista(ticket: Int, e: BackendException) {
    // Errors from superseded list requests are ignored entirely.
    if (ticket == listaGeneracion) manejarErrorLista(e)
}
