package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.negado
import kotlinx.datetime.LocalDate

/**
 * Estado del tablero fiscal: resumen del período, tablas de documentos y compras,
 * lotes de consolidación y el diálogo de PDF.
 */
data class ReporteFiscalUiState(
    /** Fecha de hoy; ancla del período por defecto. */
    val hoy: LocalDate = LocalDate(1970, 1, 1),
    /** Período del resumen. Por defecto el mes calendario en curso. */
    val periodo: PeriodoFiscal = PeriodoFiscal.actual(RangoFecha.MES, hoy),
    /** Resumen del [periodo]. */
    val resumen: FiscalResumenVentas = FiscalResumenVentas.vacio(),
    /** Período al que corresponde [resumen]; `null` antes de la primera carga. */
    val resumenPeriodo: PeriodoFiscal? = null,
    /** Resumen de compras del [periodo]. */
    val resumenCompras: FiscalComprasResumen = FiscalComprasResumen.vacio(),
    /** Si los datos de compras están disponibles. */
    val comprasDisponible: Boolean = true,
    /** Impuesto propio del período; se usa cuando no hay [mesVigente]. */
    val impuestoPropio: Decimal? = Decimal.ZERO,
    /** Cierre del mes anterior al período mostrado; `null` = sin cierre. */
    val cierreAnterior: CierreMesFiscal? = null,
    /** Detalle mensual; [mesVigente] lo filtra por [periodo]. */
    val detalleMes: FiscalMes? = null,
    /** Estado del diálogo "Generar PDF". */
    val pdfDialog: FiscalPdfDialogState =
        FiscalPdfDialogState(periodo = PeriodoFiscal.actual(RangoFecha.MES, hoy)),
    /** Aviso del último PDF generado. */
    val pdfAviso: AvisoPdfFiscal? = null,
    val isLoading: Boolean = false,
    val permisoDenegado: Boolean = false,
    /** Error del último refresco del tablero. */
    val error: String? = null,
    /** Vista del tablero que se muestra. */
    val subpantalla: SubpantallaFiscal = SubpantallaFiscal.TABLERO,
    /** Vista de la tabla de documentos. */
    val docVista: VistaDocumentoFiscal = VistaDocumentoFiscal.VIGENTES,
    /** Filtro por tipo DTE; `null` = todos los tipos. */
    val docTipoDte: String? = null,
    /** Filtro por tipo de receptor; `null` = todos. */
    val docReceptorTipo: String? = null,
    val docOrden: OrdenDocumentoFiscal = OrdenDocumentoFiscal.FECHA,
    val docAscendente: Boolean = false,
    val docBusqueda: String = "",
    /** Búsqueda aplicada a las consultas. */
    val docBusquedaAplicada: String = "",
    val docTotales: FiscalDocumentosTotales = FiscalDocumentosTotales.vacio(),
    val docTotalesPorDia: Map<LocalDate, FiscalDocumentosTotales> = emptyMap(),
    val documentos: List<FiscalDocumento> = emptyList(),
    val docPagina: Int = 0,
    val docTotalPaginas: Int = 0,
    val isCargandoDocumentos: Boolean = false,
    val errorDocumentos: String? = null,
    /** Señal para volver al inicio de la tabla de documentos. */
    val docScrollTopSignal: Long = 0L,
    /** Venta abierta desde un documento; `null` = ninguna. */
    val ventaAbiertaId: Long? = null,
    /** Documento sin venta asociada que se está mostrando; `null` = ninguno. */
    val documentoSinVenta: FiscalDocumento? = null,
    /** Filtro de la tabla de compras. */
    val compFiltro: FiltroCreditoCompra = FiltroCreditoCompra.TODAS,
    /** Orden de la tabla de compras. */
    val compOrden: OrdenDocumentoFiscal = OrdenDocumentoFiscal.FECHA,
    val compAscendente: Boolean = false,
    val compBusqueda: String = "",
    val compBusquedaAplicada: String = "",
    val compTotales: FiscalComprasTotales = FiscalComprasTotales.vacio(),
    /** Totales de compras por día. */
    val compTotalesPorDia: Map<LocalDate, FiscalComprasTotales> = emptyMap(),
    val compras: List<FiscalCompra> = emptyList(),
    val compPagina: Int = 0,
    val compTotalPaginas: Int = 0,
    val isCargandoCompras: Boolean = false,
    val errorCompras: String? = null,
    /** Señal para volver al inicio de la tabla de compras. */
    val compScrollTopSignal: Long = 0L,
    /** Candidatos a consolidar en lotes. */
    val candidatos: List<CandidatoConsolidacion> = emptyList(),
    /** Tamaño de lote a armar. */
    val tamanoLote: Int = 10,
    /** Lotes de consolidación. */
    val lotes: List<LoteConsolidacion> = emptyList(),
    /** Ids de candidatos excluidos del próximo lote. */
    val excluidas: Set<Long> = emptySet(),
    val isCargandoLote: Boolean = false,
    val errorLote: String? = null,
    /** Fecha del lote nuevo; por defecto [hoy]. */
    val fechaLote: LocalDate = hoy,
    /** Estado de certificación por id de lote. */
    val estadosLote: Map<String, EstadoLote> = emptyMap(),
    /** Certificación en curso. */
    val certificandoLotes: Boolean = false,
    /** Total de lotes de la tanda en curso. */
    val certificacionTotal: Int = 0,
    /** Lotes ya procesados de la tanda en curso. */
    val certificacionActual: Int = 0,
    /** Lotes pendientes de confirmar para certificar; `null` = diálogo cerrado. */
    val confirmacionLotes: List<LoteConsolidacion>? = null,
    /** Venta en vista previa; `null` = ninguna. */
    val ventaPreviewId: Long? = null,
) {
    // Derived on every read from periodo, so it cannot drift from the selected period and needs no
    // separate update in copy().
    val rango: RangoFecha get() = periodo.rango

    /** Hay filtros activos en la tabla de documentos. */
    val hayFiltrosDocumentos: Boolean
        get() = docTipoDte != null || docReceptorTipo != null || docBusquedaAplicada.isNotBlank()

    /** true tras la primera carga. */
    val cargado: Boolean get() = resumenPeriodo != null

    // Read from resumen, which holds FiscalResumenVentas.vacio() until the first load sets
    // resumenPeriodo. Before cargado is true, this reports whatever the empty summary carries.
    // Afterwards it follows the period the summary was loaded for, which may lag behind periodo
    // while a refresh is pending.
    val afiliacion: AfiliacionIva get() = resumen.afiliacion

    /** El [detalleMes] solo si corresponde al [periodo] elegido. */
    val mesVigente: FiscalMes? get() = detalleMes?.takeIf { it.corresponde(periodo) }

    /** Remanente arrastrado al mes vigente; cero sin detalle. */
    val remanenteAnterior: Decimal
        get() = mesVigente?.remanenteAnterior ?: Decimal.ZERO

    /**
     * Impuesto a mostrar: con mes vigente, un remanente siguiente positivo se muestra
     * negado y si no el impuesto a pagar; sin mes vigente se usa [impuestoPropio].
     */
    val impuesto: Decimal?
        get() = mesVigente?.let {
            // A strictly positive carry-over to the next month wins over the amount due and is
            // shown negated, so 150 appears as -150. A carry-over of zero is not positive, so
            // impuestoAPagar is shown. The trailing elvis falls back to impuestoPropio whenever
            // the let block yields null, which always happens when there is no mesVigente. This
            // covers a detalleMes that belongs to a different period than the selected one.
            if (it.remanenteSiguiente.signum() > 0) it.remanenteSiguiente.negado()
            else it.impuestoAPagar
        }
            ?: impuestoPropio

    // Inherits the caveats of afiliacion. Before the first load it is derived from the empty
    // summary, so callers that branch on it should also look at cargado.
    val esPequenoContribuyente: Boolean
        get() = afiliacion == AfiliacionIva.PEQUENO_CONTRIBUYENTE
}
