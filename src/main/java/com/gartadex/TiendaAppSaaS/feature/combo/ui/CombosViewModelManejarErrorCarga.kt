package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

/** Reporta un error de carga sólo si la consulta sigue siendo la más reciente. */
internal fun CombosViewModel.manejarErrorCarga(ticket: Int, consulta: Pair<ComboFiltroTab, Int>, e: BackendException) {
    // Errors from superseded queries never reach manejarErrorLista.
    if (ticket == listaGeneracion) manejarErrorLista(e, consulta)
}
