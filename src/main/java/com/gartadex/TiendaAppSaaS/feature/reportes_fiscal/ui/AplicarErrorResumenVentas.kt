package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

/** Aplica el error del backend si sigue siendo el mas reciente. */
private fun ReporteFiscalViewModel.aplicarErrorResumenVentas(
    seq: Int,
    periodo: PeriodoFiscal,
    e: BackendException,
) {
    // An older request's error is ignored so it cannot override a newer load.
    if (seq == resumenSeq) manejarError(e, periodo)
}
