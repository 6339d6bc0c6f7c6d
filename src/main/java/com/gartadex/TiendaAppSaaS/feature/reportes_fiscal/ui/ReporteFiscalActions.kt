package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

/**
 * Acciones del Reporte Fiscal. Cada handler tiene un default que no hace nada.
 *  - [impuestoDe]: por defecto devuelve null.
 *  - [verDocumentos], [verCompras], [certificarLote]: opcionales; null si no están disponibles.
 *  - [escape]: por defecto devuelve false.
 */
data class ReporteFiscalActions(
    val cambiarPeriodo: (PeriodoFiscal) -> Unit = {},
    val cambiarRango: (RangoFecha) -> Unit = {},
    val recargar: () -> Unit = {},
    val abrirPdf: () -> Unit = {},
    val cerrarPdf: () -> Unit = {},
    val mesPdfAnterior: () -> Unit = {},
    val mesPdfSiguiente: () -> Unit = {},
    val generarPdf: () -> Unit = {},
    val cerrarAvisoPdf: () -> Unit = {},
    val impuestoDe: (CierreMesFiscal) -> Decimal? = { null },
    val verDocumentos: (() -> Unit)? = null,
    val verCompras: ((FiltroCreditoCompra) -> Unit)? = null,
    val certificarLote: (() -> Unit)? = null,
    val escape: () -> Boolean = { false },
)
