package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import kotlinx.coroutines.flow.update

/** Da por terminada la carga del resumen si sigue siendo la mas reciente. */
private fun ReporteFiscalViewModel.limpiarResumenVentas(seq: Int) {
    // Only the latest request turns off cargandoResumen; stale completions leave it on.
    if (seq == resumenSeq) {
        _uiState.update {
            it.copy(
                cargandoResumen = false,
            )
        }
    }
}
