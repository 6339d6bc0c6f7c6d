package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

// Error de carga de la lista general: solo se atiende si la carga sigue vigente.
private fun InventarioViewModel.aplicarErrorLista(
    ticket: Int,
    e: BackendException,
    consulta: Pair<Long, Int>,
) {
    // Errors from a load whose ticket no longer matches are silently ignored.
    if (ticket == listaGeneracion) manejarErrorLista(e, consulta)
}
