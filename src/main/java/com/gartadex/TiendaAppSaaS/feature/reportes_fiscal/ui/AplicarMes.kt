/*
 * Stores the fetched monthly detail in reporteMes, but only when seq still equals mesSeq.
 * Otherwise the call does nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import kotlinx.coroutines.flow.update

private suspend fun ReporteFiscalViewModel.aplicarMes(
    seq: Int,
    detalle: FiscalMes,
) {
    if (seq != mesSeq) return
    _uiState.update {
        it.copy(
            reporteMes = detalle,
        )
    }
}
