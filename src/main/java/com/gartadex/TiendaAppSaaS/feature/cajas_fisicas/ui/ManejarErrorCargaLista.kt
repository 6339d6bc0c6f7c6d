package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

/**
 * Si el ticket sigue siendo el vigente, delega el fallo de carga de la lista en manejarErrorLista.
 * Si ya no es el vigente, no hace nada.
 */
internal fun CajasFisicasViewModel.manejarErrorCargaLista(ticket: Int, e: BackendException) {
    // Failures from a superseded load are dropped before reaching manejarErrorLista.
    if (ticket == listaGeneracion) {
        manejarErrorLista(e)
    }
}
