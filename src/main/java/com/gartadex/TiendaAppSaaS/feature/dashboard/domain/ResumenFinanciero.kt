/*
 * Holds a financial summary for one date range: sales, cost, gross and net profit with their
 * margins, expenses, cash and bank balances broken down by source, and counts of sale lines whose
 * cost was estimated; the companion builds an all-zero summary for a single day.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import kotlinx.datetime.LocalDate

/**
 * Corte contable del periodo [desde, hasta].
 */
data class ResumenFinanciero(
    val desde: LocalDate,
    val hasta: LocalDate,
    val cantidadVentas: Long,
    val ventasTotal: Decimal,
    val ventasImpuesto: Decimal,
    val costoVentas: Decimal,
    val utilidadBruta: Decimal,
    val margenBrutoPorcentaje: Decimal,
    val gastos: Decimal,
    val utilidadNeta: Decimal,
    val margenNetoPorcentaje: Decimal,
    val saldoEfectivo: Decimal,
    val saldoBanco: Decimal,
    val saldoTotal: Decimal,
    val saldosPorFuente: List<SaldoFuente>,
    val lineasTotales: Long,
    val lineasEstimadas: Long,
    val costoConfiablePorcentaje: Decimal,
    val descuentosProntoPago: Decimal = Decimal.ZERO,
    val descuentosComercialesCompras: Decimal = Decimal.ZERO,
    val ajustesProveedor: Decimal = Decimal.ZERO
) {
    /**
     * True when at least one line's cost is estimated, e.g. 3 estimated lines out of 10 gives
     * true, and 0 gives false.
     */
    val tieneCostoEstimado: Boolean get() = lineasEstimadas > 0

    companion object {
        /**
         * Sets desde and hasta to the same day (hoyEmpresa() by default), every amount and count
         * to zero and the sources to an empty list, and leaves the three discount and adjustment
         * fields at their zero defaults.
         */
        fun vacio(hoy: LocalDate = hoyEmpresa()) = ResumenFinanciero(
            desde = hoy, hasta = hoy,
            cantidadVentas = 0,
            ventasTotal = Decimal.ZERO, ventasImpuesto = Decimal.ZERO,
            costoVentas = Decimal.ZERO, utilidadBruta = Decimal.ZERO,
            margenBrutoPorcentaje = Decimal.ZERO,
            gastos = Decimal.ZERO, utilidadNeta = Decimal.ZERO,
            margenNetoPorcentaje = Decimal.ZERO,
            saldoEfectivo = Decimal.ZERO, saldoBanco = Decimal.ZERO,
            saldoTotal = Decimal.ZERO, saldosPorFuente = emptyList(),
            lineasTotales = 0, lineasEstimadas = 0,
            costoConfiablePorcentaje = Decimal.ZERO
        )
    }
}
