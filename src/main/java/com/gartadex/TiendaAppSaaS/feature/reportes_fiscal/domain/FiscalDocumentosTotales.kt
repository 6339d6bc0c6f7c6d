package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Cantidad y montos de un grupo de documentos (por ejemplo, los anulados del mes). */
data class FiscalDocumentosTotales(
    val cantidad: Long,
    val montoTotal: Decimal,
    val montoImpuesto: Decimal,
) {
    /**
     * A group with no documents: count zero, and both amounts set to Decimal.ZERO.
     */
    companion object {
        fun vacio() = FiscalDocumentosTotales(0, Decimal.ZERO, Decimal.ZERO)
    }
}
