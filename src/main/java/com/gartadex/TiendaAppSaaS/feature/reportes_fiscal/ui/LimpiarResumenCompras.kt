/*
 * Resets the purchase summary to empty and clears the regime flag, but only for the request whose
 * number still equals comprasSeq.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import kotlinx.coroutines.flow.update

/** Deja el resumen vacio si sigue siendo el mas reciente. */
private fun ReporteFiscalViewModel.limpiarResumenCompras(seq: Int) {
    if (seq == comprasSeq) {
        _uiState.update {
            // conImpuesto receives the copy that already holds the empty summary and false flag.
            conImpuesto(
                it.copy(
                    resumenCompras = FiscalComprasResumen.vacio(),
                    empresaEsRegimen = false,
                )
            )
        }
    }
}
