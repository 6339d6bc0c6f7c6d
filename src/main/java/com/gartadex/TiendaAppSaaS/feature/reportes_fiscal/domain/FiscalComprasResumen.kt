package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Compras del período, partidas según den o no crédito fiscal.
 */
data class FiscalComprasResumen(
    val facturasConCredito: Long,
    val montoConCredito: Decimal,
    val ivaCredito: Decimal,
    val facturasSinCredito: Long,
    val montoSinCredito: Decimal,
    /** Compras cuyo régimen no está definido. */
    val facturasRegimenSinDefinir: Long,
    val montoRegimenSinDefinir: Decimal,
    /** Proveedores sin régimen definido en compras del período. */
    val proveedoresSinDefinir: Long,
) {
    /**
     * Sums only invoices with and without credit; facturasRegimenSinDefinir is never added to this
     * total.
     */
    val totalFacturas get() = facturasConCredito + facturasSinCredito

    companion object {
        /**
         * Every count is zero and every amount Decimal.ZERO, for a period without purchases.
         */
        fun vacio() = FiscalComprasResumen(
            0, Decimal.ZERO, Decimal.ZERO, 0, Decimal.ZERO, 0, Decimal.ZERO, 0,
        )
    }
}
