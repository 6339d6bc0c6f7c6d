package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

import kotlinx.datetime.LocalDate

/**
 * Informe fiscal de un **mes calendario**, entre [desde] y [hasta].
 */
data class FiscalMes(
    val anio: Int,
    val mes: Int,
    val desde: LocalDate,
    val hasta: LocalDate,
    val cerrado: Boolean,
    val plazoDeclaracion: LocalDate?,
    val ventas: FiscalResumenVentas,
    val compras: FiscalComprasResumen,
    val remanenteAnterior: Decimal,
    val impuestoAPagar: Decimal,
    val remanenteSiguiente: Decimal,
    val anulados: FiscalDocumentosTotales,
    val porTipoDte: List<FiscalVentasGrupo>,
    val porReceptor: List<FiscalVentasGrupo>,
    val porDia: List<FiscalDia>,
) {
    /** `true` si [periodo] es un mes que empieza en [desde], es decir, el mes de este informe. */
    fun corresponde(periodo: PeriodoFiscal): Boolean =
        periodo.rango == RangoFecha.MES && periodo.inicio == desde
}
