package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import kotlinx.datetime.LocalDate

/** Una página del listado de documentos fiscales. */
data class FiscalDocumentosPagina(
    val totales: FiscalDocumentosTotales,
    /** Subtotales agrupados por día. */
    val totalesPorDia: Map<LocalDate, FiscalDocumentosTotales>,
    val documentos: List<FiscalDocumento>,
    val pagina: Int,
    val totalPaginas: Int,
)
