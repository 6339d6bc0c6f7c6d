/*
 * Writes a fetched purchases page into UI state when its sequence still equals compSeq, clearing
 * the loading flag and any error.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasPagina
import kotlinx.coroutines.flow.update

/** Aplica la pagina de compras: totales, la pagina actual y rebobina el scroll. */
private suspend fun ReporteFiscalViewModel.aplicarComprasPagina(
    seq: Int,
    r: FiscalComprasPagina,
) {
    // A mismatched sequence returns early, leaving every field untouched.
    if (seq != compSeq) return
    // The scroll signal grows by one for each applied page, so it changes even when the page
    // number repeats.
    _uiState.update {
        it.copy(
            compTotales = r.totales,
            compTotalesPorDia = r.totalesPorDia,
            compPaginaActual = r.compras,
            compPagina = r.pagina,
            compTotalPaginas = r.totalPaginas,
            loadingCompras = false,
            errorCompras = null,
            compScrollTopSignal = it.compScrollTopSignal + 1,
        )
    }
}
