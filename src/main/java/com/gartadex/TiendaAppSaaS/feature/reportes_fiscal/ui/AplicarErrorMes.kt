/*
 * On a monthly report failure with a current seq, clears reporteMes without setting error text or
 * a loading flag.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

private suspend fun ReporteFiscalViewModel.aplicarErrorMes(
    seq: Int,
    e: BackendException,
) {
    if (seq != mesSeq) return
    _uiState.update {
        it.copy(
            reporteMes = null,
        )
    }
}
