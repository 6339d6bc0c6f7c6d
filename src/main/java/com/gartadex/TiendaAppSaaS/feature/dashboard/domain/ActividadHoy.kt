/*
 * Holds one day's sales and purchases, with their totals, and builds an empty summary for a day
 * with no operations.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa

import kotlinx.datetime.LocalDate

/**
 * Resumen de las operaciones del día en "hoy" (zona de la empresa).
 */
data class ActividadHoy(
    val fecha: LocalDate,
    val ventas: List<ActividadItem>,
    val compras: List<ActividadItem>,
    val totalVentas: Decimal,
    val totalCompras: Decimal
) {
    companion object {
        /**
         * The default hoyEmpresa() runs on each call without a date, so the empty summary takes
         * that call's date.
         */
        fun vacia(hoy: LocalDate = hoyEmpresa()) = ActividadHoy(
            fecha = hoy,
            ventas = emptyList(),
            compras = emptyList(),
            totalVentas = Decimal.ZERO,
            totalCompras = Decimal.ZERO
        )
    }
}
