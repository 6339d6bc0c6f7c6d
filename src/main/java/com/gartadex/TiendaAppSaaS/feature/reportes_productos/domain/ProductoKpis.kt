/*
 * Product-level indicator set in which utilidadDeltaPct, motor and fuga may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class ProductoKpis(
    val utilidadBrutaQ: Decimal,
    val utilidadDeltaPct: Decimal?,
    val margenPct: Decimal,
    val concentracionTop5Pct: Decimal,
    val motor: Motor?,
    val fuga: Fuga?,
) {
    companion object {
        /**
         * Returns a new instance with Decimal.ZERO in the three required numeric fields and null
         * in the three optional ones.
         */
        fun vacio() = ProductoKpis(
            utilidadBrutaQ = Decimal.ZERO,
            utilidadDeltaPct = null,
            margenPct = Decimal.ZERO,
            concentracionTop5Pct = Decimal.ZERO,
            motor = null,
            fuga = null,
        )
    }
}
