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
) {
    /** Copia con el manejador de Escape que la pantalla llama [volver]. */
    fun copy(recargar: () -> Unit = this.recargar, volver: () -> Boolean) = copy(recargar = recargar, escape = volver)

    companion object {
        /** Construye las acciones con los nombres que usa la pantalla (abrirDocumentos, mesAnterior…). */
        operator fun invoke(
            cambiarPeriodo: (PeriodoFiscal) -> Unit,
            cambiarRango: (RangoFecha) -> Unit,
            recargar: () -> Unit,
            abrirDocumentos: () -> Unit,
            abrirCompras: (FiltroCreditoCompra) -> Unit,
            abrirLote: () -> Unit,
            abrirPdf: () -> Unit,
            cerrarPdf: () -> Unit,
            mesAnterior: () -> Unit,
            mesSiguiente: () -> Unit,
            generarPdf: () -> Unit,
            cerrarAviso: () -> Unit,
            impuestoDe: (CierreMesFiscal) -> Decimal?,
        ) = ReporteFiscalActions(
            cambiarPeriodo = cambiarPeriodo, cambiarRango = cambiarRango, recargar = recargar, abrirPdf = abrirPdf,
            cerrarPdf = cerrarPdf, mesPdfAnterior = mesAnterior, mesPdfSiguiente = mesSiguiente, generarPdf = generarPdf,
            cerrarAvisoPdf = cerrarAviso, impuestoDe = impuestoDe, verDocumentos = abrirDocumentos,
            verCompras = abrirCompras, certificarLote = abrirLote,
        )
    }
}
