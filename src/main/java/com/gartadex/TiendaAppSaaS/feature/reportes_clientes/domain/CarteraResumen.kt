/*
 * Summarizes the receivables portfolio: total owed, debtor and blocked client counts, credit limit
 * granted, an optional utilization percentage and aging buckets.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class CarteraResumen(
    val totalPorCobrar: Decimal,
    val clientesConDeuda: Long,
    val limiteOtorgado: Decimal,
    val utilizacionPct: Decimal?,
    val aging: List<AgingBucket>,
    val bloqueados: Long,
) {
    companion object {
        /**
         * The empty summary leaves utilization null rather than zero, so "no percentage" stays
         * distinct from 0%.
         */
        fun vacio() = CarteraResumen(
            totalPorCobrar = Decimal.ZERO,
            clientesConDeuda = 0,
            limiteOtorgado = Decimal.ZERO,
            utilizacionPct = null,
            aging = emptyList(),
            bloqueados = 0,
        )
    }
}
