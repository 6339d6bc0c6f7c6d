package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import kotlinx.coroutines.flow.update

/** Aplica el cierre del mes anterior si la corrida `seq` sigue vigente. */
internal fun ReporteFiscalViewModel.aplicarCierreAnterior(cierre: CierreMesFiscal, seq: Int) {
    // Only the latest run may write. A late response from an older run is discarded.
    if (seq != cierreSeq) return
    _uiState.update { it.copy(cierreAnterior = cierre) }
}
