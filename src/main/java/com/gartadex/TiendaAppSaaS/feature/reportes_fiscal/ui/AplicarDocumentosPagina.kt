/*
 * Applies a fetched documents page to UI state only while seq equals docSeq, clearing loading and
 * error and bumping docScrollTopSignal by one.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosPagina
import kotlinx.coroutines.flow.update

private suspend fun ReporteFiscalViewModel.aplicarDocumentosPagina(
    seq: Int,
    r: FiscalDocumentosPagina,
) {
    // A mismatch returns early, keeping loadingDocs and errorDocumentos as they were.
    if (seq != docSeq) return
    _uiState.update {
        it.copy(
            docTotales = r.totales,
            docTotalesPorDia = r.totalesPorDia,
            docPaginaActual = r.documentos,
            docPagina = r.pagina,
            docTotalPaginas = r.totalPaginas,
            loadingDocs = false,
            errorDocumentos = null,
            docScrollTopSignal = it.docScrollTopSignal + 1,
        )
    }
}
