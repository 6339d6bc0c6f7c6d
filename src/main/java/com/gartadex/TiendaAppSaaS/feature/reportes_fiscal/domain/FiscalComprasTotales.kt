/*
 * Holds one period's purchase totals (invoice count, amount and VAT credit), with an empty value
 * for starting out.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Totales de compras de un período. */
data class FiscalComprasTotales(
    val facturas: Long,
    val monto: Decimal,
    val ivaCredito: Decimal,
) {
    companion object {
        /**
         * Returns zero invoices and zero amounts.
         */
        fun vacio() = FiscalComprasTotales(0, Decimal.ZERO, Decimal.ZERO)
    }
}
