package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

/** Error de carga de candidatos de la corrida `seq`; un `seq` viejo se ignora. */
internal fun ReporteFiscalViewModel.manejarErrorCandidatos(e: BackendException, seq: Int) {
    // Errors from a superseded run are dropped so they cannot overwrite newer state.
    if (seq != candidatosSeq) return
    manejarErrorLote(e)
}
