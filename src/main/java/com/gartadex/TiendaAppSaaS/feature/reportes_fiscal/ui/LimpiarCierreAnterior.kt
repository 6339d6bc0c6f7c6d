package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import kotlinx.coroutines.flow.update

/** Limpia el cierre anterior de la corrida `seq` cuando su carga falla. */
internal fun ReporteFiscalViewModel.limpiarCierreAnterior(seq: Int) {
    // A stale failure must not erase a newer run's result.
    if (seq != cierreSeq) return
    _uiState.update { it.copy(cierreAnterior = null) }
}
