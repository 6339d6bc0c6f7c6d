package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

/**
 * Estado del diálogo PDF fiscal. Tipo de ESTADO de vista (no entidad de dato).
 */
data class FiscalPdfDialogState(
    val visible: Boolean = false,
    val periodo: PeriodoFiscal,
    val generando: Boolean = false,
)
