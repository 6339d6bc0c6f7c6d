/*
 * Writes a purchase summary into the UI state only if its request number still equals comprasSeq,
 * so a stale response changes nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import kotlinx.coroutines.flow.update

/** Aplica el resumen si sigue siendo el mas reciente. */
private fun ReporteFiscalViewModel.aplicarResumenCompras(
    seq: Int,
    resumen: FiscalComprasResumen,
) {
    if (seq == comprasSeq) _uiState.update {
        // conImpuesto receives the copy that already holds the new summary and regime flag.
        conImpuesto(
            it.copy(
                resumenCompras = resumen,
                empresaEsRegimen = true,
            )
        )
    }
}
