/*
 * Groups the fiscal-documents screen's event handlers into one immutable value that a screen can
 * receive as a single parameter. Every handler defaults to a no-op, so a caller can build it with
 * only the handlers it needs.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal

/**
 * Because this is a data class of lambdas, equals compares lambda references, so two instances
 * built from freshly created lambdas are never equal even when they behave the same.
 */
data class DocumentosFiscalesActions(
    val volver: () -> Unit = {},
    val cambiarRango: (RangoFecha) -> Unit = {},
    val cambiarPeriodo: (PeriodoFiscal) -> Unit = {},
    val recargar: () -> Unit = {},
    val vista: (VistaDocumentoFiscal) -> Unit = {},
    val tipoDte: (String?) -> Unit = {},
    val receptorTipo: (String?) -> Unit = {},
    val orden: (OrdenDocumentoFiscal, Boolean) -> Unit = { _, _ -> },
    val busquedaTexto: (String) -> Unit = {},
    val buscar: (String) -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val pagina: (Int) -> Unit = {},
    val abrir: (FiscalDocumento) -> Unit = {},
    val cerrarSinVenta: () -> Unit = {}
) {
    // The arguments are passed by position, so their order must match the primary constructor: for
    // example, cambiarVista fills vista and cerrarDocumentoSinVenta fills cerrarSinVenta.
    // Reordering either list would silently swap handlers of the same type, such as volver and
    // recargar.
    companion object {
        /** Construye las acciones con los nombres que usa la pantalla (cambiarVista, cambiarPagina…). */
        operator fun invoke(
            volver: () -> Unit,
            cambiarRango: (RangoFecha) -> Unit,
            cambiarPeriodo: (PeriodoFiscal) -> Unit,
            recargar: () -> Unit,
            cambiarVista: (VistaDocumentoFiscal) -> Unit,
            cambiarTipoDte: (String?) -> Unit,
            cambiarReceptorTipo: (String?) -> Unit,
            cambiarOrden: (OrdenDocumentoFiscal, Boolean) -> Unit,
            actualizarBusqueda: (String) -> Unit,
            buscar: (String) -> Unit,
            limpiarFiltros: () -> Unit,
            cambiarPagina: (Int) -> Unit,
            abrirDocumento: (FiscalDocumento) -> Unit,
            cerrarDocumentoSinVenta: () -> Unit,
        ) = DocumentosFiscalesActions(
            volver, cambiarRango, cambiarPeriodo, recargar, cambiarVista, cambiarTipoDte, cambiarReceptorTipo,
            cambiarOrden, actualizarBusqueda, buscar, limpiarFiltros, cambiarPagina, abrirDocumento, cerrarDocumentoSinVenta,
        )
    }
}
