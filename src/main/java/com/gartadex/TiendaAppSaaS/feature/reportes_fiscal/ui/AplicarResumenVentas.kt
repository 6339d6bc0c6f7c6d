/*
 * Writes a sales summary and the period it belongs to into the UI state, but only if its request
 * number still equals resumenSeq.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import kotlinx.coroutines.flow.update

/** Aplica el resumen si sigue siendo el mas reciente. */
private fun ReporteFiscalViewModel.aplicarResumenVentas(
    seq: Int,
    periodo: PeriodoFiscal,
    resumen: FiscalResumenVentas,
) {
    // Example: a reply tagged 2 that arrives while resumenSeq is 3 leaves the state unchanged.
    if (seq == resumenSeq) _uiState.update {
        conImpuesto(
            it.copy(
                resumenVentas = resumen,
                periodoCargado = periodo,
            )
        )
    }
}
